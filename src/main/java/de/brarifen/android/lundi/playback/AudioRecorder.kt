/*
 * Records microphone audio into an AAC-encoded MPEG-4 file, holding one MediaRecorder between
 * start and stop.
 */
package de.brarifen.android.lundi.playback

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal class AudioRecorder(private val context: Context) {
    private var recorder: MediaRecorder? = null

    /**
     * API level S and later use the constructor that takes a context; older levels fall back to
     * the deprecated no-argument one.
     */
    private fun createRecorder(): MediaRecorder {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> MediaRecorder(context)
            else -> {
                @Suppress("DEPRECATION")
                MediaRecorder()
            }
        }
    }

    /**
     * The setters follow the order MediaRecorder requires before prepare; if any step throws, the
     * recorder field keeps its previous value.
     */
    @Throws(IOException::class)
    fun start(outputFile: File) {
        val mr = createRecorder()
        mr.setAudioSource(MediaRecorder.AudioSource.MIC)
        mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mr.setOutputFile(FileOutputStream(outputFile).fd)
        mr.prepare()
        mr.start()
        recorder = mr
    }

    /**
     * Errors from stop or reset are only logged, and the reference is cleared either way.
     */
    fun stop() {
        try {
            recorder?.stop()
            recorder?.reset()
        } catch (e: RuntimeException) {
            Log.e("MonaLisaApp", e.message, e)
            recorder = null
        }
        recorder = null
    }
}
