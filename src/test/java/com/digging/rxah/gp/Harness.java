/*
 * Runs the game's main activity under Robolectric and plays both the person at the device and the
 * system around it. Every action (start, run, click, back, result, pass) ends in settle. settle
 * runs the main looper, waits for OkHttp calls, turns started intents into live screens or
 * recorded host screens and drops finished screens, repeating until a round does nothing. screens
 * and hostScreens are the state that find, top and result read, and changes compares them and the
 * logs with its seen-markers so each change is reported once. The constructor clears SDK statics,
 * so a Harness has to be built before the game is started in each test.
 */
package com.digging.rxah.gp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.fenteria.backend.Backend;
import com.fenteria.fenteria.googlepayutils.GooglePayUtils;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.utils.FaceBookUtils;
import com.fenteria.fenteria.utils.GoogleUtils;
import com.fenteria.fenteria.utils.MViewUtils;
import com.fenteria.fenteria.utils.NewDialogUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.CoGame;
import org.cocos2dx.javascript.CoSDKMgr;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Test helper: runs the game's AppActivity under Robolectric against the backend stand-in and acts
 * on its screens as a person would. The start program (Console) and the tests share it.
 */
public class Harness {
    /**
     * Taken once at construction; the constructor resets it after clearing the SDK statics.
     */
    public final Backend backend = Backend.get();
    public final Application app = RuntimeEnvironment.getApplication();
    /** The app's own screens, bottom first; the last one is on top and resumed. */
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** Screens of the host (sign-in, share, store...) that an activity started: {activity, intent}. */
    public final List<Object[]> hostScreens = new ArrayList<>();
    /**
     * Numbers of scripts, toasts and host screens that changes has already reported; result sets
     * hostSeen back when it removes a host screen.
     */
    private int jsSeen;
    private int toastsSeen;
    private int hostSeen;
    /**
     * Visible text of the dialog at the last changes call; "" stands for no dialog, so a dialog
     * without visible text also reads as closed.
     */
    private String lastDialog = "";
    /**
     * Compared by identity, so a recreated screen of the same class is reported again.
     */
    private Activity lastTop;

