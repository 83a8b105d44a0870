/*
 * Runs Core against a shadow MediaSessionManager and checks how headphone taps become media keys
 * sent to another player's session. The taps are fed as media button events straight into Core's
 * own session callback. setUp registers this app's session, picks the actions and then starts
 * Core. Each test adds a fake player whose session controller is a proxy that records every key it
 * receives into sent. Timing matters: one tap is held back and sent later, while two taps within
 * the window are sent at once.
 */
package com.welsaren.airbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.welsaren.airbattery.core.Core;
import com.welsaren.airbattery.core.Settings;
import com.welsaren.airbattery.struct.Action;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Taps on the headphones reach the other app's player as the chosen media keys. */
@RunWith(RobolectricTestRunner.class)
public class TapTest {
    /**
     * Keys the fake player got, in order: the key code for a press and its negation for a release.
     * It is a CopyOnWriteArrayList because sends can arrive on another thread while the test polls
     * it.
     */
    private final List<Integer> sent = new CopyOnWriteArrayList<>();
    private final Binder binder = new Binder();
    /**
     * uptimeMillis at which the latest key reached the fake player, compared with the tap time to
     * check the delay.
     */
    private long sentAt;
    private App app;
    private Core core;

    @Before
    public void setUp() {
        Host.freshProcess();
        app = App.getInstance();
        // this app's own session is active before Core starts
        shadowOf(app.getSystemService(MediaSessionManager.class))
                .addController(new MediaController(app, new MediaSession(app, "own").getSessionToken()));
        // Going by the tests below, the action stored with true is what one tap sends (Next), and
        // the one stored with false is what two taps send (PlayPause).
        Settings.setUserAction(Action.Next, true);
        Settings.setUserAction(Action.PlayPause, false);
        core = Host.runCore();
    }

    /** Another app starts playing: its session, which records the media keys it gets, becomes active. */
    private void otherPlayerStarts() {
        ISessionController session = (ISessionController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ISessionController.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "sendMediaButton":
                            KeyEvent event = (KeyEvent) args[1];
                            sentAt = SystemClock.uptimeMillis();
                            // A press of MEDIA_NEXT is stored as its key code and its release as
                            // the negative, so [NEXT, -NEXT] means one full press and release.
                            sent.add(event.getAction() == KeyEvent.ACTION_DOWN ? event.getKeyCode() : -event.getKeyCode());
                            return true;
                        // asBinder returns the same Binder each time and equals compares identity,
                        // so tokens and controllers built on this proxy compare equal to
                        // themselves.
                        case "asBinder":
                            return binder;
                        case "equals":
                            return proxy == args[0];
                        default:
                            // Other calls get zero-like values for primitive return types, because
                            // a proxy handler returning null for a primitive throws
                            // NullPointerException; object types get null.
                            Class<?> type = method.getReturnType();
                            if (type == boolean.class) return false;
                            if (type == int.class) return 0;
                            return type == long.class ? (Object) 0L : null;
                    }
                });
        MediaController player = new MediaController(app, new MediaSession.Token(1, session));
        shadowOf(player).setPackageName("com.example.player");
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(player);
        // Runs pending main-looper work so that listeners for active-session changes see the new
        // player before the test taps.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One tap on the headphones: a media button press and release reaching Core's session. */
    private boolean tap() {
        // Core's session callback is fetched by reflection through the compat session's private
        // mImpl, so events go straight in without a system dispatch.
        MediaSessionCompat.Callback callback = ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.getField(core.keyManager.session, "mImpl"), "getCallback");
        boolean handled = false;
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            handled = callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        // Only the release's result survives the loop, so the return value says whether the up
        // event was handled.
        return handled;
    }

    private void awaitSent(int count) throws InterruptedException {
        // Polls every 20 ms, at most 100 times, which is about two seconds. It returns quietly on
        // timeout and leaves the assertions that follow to fail.
        for (int i = 0; i < 100 && sent.size() < count; i++) Thread.sleep(20);
    }

    @Test
    public void oneTapSendsTheDoubleTapActionAfter700ms() throws Exception {
        // With only this app's own session active there is no player to send to, so the tap is not
        // handled.
        assertFalse("nothing to control but this app's own session", tap());
        otherPlayerStarts();

        long tappedAt = SystemClock.uptimeMillis();
        // The tap and the empty check run while holding the handler's monitor; the key is only
        // awaited after the monitor is released.
        synchronized (core.keyManager.handler) {
            assertTrue(tap());
            assertTrue(sent.isEmpty());
        }
        awaitSent(2);

        assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_NEXT, -KeyEvent.KEYCODE_MEDIA_NEXT), sent);
        // sentAt marks the release's arrival, so both press and release come at least 700 ms after
        // the tap.
        assertTrue(sentAt - tappedAt >= 700);
    }

    @Test
    public void twoTapsWithin700msSendOnlyTheQuadTapActionAndNoneSendsNothing() throws Exception {
        otherPlayerStarts();

        synchronized (core.keyManager.handler) {
            tap();
            tap();
            // The second tap inside the window sends PlayPause at once, before the monitor is
            // released.
            assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, -KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), sent);
        }
        Thread.sleep(200);
        // Still two keys 200 ms later, so nothing else was sent in that time.
        assertEquals(2, sent.size());

        // Setting the false-flag action to None through the listener makes two taps send nothing,
        // as the count staying at two shows.
        App.getOnActionChangedListener().onChanged(Action.None, false);
        synchronized (core.keyManager.handler) {
            tap();
            tap();
        }
        Thread.sleep(200);
        assertEquals(2, sent.size());
    }
}
