/*
 * Drives paged loading for a list. Pulling to refresh reloads the first page, and stopping at the
 * bottom after a downward scroll loads the next page while hasMore is true.
 */
package com.example.jinhaigang.util

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView

/**
 * 下拉刷新，上滑加载更多
 * SwipeRefreshLayout：下拉刷新控件
 * RecyclerView：列表控件
 * zeroBased：如果loadPage页数是从0开始的; 那么传true;默认为false
 */
abstract class RefreshLoadListener(refreshLayout: SwipeRefreshLayout, listView: RecyclerView, zeroBased: Boolean = false) {
    var pageIndex = 1
    var hasMore = true
    private var firstPage = 1

    init {
        // zeroBased makes page 0 the first page, and refresh also returns to that page.
        firstPage = if (zeroBased) 0 else 1
        pageIndex = firstPage
        // 监听下拉刷新
        refreshLayout.setOnRefreshListener {
            pageIndex = firstPage
            loadPage(pageIndex)
        }


        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            //标记向下滚动
            private var scrolledDown = false

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // 停止滚动且已滚到底部时加载下一页
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolledDown && !recyclerView.canScrollVertically(1) && hasMore) {
                    // Reached only when scrolling stopped at the bottom after moving down.
                    // pageIndex advances before the call, so from page 2 loadPage receives 3.
                    pageIndex++

                    loadPage(pageIndex)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only the latest delta counts, so a final upward move blocks paging.
                scrolledDown = dy > 0
            }
        })
    }

    /**
     * 加载在某页数据
     * PageIndex为页数
     */
    abstract fun loadPage(pageIndex: Int)
}
