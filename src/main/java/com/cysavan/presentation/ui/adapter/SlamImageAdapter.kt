/*
 * Shows a list of image paths as avatar thumbnails in a RecyclerView. Each path is loaded through
 * GlideUtil with a default portrait placeholder, and the load is cleared when a row is recycled.
 * Callers replace the whole list with addAll and register one ItemClickListener, which receives
 * the position of the icon that was tapped.
 */
package com.cysavan.presentation.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.publiclib.glidemodule.GlideRequests
import com.cysavan.publiclib.glidemodule.GlideUtil

class SlamImageAdapter(context: Context?, private val glideRequest: GlideRequests) : RecyclerView.Adapter<SlamImageAdapter.ImageViewHolder>() {

    companion object {
        private const val TAG = "SlamImageAdapter"
    }

    private var imagesList = ArrayList<String>()
    private val mLayoutInflater: LayoutInflater
    private var itemClickListener:ItemClickListener? = null

    init {
        // The cast is non-null, so a null context makes it throw and the adapter cannot be built
        // without one.
        mLayoutInflater =
            context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Stable ids come from getItemId, which simply returns the position.
        setHasStableIds(true)
    }

    /**
     * Replaces the whole contents rather than appending, so passing an empty list empties the
     * adapter.
     */
    fun addAll(items: ArrayList<String>) {
        imagesList.clear()
        imagesList.addAll(items)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view =
            mLayoutInflater.inflate(R.layout.popup_item, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        // adapterPosition is negative while the holder has no settled position, and binding is
        // then skipped so the list is never indexed with -1.
        val newPos = holder.adapterPosition
        if (newPos < 0) {
            return
        }
        val filePath = imagesList[newPos]
        GlideUtil.loadAvatar(
            glideRequest,
            holder.itemView.findViewById(R.id.item_icon),
            filePath,
            R.drawable.default_portrait
        )

        // The click reports the position captured at this bind, not newPos; with no listener set,
        // the tap is only logged.
        holder.itemView.findViewById<ImageView>(R.id.item_icon).setOnClickListener{
            itemClickListener?.onItemClick(position)
            XLog.i(TAG, "item click: %d", position)
        }
    }

    override fun onViewRecycled(holder: ImageViewHolder) {
        // The Glide request is cancelled before the holder goes back to the pool, so a late result
        // cannot land in a reused row.
        GlideUtil.ClearAvatar(glideRequest, holder.itemView.findViewById(R.id.item_icon))
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int {
        return imagesList.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }

    interface ItemClickListener {
        fun onItemClick(position: Int)
    }
    fun setItemClickListener(listener:ItemClickListener){
        itemClickListener = listener
    }
}
