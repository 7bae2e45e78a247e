/*
 * Applies the stored language to a context's resources, through a single shared instance.
 */
package com.fenteria.fenteria.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the stored language (Constant.LANG, language_COUNTRY) to a context's resources.
 */
public class MultiLanguageUtil {
    private static final MultiLanguageUtil INSTANCE = new MultiLanguageUtil();

    public static MultiLanguageUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the SPUtils file through the given context itself, since MyApp calls this before its
     * onCreate. Does nothing for a null context or when no language is stored.
     */
    public void setConfiguration(Context context) {
        if (context == null) {
            return;
        }
        String lang = context.getSharedPreferences(SPUtils.FILE_NAME, Context.MODE_PRIVATE).getString(Constant.LANG, "");
        if (MStringUtils.isNullOrEmpty(lang)) {
            return;
        }
        // Limit 2 splits at the first underscore only: zh_TW gives language zh and country TW, and
        // en gives en with an empty country.
        String[] parts = lang.split("_", 2);
        Resources res = context.getResources();
        // The current configuration is copied so that only the locale changes and every other
        // setting is kept.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(new Locale(parts[0], parts.length > 1 ? parts[1] : ""));
        // The given context's resources are changed in place; nothing is returned.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
