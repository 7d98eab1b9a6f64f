/*
 * Stand-in for BGAPhotoPicker's BGAPhotoPickerPreviewActivity (cn.bingoogolapple.photopicker.activity);
 * the only served version (1.1.9) lacks what the app calls. Shows the preview photos one at a
 * time from currentPosition, with a "选择" box that adds or removes the photo shown from the
 * selected list (at most maxChooseCount), and "完成" returning RESULT_OK with the selected list
 * (unchanged if the box was not touched), which getSelectedPhotos(Intent) reads. Layout built
 * in code.
 */
package cn.bingoogolapple.photopicker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

public class BGAPhotoPickerPreviewActivity extends Activity {

    private static final String EXTRA_PREVIEW_PHOTOS = "EXTRA_PREVIEW_PHOTOS";
    private static final String EXTRA_SELECTED_PHOTOS = "EXTRA_SELECTED_PHOTOS";
    private static final String EXTRA_MAX_CHOOSE_COUNT = "EXTRA_MAX_CHOOSE_COUNT";
    private static final String EXTRA_CURRENT_POSITION = "EXTRA_CURRENT_POSITION";
    private static final String EXTRA_IS_FROM_TAKE_PHOTO = "EXTRA_IS_FROM_TAKE_PHOTO";

    public static class IntentBuilder {
        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, BGAPhotoPickerPreviewActivity.class);
        }

        public IntentBuilder previewPhotos(ArrayList<String> previewPhotos) {
            intent.putStringArrayListExtra(EXTRA_PREVIEW_PHOTOS,
                    previewPhotos == null ? null : new ArrayList<>(previewPhotos));
            return this;
        }

        public IntentBuilder selectedPhotos(ArrayList<String> selectedPhotos) {
            intent.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS,
                    selectedPhotos == null ? null : new ArrayList<>(selectedPhotos));
            return this;
        }

        public IntentBuilder maxChooseCount(int maxChooseCount) {
            intent.putExtra(EXTRA_MAX_CHOOSE_COUNT, maxChooseCount);
            return this;
        }

        public IntentBuilder currentPosition(int currentPosition) {
            intent.putExtra(EXTRA_CURRENT_POSITION, currentPosition);
            return this;
        }

        /**
         * The flag is stored in the intent but this stub never reads it back, unlike the library,
         * which uses it to treat the preview as one of a photo its camera has just taken.
         */
        public IntentBuilder isFromTakePhoto(boolean isFromTakePhoto) {
            intent.putExtra(EXTRA_IS_FROM_TAKE_PHOTO, isFromTakePhoto);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }

    /** The selected paths, from the result intent; empty when there are none. */
    public static ArrayList<String> getSelectedPhotos(Intent intent) {
        return BGAPhotoPickerActivity.getSelectedPhotos(intent);
    }

    private final ArrayList<String> selected = new ArrayList<>();
    private PhotoPager pager;
    private CheckBox choose;
    private int maxChooseCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        selected.addAll(getSelectedPhotos(intent));
        maxChooseCount = Math.max(1, intent.getIntExtra(EXTRA_MAX_CHOOSE_COUNT, 1));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        choose = new CheckBox(this);
        choose.setText("选择");
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCurrent();
            }
        });
        bar.addView(choose, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, selected));
                finish();
            }
        });
        bar.addView(done);
        root.addView(bar);
        pager = new PhotoPager(this, intent.getStringArrayListExtra(EXTRA_PREVIEW_PHOTOS),
                intent.getIntExtra(EXTRA_CURRENT_POSITION, 0));
        pager.setOnPageChanged(new Runnable() {
            @Override
            public void run() {
                choose.setChecked(selected.contains(pager.current()));
            }
        });
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        choose.setChecked(selected.contains(pager.current()));
    }

    private void toggleCurrent() {
        String photo = pager.current();
        if (photo == null) {
            choose.setChecked(false);
        } else if (selected.contains(photo)) {
            selected.remove(photo);
        } else if (selected.size() >= maxChooseCount) {
            choose.setChecked(false);
            Toast.makeText(this, "最多只能选择" + maxChooseCount + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            selected.add(photo);
        }
        choose.setChecked(photo != null && selected.contains(photo));
    }
}
