/*
 * Keeps a ViewPager and a row of dots in step. setImages rebuilds the adapter and one dot per
 * image, the page listener from init recolours the dots on each page change, and setDots picks the
 * two drawables. The calls may come in any order, because every setter ends by redrawing the dots
 * for the current page.
 */
package com.example.jinhaigang.util.ui

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * 轮播图辅助类：把一组 ImageView 放进 ViewPager，并在 dots 布局中为每张图显示一个指示点，
 * 翻页时更新指示点，点击图片时回调页码。
 */
class SlideImage(
    private val viewPager: ViewPager,
    context: Context?,
    private val dots: LinearLayout
) {
    /**
     * Falls back to the dots layout's context when none is given.
     */
    private val context: Context = context ?: dots.context
    private var images: List<ImageView> = emptyList()
    private val dotViews = ArrayList<ImageView>()
    /**
     * Both ids are 0 until setDots is called, so the dots show no image before then.
     */
    private var selectedRes = 0
    private var unselectedRes = 0
    private var onItemClick: (Int) -> Unit = { }

    init {
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateDots(position)
            }
        })
    }

    // 设置轮播图片，每次调用都会重建适配器和指示点
    fun setImages(list: List<ImageView>) {
        // A copy, so later changes to the caller's list do not reach the adapter.
        images = ArrayList(list)
        images.forEachIndexed { index, image ->
            image.setOnClickListener { onItemClick(index) }
        }
        viewPager.adapter = ImagePagerAdapter(images)

        dots.removeAllViews()
        dotViews.clear()
        // 4dp on each side: at density 3.0 that is 12px.
        val margin = (4 * context.resources.displayMetrics.density).toInt()
        repeat(images.size) {
            val dot = ImageView(context)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(margin, 0, margin, 0)
            dots.addView(dot, params)
            dotViews.add(dot)
        }
        updateDots(viewPager.currentItem)
    }

    // 设置指示点的资源：当前页显示 selectedRes，其余显示 unselectedRes
    fun setDots(selectedRes: Int, unselectedRes: Int) {
        this.selectedRes = selectedRes
        this.unselectedRes = unselectedRes
        updateDots(viewPager.currentItem)
    }

    // 设置图片点击事件，参数为被点击图片的页码
    fun setItemOnClick(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    private fun updateDots(position: Int) {
        dotViews.forEachIndexed { index, dot ->
            dot.setImageResource(if (index == position) selectedRes else unselectedRes)
        }
    }

    private class ImagePagerAdapter(private val images: List<ImageView>) : PagerAdapter() {
        override fun getCount(): Int = images.size

        /**
         * The page key is the ImageView itself.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val image = images[position]
            (image.parent as? ViewGroup)?.removeView(image)
            container.addView(image)
            return image
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