    public Harness() throws Exception {
        // The SDK keeps singletons in statics; each run starts as a new process would.
        for (Class<?> c : new Class<?>[]{CoSDKMgr.class, FenteRiaSDKPlatform.class, GoogleUtils.class,
                FaceBookUtils.class, GooglePayUtils.class, IabHelper.class, NewDialogUtils.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only static, non-final reference fields are set to null; static primitives and
                // finals keep their values from earlier tests.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // The fast-click guard keeps the last click's uptime, which a later test's reset clock can fall just after.
        Field lastClick = MViewUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // -1 is earlier than any uptime a reset clock can show.
        lastClick.setLong(null, -1);
        backend.reset();
    }

    public AppActivity start() {
        // setup() takes the activity through create, start and resume; it becomes screens[0], so
        // top, click and find need start first.
        screens.add(Robolectric.buildActivity(AppActivity.class).setup());
        // Screens that the activity starts while it is created are up by the time start returns.
        settle();
        return (AppActivity) screens.get(0).get();
    }

    public Activity top() {
        // Null before start or once every screen has been dropped.
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /** Runs a game command as the JS side would, then lets the app settle. */
    public String run(String name, String arg) {
        String ret = CoGame.runCmd(name, arg, "", "", "");
        settle();
        return ret;
    }

    /** Runs the main looper until the backend calls have settled and the started screens are up. */
    public void settle() {
        // At most 500 rounds, so a looper that never goes idle, or screens that keep starting one
        // another, end the wait without an error.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            // Each step runs even after an earlier one was busy; |= marks the round busy if any of
            // them did something.
            boolean busy = waitHttp();
            busy |= bringUp();
            busy |= dropFinished();
            // Returns only after a round with no progress and with nothing left queued on the main
            // looper.
            if (!busy && ShadowLooper.shadowMainLooper().isIdle()) {
                return;
            }
        }
    }

    private boolean waitHttp() {
        boolean waited = false;
        try {
            // The client comes from a private static of OkHttpUtils; while it is null no call has
            // been made and there is nothing to wait for.
            Field f = OkHttpUtils.class.getDeclaredField("mOkHttpClient");
            f.setAccessible(true);
            OkHttpClient client = (OkHttpClient) f.get(null);
            Dispatcher d = client == null ? null : client.dispatcher();
            // Polls every 5 ms, at most 2000 times, so one round waits about 10 seconds before
            // settle goes on with calls still open.
            for (int i = 0; d != null && d.runningCallsCount() + d.queuedCallsCount() > 0 && i < 2000; i++) {
                Thread.sleep(5);
                waited = true;
            }
        } catch (Exception e) {
            // Reflection failures, such as a missing field, fail the test instead of skipping the
            // wait.
            throw new IllegalStateException(e);
        }
        return waited;
    }

    private boolean bringUp() {
        boolean changed = false;
        Intent in;
        // Takes every intent started since the last round, in order, until none is left.
        while ((in = shadowOf(app).getNextStartedActivity()) != null) {
            changed = true;
            // An intent with no component is kept together with the current top activity, which
            // result later uses to deliver the answer.
            if (in.getComponent() == null) {
                hostScreens.add(new Object[]{top(), in});
                continue;
            }
            try {
                // A component naming a class that cannot be loaded here is also kept as a host
                // screen, by the catch below.
                Class<? extends Activity> c = Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class);
                if (!screens.isEmpty()) {
                    // The outgoing top is only paused, not stopped, so that only the newest screen
                    // is resumed.
                    screens.get(screens.size() - 1).pause();
                }
                // Built with the started intent, so the new screen's getIntent carries its extras.
                screens.add(Robolectric.buildActivity(c, in).setup());
            } catch (ClassNotFoundException e) {
                hostScreens.add(new Object[]{top(), in});
            }
        }
        return changed;
    }

    private boolean dropFinished() {
        boolean changed = false;
        // Walks from the top down, so removing an entry does not shift the indexes still to be
        // visited.
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = screens.get(i);
            if (c.get().isFinishing() || c.get().isDestroyed()) {
                screens.remove(i);
                changed = true;
                // Only a screen not yet destroyed is taken through its lifecycle; if it was the
                // top (i equals the size after removal) it is paused first, since lower screens
                // were paused when something started over them.
                if (!c.get().isDestroyed()) {
                    if (i == screens.size()) {
                        c.pause();
                    }
                    c.stop().destroy();
                }
                // If the top was removed, the new top resumes: with [A, B] and B finishing, i is
                // 1, the size becomes 1 and A resumes.
                if (i == screens.size() && i > 0) {
                    screens.get(i - 1).resume();
                }
            }
        }
        return changed;
    }

    /** The dialog on screen, if any. */
    public Dialog dialog() {
        // Shown dialogs are kept in the order they were shown; the newest one still showing wins,
        // so dismissing a dialog reveals the one beneath it.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        // Order of search: dialog, then the latest popup if it still shows, then the top activity;
        // an ID present in both a dialog and the screen under it is found in the dialog.
        Dialog d = dialog();
        View v = d == null ? null : d.findViewById(id);
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        if (v == null && p != null && p.isShowing()) {
            v = p.getContentView().findViewById(id);
        }
        if (v == null && top() != null) {
            v = top().findViewById(id);
        }
        if (v == null) {
            // Throws instead of returning null; Console prints the message as an error.
            throw new IllegalArgumentException("no view " + idName);
        }
        return v;
    }

    /** Clicks a view as a person would, a moment after the last action; a list row gets an item click. */
    public void click(String idName) {
        // Moves the clock one second first, so clicks in a row are a second apart for the app's
        // fast-click guard.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        View v = find(idName);
        View row = v;
        ViewParent p = v.getParent();
        // Only for a view without its own listener: climbs through plain view groups until the
        // parent is an AdapterView, leaving row as that list's direct child.
        while (!v.hasOnClickListeners() && p instanceof ViewGroup && !(p instanceof AdapterView)) {
            row = (View) p;
            p = p.getParent();
        }
        // A listener-less view inside a list row becomes an item click at the row's position; any
        // other view gets its own performClick.
        if (!v.hasOnClickListeners() && p instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) p;
            int pos = list.getPositionForView(row);
            list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
        settle();
    }

