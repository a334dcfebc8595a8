/*
 * Registers the e-book module with the base app: it reports its name and config flag, and its init
 * immediately passes the callback a navigation item that opens EbookFragment.
 */
package de.brarifen.android.ebooks

import android.app.Application
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.util.NavigationItem
import de.brarifen.android.ebooks.fragments.EbookFragment

class Ebooks : BaseModule {
    companion object {
        const val NAME = "E-Books"
        const val CONFIG_FLAG = "plugin_ebooks_enabled"
    }

    override fun getName(): String {
        return NAME
    }

    override fun getConfigFlag(): String {
        return CONFIG_FLAG
    }

    /**
     * Init does no loading and cannot report failure, because onSuccess is called directly with a
     * fixed navigation item.
     */
    override fun init(app: Application, callback: BaseModule.Callback) {
        callback.onSuccess(
            NavigationItem(
                R.id.nav_ebooks,
                200,
                R.string.ebooks,
                R.drawable.book,
                EbookFragment::class.java
            )
        )
    }
}
