/*
 * Captures media-button presses from a headset and turns tap patterns into media commands sent to
 * another app's player. The constructor creates an active MediaSessionCompat, a ControllersHandler
 * that tracks the foreign controller, and a KeyEventHandler loaded from Settings, then plays a
 * silent raw resource so that presses reach this session. Presses arrive in ButtonsCallback, which
 * passes the KeyEvent and the current foreign controller to KeyEventHandler. A press followed by
 * another within 0.7 s runs the quad action, and a lone press runs the double action; each is sent
 * as a key-down/key-up pair. Every change in active sessions restarts the silent playback, and
 * close marks the manager closed and releases the session and the player.
 */
package com.welsaren.airbattery.core.key.event;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.welsaren.airbattery.App;
import com.welsaren.airbattery.R;
import com.welsaren.airbattery.core.Settings;
import com.welsaren.airbattery.core.util.Logger;
import com.welsaren.airbattery.struct.Action;

import java.io.IOException;

/**
 * Управляет действиями нажатий кнопок на bluetooth устройстве
 *
 */

public class KeyEventManager implements AutoCloseable {

    /**
     * Its Listener calls getKeyEventControl after each change in active sessions.
     */
    public ControllersHandler controllersHandler;

    /**
     * Обработчик нажатий. Чистая логика программы
     */
    public KeyEventHandler handler;

    /**
     * Механизм системы для работы с медиа событиями (с любой кнопкой или приложением)
     */
    public MediaSessionCompat session;

    /**
     * In getKeyEventControl this flag chooses between reporting buffering and reporting stopped.
     */
    private boolean isClosed = false;

    /**
     * Специальный плеер для воспроизведения звука для управления кнопками
     */
    public static MediaPlayer player;

    public KeyEventManager() {
        // The session has to exist before getKeyEventControl runs at the end of the constructor;
        // otherwise that method takes its fallback branch and only creates the session, without
        // playing.
        setupSession();
        controllersHandler = new ControllersHandler(new Listener());
        // Both tap actions are read from Settings once here; later changes arrive through
        // setUserAction.
        handler = new KeyEventHandler();

        getKeyEventControl();
    }

    @Override
    public void close() {
        // Removing the sessions listener keeps a later session change from recreating the session.
        isClosed = true;
        controllersHandler.close();
        if (session != null) {
            session.release();
            session = null;
        }
        // Because player is static, this releases the player most recently created by any
        // instance.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    class Listener {
        /**
         * ControllersHandler calls this after it has picked the new controller, so each change in
         * active sessions starts a new silent playback.
         */
        public void onSessionChanged() {
            getKeyEventControl();
        }
    }

    /**
     * Чтобы получать нажатия кнопок, воспроизводим звук своим плеером.
     * Если в процессе происходит нажатие кнопки, то будет вызван callback в ButtonsCallback
     */

    public void getKeyEventControl() {
        // Each call creates a fresh MediaPlayer for the silent resource. While the manager is
        // open, the session reports buffering until onPrepared switches it to playing.
        if (!isClosed && session != null) {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes
                    .Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build());
            AssetFileDescriptor afd = App.getInstance().getResources().openRawResourceFd(R.raw.silence);
            try {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                player.prepare();
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            session.setPlaybackState(buildPlaybackState(PlaybackStateCompat.STATE_BUFFERING));

            player.setOnPreparedListener(new OnPreparedListenerImpl());
            player.setOnCompletionListener(new OnCompletionListenerImpl());

        } else if (session != null) {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes
                    .Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build());
            AssetFileDescriptor afd = App.getInstance().getResources().openRawResourceFd(R.raw.silence);
            try {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                player.prepare();
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // After close the same player setup runs, but the session reports stopped instead of
            // buffering.
            session.setPlaybackState(buildPlaybackState(PlaybackStateCompat.STATE_STOPPED));

            player.setOnPreparedListener(new OnPreparedListenerImpl());
            player.setOnCompletionListener(new OnCompletionListenerImpl());

        } else {
            // With no session, one is created and nothing is played; the next call, for example on
            // a session change, plays.
            setupSession();
            Logger.log("Не удалось проиграть музыку, " + this);
        }

    }

