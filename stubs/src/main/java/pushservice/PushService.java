package pushservice;

import org.json.JSONObject;

/**
 * Stand-in for the push notification service's SDK, which can't be had (the app's code names none
 * of its classes; only its notification-opened handler, notificationhandler.MyNotificationOpenedHandler,
 * is in the first commit). It gives the install its push id, keeps the handler the app
 * registers and, when a notification is opened, hands it the notification's additional data.
 * Nothing is received from a server: tests and the start command open a notification with {@link #openNotification(JSONObject)}.
 */
public final class PushService {

    /** Told about each opened notification, with the notification's additional data. */
    public interface NotificationOpenedHandler {
        void notificationOpened(JSONObject data);
    }

    /** Told the push id of this install once the service has registered it. */
    public interface IdsAvailableHandler {
        void idsAvailable(String pushId);
    }

    private static NotificationOpenedHandler openedHandler;
    private static String pushId;

    private PushService() {
    }

    public static void setNotificationOpenedHandler(NotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    /** Registers the install on first use, as the service does, and hands over its push id. */
    public static void idsAvailable(IdsAvailableHandler handler) {
        if (pushId == null) {
            pushId = java.util.UUID.randomUUID().toString();
        }
        handler.idsAvailable(pushId);
    }

    /** The user opened a notification carrying this data; the registered handler routes it. */
    public static void openNotification(JSONObject data) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(data);
        }
    }
}
