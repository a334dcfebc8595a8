/*
 * Receives Firebase Cloud Messaging events for the app. A refreshed token is sent to the backend
 * together with the app's user ID. Each incoming data message becomes a Payload and goes through
 * notify, which may first check the device's last known location. It then reaches
 * createChannelAndShowNotification, which creates the channel, posts the notification and stores
 * the payload in the local database. The activity opened by a tap must be set through setActivity
 * before any notification is built, and getToken fetches the current token on request.
 */
package de.brarifen.android.base.services

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import com.google.android.gms.location.LocationServices
import com.google.common.base.Strings
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.R
import de.brarifen.android.base.broadcastreceivers.NotificationBroadcastReceiver
import de.brarifen.android.base.db.DatabaseClient
import de.brarifen.android.base.managers.BackendManager
import de.brarifen.android.base.model.Device
import de.brarifen.android.base.model.Payload
import de.brarifen.android.base.util.GeoUtil
import java.util.Calendar
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

open class BaseFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * The same ID is used when creating the channel and when building each notification, so both
     * always refer to one channel.
     */
    private val DEFAULT_CHANNEL_ID = "de.brarifen.android.base.notifications"
    /**
     * Must be set through setActivity before showNotification runs, otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var clz: Class<out Activity>

    fun setActivity(activityClass: Class<out Activity>) {
        clz = activityClass
    }

    /**
     * Pairs the new token with the current user ID, or "0" when none is known, and registers it
     * with the backend. Both outcomes are only logged or tracked; nothing is retried here.
     */
    override fun onNewToken(refreshedToken: String) {
        val userId = getAppUserId()
        val baseUrl = getString(R.string.backend_base_url)
        BackendManager(baseUrl).registerDevice(
            Device(refreshedToken, userId), { device ->
                Log.i("MonaLisaApp", "MyFirebaseMessagingService: Successfully stored device ${device.instance_id} for user ${device.user_id}")
            }, { error ->
                (application as BaseApp).gaTrackEvent("Error","MyFirebaseMessagingService::onNewToken","Unable to store device")
                Log.e("MonaLisaApp", "Unable to store device: ", error)
            })
    }

    override fun onMessageReceived(message: RemoteMessage) {
        var payload: Payload?
        try {
            // Converts the string map to JSON and back so that Gson fills the Payload fields by
            // key name.
            val jsonPayload = Gson().toJson(message.data)
            payload = Gson().fromJson(jsonPayload, Payload::class.java)
            Log.i("MonaLisaApp", "Payload after parsing: $payload")
        } catch (e: Exception) {
            (application as BaseApp).gaTrackEvent("Error","onMessageReceived", "Unable to unmarshal payload JSON")
            Log.e("MonaLisaApp", "Unable to unmarshal payload JSON", e)
            return
        }

        if (payload == null) {
            Log.e("MonaLisaApp", "Payload was null")
            return
        }

        // A purchase is recorded first and the payload is then retyped. For example, a non-empty
        // screen gives OPEN_SCREEN, otherwise a non-empty story_url gives ALERT_SHOWWEBPAGE. If
        // both are empty the type stays SKU_BOUGHT.
        if (payload.type == "SKU_BOUGHT") {
            val dataManager = (application as BaseApp).dataManager!!
            // A missing inviter is recorded as an empty string.
            dataManager.userPurchased(payload.inviter ?: "")
            // Cleared before the payload is shown and saved, so the notification intents and the
            // database row no longer carry it.
            payload.inviter = null

            if (!payload.screen.isNullOrEmpty()) {
                payload.type = "OPEN_SCREEN"
            } else if (!payload.story_url.isNullOrEmpty()) {
                payload.type = "ALERT_SHOWWEBPAGE"
            }

            notify(payload)
        } else {
            notify(payload)
        }

        // The base implementation is called only after the payload has been handled, and never
        // when parsing fails or the payload is null.
        super.onMessageReceived(message)
    }
    /**
     * Checks if the notification should be shown or not
     *
     * If show_only_when_in_country == true, we check if the user is in the country.
     * If the location cannot be determined, the notification is shown anyway.
     */
    private fun notify(payload: Payload) {
        if(payload.show_only_when_in_country) {
            getLocation(
                onSuccess = { location ->
                    if (GeoUtil().checkIfLocationIsInCountry(location)) {
                        createChannelAndShowNotification(payload)
                    } else {
                        Log.i("MonaLisaApp", "Location is not in-country, dismissed")
                    }
                },
                onFailure = { _ ->
                    createChannelAndShowNotification(payload)
                }
            )
        } else {
            createChannelAndShowNotification(payload)
        }
    }

    /**
     * The channel must exist before posting. The payload is saved even when showNotification
     * returns early because notification permission is missing.
     */
    private fun createChannelAndShowNotification(payload: Payload) {
        createNotificationChannel()
        showNotification(application, payload)
        savePayload(application, payload)
    }


    private fun showNotification(context: Context, payload: Payload) {
        val builder = NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(payload.title)
            .setContentText(payload.text)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
        // Sound and vibration are added only during the daytime window defined by
        // shouldAddSoundVibrate.
        if (shouldAddSoundVibrate()) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            builder.setVibrate(longArrayOf(500L, 1000L))
        }

        // Prepare PendingIntent to open App when notification is clicked
        val activityIntent = Intent(application, clz).apply {
            putExtra("payload", payload.json())
        }

        // Builds a PendingIntent that opens clz with the payload JSON and wraps it in a task back
        // stack.
        val activityIntentWithStack = TaskStackBuilder.create(application).run {
            // Add the intent, which inflates the back stack
            addNextIntent(activityIntent)
            // Get the PendingIntent containing the entire back stack
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                // From Android 12 (S) a PendingIntent must declare its mutability, so
                // FLAG_IMMUTABLE is added there.
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
            else
                PendingIntent.FLAG_CANCEL_CURRENT

            // A random request code keeps each notification's PendingIntent distinct. Extras alone
            // do not tell intents apart, so a shared code with FLAG_CANCEL_CURRENT would cancel an
            // earlier notification's intent.
            getPendingIntent(Random.nextInt(0, Int.MAX_VALUE), flags)
        }

        builder.setContentIntent(activityIntentWithStack)

        // Fires NotificationBroadcastReceiver when the user dismisses the notification. The title
        // extra joins both strings, so "Sale" and "Today only" give "Sale::Today only".
        val notificationCancelIntent = Intent(application, NotificationBroadcastReceiver::class.java).apply {
            action = "notification_cancelled"
            putExtra("NOTIFICATION_TITLE", payload.title + "::" + payload.text)
            putExtra("payload", payload.json())
        }

        val deletePendingIntent = PendingIntent.getBroadcast(
            application, Random.nextInt(0, Int.MAX_VALUE),
            notificationCancelIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
        )

        builder.setDeleteIntent(deletePendingIntent)
        val notificationManager = NotificationManagerCompat.from(context)

        // Without the POST_NOTIFICATIONS grant the method returns silently. The intents are
        // already built, but nothing is posted.
        if (ActivityCompat.checkSelfPermission(
                application, Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        // A random ID means a new message never replaces an earlier notification.
        val notificationID = Random.nextInt(0, Int.MAX_VALUE)
        notificationManager.notify(notificationID, builder.build());
    }

    /**
     * Runs for every shown message. When a channel with this ID already exists, the system keeps
     * its user settings and only name and description may change.
     */
    private fun createNotificationChannel() {
        val notificationChannelName = getString(R.string.notification_channel_name)
        val notificationChannelDescription = getString(R.string.notificartions_channel_description)
        val importance = NotificationManager.IMPORTANCE_DEFAULT

        val channel = NotificationChannel(DEFAULT_CHANNEL_ID, notificationChannelName, importance)
        channel.description = notificationChannelDescription
        // The pattern alternates waiting and vibrating in milliseconds: start at once, vibrate
        // 1000, pause 500, vibrate 1000.
        channel.vibrationPattern = longArrayOf(0,1000,500,1000)
        channel.lightColor = Color.RED
        channel.enableVibration(true)
        channel.enableLights(true)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Reports a failure when fine location permission is missing or no last known location exists.
     * Otherwise it passes the cached location, and it never requests a fresh fix.
     */
    private fun getLocation(onSuccess: (Location) -> Unit, onFailure: (String) -> Unit) {
        val baseApp = application as BaseApp

        if (ActivityCompat.checkSelfPermission(
                baseApp,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            onFailure("Not enough permissions to access location")
            return;
        }

        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(baseApp)
        fusedLocationClient.lastLocation.addOnSuccessListener  { location: Location? ->
            if (location != null) {
                onSuccess(location)
            } else {
                onFailure("Location was null, not showing notification")
            }
        }
    }

    /**
     * Always returns a string. "0" stands in when the ID is empty or when reading it throws, for
     * example when dataManager is null.
     */
    private fun getAppUserId(): String {
        try {
            val dataManager = (application as BaseApp).dataManager!!
            val userID = dataManager.userID
            if (Strings.isNullOrEmpty(userID)) {
                (application as BaseApp).gaTrackEvent("Error", "MyFirebaseMessagingService::onNewToken", "Unable to determine user ID: Not set yet!")
                Log.e("MonaLisaApp", "MyFirebaseMessagingService: Unable to determine user ID: Not set yet!")
                return "0"
            }
            return userID
        } catch (e: Exception) {
            (application as BaseApp).gaTrackEvent("Error", "MyFirebaseMessagingService::onNewToken", "Unable to determine user ID")
            Log.e("MonaLisaApp", "MyFirebaseMessagingService: Unable to determine user ID: ", e)
            return "0"
        }
    }

    /**
     * runBlocking waits for its launched child, so the caller is blocked until the insert on the
     * IO dispatcher has finished.
     */
    fun savePayload(context: Context, payload: Payload) {
        val db = DatabaseClient.getDatabase(context)
        val payloadDao = db.payloadDao()

        runBlocking {
            launch(Dispatchers.IO) {
                payloadDao.insert(payload)
            }
        }
    }

    private fun shouldAddSoundVibrate(): Boolean {
        val currentDateTime = Calendar.getInstance()
        val hourLocalNow = currentDateTime.get(Calendar.HOUR_OF_DAY)
        // The range is inclusive hours, so 19:59 gets sound and vibration while 20:00 and 07:59 do
        // not.
        return hourLocalNow in 8..19
    }

    /// Fetches the FCM token once the Firebase installation ID is available
    fun getToken(callback:(token:String)->Int) {
        // The installation ID is fetched first, and only after it succeeds is the messaging token
        // requested.
        FirebaseInstallations.getInstance().id
            .continueWithTask { task ->
                val result = task.result
                if (task.isSuccessful && result != null) {
                    return@continueWithTask FirebaseMessaging.getInstance().token
                } else {
                    // Rethrowing makes the chained task fail, so the completion listener takes its
                    // error branch.
                    throw task.exception!!
                }
            }
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // The callback runs only on success, and its Int result is ignored.
                    val appToken: String = task.result!!
                    callback(appToken)
                }
                else
                    Log.e("MonaLisaApp", "GetTokenError: Unable to get token")
            }
    }

}
