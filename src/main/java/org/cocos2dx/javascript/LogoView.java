/*
 * Custom view that inflates the logoview layout into itself and sets the text of its textView
 * child.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.digging.rxah.gp.R;

public class LogoView extends RelativeLayout {
    private TextView mTitleTv;
    public LogoView(Context context) {
        super(context);
        // Passing this as the root attaches the inflated views to this layout, so the findViewById
        // below can find the TextView.
        LayoutInflater.from(context).inflate(R.layout.logoview, this);
        mTitleTv = findViewById(R.id.textView);
    }
    /**
     * 设置标题文字
     * @param title
     */
    public void setTitleText(String title) {
        mTitleTv.setText(title);
    }

}
