/*
 * Stand-in for BGAPhotoPicker's BGAPhotoPickerActivity (cn.bingoogolapple.photopicker.activity);
 * the only served version (1.1.9) lacks what the app calls. Lists the image files found in the
 * device's Pictures and DCIM folders and in cameraFileDir (newest first) as a checkable list of
 * paths, at most maxChooseCount checked; "完成" returns RESULT_OK with the checked paths, which
 * getSelectedPhotos(Intent) reads. Taking a photo is not offered. Layout built in code.
 */
package cn.bingoogolapple.photopicker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BGAPhotoPickerActivity extends Activity {

    private static final String EXTRA_CAMERA_FILE_DIR = "EXTRA_CAMERA_FILE_DIR";
    private static final String EXTRA_MAX_CHOOSE_COUNT = "EXTRA_MAX_CHOOSE_COUNT";
    private static final String EXTRA_SELECTED_PHOTOS = "EXTRA_SELECTED_PHOTOS";
    private static final String EXTRA_PAUSE_ON_SCROLL = "EXTRA_PAUSE_ON_SCROLL";

    public static class IntentBuilder {
        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, BGAPhotoPickerActivity.class);
        }

        public IntentBuilder cameraFileDir(File cameraFileDir) {
            intent.putExtra(EXTRA_CAMERA_FILE_DIR, cameraFileDir);
            return this;
        }

        public IntentBuilder maxChooseCount(int maxChooseCount) {
            intent.putExtra(EXTRA_MAX_CHOOSE_COUNT, maxChooseCount);
            return this;
        }

        public IntentBuilder selectedPhotos(ArrayList<String> selectedPhotos) {
            intent.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS,
                    selectedPhotos == null ? null : new ArrayList<>(selectedPhotos));
            return this;
        }

        /**
         * The flag is stored in the intent but this stub never reads it back, unlike the library,
         * which uses it to pause image loading while the photo grid is being scrolled.
         */
        public IntentBuilder pauseOnScroll(boolean pauseOnScroll) {
            intent.putExtra(EXTRA_PAUSE_ON_SCROLL, pauseOnScroll);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }

    /** The paths chosen, from the result intent; empty when there are none. */
    public static ArrayList<String> getSelectedPhotos(Intent intent) {
        ArrayList<String> photos = intent == null ? null : intent.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS);
        return photos == null ? new ArrayList<String>() : photos;
    }

    private final List<String> paths = new ArrayList<>();
    private final List<String> ticked = new ArrayList<>();
    private ListView list;
    private TextView counter;
    private int maxChooseCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxChooseCount = Math.max(1, getIntent().getIntExtra(EXTRA_MAX_CHOOSE_COUNT, 1));
        ArrayList<String> selected = getSelectedPhotos(getIntent());
        for (String path : selected) {
            if (!paths.contains(path)) {
                paths.add(path);
            }
        }
        List<File> found = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found, 3);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), found, 3);
        collect((File) getIntent().getSerializableExtra(EXTRA_CAMERA_FILE_DIR), found, 1);
        Collections.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : found) {
            if (!paths.contains(file.getAbsolutePath())) {
                paths.add(file.getAbsolutePath());
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        counter = new TextView(this);
        bar.addView(counter, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, checked()));
                finish();
            }
        });
        bar.addView(done);
        root.addView(bar);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        for (int i = 0; i < selected.size() && i < maxChooseCount; i++) {
            list.setItemChecked(paths.indexOf(selected.get(i)), true);
            ticked.add(selected.get(i));
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ticked.remove(paths.get(position));
                if (list.isItemChecked(position) && ticked.size() >= maxChooseCount) {
                    list.setItemChecked(position, false);
                    Toast.makeText(BGAPhotoPickerActivity.this,
                            "最多只能选择" + maxChooseCount + "张图片", Toast.LENGTH_SHORT).show();
                } else if (list.isItemChecked(position)) {
                    ticked.add(paths.get(position));
                }
                showCount();
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        showCount();
    }

    /** The ticked paths, in the order they were ticked. */
    private ArrayList<String> checked() {
        return new ArrayList<>(ticked);
    }

    private void showCount() {
        counter.setText("已选 " + checked().size() + "/" + maxChooseCount);
    }

    /** Adds the image files under dir, going depth folders down. */
    private static void collect(File dir, List<File> out, int depth) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (depth > 1) {
                    collect(file, out, depth - 1);
                }
            } else if (file.getName().toLowerCase(Locale.ROOT)
                    .matches(".*\\.(jpg|jpeg|png|gif|webp|bmp)")) {
                out.add(file);
            }
        }
    }
}
