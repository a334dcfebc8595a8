/*
 * Fetches blog posts, pages and categories from a backend as JSON lists, and each method follows
 * the same path. A method appends a fixed path to the base URL, runs a blocking OkHttp call in a
 * coroutine on the IO dispatcher, and parses the body with Gson. The parsed list goes to
 * onResponse on the main dispatcher. Timeouts, parse errors and other I/O errors all reach
 * onFailure as an IOException on the IO thread. Calls share no state: each one builds its own
 * client and returns at once.
 */
package de.brarifen.android.blogposts.managers

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import de.brarifen.android.blogposts.model.Category
import de.brarifen.android.blogposts.model.Page
import de.brarifen.android.blogposts.model.Post
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * backendBaseURL is joined to each path by plain concatenation, so a base ending in "/" gives a
 * double slash, as in "base//api/blog/posts".
 */
class BackendManager(private val backendBaseURL: String) {
	fun getBlogpostsFromBackend(onResponse: (List<Post>) -> Unit, onFailure: (IOException) -> Unit) {
		// The 20 second read timeout surfaces as SocketTimeoutException, which the first catch
		// below handles.
		val client = OkHttpClient.Builder().readTimeout(20, TimeUnit.SECONDS).build()
		val urlString: String = backendBaseURL + "/api/blog/posts"
		val request = Request.Builder().url(urlString).build()

		// launch returns at once, and the coroutine is not bound to any caller lifecycle, so
		// callbacks can run after the caller has moved on.
		CoroutineScope(Dispatchers.IO).launch {
			try {
				// execute blocks this IO thread until the reply arrives, and use closes the
				// response even if code inside throws; a non-2xx status throws an IOException that
				// reaches the last catch.
				client.newCall(request).execute().use { response ->
					if (!response.isSuccessful) throw IOException("Unexpected code $response")

					val gson = Gson()
					// The anonymous TypeToken subclass keeps the List<Post> element type that
					// erasure would otherwise drop.
					val type = object : TypeToken<List<Post>>() {}.type
					val posts = gson.fromJson<List<Post>>(response.body?.string(), type)

					// Only the callback moves to the main dispatcher; the request and the parsing
					// stay on IO.
					withContext(Dispatchers.Main) { onResponse(posts) }
				}
			} catch (exception: SocketTimeoutException) {
				// SocketTimeoutException is an IOException, so this catch must stay before the
				// general one to keep its own message.
				onFailure(IOException("API took too long…"))
			} catch (exception: JsonParseException) {
				// JsonParseException is unchecked and not an IOException, so it is wrapped to fit
				// the type onFailure expects.
				onFailure(IOException("Unable to parse JSON: ${exception.message}"))
			} catch (exception: IOException) {
				onFailure(exception)
			}
		}
	}

	/**
	 * Same flow as getBlogpostsFromBackend, using the pages path and Page items.
	 */
	fun getBlogpagesFromBackend(onResponse: (List<Page>) -> Unit, onFailure: (IOException) -> Unit) {
		val client = OkHttpClient.Builder().readTimeout(20, TimeUnit.SECONDS).build()
		val urlString: String = backendBaseURL + "/api/blog/pages"
		val request = Request.Builder().url(urlString).build()

		CoroutineScope(Dispatchers.IO).launch {
			try {
				client.newCall(request).execute().use { response ->
					if (!response.isSuccessful) throw IOException("Unexpected code $response")

					val gson = Gson()
					val type = object : TypeToken<List<Page>>() {}.type
					val pages = gson.fromJson<List<Page>>(response.body?.string(), type)

					withContext(Dispatchers.Main) { onResponse(pages) }
				}
			} catch (exception: SocketTimeoutException) {
				onFailure(IOException("API took too long…"))
			} catch (exception: JsonParseException) {
				onFailure(IOException("Unable to parse JSON: ${exception.message}"))
			} catch (exception: IOException) {
				onFailure(exception)
			}
		}
	}

	/**
	 * Same flow again, using the categories path and Category items.
	 */
	fun getBlogcategoriesFromBackend(onResponse: (List<Category>) -> Unit, onFailure: (IOException) -> Unit) {
		val client = OkHttpClient.Builder().readTimeout(20, TimeUnit.SECONDS).build()
		val urlString: String = backendBaseURL + "/api/blog/categories"
		val request = Request.Builder().url(urlString).build()

		CoroutineScope(Dispatchers.IO).launch {
			try {
				client.newCall(request).execute().use { response ->
					if (!response.isSuccessful) throw IOException("Unexpected code $response")

					val gson = Gson()
					val type = object : TypeToken<List<Category>>() {}.type
					val folders = gson.fromJson<List<Category>>(response.body?.string(), type)

					withContext(Dispatchers.Main) { onResponse(folders) }
				}
			} catch (exception: SocketTimeoutException) {
				onFailure(IOException("API took too long…"))
			} catch (exception: JsonParseException) {
				onFailure(IOException("Unable to parse JSON: ${exception.message}"))
			} catch (exception: IOException) {
				onFailure(exception)
			}
		}
	}
}
