/*
 * Receives Firebase Cloud Messaging pushes and token refreshes, and decides whether and how each
 * push is shown. A message goes from onMessageReceived through an optional location check in
 * getLocation, then to processMessage, which builds the display settings in populateMaps and
 * filters by language. triggerNotification then applies per-type rules: rate-limit intervals,
 * referral crediting and delayed stories. showLater defers the push when system notifications are
 * off, and the superclass does the actual display. Token updates go through onNewToken, which
 * wraps the token in a BackendBundle for the superclass. User settings live in the default
 * SharedPreferences, and last-shown timestamps live in a private "<package>.APP" preferences file.
 */
package de.brarifen.app.services;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.common.base.Strings;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.brarifen.android.base.BaseApp;
import de.brarifen.android.base.broadcastreceivers.NotificationBroadcastReceiver;
import de.brarifen.android.base.managers.DataManager;
import de.brarifen.android.base.util.GeoUtil;
import de.brarifen.app.R;
import de.brarifen.app.activities.MainActivity;
import de.zebroc.android.notifications.interfaces.FcmNotification;
import de.zebroc.android.notifications.model.BackendBundle;
import de.zebroc.android.notifications.model.Payload;
import de.zebroc.android.notifications.services.MonaLisaFirebaseMessagingService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class IcelandMonaLisaFirebaseMessagingService extends MonaLisaFirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        String userID;
        try {
            userID = ((BaseApp) getApplication()).getDataManger().getUserID();
            if (Strings.isNullOrEmpty(userID)) {
                Log.e("MonaLisaApp", "Unable to determine user ID: Not set yet!");
                userID = "0";
            }
        } catch (Exception e) {
            Log.e("MonaLisaApp", "Unable to determine user ID: ", e);
            userID = "0";
        }

        // Both URL/path/auth-token triples are built from the same resources, and the user ID and
        // the trailing true are passed along unchanged with the token to the superclass.
        final BackendBundle bb = new BackendBundle(
                getString(R.string.backend_base_url),
                "/users/me/device",
                getString(R.string.gcm_microservice_authtoken),
                getString(R.string.backend_base_url),
                "/users/me/device",
                getString(R.string.gcm_microservice_authtoken),
                userID,
                true);
        super.onNewToken(bb, token);
    }

    /**
     * Fetches the token asynchronously; the callback runs only on success, and a failed task is
     * ignored without any signal to the caller.
     */
    public void getToken(TokenCallback callback) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                InstanceIdResult result = task.getResult();
                callback.onSuccess(result.getToken());
            }
        });
    }

    /**
     * Receives the token string when getToken succeeds.
     */
    public interface TokenCallback {
        void onSuccess(String token);
    }


    /**
     * Sends the current token through onNewToken, so the same user-ID fallback and backend bundle
     * apply as for a fresh token.
     */
    public void refreshTokenToBackend() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                InstanceIdResult result = task.getResult();
                onNewToken(result.getToken());
            }
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        final BaseApp app = (BaseApp) getApplication();

        // This preference defaults to true. When it is off, every message type is dropped here,
        // including REFERRAL_SUCCESS, whose crediting in triggerNotification then never runs.
        final boolean notificationEnabled = PreferenceManager.getDefaultSharedPreferences(app).getBoolean("notifications_news", true);
        if (!notificationEnabled) {
            app.gaTrackEvent("Notifications", "Disabled", "User disabled notifications: Not showing anything.");
            Log.i("MonaLisaApp", "User disabled notifications: Not showing anything.");
            return;
        }

        // payload stays null if the JSON is malformed or the "payload" data key is absent, since
        // Gson returns null for null input; a null payload skips the location gate.
        Payload payload = null;
        try {
            payload = new Gson().fromJson((String) message.getData().get("payload"), Payload.class);
        } catch (JsonSyntaxException ex) {
            app.gaTrackEvent("Error", "onMessageReceived", "Unable to unmarshal payload JSON");
            Log.e("MonaLisaApp", "Unable to unmarshal payload JSON");
        }

        // Only payloads flagged show_only_when_in_country wait for a location. If getLocation
        // never calls back because permission is missing or there is no last fix, the message is
        // silently dropped.
        if (payload != null && payload.getShow_only_when_in_country()) {
            // An effectively final copy is needed because payload is reassigned above and lambdas
            // can only capture effectively final locals.
            final Payload payload1 = payload;
            getLocation(location -> {
                if (new GeoUtil().checkIfLocationIsInCountry(location)) {
                    processMessage(message, payload1);
                    app.gaTrackEvent("Notifications", "MainActivity::handlePushNotification", "Processing PuNo in-country");
                    Log.i("MonaLisaApp", "IcelandMonaLisaFirebaseMessagingService::onMessageReceived: Processing PuNo in-country");
                }
                else {
                    Log.i("MonaLisaApp", "IcelandMonaLisaFirebaseMessagingService::onMessageReceived: Not processing PuNo because user is not in country");

                }
            });
        }
        else {
            processMessage(message, payload);
        }

    }
    /**
     * Shows the notification only when the payload has no language or its language matches the
     * device's, compared case-insensitively. For example, lang "de" on a device whose locale
     * language is "de" is shown, while the same message on an "en" device is only logged.
     */
    private void processMessage(RemoteMessage message, Payload payload) {
        final BaseApp app = (BaseApp) getApplication();

        final HashMap<String, Object> backendBundle = new HashMap<String, Object>();

        // The activity and event maps are created fresh for each message, and the event map is
        // left empty.
        populateMaps(message, backendBundle, new HashMap<String, Class>(), new HashMap<>());

        try {
            if (payload != null && !TextUtils.isEmpty(payload.getLang())) {
                if (Locale.getDefault().getLanguage().equalsIgnoreCase(payload.getLang())) {
                    Log.d("MonaLisaApp", "Lang was " + payload.getLang() + ", notifying for Locale " + Locale.getDefault().getLanguage());
                    triggerNotification(message, backendBundle);
                } else
                    Log.d("MonaLisaApp", "Lang was " + payload.getLang() + ", not notifying for Locale " + Locale.getDefault().getLanguage());
            } else {
                Log.d("MonaLisaApp", "Message did not have a language setting. Notifying anyway.");
                triggerNotification(message, backendBundle);
            }
        } catch (JsonSyntaxException ex) {
            app.gaTrackEvent("Error", "Notification", "Payload of remote message could not be parsed.");
            Log.e("MonaLisaApp", "Payload of remote message could not be parsed.");
        }
    }


    /**
     * Fills maps in place with the settings the superclass reads. Defaults are written first, so
     * if payload parsing fails the generic title and text stay and no delete intent is added.
     */
    private void populateMaps(RemoteMessage message, Map<String, Object> maps, Map<String, Class> activitiesMap, Map<String, Object> gcmMap) {
        // ACTIVITY_MAP Key contains custom key-values which will map to dedicated Activities which will execute accordingly.
        activitiesMap.put("ALERT_SHOWWEBPAGE", MainActivity.class);
        // Every known type opens MainActivity.
        activitiesMap.put("SHOW_PLACE", MainActivity.class);
        activitiesMap.put("ALERT_DEPRECATION", MainActivity.class);
        activitiesMap.put("ALERT_NORTHERNLIGHTS", MainActivity.class);
        activitiesMap.put("ALERT_WALL_NEWENTRY", MainActivity.class); // New wall entry posted
        activitiesMap.put("REFERRAL_SUCCESS", MainActivity.class);
        activitiesMap.put("COUNTRY_ENTRY", MainActivity.class);
        activitiesMap.put("OPEN_SCREEN", MainActivity.class);

        // ACTIVITY_MAP -> Map for all activity key-values
        maps.put("ACTIVITY_MAP", activitiesMap);

        // EVENT_MAP -> Map for app events
        maps.put("EVENT_MAP", gcmMap);

        // Forward configuration for MonaLisa
        maps.put("NOTIFICATION_SMALL_ICON", R.drawable.ic_logo_icon);
        // These defaults are replaced by the payload's title and text once it parses.
        maps.put("NOTIFICATION_TITLE", "Title");
        maps.put("NOTIFICATION_TEXT", "We pass in a list of activities that the component can map accordingly.");
        maps.put("NOTIFICATION_AUTO_CANCEL", true);

        try {
            // Parses the payload again on its own. If the field is missing, payload is null, and
            // the NullPointerException from getTitle is caught below, leaving the defaults in
            // place.
            Payload payload = new Gson().fromJson((String) message.getData().get("payload"), Payload.class);
            maps.put("NOTIFICATION_TITLE", payload.getTitle());
            maps.put("NOTIFICATION_TEXT", payload.getText());

            // Set delete intent
            Intent deleteIntent = new Intent(getApplication(), NotificationBroadcastReceiver.class);
            deleteIntent.setAction("notification_cancelled");
            // The extra joins title and text with "::"; for example, title "Aurora" and text
            // "Tonight" give "Aurora::Tonight".
            deleteIntent.putExtra("NOTIFICATION_TITLE", payload.getTitle() + "::" + payload.getText());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // A random request code keeps FLAG_CANCEL_CURRENT from voiding the delete intent of
                // an earlier message's notification.
                maps.put("NOTIFICATION_DELETE_INTENT", PendingIntent.getBroadcast(getApplication(), new java.util.Random().nextInt(Integer.MAX_VALUE), deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            } else {
                maps.put("NOTIFICATION_DELETE_INTENT", PendingIntent.getBroadcast(getApplication(), new java.util.Random().nextInt(Integer.MAX_VALUE), deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }

        } catch (JsonSyntaxException ex) {
            Log.e("MonaLisaApp", "IcelandMonaLisaFirebaseMessagingService::populateMaps: Something wrong in JSON syntax", ex);
        } catch (NullPointerException npe) {
            Log.e("MonaLisaApp", "IcelandMonaLisaFirebaseMessagingService::populateMaps: Something was null", npe);
        }
    }

    /**
     * Runs in this order: the type switch sets prefix and allowed, showLater may defer the push,
     * then allowed decides, and only an allowed push stores its "<prefix>_last" time and goes to
     * the superclass. A missing or empty type ends processing here.
     */
    private void triggerNotification(RemoteMessage message, Map<String, Object> maps) {
        final String type = (String) message.getData().get("type");

        if (Strings.isNullOrEmpty(type)) {
            Log.e("MonaLisaApp", "RemoteMessage did not have a type field in data, not notifying");
            return;
        }

        final BaseApp app = (BaseApp) getApplication();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
        // savedPref holds only the last-shown timestamps; pref holds the user-editable switches
        // and intervals.
        final SharedPreferences savedPref = getSharedPreferences(getPackageName() + ".APP", Context.MODE_PRIVATE);

        // allowed starts true, so COUNTRY_ENTRY, OPEN_SCREEN, REFERRAL_SUCCESS and any unlisted
        // type pass without a rate check. An unlisted type keeps prefix null and records its time
        // under "null_last".
        boolean allowed = true;
        String prefix = null;
        switch (type) {
            case "COUNTRY_ENTRY": {
                app.gaTrackEvent("Location", "Welcome to country notification", "User got welcome to country notification");
                prefix = "country_entry";
                break;
            }
            case "ALERT_WALL_NEWENTRY": {
                final long lastNotify = savedPref.getLong("notifications_wall_last", 0L);
                // The interval is stored as a string in milliseconds, with a default of 300000,
                // which is five minutes. A non-numeric value makes Long.valueOf throw
                // NumberFormatException.
                final long interval = Long.valueOf(pref.getString("notifications_wall_interval", "300000"));

                prefix = "notifications_wall";
                if (!pref.getBoolean("notifications_wall", true)) {
                    allowed = false;
                }
                else {
                    // The comparison is strictly greater than. For example, with the last push at
                    // 1,000,000 ms and now at 1,300,000 ms, the difference of 300,000 is not
                    // greater than 300,000, so this push is blocked.
                    if ((System.currentTimeMillis() - lastNotify) > interval) {
                        allowed = true;
                    } else {
                        allowed = false;
                    }
                }
                break;
            }
            case "ALERT_NORTHERNLIGHTS": {
                // Same switch-plus-interval rule as the wall case, using the northern-lights keys.
                final long lastNotify = savedPref.getLong("notifications_northernlights_last", 0L);
                final long interval = Long.valueOf(pref.getString("notifications_northernlights_interval", "300000"));

                prefix = "notifications_northernlights";
                if (!pref.getBoolean("notifications_northernlights", true)) {
                    allowed = false;
                }
                else {
                    if ((System.currentTimeMillis() - lastNotify) > interval) {
                        allowed = true;
                    } else {
                        allowed = false;
                    }
                }
                break;
            }
            case "ALERT_SHOWWEBPAGE": {
                // Same rule again with the news keys. The news switch was already checked in
                // onMessageReceived with the same default.
                final long lastNotify = savedPref.getLong("notifications_news_last", 0L);
                final long interval = Long.valueOf(pref.getString("notifications_news_interval", "300000"));

                prefix = "notifications_news";
                if (!pref.getBoolean("notifications_news", true)) {
                    allowed = false;
                }
                else {
                    if ((System.currentTimeMillis() - lastNotify) > interval) {
                        allowed = true;
                    } else {
                        allowed = false;
                    }
                }
                break;
            }
            case "REFERRAL_SUCCESS": {
                Payload payload;
                try {
                    payload = new Gson().fromJson((String) message.getData().get("payload"), Payload.class);
                } catch (JsonSyntaxException ex) {
                    Log.e("MonaLisaApp", "Unable to parse incoming REFERRAL_SUCCESS message");
                    return;
                }
                // Requires at least one SKU, and only the first one in the list is credited.
                if (payload.getSkus_bought_by_invitee().isEmpty()) {
                    Log.e("MonaLisaApp", "No SKUs for referral found");
                    return;
                }
                final DataManager dm = ((BaseApp) getApplication()).getDataManger();
                // Credits only when the signed-in user is the invitee, compared
                // case-insensitively.
                if (!dm.getUserID().equalsIgnoreCase(payload.getInvitee())) {
                    Log.e("MonaLisaApp", "Current user ID (" + dm.getUserID() + ") does not equal invitee in push notification (" + payload.getInvitee() + ")");
                    return;
                }

                // The purchase is recorded before showLater and the allowed check, so the credit
                // stands even if the notification is deferred.
                dm.userPurchased(payload.getSkus_bought_by_invitee().get(0));
                ((BaseApp) getApplication()).gaTrackEvent("Referral", "Credit", dm.getUserID() + " was credited " + payload.getSkus_bought_by_invitee().get(0) + " invited by " + payload.getInviter());
                prefix = "referral_success";
                break;
            }
            case "OPEN_SCREEN": {
                prefix = "open_screen";
                break;
            }
            // This type is never displayed; it only stores the story URL through
            // setDelayedNotification and stops.
            case "DELAYED_NOTIFICATION": {
                Payload payload;
                try {
                    payload = new Gson().fromJson((String) message.getData().get("payload"), Payload.class);
                    if (payload != null) ((BaseApp) getApplication()).getDataManger().setDelayedNotification(payload.getStory_url());
                } catch (JsonSyntaxException ex) {
                    Log.e("MonaLisaApp", "Unable to parse incoming DELAYED_NOTIFICATION message");
                    return;
                }
                return;
            }
        }


        // A deferred push returns before the timestamp is saved, so it does not use up the type's
        // interval.
        if (showLater(message)) {
            return;
        }

        // Reached only for the three interval-gated types, when their switch is off or the
        // interval has not yet passed.
        if (!allowed) {
            Log.i("MonaLisaApp", "IcelandMonaLisaFirebaseMessagingService::triggerNotification: User did not want notifications for " + type + ". Might be due to interval.");
            app.gaTrackEvent("Notifications", "Disabled", "User did not want notifications for " + type);
        }
        else {
            final String finalPrefix = prefix;
            // The timestamp is saved before display, so the interval starts even if the superclass
            // reports failure.
            savedPref.edit().putLong(finalPrefix + "_last", System.currentTimeMillis()).apply();
            super.onMessageReceived(message, maps, new FcmNotification.OnCompletionListener() {
                @Override public void onSuccess() {
                    Log.i("MonaLisaApp", "Message received and executed.");
                }
                @Override public void onFailure() {
                    Log.e("MonaLisaApp", "Message received but execution failed.");
                    app.gaTrackEvent("Notifications", "Failed", "Message received but execution failed");
                }
            });
        }
    }

    /**
     * Receives a non-null last known location from getLocation.
     */
    interface Callback {
        void onSuccess(Location location);
    }

    /**
     * Checks only the fine-location permission and reads the cached last fix rather than
     * requesting a new one. If permission is missing or the fix is null, the callback is never
     * called.
     */
    public void getLocation(Callback callback) {
        final BaseApp app = (BaseApp) getApplication();

        if (ActivityCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e("MonaLisaApp", "IcelandMonaLisaFirebaseMessagingService::getLocation: Not enough permissions to access location");
        }
        else {
            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(app);
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(location -> {
                if (location != null) {
                    callback.onSuccess(location);
                }
                else {
                    Log.e("MonaLisaApp", "IcelandMonaLisaFirebaseMessagingService::getLocation: Location was null, not showing PuNo");
                }
            });
        }
    }

    /**
     * A true result tells triggerNotification not to display. With system notifications enabled,
     * the result is false. With them disabled, invalid payload JSON gives true and the push is
     * dropped; a payload flagged delay_if_notifications_disabled stores its story URL and gives
     * true; an unflagged or null payload gives false, so display is still attempted.
     */
    private boolean showLater(RemoteMessage message) {
        final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        boolean enabled = nm.areNotificationsEnabled();
        if (enabled) {
            return false;
        }
        else {
            if (!nm.areNotificationsEnabled()) {
                Payload payload;
                try {
                    payload = new Gson().fromJson((String) message.getData().get("payload"), Payload.class);
                } catch (JsonSyntaxException ex) {
                    ((BaseApp) getApplication()).gaTrackEvent("Error", "onMessageReceived", "Unable to unmarshal payload JSON");
                    Log.e("MonaLisaApp", "Unable to unmarshal payload JSON");
                    return true;
                }

                // A null payload from an empty payload field is not delayed.
                if (payload != null && payload.getDelay_if_notifications_disabled()) {
                    ((BaseApp) getApplication()).getDataManger().setDelayedNotification(payload.getStory_url());
                    ((BaseApp) getApplication()).gaTrackEvent("Notifications", "Disallowed", "Notification " + payload.getTitle() + " delayed");
                    // The story URL stored above is the same one the DELAYED_NOTIFICATION type
                    // records.
                    Log.i("MonaLisaApp", "Notification " + payload.getTitle() + " delayed");
                } else {
                    return false;
                }

                return true;
            } else {
                return true;
            }
        }
    }
}
