/*
 * Binds server entries to rows that show each entry's remarks text and reacts to row taps. The
 * item count comes from the list passed in, while binding and clicks look up entries by position
 * in serverMgr.servers. A tap saves that entry through MmkvManager and then passes the position to
 * the listener. setData swaps the list contents in place and redraws every row.
 */
package com.pridetro.iewlnggriw.ui.server

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pridetro.iewlnggriw.R
import com.pridetro.iewlnggriw.dto.ServerConfig
import com.pridetro.iewlnggriw.serverMgr
import com.pridetro.iewlnggriw.utils.MmkvManager

class ServerListAdapter(private val context: Context, private val serverConfigs: MutableList<ServerConfig>, private val listener: OnItemClickListener) : RecyclerView.Adapter<ServerListAdapter.HolderView>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderView {
        return HolderView(LayoutInflater.from(context).inflate(R.layout.item_server_list, parent, false), listener)
    }

    override fun getItemCount(): Int {
        return serverConfigs.size
    }

    /**
     * Empties the held list, copies in the given entries, then redraws every row without computing
     * a diff.
     */
    fun setData(serverConfigs: List<ServerConfig>){
        this.serverConfigs.clear()
        this.serverConfigs.addAll(serverConfigs)
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: HolderView, position: Int) {
        // If servers is null, the row text is set to null.
        val serverConfig = serverMgr.servers?.get(position)
        holder.tvCountry.text = serverConfig?.remarks
    }
    interface OnItemClickListener{
        fun onItemClick(position: Int)
    }
    class HolderView(itemView: View,private val listener: OnItemClickListener) : RecyclerView.ViewHolder(itemView), View.OnClickListener{
        val tvCountry: TextView
        init {
            itemView.setOnClickListener(this)
            tvCountry = itemView.findViewById(R.id.tv_country)
        }

        override fun onClick(v: View?) {
            // NO_POSITION means the holder is not bound to a row, so the tap is ignored.
            val position = getAdapterPosition()
            if (position != RecyclerView.NO_POSITION){
                val serverConfig = serverMgr.servers?.get(getAdapterPosition())
                serverConfig?.let {
                    // Saved before the listener runs, so the screen that handles the tap already
                    // sees the new selection.
                    MmkvManager.encodeSelectServerConfig(it)
                }
                this.listener.onItemClick(position)
            }
        }

    }



}
