package com.welsaren.airbattery.core.key.event;

import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;

import com.welsaren.airbattery.App;
import com.welsaren.airbattery.core.listener.NotificationListener;
import com.welsaren.airbattery.core.util.Logger;

import java.io.Closeable;
import java.util.List;

/**
 * Tracks which other app's media controller receives the remapped button actions. Sessions from
 * this app's own package are skipped.
 */
public class ControllersHandler implements Closeable {

    /**
     * Менеджер активных медиа-сессий
     */
    private MediaSessionManager manager;
    /**
     * Слушатель, который дает callback при каждом появлении новой сессии
     */
    private SessionsListener sessionsListener;
    /**
     * Имя пакета текущего приложения
     */
    private final String appPackageName = App.getInstance().getPackageName();
    /**
     * Последнее имя пакета на котором отображалось уведомление текущей сессии
     */
    private String currentPackageName;
    /**
     * Текущий контроллер, который был поставлен на воспроизведение
     */
    private MediaController currentController;
    /**
     * Слушатель передаваемый сюда из KeyManager'а для оповещения там, что что-то случилось
     */
    public KeyEventManager.Listener managerListener;

    public ControllersHandler(KeyEventManager.Listener managerListener) {
        this.managerListener = managerListener;
        setupSessionsListener();
    }

    @Override
    public void close() {
        // Nulling manager makes close idempotent. The handler cannot be reused afterwards.
        if (manager != null) {
            manager.removeOnActiveSessionsChangedListener(sessionsListener);
            manager = null;
        }
    }

    public MediaController getCurrentController() {
        return currentController;
    }

    private void setupSessionsListener() {
        // Подключаемся к менеджеру
        manager = (MediaSessionManager) App.getInstance().getSystemService(Context.MEDIA_SESSION_SERVICE);

        // Инициализируем слушателя и подключаем к менеджеру. Теперь при любом
        // появлении сессии будет callback в слушатель
        sessionsListener = new SessionsListener();
        // Для вызова колбэков слушаетель требует от нас NotificationListener
        ComponentName cn = new ComponentName(App.getInstance(), NotificationListener.class);
        // Registering needs notification access granted to NotificationListener, otherwise the
        // system throws SecurityException.
        manager.addOnActiveSessionsChangedListener(sessionsListener, cn);
        // Сейчас актуальных сессий может не быть, поэтому самостоятельно запросим их
        setupNewController(manager.getActiveSessions(cn));
    }

    /**
     * Функция настраивает новую сессию, потому что попался неизвестный
     * либо актуальный контроллер
     * @param list - список новых сессий
     */
    public void setupNewController(List<MediaController> list) {
        // Null keeps the current controller unchanged. An empty list, or one holding only this
        // app's session, resets it.
        if (list == null) {
            Logger.log("Нет текущих сессий");
            return;
        }

        // Пройдемся по каждой сессии, обычно она бывает только одна
        for (MediaController controller : list) {
            // Запоминаем имя пакета этой сессии
            String name = controller.getPackageName();

            // Only the first foreign controller in list order matters, and later entries are never
            // looked at. If its package is already current, its controller is still taken, since
            // the player may have replaced its session.
            if (name.equals(currentPackageName)) {
                // Если имя совпало, значит плеер тот же, но его сеанс мог смениться

                currentController = controller;
                Logger.log("Текущий плеер остается тем же");
                return;
            } else if (name.equals(appPackageName)) {
                // Если пакет этой сессии совпадет с пакетом нашего приложения
                // то значит нам прислал сеанс наш собственный плеер.
                // Он нам тоже не нужен, ведь мы управляем воспроизведением звука сами. Переходим к след. сеансу...

                Logger.log("Остался только плеер нашего приложения");
                // This app's own session is skipped so that actions are never sent back to it.
                continue;
            } else {
                // Значит мы наткнулись на физически новый плеер, запоминаем его на руках,
                // чтобы в случае чего его же и оставить

                currentController = controller;
                // Package name and controller are always set together. resetController clears both
                // together.
                currentPackageName = controller.getPackageName();
                return;
            }
        }

        // Мы прошлись по всем сеансам и в итоге не нашли ни одного пригодного
        // Придется сбросить прошлые контроллеры для порядка

        resetController();
    }

    /**
     * Сбрасывает сведения о текущем контроллере.
     */
    private void resetController() {
        currentController = null;
        currentPackageName = null;
    }

    /**
     * Слушатель изменений активных сессий
     */
    class SessionsListener implements MediaSessionManager.OnActiveSessionsChangedListener {
        @Override
        public void onActiveSessionsChanged(List<MediaController> controllers) {
            // Unlike setupNewController, a null list here causes no reset. On a real change the
            // manager is notified so it can replay its sound and regain button events.
            if (controllers != null) {
                Logger.log("Новый сессии пришли");
                setupNewController(controllers);
                managerListener.onSessionChanged();
            } else {
                Logger.log("Новых сессий нет");
            }
        }
    }
}
