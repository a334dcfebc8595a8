/*
 * Runs as queued background work for geofence intents, and shows a notification only for enter
 * transitions. enqueueWork schedules the intent, and onHandleWork decodes it into a
 * GeofencingEvent. Error events and missing events are logged and dropped before the transition is
 * read. The triggering geofences are turned into text by GeofenceUtil, which sendNotification
 * shows.
 */
package de.brarifen.android.geofencing.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import de.brarifen.android.base.util.NotificationUtil;
import de.brarifen.android.geofencing.R;
import de.brarifen.android.geofencing.util.GeofenceUtil;

import java.util.List;

public class GeofenceTransitionsJobIntentService extends JobIntentService {

    /**
     * JobIntentService expects the same job id for every enqueue of this class.
     */
    private static final int JOB_ID = 573;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, GeofenceTransitionsJobIntentService.class, JOB_ID, intent);
    }

    /**
     * Handles incoming intents.
     *
     * @param intent sent by your app when a geofence transition occurs.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        // Yields null when the intent carries no geofencing data; the checks below handle that
        // case.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // Log errors reported by the location service.
        if (geofencingEvent != null && geofencingEvent.hasError()) {
            Log.e("MonaLisaApp", GeofenceUtil.getErrorString(this, geofencingEvent.getErrorCode()));
            return;
        }
        if(geofencingEvent == null) {
            Log.e("MonaLisaApp", "GeofenceTransitionsJobIntentService::onHandleWork: geofencingEvent was null");
            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {

            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            sendNotification(new GeofenceUtil(getApplication()).getGeofenceTransitionDetails(geofenceTransition, triggeringGeofences));
        } else {
            Log.e("MonaLisaApp", "GeofenceTransitionsJobIntentService::onHandleWork: geofenceTransition was not GEOFENCE_TRANSITION_ENTER");
        }
    }

    private void sendNotification(String notificationDetails) {
        NotificationUtil notificationUtil = new NotificationUtil(getApplication());
        // A tap on the notification targets the application's own class.
        Intent notificationIntent = new Intent(getApplication(), getApplication().getClass());
        Bitmap favicon = BitmapFactory.decodeResource(getApplication().getResources(), R.mipmap.ic_launcher);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // The transition details become the notification body, shown with big-text style and the
        // launcher icon as large image.
        notificationUtil.showNotification(null, notificationIntent, R.drawable.ic_logo_icon, getString(R.string.notification_geofence_title), notificationDetails, favicon, true, bigTextStyle, null);
    }
}
