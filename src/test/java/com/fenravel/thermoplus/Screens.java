package com.fenravel.thermoplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.database.Cursor;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.NumberPicker;

import com.fenravel.thermoplus.current.CurrentActivity;
import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.entity.History;
import com.fenravel.thermoplus.pair.PairActivity;
import com.fenravel.thermoplus.stubs.StandInThermometer;
import com.fenravel.thermoplus.utils.Const;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: starts the app as a user would and walks between its screens.
 */
public final class Screens {

    private Screens() {
    }

    public static MyApplication app() {
        return MyApplication.getInstance();
    }

    /** Bluetooth on, then the launcher activity that the manifest names. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, found.size());
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        idle();
        return controller;
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<CurrentActivity> launchMain() throws ClassNotFoundException {
        return (ActivityController<CurrentActivity>) launch();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (its clock is the app's clock). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** A tap; idling lets ButterKnife's debouncer take the next one. */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** The screen of the app started last (system requests are passed over). */
    public static Intent started(Activity from) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** The screen that {@code from} started next, started with the same intent. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /**
     * The user allows what the screen asked for last, and nothing else was started while it
     * waited; returns the request's code.
     */
    public static int allow(Activity activity) {
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        idle();
        return asked.requestCode;
    }

    /** Hands an activity's result back to the screen that asked for it. */
    public static void returnResult(Activity caller, Activity callee) {
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    /** A list laid out on a 720 x 1280 screen, so its rows exist. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /** A row of the main screen's list. */
    public static View row(CurrentActivity main, int position) {
        return laidOut(main.findViewById(R.id.rvDevice)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view showing this text, searched from the activity's window. */
    public static View withText(Activity activity, int text) {
        return withText(activity.getWindow().getDecorView(), activity.getString(text));
    }

    /** The view under root showing this text. */
    public static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** The popup shown last. */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Turns a number picker to a value as a user's swipe does, telling its listener. */
    public static void pick(NumberPicker picker, int value) throws Exception {
        Method setValue = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        setValue.setAccessible(true);
        setValue.invoke(picker, value, true);
    }

    /** The first column of the first row, read from the database's table, not from any cache. */
    public static String sql(String query, String... args) throws Exception {
        Field field = MyApplication.class.getDeclaredField("deviceDao");
        field.setAccessible(true);
        Database database = ((AbstractDao<?, ?>) field.get(app())).getDatabase();
        try (Cursor cursor = database.rawQuery(query, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Adds records through MyApplication.addHistory, one every 10 minutes from start, and waits for
     * its background inserts.
     */
    public static void addHistories(long sessionID, int count, long start) throws InterruptedException {
        int stored = app().getHistoryBySessionID(sessionID).size();
        for (int i = 0; i < count; i++) {
            app().addHistory(new History(sessionID, 20 + i, start + i * Const.LOGGER_INTERVAL));
        }
        awaitHistories(sessionID, stored + count);
    }

    /** Waits until the session has this many records in the table. */
    public static void awaitHistories(long sessionID, int count) throws InterruptedException {
        for (int i = 0; i < 500 && app().getHistoryBySessionID(sessionID).size() < count; i++) {
            Thread.sleep(10);
        }
        assertEquals(count, app().getHistoryBySessionID(sessionID).size());
    }

    /** The main screen's Add: the pairing screen, scanning. */
    private static ActivityController<PairActivity> openPairing(ActivityController<CurrentActivity> main) {
        click(main.get(), R.id.ivRight);
        ActivityController<PairActivity> pair = next(main.get(), PairActivity.class);
        main.pause().stop();
        idleFor(2000);
        return pair;
    }

    /** The finished page's button, back to the main screen. */
    private static Device finishPairing(ActivityController<CurrentActivity> main, ActivityController<PairActivity> pair, StandInThermometer thermometer) throws Exception {
        click(pair.get(), R.id.vFinished);
        assertEquals(CurrentActivity.class.getName(), started(pair.get()).getComponent().getClassName());
        pair.pause().stop().destroy();
        main.restart().resume();
        idle();
        return app().getDeviceByMac(thermometer.getMac());
    }

    /**
     * Pairs the thermometer the way a user does: the main screen's add button, then the
     * thermometer's button; back on the main screen when done.
     */
    public static Device pair(ActivityController<CurrentActivity> main, StandInThermometer thermometer) throws Exception {
        ActivityController<PairActivity> pair = openPairing(main);
        thermometer.pressButton();
        thermometer.advertise();
        idle();
        thermometer.releaseButton();
        return finishPairing(main, pair, thermometer);
    }

    /**
     * Pairs the thermometer from the discovered list, without its button, so it keeps its log
     * (and its start time comes from its runtime).
     */
    public static Device pairListed(ActivityController<CurrentActivity> main, StandInThermometer thermometer) throws Exception {
        ActivityController<PairActivity> pair = openPairing(main);
        thermometer.advertise();
        idle();
        click(pair.get(), R.id.tvDiscover);
        click(laidOut(pair.get().findViewById(R.id.rvDevice)).findViewHolderForAdapterPosition(0).itemView);
        return finishPairing(main, pair, thermometer);
    }
}
