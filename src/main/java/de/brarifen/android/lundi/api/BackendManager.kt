/*
 * Builds three kinds of request against one base URL (a JSON question, a multipart audio upload
 * and a question list by language) and runs each one through call on one shared OkHttp client.
 * Each public method only assembles its Request and a Gson TypeToken for the expected body. call
 * sends the request on an IO coroutine, parses the body and switches to the main dispatcher for
 * exactly one of the two callbacks. Timeouts, HTTP error codes, network errors and unparsable JSON
 * all reach onFailure as an IOException.
 */
package de.brarifen.android.lundi.api

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The backend calls of Lundi: a typed or a recorded question goes to the backend, which answers
 * with the understood question and its answer (`{"text": …, "answer": …}`); the questions others
 * asked come by language. Answers and failures arrive on the main thread, where the screen's
 * callbacks touch its views.
 */
class BackendManager(private val backendBaseURL: String) {

    /**
     * Answering takes the backend a while, so reads may take up to 60 seconds.
     */
    private val httpClient = OkHttpClient.Builder()
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Sends a `POST` request with the typed question of the user.
     */
    fun sendChatGptRequest(
        question: String,
        userId: String,
        onResponse: (Map<String, String>) -> Unit,
        onFailure: (IOException) -> Unit
    ) {
        // Gson turns the two-entry map into a JSON object with the fields question and user, e.g.
        // {"question":"…","user":"u1"}.
        val jsonBody = Gson().toJson(mapOf("question" to question, "user" to userId))
        val requestBody = jsonBody.toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder().url("$backendBaseURL$PATH_CHAT").post(requestBody).build()
        // The anonymous TypeToken subclass keeps Map<String, String> with its type arguments at
        // runtime, which Gson needs to build the map; the other two requests use the same pattern.
        call(request, object : TypeToken<Map<String, String>>() {}.type, onResponse, onFailure)
    }

    /**
     * Sends a `POST` request with the recorded question of the user (MPEG-4 audio) as a multipart
     * upload; the backend transcribes and answers it.
     */
    fun sendAudioTranscriptionRequest(
        audio: File,
        userId: String,
        onResponse: (Map<String, String>) -> Unit,
        onFailure: (IOException) -> Unit
    ) {
        // The file part reads the audio from disk only when OkHttp writes the body, so the file
        // must still exist while the IO coroutine sends it.
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("user", userId)
            .addFormDataPart("file", audio.name, audio.asRequestBody("audio/mp4".toMediaType()))
            .build()
        val request = Request.Builder().url("$backendBaseURL$PATH_TRANSCRIPTION").post(requestBody).build()
        call(request, object : TypeToken<Map<String, String>>() {}.type, onResponse, onFailure)
    }

    /**
     * Sends a `GET` request for the questions others asked in the given two-letter language.
     */
    fun getQuestions(lang: String, onResponse: (List<String>) -> Unit, onFailure: (IOException) -> Unit) {
        // lang is appended unencoded as the last path segment, e.g. "de" makes the URL end in
        // /questions/de.
        val request = Request.Builder().url("$backendBaseURL$PATH_QUESTIONS/$lang").get().build()
        call(request, object : TypeToken<List<String>>() {}.type, onResponse, onFailure)
    }

    /**
     * T is not checked, because responseType alone tells Gson what to build, so it must describe
     * the type the callback expects.
     */
    private fun <T> call(request: Request, responseType: Type, onResponse: (T) -> Unit, onFailure: (IOException) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // use closes the response whether parsing succeeds or throws, so a failed request
                // still frees its connection.
                httpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")
                    val result = Gson().fromJson<T>(response.body.string(), responseType)
                    withContext(Dispatchers.Main) { onResponse(result) }
                }
            } catch (timeout: SocketTimeoutException) {
                withContext(Dispatchers.Main) { onFailure(IOException("API took too long…")) }
            } catch (err: IOException) {
                withContext(Dispatchers.Main) { onFailure(err) }
            } catch (err: JsonParseException) {
                // The parse error is kept as the cause, so onFailure still receives only
                // IOExceptions.
                withContext(Dispatchers.Main) { onFailure(IOException("Unexpected response body", err)) }
            }
        }
    }

    companion object {
        private const val PATH_CHAT = "/api/lundi/chat"
        private const val PATH_TRANSCRIPTION = "/api/lundi/transcription"
        private const val PATH_QUESTIONS = "/api/lundi/questions"
    }
}
