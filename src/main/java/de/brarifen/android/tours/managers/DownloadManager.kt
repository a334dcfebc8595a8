/*
 * Downloads a file over HTTP into app storage and reports its local path to a callback on the main
 * thread, with an empty string meaning no usable file. downloadFile picks the directory and runs
 * on an IO coroutine. When a copy already exists, it returns that path at once and then asks
 * download to refresh it. download checks the response code, compares the server's last-modified
 * header with the file's timestamp, and calls copyToFile to write the body.
 */
package de.brarifen.android.tours.managers

import android.content.Context
import android.os.Environment
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadManager {
    fun downloadFile(context: Context, fileUrl: String, fileName: String, onDownloadComplete: (String) -> Unit) {
        // A new scope is built for each call and not stored; network and disk work run on IO
        // threads, and each callback is switched to Main.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The same fileName resolves to different folders depending on whether external
                // storage is mounted.
                val file = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    // Use the app's external files directory
                    File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)
                } else {
                    // Fall back to internal storage
                    File(context.filesDir, fileName)
                }
                if (!file.exists()) {
                    download(fileUrl, file, onDownloadComplete)
                } else {
                    // The cached path goes out first, so the caller can use the old copy while the
                    // refresh runs.
                    withContext(Dispatchers.Main) {
                        onDownloadComplete(file.absolutePath)
                    }
                    try {
                        // Refresh failures are caught here so the outer handler does not report an
                        // empty path after the cached one was delivered.
                        download(fileUrl, file) {
                            if (it.isNotEmpty()) {
                                Log.i("MonaLisaApp", "Downloaded newer file")
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("MonaLisaApp", "Problem refreshing file", e)
                    }
                }
            } catch (e: Exception) {
                Log.e("MonaLisaApp", "Problem downloading file", e)
                withContext(Dispatchers.Main) {
                    onDownloadComplete("")
                }
            }
        }
    }

    private suspend fun download(fileUrl: String, file: File, onDownloadComplete: (String) -> Unit) {
        val url = URL(fileUrl)
        val connection = url.openConnection() as HttpURLConnection
        connection.connect()

        val responseCode = connection.responseCode
        if (responseCode != HttpURLConnection.HTTP_OK) {
            Log.e("MonaLisaApp", "Download failed with response code: $responseCode")
            withContext(Dispatchers.Main) {
                onDownloadComplete("")
            }
            return
        }

        if (file.exists()) {
            val dateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH)
            // A null parse result becomes the epoch, so the file is overwritten only when the
            // server's date is later than the file's modification time.
            val lastModified = dateFormat.parse(connection.getHeaderField("last-modified")) ?: Date(0)
            val lastModifiedFile = Date(file.lastModified())
            if (lastModified.after(lastModifiedFile)) {
                // Overwrite the file
                copyToFile(connection, file)
            } else {
                withContext(Dispatchers.Main) {
                    onDownloadComplete("")
                }
            }
        } else {
            copyToFile(connection, file)
        }

        withContext(Dispatchers.Main) {
            onDownloadComplete(file.absolutePath)
        }
    }

    // A read that fails halfway deletes the partial file, so it is not taken for a cached copy.
    private fun copyToFile(connection: HttpURLConnection, file: File) {
        try {
            FileOutputStream(file).use { output ->
                connection.inputStream.use { input ->
                    input.copyTo(output)
                }
            }
        } catch (e: Exception) {
            file.delete()
            throw e
        }
    }
}
