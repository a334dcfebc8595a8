/*
 * Shows the PlaceType values whose ids appear in activePlaceTypes as a list of cards and reports
 * the id of the tapped one through the callback, then closes. The ids are copied at construction,
 * onCreate sets up the RecyclerView, and an inner adapter binds each PlaceType's text and icon
 * while its view holders handle clicks.
 */
package de.brarifen.android.base.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.R
import de.brarifen.android.base.enums.PlaceType

import java.util.Arrays
import java.util.LinkedList

/**
 * The Kotlin constructor takes the callback as a lambda; the secondary constructor accepts a
 * Callback for Java code.
 */
class SelectionDialog(private val mActivity: Activity, private val callback: (Int) -> Unit, activePlaceTypes: Array<Int>) : Dialog(mActivity) {
    /** The choice of a place type, for Java callers. */
    fun interface Callback<T> {
        fun onSelected(value: T)
    }

    /**
     * Wraps the Callback in a lambda so both constructors share one stored callback.
     */
    constructor(activity: Activity, callback: Callback<Int>, activePlaceTypes: Array<Int>) :
            this(activity, { id: Int -> callback.onSelected(id) }, activePlaceTypes)

    /**
     * Filled by the init block at the end of the class, before onCreate can run.
     */
    private val mActivePlaceTypes: MutableList<Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_selection)
        val recyclerView = findViewById<RecyclerView>(R.id.rv_dialog_selection)
        setupRecyclerView(recyclerView)
    }

    /**
     * Filtering walks PlaceType.values(), so the list follows enum declaration order rather than
     * the order of activePlaceTypes; ids matching no PlaceType are dropped and repeated ids still
     * add a type once.
     */
    private fun setupRecyclerView(recyclerView: RecyclerView) {
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        val items: MutableList<PlaceType> = LinkedList()
        for (placeType in PlaceType.values()) {
            if (mActivePlaceTypes.contains(placeType.id)) {
                items.add(placeType)
            }
        }
        updateRecyclerView(recyclerView, items)
    }

    private fun updateRecyclerView(recyclerView: RecyclerView, items: List<PlaceType>) {
        // On the first call from onCreate there is no adapter yet, so one is created; later calls
        // replace the dataset of the existing adapter.
        val adapter = recyclerView.adapter
        val placeTypeAdapter: RecyclerViewAdapter
        if (adapter != null) {
            placeTypeAdapter = adapter as RecyclerViewAdapter
            placeTypeAdapter.replaceDataset(items)
        } else {
            placeTypeAdapter = RecyclerViewAdapter(items)
            recyclerView.adapter = placeTypeAdapter
        }
        placeTypeAdapter.notifyDataSetChanged()
    }

    private inner class RecyclerViewAdapter(private var items: List<PlaceType>) : RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>() {
        fun replaceDataset(items: List<PlaceType>) {
            this.items = items
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.card_item, viewGroup, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
            val placeType = items[i]
            viewHolder.textViewTitle.text = mActivity.getString(placeType.description_resorce)
            viewHolder.imageView.setImageResource(placeType.icon_resource)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
            var cardView: CardView
            var textViewTitle: TextView
            var imageView: ImageView
            private val mContext: Context
            override fun onClick(v: View) {
                // layoutPosition is read at click time, so the item matches the row currently
                // shown.
                val placeType = items[layoutPosition]
                (mActivity.application as BaseApp).trackEvent("SelectionDialog", "PlaceTypeSelection", "$placeType selected")
                // The callback runs before dismiss, so it receives the id while the dialog is
                // still showing.
                callback(placeType.id)
                dismiss()
            }

            init {
                cardView = itemView.findViewById(R.id.cardview_item)
                textViewTitle = itemView.findViewById(R.id.textview_title)
                imageView = itemView.findViewById(R.id.imageView_item_icon)
                mContext = cardView.context
                itemView.setOnClickListener(this)
            }
        }
    }

    init {
        // ArrayList copies the ids, so changes the caller later makes to its array do not alter
        // which types are listed.
        mActivePlaceTypes = ArrayList(Arrays.asList(*activePlaceTypes))
    }
}
