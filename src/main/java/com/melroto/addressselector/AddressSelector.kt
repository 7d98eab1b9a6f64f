/*
 * Drives a province, city and area picker made of three tab labels, a sliding indicator view and
 * one shared list. Picking an item stores its name and code, resets the tabs below it, asks
 * dataLoader for the next level and slides the indicator. The loader answers by calling
 * setProvinces, setCities or setAreas, which cache the list and show it. Tapping a tab returns to
 * that level, reusing its cached list or loading it when empty, and shows a toast when the parent
 * level has no code yet. Picking the last level, area or city depending on mode, passes all six
 * values to resultAddressData.
 */
package com.melroto.addressselector

import android.animation.ObjectAnimator
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import kotlinx.android.synthetic.main.layout_address_selector.view.*

class AddressSelector:LinearLayout{
    // Must be assigned before any tab or item is clicked; until then any load call throws. The
    // loader answers through setProvinces, setCities and setAreas.
    lateinit var dataLoader: AddressDataLoader

    constructor(context:Context):super(context){
        initView()
    }

    constructor(context:Context,attrs:AttributeSet?):super(context, attrs){
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):super(context,attrs,defStyleAttr){
        initView()
    }

    // Measured width of the indicator view, set in onMeasure; while it is zero, setIndex moves the
    // indicator nowhere.
    private var viewWidth : Int = 0

    // One adapter serves all three levels; the set calls and tab clicks swap its items.
    private val adapter:AddressSelectorAdapter by lazy(
            { AddressSelectorAdapter() }
    )


    // Level numbers double as tab positions: setIndex(level) shifts the indicator level-1 widths
    // to the right.
    private val provinceLevel = 1
    private val cityLevel = 2
    private val areaLevel = 3

    // Level the shared list is treated as showing; it decides how an item click is handled.
    private var currentLevel = provinceLevel

    // Codes and names of the current picks; an empty code means that level is not chosen yet,
    // which the tab clicks check before loading children.
    private var provinceCode = ""
    private var provinceName = ""
    private var cityCode = ""
    private var cityName = ""
    private var areaCode = ""
    private var areaName = ""

    // Last list delivered for each level, reused when its tab is tapped again; an empty list
    // triggers a fresh load instead.
    private var provinces: List<AddressItem> = listOf()
    private var cities : List<AddressItem> = listOf()
    private var areas: List<AddressItem> = listOf()

    // With 3 the picker goes on to areas after a city; any other value finishes at the city and
    // reports empty area code and name.
    var mode : Int = 3

    // Receives the whole selection when the last level is picked; does nothing until the host
    // assigns it.
    var resultAddressData : (provinceCode:String, provinceName:String, cityCode:String, cityName:String, areaCode:String, areaName:String)->Unit = {a,b,c,d,e,f -> Unit }

    // Caches the list and shows it at once, whatever level is current.
    fun setProvinces(items: List<AddressItem>) {
        provinces = items
        adapter.setItems(items)
    }

    // Replaces the shown list even if the user has switched to another tab meanwhile.
    fun setCities(items: List<AddressItem>) {
        cities = items
        adapter.setItems(items)
    }

    fun setAreas(items: List<AddressItem>) {
        areas = items
        adapter.setItems(items)
    }

    /**
     * 重置到城市级别
     */
    private fun resetToCity(){
        tv_addressSelector_city.text = cityName
        tv_addressSelector_city.isSelected = false
        tv_addressSelector_city.visibility = View.VISIBLE
        // The area picked under an earlier city is cleared, so the area tab shows the highlighted
        // placeholder.
        areaName = ""
        areaCode = ""
        tv_addressSelector_area.text = "请选择"
        tv_addressSelector_area.isSelected = true
        tv_addressSelector_area.visibility = View.VISIBLE
    }

    /**
     * 重置到省级别
     */
    private fun resetToProvince(){
        tv_addressSelector_province.text = provinceName
        tv_addressSelector_province.isSelected = false
        // A new province invalidates both lower picks; the area tab stays hidden until a city is
        // chosen.
        cityName = ""
        cityCode = ""
        tv_addressSelector_city.text = "请选择"
        tv_addressSelector_city.visibility = View.VISIBLE
        tv_addressSelector_city.isSelected = true
        areaName = ""
        areaCode = ""
        tv_addressSelector_area.text = null
        tv_addressSelector_area.visibility = View.INVISIBLE
    }

