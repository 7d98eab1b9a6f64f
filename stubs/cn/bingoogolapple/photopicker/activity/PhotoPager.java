/*
 * Part of the stand-in for BGAPhotoPicker (cn.bingoogolapple.photopicker); not a class of the
 * library. Package-private helper view for the two preview activities: shows one photo of a
 * list at a time (loaded with Glide), a "position/count" line and 上一张/下一张 buttons.
 */
package cn.bingoogolapple.photopicker.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

final class PhotoPager extends LinearLayout {

    private final List<String> photos = new ArrayList<>();
    private final TextView counter;
    private final ImageView image;
    private int position;
    private Runnable onPageChanged;

    PhotoPager(Context context, List<String> photos, int position) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.BLACK);
        if (photos != null) {
            this.photos.addAll(photos);
        }
        counter = new TextView(context);
        counter.setTextColor(Color.WHITE);
        counter.setGravity(Gravity.CENTER);
        addView(counter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(button("上一张", -1), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(button("下一张", 1), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.position = Math.max(0, Math.min(position, this.photos.size() - 1));
        show();
    }

    void setOnPageChanged(Runnable onPageChanged) {
        this.onPageChanged = onPageChanged;
    }

    /** The photo shown now, or null when there is none. */
    String current() {
        return photos.isEmpty() ? null : photos.get(position);
    }

    private Button button(String text, final int step) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int next = position + step;
                if (next >= 0 && next < photos.size()) {
                    position = next;
                    show();
                }
            }
        });
        return button;
    }

    private void show() {
        if (photos.isEmpty()) {
            counter.setText("0/0");
            return;
        }
        counter.setText((position + 1) + "/" + photos.size());
        image.setContentDescription(photos.get(position));
        try {
            Glide.with(image).load(photos.get(position)).into(image);
        } catch (RuntimeException ignored) {
            // e.g. the activity is finishing: the photo stays blank
        }
        if (onPageChanged != null) {
            onPageChanged.run();
        }
    }
}
