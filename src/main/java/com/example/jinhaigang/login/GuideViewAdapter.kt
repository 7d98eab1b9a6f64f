/*
 * Feeds a fixed list of prebuilt views to a ViewPager. Each page's key object is the View itself,
 * added to the container on instantiate and removed on destroy, while the list keeps it for reuse.
 */
package com.example.jinhaigang.login

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

class GuideViewAdapter(private val views: List<View>) : PagerAdapter() {

   override fun destroyItem(view: ViewGroup, position: Int, `object`: Any) {
      view.removeView(views[position])
   }

   override fun getCount(): Int {
      return views.size
   }

   override fun instantiateItem(view: ViewGroup, position: Int): Any {
      view.addView(
         views[position]
      )
      return views[position]
   }

   override fun isViewFromObject(view: View, obj: Any): Boolean {
      // Identity comparison works because instantiateItem returns the same View it added.
      return view === obj
   }
}