    /**
     * Получает нажатия медиа-кнопок, пришедшие в сессию, и передает их обработчику
     */
    class ButtonsCallback extends MediaSessionCompat.Callback {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            // The return value tells the session whether the button was consumed. It is false when
            // the intent carries no KeyEvent or no foreign controller is known.
            return handler.process(mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT),
                    controllersHandler.getCurrentController());
        }
    }

    private static class KeyEventHandler {
        /**
         * Пользовательские действия при нажатии на кнопки
         */
        public Action doubleAction;
        /**
         * quadAction runs when a second press follows the first within 0.7 s; doubleAction runs
         * for a press with no follow-up.
         */
        public Action quadAction;
        /**
         * Существует ли первое действие? то есть 1 нажатие без второго
         */
        private boolean wasFirstTap;

        public KeyEventHandler() {
            wasFirstTap = false;

            doubleAction = Settings.getUserAction(true);
            quadAction = Settings.getUserAction(false);
        }

        /**
         * The timer thread below locks the same KeyEventHandler instance, because this inside the
         * lambda is the handler. That keeps a second press and the timer from both acting on one
         * tap.
         */
        public synchronized boolean process(KeyEvent event, MediaController controller) {
            if (event == null || controller == null) {
                Logger.log("Кнопка нажата, но действие не обработалось: " + event);
                return false;
            }
            Logger.log("Получена команда: " + event);
            // Only ACTION_DOWN counts as a tap. Other actions, such as ACTION_UP, are still
            // reported as handled, so one physical press makes exactly one tap.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }

            // Example: presses at 0 ms and 400 ms. The second finds wasFirstTap true, clears it
            // and runs quadAction, so the timer at 700 ms sees false and does nothing. A lone
            // press at 0 ms lets the timer run doubleAction at 700 ms.
            if (wasFirstTap) {
                wasFirstTap = false;
                doUserQuadAction(controller);
            } else {
                wasFirstTap = true;
                // The timer captures the controller from this first press, so the double action
                // goes to that controller even if the current one changes during the wait.
                new Thread(() -> {
                    // ждем 0.7 секунды
                    SystemClock.sleep(700);
                    // защищаем второй поток от первого
                    synchronized (this) {
                        // Если за это время вторая кнопка не нажата, то запускаем действие:
                        if (wasFirstTap) {
                            wasFirstTap = false;
                            doUserAction(controller);
                        }
                    }
                }).start();
            }

            return true;
        }

        private void doUserAction(MediaController controller) {
            Logger.log("Сработало Двойное нажатие");
            // Action.None means no action is set, so nothing is dispatched.
            if (doubleAction.equals(Action.None)) return;
            doAction(doubleAction.getCode(), controller);
        }

        private void doUserQuadAction(MediaController controller) {
            Logger.log("Сработало Четверное нажатие");
            if (quadAction.equals(Action.None)) return;
            doAction(quadAction.getCode(), controller);
        }

        private void doAction(int keyCode, MediaController controller) {
            // The Action's code is used directly as an Android key code, and a down event followed
            // by an up event gives the foreign player one complete press.
            controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    /**
     * Создает состояние воспроизведения для сессии
     * @param state - текущее состояние
     * @return объект с данными о сессии
     */
    public PlaybackStateCompat buildPlaybackState(int state) {
        // The state always reports position 0 and a playback speed of 1.
        return new PlaybackStateCompat.Builder()
                //Для сессии указываем поддерживаемые кнопки.
                //Если пришлете на кнопку, которая не будет здесь указана - она не сработает
                .setActions(PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_FAST_FORWARD
                        | PlaybackStateCompat.ACTION_SEEK_TO
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE)
                .setState(state, 0, 1)
                .build();
    }

    private void setupSession() {
        // The second argument is only the session's tag.
        session = new MediaSessionCompat(App.getInstance(), "Service.KeyEventManager");
        session.setCallback(new ButtonsCallback());
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Marking the session active and setting a playback state let the system route media
        // buttons to this session.
        session.setActive(true);
        session.setPlaybackToLocal(AudioManager.STREAM_MUSIC);
        // The session reports connecting until getKeyEventControl sets buffering or stopped.
        session.setPlaybackState(buildPlaybackState(PlaybackStateCompat.STATE_CONNECTING));
        //Медиакнопки обрабатываются в ButtonsCallback
        session.setMediaButtonReceiver(null);
    }

    /**
     * Запускает воспроизведение, когда плеер подготовлен
     */
    class OnPreparedListenerImpl implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Logger.log("OnPrepared!");
            // Играем звук, только если текущая сессия еще существует
            if (session != null) {
                // Playback starts and the session reports playing only while a session exists.
                // Once close has nulled it, a late callback does nothing.
                mp.start();
                session.setPlaybackState(buildPlaybackState(PlaybackStateCompat.STATE_PLAYING));
            }

        }
    }

    class OnCompletionListenerImpl implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Logger.log("OnCompletion!");
            if (session != null) {
                mp.reset();
                mp.release();
                // After the silent track ends, the player is released and the session reports
                // paused. Playback starts again only with the next getKeyEventControl call.
                session.setPlaybackState(buildPlaybackState(PlaybackStateCompat.STATE_PAUSED));
            }

        }
    }



    /**
     * Устанавливает внутри себя действие по нажатию двойному или четырехкратному
     * @param action действие
     * @param isDouble двойное действие или четырехкратное
     */
    public void setUserAction(Action action, boolean isDouble) {
        Logger.log("Действие поменялось на " + action.toString() + ". Двойное действие? " + isDouble);
        // Only the in-memory handler changes. The timer thread reads these fields when it fires,
        // so a change applies to the next action that runs.
        if (isDouble) handler.doubleAction = action;
        else handler.quadAction = action;
    }

}