    private fun setIndex(index : Int){
        // Example: with viewWidth 120 and index 3, translationX animates to 240 over 300 ms,
        // starting from wherever the indicator sits now.
        val distance = (viewWidth * (index-1)).toFloat()
        val animator = ObjectAnimator.ofFloat(view_addressSelector,"translationX",view_addressSelector.translationX,distance)
        animator.duration = 300
        animator.start()
    }

    /**
     * 初始化界面
     */
    private fun initView(){
        // Inflates the tabs, indicator and list into this layout; the synthetic view properties
        // used below resolve only after this.
        View.inflate(context,R.layout.layout_address_selector,this)

        rv_addressSelector.layoutManager = LinearLayoutManager(context)
        rv_addressSelector.adapter = adapter
        // Item clicks step through the levels; a province or city pick requests the next level,
        // whose reply later replaces the list.
        adapter.onItemClick = {

            if (currentLevel == provinceLevel){
                provinceName = it.name
                provinceCode = it.code
                // The level is raised first so that setIndex below moves the indicator to the city
                // tab.
                currentLevel = cityLevel
                resetToProvince()
                dataLoader.loadCities(provinceCode)
                setIndex(currentLevel)
            }else if (currentLevel == cityLevel){
                cityName = it.name
                cityCode = it.code

                if (mode == 3){
                    currentLevel = areaLevel
                    dataLoader.loadAreas(cityCode)
                    resetToCity()
                }else{
                    // The city is final here, so only its tab is updated and the result fires;
                    // currentLevel stays at city.
                    tv_addressSelector_city.text = cityName
                    tv_addressSelector_city.isSelected = false
                    tv_addressSelector_city.visibility = View.VISIBLE
                    resultAddressData(provinceCode, provinceName, cityCode, cityName, areaCode, areaName)
                }
                // Moves to the area tab in three-level mode, otherwise stays on the city tab.
                setIndex(currentLevel)
            }else if (currentLevel == areaLevel){
                areaName = it.name
                areaCode = it.code
                tv_addressSelector_area.text = areaName
                tv_addressSelector_area.isSelected = false

                // Area is always final; further area clicks replace the pick and report again.
                resultAddressData(provinceCode, provinceName, cityCode, cityName, areaCode, areaName)
                setIndex(currentLevel)
            }
        }

        // Tabs only switch the view; changing a pick still needs an item click, which clears the
        // lower levels.
        tv_addressSelector_province.setOnClickListener {
            currentLevel = provinceLevel
            // Highlights the stored pick in the list by name; an empty name highlights nothing.
            adapter.selectedName = provinceName
            if (provinces.isEmpty()){
                dataLoader.loadProvinces()
            }else{
                adapter.setItems(provinces)
                adapter.notifyDataSetChanged()
            }
            setIndex(currentLevel)
        }

        tv_addressSelector_city.setOnClickListener {
            currentLevel = cityLevel
            adapter.selectedName = cityName
            // Without a province code no cities can be fetched; the level and indicator still
            // switch, so the list keeps showing the previous items.
            if (provinceCode.isEmpty()){
                Toast.makeText(context, "请选择省", Toast.LENGTH_SHORT).show()
            }else{
                if (cities.isEmpty()){
                    dataLoader.loadCities(provinceCode)
                }else{
                    adapter.setItems(cities)
                    adapter.notifyDataSetChanged()
                }
            }
            setIndex(currentLevel)
        }

        tv_addressSelector_area.setOnClickListener {
            currentLevel = areaLevel
            adapter.selectedName = areaName
            // Same guard one level down: areas need a city code.
            if (cityCode.isEmpty()){
                Toast.makeText(context, "请选择市", Toast.LENGTH_SHORT).show()
            }else{
                if (areas.isEmpty()){
                    dataLoader.loadAreas(cityCode)
                }else{
                    adapter.setItems(areas)
                    adapter.notifyDataSetChanged()
                }
            }
            setIndex(currentLevel)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // viewWidth is taken on the first pass with a nonzero width, since a zero result leaves
        // the check open; if a city or area was already chosen, the indicator, earlier moved by
        // zero widths, is placed again.
        if (viewWidth == 0){
            viewWidth = view_addressSelector.measuredWidth

            if (areaName.isNotEmpty()){
                setIndex(currentLevel)
            }else if (cityName.isNotEmpty()){
                setIndex(currentLevel)
            }
        }
    }
}
