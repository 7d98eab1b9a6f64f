/*
 * Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview.view), which no
 * registry here serves. show() opens an AlertDialog listing the first-level options; picking one
 * opens a list of its second-level options (if it has any), and so on to the third level. The
 * last pick calls the listener with the picked indices (0 for levels with no options).
 * Dismissing a list reports nothing.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String title;
    private final int contentTextSize;
    private final boolean dialog;
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    /** Made by OptionsPickerBuilder.build(). */
    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title,
                             int contentTextSize, boolean dialog) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.contentTextSize = contentTextSize;
        this.dialog = dialog;
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items,
                          List<List<List<T>>> options3Items) {
        this.options1 = options1Items;
        this.options2 = options2Items;
        this.options3 = options3Items;
    }

    public void show() {
        if (options1 != null && !options1.isEmpty()) {
            showLevel(options1, title, 0, 0, 0);
        }
    }

    /** Shows one level's options; level is 0, 1 or 2, o1 and o2 the picks made so far. */
    private void showLevel(final List<T> items, String heading, final int level,
                           final int o1, final int o2) {
        final List<String> labels = new ArrayList<>();
        for (T item : items) {
            // Items are labelled by String.valueOf, whereas Android-PickerView shows
            // getPickerViewText() for items that implement IPickerViewData, so such items read
            // differently here.
            labels.add(String.valueOf(item));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                if (contentTextSize > 0) {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
                }
                return view;
            }
        };
        AlertDialog shown = new AlertDialog.Builder(context)
                .setTitle(heading)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        View v = ((AlertDialog) d).getListView();
                        String picked = labels.get(which);
                        if (level == 0) {
                            List<T> next = child(options2, which);
                            if (next.isEmpty()) {
                                report(which, 0, 0, v);
                            } else {
                                showLevel(next, picked, 1, which, 0);
                            }
                        } else if (level == 1) {
                            List<T> next = child(child(options3, o1), which);
                            if (next.isEmpty()) {
                                report(o1, which, 0, v);
                            } else {
                                showLevel(next, picked, 2, o1, which);
                            }
                        } else {
                            report(o1, o2, which, v);
                        }
                    }
                })
                .show();
        if (!dialog && shown.getWindow() != null) {
            shown.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    private void report(int o1, int o2, int o3, View v) {
        if (listener != null) {
            listener.onOptionsSelect(o1, o2, o3, v);
        }
    }

    /** The list at index, or an empty list when there is none. */
    private static <E> List<E> child(List<List<E>> lists, int index) {
        if (lists == null || index >= lists.size() || lists.get(index) == null) {
            return new ArrayList<>();
        }
        return lists.get(index);
    }
}
