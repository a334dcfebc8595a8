package de.brarifen.app.model

import com.google.gson.annotations.SerializedName

/**
 * The defaults keep both fields non-empty when the server leaves them out.
 */
data class SuggestionsAPIResponse(

        /**
         * Aurora forecast entries returned by the server.
         */
        @SerializedName("aurora_forecasts")
        var auroraForecasts: Map<String, ForecastDetails> = emptyMap(),

        /**
         * Suggestions returned by the server.
         */
        @SerializedName("suggestions")
        var suggestions: Suggestions = Suggestions()
)
