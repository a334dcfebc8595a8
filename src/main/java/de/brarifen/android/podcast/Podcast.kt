/*
 * Feature module for podcasts, identified by NAME and CONFIG_FLAG. During init it fetches podcasts
 * through RssFeedPodcastManager and reports the outcome through the callback.
 */
package de.brarifen.android.podcast

import android.app.Application
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.util.NavigationItem
import de.brarifen.android.podcast.fragments.PodcastFragment
import de.brarifen.android.podcast.managers.RssFeedPodcastManager

class Podcast: BaseModule {
    companion object {
        const val NAME = "Podcast"
        const val CONFIG_FLAG = "plugin_podcast_enabled"
    }

    override fun getName(): String = NAME

    override fun getConfigFlag(): String = CONFIG_FLAG

    override fun init(
        app: Application,
        callback: BaseModule.Callback
    ) {
        val manager = RssFeedPodcastManager(app)
        // The first lambda runs on success and returns a navigation item that opens
        // PodcastFragment. The second reports failure with a null argument, so no navigation item
        // is delivered.
        manager.fetchPodcasts(
            {
                callback.onSuccess(
                    NavigationItem(
                        R.id.nav_podcast,
                        300,
                        R.string.podcast,
                        R.drawable.ic_library_music_black_24dp,
                        PodcastFragment::class.java
                    )
                )
            },
            {
                callback.onFailure(null)
            }
        )

    }
}
