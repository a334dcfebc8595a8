/*
 * Wraps one process-wide TextToSpeech engine: getInstance creates it lazily, init picks a language
 * from the device's first locale and reports the outcome through onInitialized, and the other
 * methods speak, query, stop or tear it down. shutdown clears the shared instance, so a later
 * getInstance builds a new engine.
 */
package de.brarifen.android.lundi.playback

import android.content.Context
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import java.util.Locale

internal class TtsPlayer(private val context: Context, private val onInitialized: ((Boolean) -> Unit)){

    companion object {

        @Volatile
        private var instance: TtsPlayer? = null

        /**
         * Double-checked locking on the volatile field; a call that finds an existing player
         * returns it, and the onInitialized it passes is never invoked.
         */
        fun getInstance(context: Context, onInitialized: ((Boolean) -> Unit)): TtsPlayer =
            instance ?: synchronized(this) {
                instance ?: TtsPlayer(context.applicationContext, onInitialized).also { instance = it }
            }
    }

    private lateinit var tts: TextToSpeech

    init {
        // Initialize TTS instance
        tts = TextToSpeech(context) { status ->
            if (status == TextToSpeech.SUCCESS) {

                // Matches by substring of the locale string, e.g. "de_DE" gives German at rate
                // 1.2, while "de_CH" or "de_AT" give German at the default rate; a missing locale
                // list turns into "null" and falls through to English.
                val result: Int = when {
                    context.resources?.configuration?.locales?.get(0).toString().contains("de_DE") -> {
                        tts.setLanguage(Locale.GERMAN).also {
                            // Speed up the TTS engine
                            tts.setSpeechRate(1.2f)
                        }
                    }
                    context.resources?.configuration?.locales?.get(0).toString().contains("de_CH") -> {
                        tts.setLanguage(Locale.GERMAN)
                    }
                    context.resources?.configuration?.locales?.get(0).toString().contains("de_AT") -> {
                        tts.setLanguage(Locale.GERMAN)
                    }
                    context.resources?.configuration?.locales?.get(0).toString().contains("fr_FR") -> {
                        tts.setLanguage(Locale.FRENCH);
                    }
                    context.resources?.configuration?.locales?.get(0).toString().contains("ko_KR") -> {
                        tts.setLanguage(Locale.KOREA);
                    }
                    else -> {
                        tts.setLanguage(Locale.ENGLISH)
                    }
                }

                // setLanguage returns these codes when the language can't be used; any other
                // result counts as success.
                if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED
                ) {
                    Log.e("MonaLisaApp", "Problem with TTS (Missing data or lang not supported)")
                    onInitialized(false)
                } else {
                    Log.i("MonaLisaApp", "TTS initialized")
                    onInitialized(true)
                }

            } else {
                Log.e("MonaLisaApp", "Problem with TTS")
                onInitialized(false)
            }
        }
    }

    /**
     * QUEUE_FLUSH drops whatever is playing or queued; every utterance shares one id, so listener
     * callbacks can't tell the calls apart.
     */
    fun speakOut(text: String) {
        val params = Bundle()
        params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UniqueID")
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, "UniqueID")
    }

    fun isSpeaking() : Boolean {
        return tts.isSpeaking
    }

    /**
     * Unlike shutdown, this leaves the engine usable and keeps the shared instance.
     */
    fun stop() {
        if (::tts.isInitialized) {
            tts.stop()
        }
    }

    fun shutdown() {
        if (::tts.isInitialized) {
            tts.stop()
            tts.shutdown()
        }
        // The next getInstance builds a new engine instead of handing out this dead one
        instance = null
    }

    fun setListener(listener: UtteranceProgressListener) {
        tts.setOnUtteranceProgressListener(listener)
    }


}
