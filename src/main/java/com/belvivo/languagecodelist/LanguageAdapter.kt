/*
 * Shows LanguageCode rows in a RecyclerView, each with a name, a category and an image that Coil
 * loads from the item's image URL. onBindViewHolder fills a row through LanguageViewHolder.render.
 * It greys the row when its name equals the one stored under "lastVisited" in the "LAST_VISITED"
 * preferences, and paints other rows white. Taps leave through LanguageClickListener: a row tap
 * passes the item, while the delete button passes the adapter position, which the listener
 * resolves against currentList. updateLanguages swaps the whole list and rebinds every row.
 */
package com.belvivo.languagecodelist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.target

import com.belvivo.languagecodelist.BBDD.tablas.LanguageCode

class LanguageAdapter(
    private var languages: List<LanguageCode>,
    private val listener: LanguageClickListener
) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    /**
     * Readable from outside but replaced only through updateLanguages, so a delete position refers
     * to the list the rows were bound from.
     */
    var currentList: List<LanguageCode> = languages
        private set
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder{
        val layoutInflater = LayoutInflater.from(parent.context)
        return LanguageViewHolder(layoutInflater.inflate(R.layout.item_languagecode,parent,false))
    }

    override fun getItemCount(): Int = currentList.size

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val item = currentList[position]
        holder.render(item,listener)

        // The preference is read on every bind rather than cached, so a new last visited name
        // shows as soon as the rows are rebound.
        val sharedPref = holder.view.context.getSharedPreferences("LAST_VISITED", Context.MODE_PRIVATE)
        val lastVisitedLanguage = sharedPref.getString("lastVisited","")

        if(item.name == lastVisitedLanguage){
            holder.view.setBackgroundColor(ContextCompat.getColor(holder.view.context,R.color.grey))
        }else{
            holder.view.setBackgroundColor(ContextCompat.getColor(holder.view.context,R.color.white))
        }
    }

    class LanguageViewHolder(val view: View) :  RecyclerView.ViewHolder(view){
        private val tvNombre = view.findViewById<TextView>(R.id.tvNombre)
        private val tvCategory = view.findViewById<TextView>(R.id.tvCategoria)
        private val ivLogo = view.findViewById<ImageView>(R.id.ivLogo)
        private val tvBtnDelete = view.findViewById<TextView>(R.id.tvBotonEliminar)
        fun render(language: LanguageCode, listener: LanguageClickListener) {
            tvNombre.text = language.name
             tvCategory.text = language.category
            val url = language.image

            // The request targets ivLogo, so the loaded image lands in this row's own view.
            val imageLoader = SingletonImageLoader.get(ivLogo.context)
            val request = ImageRequest.Builder(ivLogo.context)
                .data(url)
                .target(ivLogo)
                .build()

            imageLoader.enqueue(request)

            view.setOnClickListener { listener.onClick(language) }
            // Passes the position, not the item. The listener resolves it against currentList. A tap
            // while the row waits for a new layout has no position and is ignored.
            tvBtnDelete.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) listener.onClickDelete(adapterPosition)
            }
        }
    }
    /**
     * Replaces the list wholesale and redraws all rows, with no diff between the old and new
     * lists.
     */
    fun updateLanguages(newList: List<LanguageCode>) {
        this.languages = newList
        currentList = newList
        notifyDataSetChanged()
    }

}
