/*
 * Binds a list of LundiQnA entries to card rows that show only each entry's question, and passes a
 * tapped entry to the listener given at construction. updateData swaps in a whole new list and
 * redraws every row.
 */
package de.brarifen.android.lundi.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.brarifen.android.lundi.R
import de.brarifen.android.lundi.model.LundiQnA

class LundiQnAAdapter(private var items: List<LundiQnA>, private var listener: ((LundiQnA) -> Unit)) :
    RecyclerView.Adapter<LundiQnAAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.card_qna_item, parent, false)

        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textViewItem: TextView = itemView.findViewById(R.id.qnatitle)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Set the title text on each item
        val qna = items[position]
        // The click listener is reset on each bind, so a recycled holder reports the entry it
        // currently shows, not the one it showed before.
        holder.itemView.setOnClickListener { listener(qna) }
        holder.textViewItem.text = qna.question
    }

    fun updateData(newData: List<LundiQnA>) {
        items = newData
        notifyDataSetChanged()
    }
}
