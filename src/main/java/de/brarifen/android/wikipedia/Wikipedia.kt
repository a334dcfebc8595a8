/*
 * Registers Wikipedia as a BaseModule with a fixed name and config flag. On init it reports
 * success straight away, handing the callback a single NavigationItem that opens
 * NewWikipediaFragment.
 */
package de.brarifen.android.wikipedia

import android.app.Application
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.util.NavigationItem
import de.brarifen.android.wikipedia.fragments.NewWikipediaFragment

class Wikipedia : BaseModule {
    override fun getName(): String {
        return NAME
    }

    override fun getConfigFlag(): String {
        return CONFIG_FLAG
    }

    /**
     * Never fails and never uses app: onSuccess is called synchronously, before init returns.
     */
    override fun init(app: Application, callback: BaseModule.Callback) {
        callback.onSuccess(
            NavigationItem(
                R.id.nav_wikipedia,
                900,
                R.string.wikipedia,
                R.drawable.ic_local_library_black_24dp,
                NewWikipediaFragment::class.java
        ))
    }

    companion object {
        const val NAME = "Wikipedia"
        const val CONFIG_FLAG = "plugin_wikipedia_enabled"
    }
}
