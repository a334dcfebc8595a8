package de.brarifen.android.podcast.managers

import android.content.Context
import android.os.Environment
import android.util.Log
import de.brarifen.android.podcast.R
import de.brarifen.android.podcast.model.Podcast
import de.brarifen.android.podcast.util.XmlParser
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.xmlpull.v1.XmlPullParserException

class RssFeedPodcastManager(
    /**
     * Context in which everything happens <br></br>
     */
    private val mContext: Context
) : PodcastManager {
    /**
     * Loaded synchronously from disk when the manager is constructed.
     */
    private val mPodcasts: MutableMap<String, Podcast> = load()

    /**
     * Returns the live mutable map, which later feed responses keep adding to.
     */
    override fun getPodcasts(): Map<String, Podcast> = mPodcasts

    fun fetchPodcasts(onDownloadComplete: () -> Unit, onFailure: () -> Unit) {

        // Find the URLs of the podcasts in the resources
        val urls = mContext.resources.getStringArray(R.array.podcast_feeds)
        // Execution continues after the callback; the loop below simply does nothing for an empty
        // array.
        if (urls.isEmpty()) {
            Log.e(TAG, "RssFeedPodcastManager::fetchPodcasts: No podcasts found")
            onFailure()
        }

        // The caller hears once, after the last feed has answered: of success if any feed loaded,
        // else of failure.
        val feedsLeft = AtomicInteger(urls.size)
        val anyLoaded = AtomicBoolean(false)
        fun feedDone(loaded: Boolean) {
            if (loaded) anyLoaded.set(true)
            if (feedsLeft.decrementAndGet() == 0) {
                if (anyLoaded.get()) onDownloadComplete() else onFailure()
            }
        }

        // Iterate over all URLs provided
        for (url in urls) {
            val request = Request.Builder().url(url).get().build()

            // Enqueue the asynchronous call
            OkHttpClient.Builder().build().newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // Handle failure while downloading RSS feed
                    Log.e(TAG, "Error fetching RSS feed", e)
                    feedDone(false)
                }

                override fun onResponse(call: Call, response: Response) {

                    // Ensure the response is successful and throw an exception if not
                    if (!response.isSuccessful) {
                        Log.e(TAG, "RssFeedPodcastManager::onResponse: Unable to fetch RSS feed. HTTP Code: ${response.code}")
                        feedDone(false)
                        return
                    }

                    // Initialize the parser and attempt to parse the response body
                    val parser = XmlParser()
                    try {
                        // Only XmlPullParserException is caught here; any other exception from
                        // parsing skips the catch but still runs the finally block before
                        // propagating.
                        val podcasts = parser.parse(response.body!!.byteStream())
                        if (podcasts != null) {
                            // For every podcast in the retrieved list, add them to our list
                            for (podcast in podcasts) {
                                addPodcast(podcast)
                            }
                        } else {
                            Log.e(TAG, "RssFeedPodcastManager::onResponse: List of podcasts empty.")
                        }
                    } catch (e: XmlPullParserException) {
                        // Handle any exceptions during XML parsing
                        Log.e(TAG, "RssFeedPodcastManager::onResponse: Problem parsing data", e)
                    } finally {
                        // Save the updated list of podcasts and count this feed as loaded
                        save(mPodcasts)
                        feedDone(true)
                    }
                }
            })
        }
    }

    /**
     * @param podcast podcast to add
     */
    // Feeds answer on parallel threads: adding and saving take turns on this manager
    @Synchronized
    fun addPodcast(podcast: Podcast) {
        // Keyed by the MP3 address: the first podcast seen for an address is kept and later
        // duplicates, even with different details, are ignored.
        if (!mPodcasts.containsKey(podcast.getMp3())) mPodcasts[podcast.getMp3()] = podcast
    }

    /**
     * Reset the saved [Podcast] data
     */
    private fun resetData() {
        val file = File(mContext.getDir(DATADIRECTORY, Context.MODE_PRIVATE), FILENAME)
        // The debug message is also logged when the file exists and was deleted successfully.
        if (file.isFile && !file.delete()) Log.w(TAG, "Could not reset podcast data file")
        else Log.d(TAG, "Podcast data file does not exist")
    }

    /**
     * Save the contents of [.mPodcasts] to disk
     */
    @Synchronized
    private fun save(map: Map<String, Podcast>) {
        try {
            val file: File = File(mContext.getDir(DATADIRECTORY, Context.MODE_PRIVATE), FILENAME)
            // Overwrites the file with the full map each time, so the stored file always reflects
            // the in-memory state at the moment of saving.
            ObjectOutputStream(Files.newOutputStream(file.toPath())).use { it.writeObject(map) }
        } catch (e: Exception) {
            Log.e(TAG, "Error saving podcasts to disk: ", e)
        }
    }

    /**
     * @return The podcasts stored on disk
     */
    private fun load(): MutableMap<String, Podcast> {
        try {
            val file = File(mContext.getDir(DATADIRECTORY, Context.MODE_PRIVATE), FILENAME)
            // The whole map is read back as one serialized object; a file written with an
            // incompatible Podcast class ends in one of the catches below and yields an empty map.
            ObjectInputStream(FileInputStream(file)).use { return it.readObject() as HashMap<String, Podcast> }
        } catch (_: FileNotFoundException) {
            // Special case. Nothing has been saved yet
            return HashMap<String, Podcast>()
        } catch (ex: IOException) {
            Log.e(TAG, "Error loading podcasts from disk.", ex)
        } catch (ex: ClassNotFoundException) {
            Log.e(TAG, "Error loading podcasts from disk.", ex)
        } catch (ex: ClassCastException) {
            Log.e(TAG, "Error loading podcasts from disk.", ex)
        }
        // Any read error falls back to an empty map, so the next save overwrites the unreadable
        // file.
        return HashMap<String, Podcast>()
    }

    fun downloadFile(context: Context, fileUrl: String, fileName: String, onDownloadComplete: (String) -> Unit) {
        // A new scope is created per call and never cancelled, so the download is not tied to any
        // lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Define the file path to save the downloaded file
                val file = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    // External storage (shared, for the user)
                    File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)
                } else {
                    // Internal storage (for the app)
                    File(context.filesDir, fileName)
                }

                // Check if the file already exists
                if (file.exists()) {
                    // File exists, return the path immediately
                    withContext(Dispatchers.Main) {
                        onDownloadComplete(file.absolutePath)
                    }
                    return@launch
                }

                // File doesn't exist, start downloading it
                val url = URL(fileUrl)
                val connection = url.openConnection() as HttpURLConnection
                connection.connect()
                if (connection.responseCode !in 200..299) {
                    throw IOException("HTTP ${connection.responseCode}")
                }

                // Save the input stream content to a temporary file, moved into place once complete
                val partFile = File(file.parentFile, "$fileName.part")
                try {
                    partFile.outputStream().use { output ->
                        connection.inputStream.use { input ->
                            input.copyTo(output)
                        }
                    }
                    if (!partFile.renameTo(file)) throw IOException("Could not move downloaded file into place")
                } catch (e: Exception) {
                    partFile.delete()
                    throw e
                }

                // Return the file's absolute path on the main thread
                withContext(Dispatchers.Main) {
                    onDownloadComplete(file.absolutePath)
                }
            } catch (e: Exception) {
                // Handle the error
                Log.e(TAG, "Problem downloading file", e)

                // If the download fails, return an empty string
                withContext(Dispatchers.Main) {
                    // An empty path signals failure; callers must check for it before using the
                    // result.
                    onDownloadComplete("")
                }
            }
        }
    }


    companion object {
        private const val TAG = "MonaLisaApp"

        // For persistent storage
        /**
         * The subdirectory in the app storage root in which [.FILENAME] will be stored
         */
        private const val DATADIRECTORY = "data"

        /**
         * The base filename of the podcast data to store
         */
        private const val FILENAME = "map"
    }
}
