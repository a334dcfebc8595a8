/*
 * Carries one navigation entry, four integers plus an optional fragment class, through an Android
 * Parcel. writeToParcel and the Parcel constructor must handle the same fields in the same order:
 * id, order, title, icon, then the class name as a string, which loadFragment turns back into a
 * Class.
 */
package de.brarifen.android.base.util

import android.os.Parcel
import android.os.Parcelable

class NavigationItem: Parcelable {

    var id: Int = 0
    var order: Int = 0
    var title: Int = 0
    var icon: Int = 0
    var fragment: Class<*>? = null

    constructor(id: Int, order: Int, title: Int, icon: Int, fragment: Class<*>?) {
        this.id = id
        this.order = order
        this.title = title
        this.icon = icon
        this.fragment = fragment
    }

    /**
     * Reads in exactly the order writeToParcel writes, so changing one side alone shifts every
     * later field.
     */
    @Throws(ClassNotFoundException::class)
    constructor(parcel: Parcel) : this(
        parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(),
        loadFragment(parcel.readString())
    )
    companion object CREATOR : Parcelable.Creator<NavigationItem> {
        override fun createFromParcel(parcel: Parcel): NavigationItem {
            return NavigationItem(parcel)
        }

        override fun newArray(size: Int): Array<NavigationItem?> {
            return arrayOfNulls(size)
        }

        // A null name restores a null fragment; a name with no loadable class ends in a
        // RuntimeException rather than null.
        private fun loadFragment(name: String?): Class<*>? {
            if (name != null) {
                try {
                    return Class.forName(name)
                } catch (e: ClassNotFoundException) {
                    throw RuntimeException("Fehler beim Laden der Klasseninformationen", e)
                }
            }
            return null
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(order)
        dest.writeInt(title)
        dest.writeInt(icon)
        dest.writeString(fragment?.name)
    }

    override fun describeContents(): Int {
        return 0
    }
}
