/*
 * Runs module initialisation inside a foreground service that shows a download notification, and
 * reports the outcome once every module has answered or two minutes have passed. onCreate sets up
 * the notification channel, onStartCommand puts the service in the foreground, and subclasses call
 * the protected initModules with their modules. Every module callback counts down one shared
 * latch, whether it succeeds or fails. A separate thread waits on that latch, posts timing and
 * outcome events to the main thread, and then stops the service.
 */
package de.brarifen.android.base.services

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.widget.Toast
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.R
import de.brarifen.android.base.util.NavigationItem
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * A foreground service that runs the [BaseModule]s' [init] method
 * while data is being downloaded.
 */

open class BaseModuleInitService : Service() {
    companion object {
        /**
         * onStartCommand passes the same string as a literal, so the two must stay equal for the
         * notification to use this channel.
         */
        private const val CHANNEL_ID = "ForegroundServiceChannel"
    }

    override fun onCreate() {
        super.onCreate()
        val app = application
        val initPreferences = app.getSharedPreferences(app.packageName + ".INIT", MODE_PRIVATE)
        // The flag defaults to false, so only the first creation recorded in this preferences file
        // gets a high-importance channel; it is then set, and later creations get low importance.
        if (initPreferences.getBoolean("CONSECUTIVE_INIT", false)) {
            createNotificationChannel(NotificationManager.IMPORTANCE_LOW)
        } else {
            createNotificationChannel(NotificationManager.IMPORTANCE_HIGH)
            initPreferences.edit().putBoolean("CONSECUTIVE_INIT", true).apply()
        }
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification: Notification = Notification.Builder(this, "ForegroundServiceChannel")
            .setContentTitle("Download")
            .setContentText(getString(R.string.data_is_being_downloaded))
            .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher))
            .setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(Notification.PRIORITY_LOW).build()
        startForeground(1, notification)
        // After the system kills the service, it is not recreated.
        return START_NOT_STICKY
    }

    /**
     * With no modules, the latch starts at zero, so the wait succeeds at once and logs a finished
     * init.
     */
    protected fun initModules(app: Application, vararg modules: BaseModule) {
        Log.d(
            "MonaLisaApp",
            "BaseModuleInitService::initModules: Starting init of ${modules.size} modules…"
        )
        val initStart = System.currentTimeMillis()
        Toast.makeText(
            this,
            R.string.data_is_updated_in_the_background,
            Toast.LENGTH_LONG
        ).show()

        // Success and failure each count down once, so the latch reaches zero only after every
        // module has called back once.
        val latch = CountDownLatch(modules.size)
        for (module in modules) {
            module.init(
                app,
                object : BaseModule.Callback {
                    override fun onSuccess(navigationItem: NavigationItem?) {
                        latch.countDown()
                        if (navigationItem != null) {
                            // Receivers listening for this action get the module's navigation
                            // item; modules that report null produce no broadcast.
                            val intent =
                                Intent("ACTION_SEND_NAVIGATIONITEM")
                            intent.putExtra("navigationItem", navigationItem)
                            sendBroadcast(intent)
                            Log.d(
                                "MonaLisaApp",
                                "BaseModuleInitService::initModules: ✅ ${module.name} finished"
                            )
                        } else {
                            Log.d(
                                "MonaLisaApp",
                                "BaseModuleInitService::initModules: ✅ ${module.name} finished, but navigationItem was null"
                            )
                        }
                    }

                    override fun onFailure(navigationItem: NavigationItem?) {
                        latch.countDown()
                        Log.d(
                            "MonaLisaApp",
                            "BaseModuleInitService::initModules: ❌ ${module.name} failed, will remain deactivated."
                        )
                        // The application must be a BaseApp; otherwise this cast throws inside the
                        // module's callback.
                        val baseApp = app as BaseApp
                        baseApp.gaTrackEvent("Error", "Module initialisation", "${module.name} will remain deactivated")
                    }
                })
        }
        // The posted block runs on the main thread; the waiting itself stays off it.
        val handler = Handler(Looper.getMainLooper())
        // latch.await blocks, so it runs on its own thread to keep the main thread free.
        val waitThread = Thread {
            try {
                // This is false on timeout; for example, with three modules where one never calls
                // back, the log reports one module to go.
                val success = latch.await(2, TimeUnit.MINUTES)
                handler.post {
                    val duration = System.currentTimeMillis() - initStart
                    if (!success) {
                        Log.e("MonaLisaApp", "MainActivity::initModules: Actually timed out init after ${duration} ms, with ${latch.count} modules to go")
                        val baseApp = app as BaseApp
                        baseApp.gaTrackEvent("Telemetrics", "MainActivity::initModules", "Timed out init after ${duration}ms")
                        baseApp.gaTrackEvent("Error", "MainActivity::initModules", "Timed out init after ${duration}ms with ${latch.count} modules to go")
                    } else {
                        Log.i("MonaLisaApp", "MainActivity::initModules: Actually finished init in ${duration} ms")
                        val baseApp = app as BaseApp
                        baseApp.gaTrackEvent("Telemetrics", "MainActivity::initModules", "Finished init in ${duration}ms")
                    }
                }
                // The service stops after the wait ends, whether or not every module answered.
                stopSelf()
            } catch (ie: Exception) {
                Log.e("MonaLisaApp", "Something went wrong waiting:", ie)
                val baseApp = app as BaseApp
                baseApp.gaTrackEvent("Error", "MainActivity::initModules", "Something went wrong waiting for all data")
                stopSelf()
            }
        }
        waitThread.start()
    }

    private fun createNotificationChannel(importance: Int) {
        val serviceChannel =
            NotificationChannel(CHANNEL_ID,
                "Foreground Service Channel",
                importance)

        val manager = getSystemService(NotificationManager::class.java)
        // If no NotificationManager is returned, no channel is created.
        manager?.createNotificationChannel(serviceChannel)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing true also removes the foreground notification.
        stopForeground(true)
    }
}
