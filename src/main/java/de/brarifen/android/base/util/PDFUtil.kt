package de.brarifen.android.base.util

import android.app.Activity
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.util.Log
import androidx.core.content.FileProvider
import com.google.android.material.snackbar.Snackbar
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.R
import java.io.File
import java.net.URI

object PDFUtil {

    private const val PDF_MIME_TYPE = "application/pdf"

    /**
     * Shows a remote PDF file by first downloading it to the app's private directory (no permissions required)
     * and then opening it with an external app that knows how to handle PDF files.
     *
     * @param context The current context.
     * @param pdfUrl Url of the PDF to download and show.
     * @param credentials Credentials to authorize the app for the download, format "username:password".
     */
    fun showPDFUrl(context: Context, pdfUrl: String, credentials: String) {
        if (isPDFSupported(context)) {
            downloadAndOpenPDF(context, pdfUrl, credentials)
        } else {
            showError(context)
        }
    }

    /**
     * Download a PDF file into the app's private external storage directory (e.g., /Android/data/...).
     * On download completion, broadcast will call [openPDF] to open the downloaded PDF file in an external viewer.
     * If the PDF was already downloaded, the download will be skipped.
     *
     * @param context The current context.
     * @param url Url of the PDF document. The filename will be taken from the final part of the path.
     * @param credentials Credentials to authorize the app for the download, format "username:password".
     */
    private fun downloadAndOpenPDF(context: Context, url: String, credentials: String) {
        // Everything after the last slash becomes the filename, including any query string; a URL
        // ending in "/" gives an empty name.
        val filename = url.substring(url.lastIndexOf("/") + 1)
        val pdfFile = File(context.getExternalFilesDir(null), filename)

        // The cached file is reused by name alone, so a different URL with the same last path
        // segment opens the earlier file.
        if (pdfFile.exists()) {
            Log.i("MonaLisaApp", "downloadAndOpenPDF: File is there, opening directly: " + pdfFile.path)
            openPDF(context, pdfFile)
            return
        }
        // Requires an Activity context, and its application must be a BaseApp; otherwise this cast
        // throws.
        val activity = (context as Activity)
        if ((activity.application as BaseApp).isOnline()) {
            Log.i("MonaLisaApp", "downloadAndOpenPDF: Could not find: " + pdfFile.path + ". Starting download...")

            val progressDialog = ProgressDialog.show(
                context,
                context.getString(R.string.pdf_show_local_progress_title),
                context.getString(R.string.pdf_show_local_progress_content),
                true
            )

            val request = DownloadManager.Request(Uri.parse(url))
                .setDestinationInExternalFilesDir(
                    context,
                    null,
                    filename
                ).setTitle("E-Book").setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDescription("Downloading...").setMimeType(PDF_MIME_TYPE)
            request.allowScanningByMediaScanner()

            // Add HTTP auth information
            val userpass = credentials.toByteArray()
            // NO_WRAP keeps the encoded credentials on one line, as a line break would corrupt the
            // header value.
            request.addRequestHeader("Authorization", "Basic " + Base64.encodeToString(userpass, Base64.NO_WRAP))

            val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            val onComplete: BroadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // The receiver stays registered until the first broadcast that arrives while
                    // the dialog is showing; later broadcasts, including ones for other downloads,
                    // return here without touching the dialog.
                    if (!progressDialog.isShowing) {
                        return
                    }
                    // Unregistering first means this receiver handles at most one completion
                    // event.
                    context.unregisterReceiver(this)
                    progressDialog.dismiss()
                    // A missing extra yields -1, which matches no row, so moveToFirst fails and
                    // nothing is opened.
                    val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                    val cursor = manager.query(DownloadManager.Query().setFilterById(downloadId))
                    if (cursor.moveToFirst()) {
                        val columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                        val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                        if (columnIndex == -1 || statusIndex == -1) {
                            Log.e("MonaLisaApp", "Column not found in the cursor.")
                        } else {
                            val pdfLocalPath = cursor.getString(columnIndex)
                            // Only a successful download is opened; on failure the dialog is
                            // dismissed and nothing else happens (a failed one has no local URI).
                            if (cursor.getInt(statusIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                                openPDF(context, File(URI.create(pdfLocalPath)))
                            }
                        }
                    }
                    cursor.close()
                }
            }

            // for Android >= 33 the receiver has to be registered with an export flag
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                activity.registerReceiver(
                    onComplete,
                    IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                    Context.RECEIVER_EXPORTED
                )
            else
                activity.registerReceiver(onComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

            // The receiver is registered before enqueueing so a quickly finished download cannot
            // broadcast before it is listening.
            manager.enqueue(request)
        } else {
            Snackbar.make(activity.window.decorView, R.string.user_offline, Snackbar.LENGTH_LONG).show()
            Log.i("MonaLisaApp", "PDFUtil::downloadAndOpenPDF: User is offline, can't download E-Book.")
        }
    }

    private fun showError(context: Context) {
        Snackbar.make(
            (context as Activity).window.decorView, context.getString(
                R.string.no_pdf_viewer_installed
            ), Snackbar.LENGTH_LONG
        ).show()
    }

    /**
     * Open the downloaded PDF file in an external viewer app.
     *
     * @param context The current context, expected to be an Activity.
     * @param downloadedPDF The local PDF file to open.
     */
    internal fun openPDF(context: Context, downloadedPDF: File) {
        try {
            val fileIntent = Intent(Intent.ACTION_VIEW)
            // A content URI from the FileProvider is used because file URIs cannot be shared with
            // other apps on newer Android versions; the authority must match the provider declared
            // for the app.
            val fileURI = FileProvider.getUriForFile(
                context,
                context.getString(R.string.fileProvider),
                downloadedPDF
            )
            fileIntent.setDataAndType(fileURI, PDF_MIME_TYPE)
            // The read grant lets the viewer open the content URI; NO_HISTORY keeps the viewer out
            // of the back stack once the user leaves it.
            fileIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NO_HISTORY
            context.startActivity(fileIntent)
        } catch (e: NullPointerException) {
            Log.e("MonaLisaApp", "Could not open PDF: ", e)

            val snackbar = Snackbar.make(
                (context as Activity).window.decorView,
                R.string.document_downloaded_point_to_download_folder,
                Snackbar.LENGTH_LONG
            )
            snackbar.setAction(R.string.open_downloads_folder) {
                context.startActivity(Intent(DownloadManager.ACTION_VIEW_DOWNLOADS))
            }

            snackbar.show()
        } catch (e: ActivityNotFoundException) {
            Log.e("MonaLisaApp", "openPDF: No activity was found.", e)
        }
    }

    /**
     * Checks whether the user has any PDF viewer app installed.
     *
     * @param context The current context.
     * @return true if at least one app can view PDF files.
     */
    private fun isPDFSupported(context: Context): Boolean {
        // The file need not exist; it only gives the query intent a PDF-typed data URI to match
        // against.
        val pdfFile = File(context.getExternalFilesDir(null), "test.pdf")

        val testIntent = Intent(Intent.ACTION_VIEW)
        val testUri = Uri.fromFile(pdfFile)
        testIntent.setDataAndType(testUri, PDF_MIME_TYPE)
        val list: List<ResolveInfo> = context.packageManager.queryIntentActivities(
            testIntent, PackageManager.MATCH_DEFAULT_ONLY
        )

        // MATCH_DEFAULT_ONLY counts only activities that can be started by an implicit intent, as
        // openPDF does.
        return list.size > 0
    }
}
