/*
 * Base RecyclerView adapter that inflates one layout for every row. It wires click and long-click
 * handlers on each bind and hands the row to convert for subclasses to fill. setCheckBox turns on
 * checkbox selection, and the items must then implement SelectModel because they are cast to it.
 * Selection lives in each model's isSelected. A bind copies that flag into the checkbox, and
 * clicks write it back through selectSingle or toggleSelection.
 */
package com.example.jinhaigang.common

import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.example.jinhaigang.model.SelectModel
import com.example.jinhaigang.util.ui.ViewHelper

abstract class BaseAdapter<T>(@LayoutRes private val layoutId: Int) : RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * Only setItems replaces the list. Subclasses can read it but not reassign it.
     */
    protected var items: List<T> = mutableListOf()
        private set
    /**
     * Declared lateinit, but the init block assigns no-op lambdas, so calling it before a listener
     * is set does nothing.
     */
    private lateinit var onItemClick: (T) -> Unit
    private lateinit var onItemLongClick: (T) -> Unit
    /**
     * Decides whether a toggle goes to selectSingle or to toggleSelection. setCheckBox sets it to
     * false.
     */
    private var singleSelect = false
    private var toggleOnRowClick = false
    @IdRes
    private var checkBoxId = View.NO_ID
    /**
     * In multi-select mode, collects the models whose box was checked. They are removed again when
     * the box is unchecked.
     */
    private val selectedModels = ArrayList<SelectModel>()
    private lateinit var recyclerView: RecyclerView

    /**
     * The row chosen in single-select mode. It is reset when the list changes, since an old index
     * may not match the new data.
     */
    private var selectedPosition = RecyclerView.NO_POSITION



    /* ------------------------------------------------------------ */
    /* 初始化 */

    init {
        onItemClick = {}
        onItemLongClick = {}
    }

    /* ------------------------------------------------------------ */
    /* 公开的方法 */

    /** 设置集合 */
    fun setItems(items: List<T>) {
        this.items = items
        selectedPosition = RecyclerView.NO_POSITION
        notifyDataSetChanged()
    }

    /** 设置点击事件 */
    fun setOnItemClickListener(onItemClickListener: (T) -> Unit) {
        this.onItemClick = onItemClickListener
    }

    protected val onItemClickListener: (T) -> Unit
        get() = onItemClick

    fun getOnItemLongClickListener() = onItemLongClick

    /** 使用多选框 */
    fun setCheckBox(@IdRes id: Int, toggleOnRowClick: Boolean) {
        // When toggleOnRowClick is true, a tap on the row flips the box. Otherwise the box's own
        // change listener does it.
        this.checkBoxId = id
        this.singleSelect = false
        this.toggleOnRowClick = toggleOnRowClick
    }

    /** 适配器的基础部分 */
    override fun getItemCount() = items.size

    /** Create */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BaseViewHolder(ViewHelper.inflate(parent, layoutId))

    /** Bind */
    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        // Reads the item at the holder's current adapter position. The listeners below also read
        // the position when the click happens, not the position captured at bind time.
        val item: T = items[viewHolder.getAdapterPosition()]

        if (checkBoxId != View.NO_ID) {
            val view = viewHolder.findView<CheckBox>(checkBoxId);
            // The checkbox mirrors the model's isSelected, so a recycled view shows the right
            // state. The old listener is removed first and the new one set after, so this fires
            // none.
            view.setOnCheckedChangeListener(null)
            view.isChecked = (item as SelectModel).isSelected
            if (toggleOnRowClick) {
                // In row-click mode the box only displays the state, so its own taps cannot flip
                // it a second time.
                view.isClickable = false
            } else {
                view.setOnCheckedChangeListener { _, _ ->
                    if (singleSelect) {
                        selectSingle(viewHolder, viewHolder.getAdapterPosition())
                    } else {
                        toggleSelection(viewHolder, viewHolder.getAdapterPosition())
                    }
                }
            }
        }

        viewHolder.itemView.setOnClickListener {
            if (checkBoxId != View.NO_ID && toggleOnRowClick) {
                if (singleSelect) {
                    selectSingle(viewHolder, viewHolder.getAdapterPosition())
                } else {
                    toggleSelection(viewHolder, viewHolder.getAdapterPosition())
                }
            }
            // Runs after the selection update, so the listener sees the new isSelected state.
            onItemClick(items[viewHolder.getAdapterPosition()])
        }

        viewHolder.itemView.setOnLongClickListener {
            onItemLongClick(items[viewHolder.getAdapterPosition()])
            // Returning true consumes the long press, so no click follows it.
            true
        }

        convert(viewHolder, item)
    }

    /* ------------------------------------------------------------ */
    /* 需要重写的方法 */

    open fun convert(holder: BaseViewHolder, item: T) {}

    /* ------------------------------------------------------------ */
    /* 私有的方法 */

    private fun selectSingle(viewHolder: BaseViewHolder, adapterPosition: Int) {
        // Unchecks the previous row: directly if its holder is on screen, otherwise by rebinding
        // it after its model flag is cleared.
        if (selectedPosition != RecyclerView.NO_POSITION) {

            val selectedHolder = recyclerView.findViewHolderForLayoutPosition(selectedPosition) as BaseViewHolder?
            if (selectedHolder != null) {
                selectedHolder.findView<CheckBox>(checkBoxId).isChecked = false
            } else {
                notifyItemChanged(selectedPosition)
            }
            (items[selectedPosition] as SelectModel).isSelected = false
        }

        selectedPosition = adapterPosition
        (items[selectedPosition] as SelectModel).isSelected = true

        viewHolder.findView<CheckBox>(checkBoxId).isChecked = true
    }

    /**
     * Example in row-click mode: a tap on an unchecked row flips the box to checked here, adds the
     * model to selectedModels and sets isSelected true. In checkbox mode the box has already
     * flipped, so its state is only read.
     */
    private fun toggleSelection(viewHolder: BaseViewHolder, adapterPosition: Int) {
        val checkBox = viewHolder.findView<CheckBox>(checkBoxId)
        if (toggleOnRowClick) {
            checkBox.isChecked = !checkBox.isChecked
        }

        if (checkBox.isChecked) {
            selectedModels.add(items[adapterPosition] as SelectModel)
        } else {
            (selectedModels as MutableCollection<T>).remove(items[adapterPosition])
        }

        (items[adapterPosition] as SelectModel).isSelected = checkBox.isChecked
    }
}
