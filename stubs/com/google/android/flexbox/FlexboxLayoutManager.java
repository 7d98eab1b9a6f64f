/*
 * Stand-in for Flexbox's FlexboxLayoutManager (com.google.android.flexbox), whose only served
 * build extends the AndroidX RecyclerView: this one extends the support-library
 * RecyclerView.LayoutManager. It lays the items out left to right in rows that wrap when the
 * next item does not fit the width, each row as tall as its tallest item, and scrolls
 * vertically. It has only the constructor the app calls.
 */
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Flexbox's manager scrolls to an item on scrollToPosition and smoothScrollToPosition; neither is
 * overridden here, so both do nothing.
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    /** How far the content is scrolled up, in pixels. */
    private int scrollOffset;
    /** Height of all rows together, without padding. */
    private int contentHeight;

    public FlexboxLayoutManager(Context context) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Lets a wrap_content RecyclerView take the height of its rows. */
    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        boolean unbounded = right <= left; // no width known yet: one row
        int x = left;
        int rowTop = getPaddingTop();
        int rowHeight = 0;
        // Every item gets a view and is laid out on each pass, even far off screen, whereas
        // Flexbox's own manager fills only the visible area and recycles the rest.
        for (int i = 0; i < count; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
            if (!unbounded && x > left && x + w > right) { // wrap to a new row
                rowTop += rowHeight;
                x = left;
                rowHeight = 0;
            }
            int top = rowTop - scrollOffset;
            layoutDecoratedWithMargins(child, x, top, x + w, top + h);
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        contentHeight = rowTop + rowHeight - getPaddingTop();
        int maxScroll = maxScroll();
        if (scrollOffset > maxScroll) { // content shrank: pull it back down
            offsetChildrenVertical(scrollOffset - maxScroll);
            scrollOffset = maxScroll;
        }
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        int target = Math.max(0, Math.min(maxScroll(), scrollOffset + dy));
        int consumed = target - scrollOffset;
        offsetChildrenVertical(-consumed);
        scrollOffset = target;
        return consumed;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        removeAllViews();
        scrollOffset = 0;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scrollOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return visibleHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return contentHeight;
    }

    private int visibleHeight() {
        return Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - visibleHeight());
    }
}
