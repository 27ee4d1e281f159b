package com.brinerex.iphone7.ringtones;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Starts the stand-in server for a test, launches the app as Android would, and waits for its
 * background work.
 */
public class AppRule extends org.junit.rules.ExternalResource {
    public StandInServer server;
    public org.robolectric.android.controller.ActivityController<MainActivity> screen;

    @Override
    protected void before() throws Throwable {
        // Robolectric keeps the app's statics from test to test, where Android starts a new process
        set(RingtonePlayer.class, "instances", null);
        set(com.brinerex.iphone7.ringtones.request.DataLoader.class, "keywords", new ArrayList<>());
        com.brinerex.iphone7.ringtones.request.HttpRequest.cleanCache();
        com.brinerex.iphone7.ringtones.fragment.RingtoneListFragment.currentScrollIndex = 0;
        com.brinerex.iphone7.ringtones.fragment.SearchFragment.currentScrollIndex = 0;
        // the host's media info for any data source: a three-second tone
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        // the app's own settings step at its start ends before the test points the app at the stand-in
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getEnclosingClass() == MainApplication.class) {
                thread.join();
            }
        }
        server = StandInServer.startFor("US");
    }

    @Override
    protected void after() {
        server.stop();
    }

    private static void set(Class<?> owner, String field, Object value) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    public MainActivity launch() {
        return launch(new android.content.Intent(MainApplication.get(), MainActivity.class));
    }

    public MainActivity launch(android.content.Intent intent) {
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return screen.get();
    }

    /** Leaves the screen while its background tasks run, then hands their results to it. */
    public void leaveBeforeTasksEnd() throws InterruptedException {
        screen.pause().stop().destroy();
        java.util.concurrent.CountDownLatch ended = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
        ended.await();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The ringtone list of the page that the fragment of the class shows. */
    public static ListView pageList(MainActivity activity, Class<?> page) {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.list_ringtone);
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** The row of the list that shows the name. */
    public static android.view.View row(ListView list, String name) {
        waitFor(() -> names(list).contains(name) && list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            android.widget.TextView text = row.findViewById(R.id.ringtone_list_name);
            if (text.getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    public static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((com.brinerex.iphone7.ringtones.model.Ringtone) adapter.getItem(i)).getName());
        }
        return names;
    }
}
