/*
 * Shows short centred toasts through one static Toast, cancelling any earlier one first and
 * cutting each off after 1000 ms with a runnable on the main-thread handler. If building or
 * showing the toast throws, the message is reposted to the main Looper and shown as a plain toast.
 */
package com.fenteria.fenteria.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.fenteria.fenteria.MyApp;

import java.lang.reflect.Field;

/**
 * toast单例，避免因为频繁点击导致长时间的toast挡住界面
 */
public class MyToast extends Toast {
    /**
     * Throws after the superclass constructor, so the class is used only through its static
     * methods.
     */
    public MyToast(Context context) {
        super(context);
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    private static Object getField(Object object, String name) throws NoSuchFieldException, IllegalAccessException {
        Field field = object.getClass().getDeclaredField(name); //NoSuchFieldException
        Object value = null;
        if (field != null) {
            field.setAccessible(true);
            value = field.get(object);  //IllegalAccessException
        }
        return value;
    }

    private static Toast toast;
    /**
     * Bound to the main Looper, whichever thread first loads this class.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main thread 1000 ms after a show and assumes toast is non-null; cancelToast
     * removes it before clearing toast.
     */
    private static Runnable toastRunnable = new Runnable() {
        @Override
        public void run() {
            toast.cancel();
            toast = null;
        }
    };

    public static void showMessage(final String msg) {
        if (MStringUtils.isNullOrEmpty(msg)) return;
        try {
            cancelToast();
            if (toast == null) {
                toast = Toast.makeText(MyApp.getAppContext().getApplicationContext(), msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
            }
            toast.setGravity(Gravity.CENTER, 0, 0);
            // Scheduled before show, so the toast is cancelled about one second later, which is
            // shorter than LENGTH_SHORT.
            mHandler.postDelayed(toastRunnable, 1000);
            toast.show();
        } catch (Exception e) {
            // Reached when, for example, there is no Looper on the calling thread: the main thread
            // shows the toast, and this thread goes on.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyApp.getAppContext().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    public static void cancelToast() {
        // Removing the pending runnable first keeps it from running after toast has been set to
        // null.
        mHandler.removeCallbacks(toastRunnable);
        if (null != toast) {
            toast.cancel();
            toast = null;
        }
    }
}