    /** Registers a new member account from the login screen that SDK_login opened; the game hears the login. */
    public void register(String name) {
        // The agreement box is checked first, so the member button opens the account screen and
        // not the protocol page.
        click("sign_checkbox");
        click("ll_login_vip");
        type("et_account", name);
        type("et_password", "secret1");
        click("btn_member_account_registered");
    }

    /** A started game with a new member account logged in through the login screens. */
    public static Harness loggedIn(String name) throws Exception {
        Harness h = new Harness();
        h.start();
        h.run("SDK_login", "");
        h.register(name);
        return h;
    }

    /** The intent of the latest host screen. */
    public Intent lastHost() {
        // Throws IndexOutOfBoundsException when no host screen has been started.
        return (Intent) hostScreens.get(hostScreens.size() - 1)[1];
    }

    /** The latest script the engine received. */
    public String lastJs() {
        List<String> js = js();
        return js.get(js.size() - 1);
    }

    public void type(String idName, String text) {
        ((TextView) find(idName)).setText(text);
    }

    public void back() {
        Dialog d = dialog();
        Activity top = top();
        if (d != null) {
            // An open dialog takes the back press before the screen beneath it.
            d.onBackPressed();
        } else if (declaresOnKeyDown(top.getClass())) {
            top.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else {
            top.onBackPressed();
        }
        settle();
    }

    private static boolean declaresOnKeyDown(Class<?> c) {
        // Checks each class from the given one up to, but not including, Activity.
        for (; c != Activity.class; c = c.getSuperclass()) {
            try {
                c.getDeclaredMethod("onKeyDown", int.class, KeyEvent.class);
                return true;
            } catch (NoSuchMethodException e) {
                // look further up
            }
        }
        return false;
    }

    /** Answers the latest host screen that an activity started for a result. */
    public void result(int resultCode, Intent data) {
        // The newest host screen is answered first, so nested host screens are answered in reverse
        // order of starting.
        Object[] s = hostScreens.remove(hostScreens.size() - 1);
        // The marker becomes the new size, so changes reports only host screens started after this
        // answer.
        hostSeen = hostScreens.size();
        // Delivered to the activity that was on top when the intent was started; Robolectric
        // matches the intent to the request code it was started with.
        shadowOf((Activity) s[0]).receiveResult((Intent) s[1], resultCode, data);
        settle();
    }

    /** The scripts that the engine stand-in received, in order. */
    public List<String> js() {
        List<String> out = new ArrayList<>();
        // The game's scripts are read from log lines under the Cocos2dxJS tag; the log is never
        // cleared here, so js always returns the whole session.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJS")) {
            out.add(item.msg);
        }
        return out;
    }

    /** What changed since the last call: new scripts, the latest toast, a shown dialog, the top screen. */
    public List<String> changes() {
        List<String> out = new ArrayList<>();
        List<String> js = js();
        for (; jsSeen < js.size(); jsSeen++) {
            out.add("JS: " + js.get(jsSeen));
        }
        // Only the newest toast is reported, so two toasts between calls show as one line with the
        // later text.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            out.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog d = dialog();
        // A dialog is tracked by its visible text: a new dialog with the same text is not
        // reported, a change of text in the open one is.
        String text = d == null ? "" : texts(d.getWindow().getDecorView());
        if (!text.equals(lastDialog)) {
            out.add(text.isEmpty() ? "dialog closed" : "dialog:" + text);
            lastDialog = text;
        }
        for (; hostSeen < hostScreens.size(); hostSeen++) {
            // Reported with its action and the console command that answers it.
            out.add("host screen: " + ((Intent) hostScreens.get(hostSeen)[1]).getAction() + " (answer: result OK|CANCELED [key=value ...])");
        }
        if (top() != lastTop) {
            lastTop = top();
            out.add("screen: " + (lastTop == null ? "none" : lastTop.getClass().getSimpleName()));
        }
        return out;
    }

    private static String texts(View v) {
        // Hidden subtrees add nothing; GONE and INVISIBLE both count as hidden.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Buttons and edit fields are TextViews too; each non-empty text becomes " [text]" and
            // empty ones add nothing.
            return t.length() == 0 ? "" : " [" + t + "]";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Lets time pass on the main looper, as a person waits. */
    public void pass(Duration d) {
        // Runs the tasks due within the duration, then settles.
        ShadowLooper.idleMainLooper(d.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        settle();
    }
}
