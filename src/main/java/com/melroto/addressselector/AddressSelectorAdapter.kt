/*
 * Shows one level's AddressItem list as rows, highlighting the row whose name equals selectedName
 * and passing row clicks to onItemClick. The selector swaps items with setItems and assigns both
 * properties; every row uses the same item layout.
 */
package com.melroto.addressselector

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.item_address_selector.view.*

class AddressSelectorAdapter: RecyclerView.Adapter<AddressSelectorAdapter.BaseViewHolder>(){
    class BaseViewHolder(view: View):RecyclerView.ViewHolder(view){

    }

    // Receives the clicked item; by default clicks are ignored.
    var onItemClick:(AddressItem) -> Unit = {}

    // Matching is by name, so every row whose name equals this string is highlighted.
    var selectedName = ""

    private var items : List<AddressItem> = mutableListOf()

    override fun getItemCount(): Int {
        return items.size
    }

    // Keeps the given list as is and redraws every row.
    fun setItems(items:List<AddressItem>){
        this.items = items
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_address_selector,parent,false)
        return BaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = items[holder.adapterPosition]
        if (selectedName.isNotEmpty() && selectedName == item.name){
            holder.itemView.tv_item_addressSelector.isSelected = true
        }else{
            holder.itemView.tv_item_addressSelector.isSelected = false
        }
        holder.itemView.tv_item_addressSelector.text = item.name
        // Each bind sets a new listener capturing this row's current item, so a recycled row
        // reports the item it now shows.
        holder.itemView.setOnClickListener {
            onItemClick(item)
        }
    }
}
