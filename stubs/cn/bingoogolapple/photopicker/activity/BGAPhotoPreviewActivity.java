/*
 * Stand-in for BGAPhotoPicker's BGAPhotoPreviewActivity (cn.bingoogolapple.photopicker.activity);
 * the only served version (1.1.9) lacks what the app calls. Shows the photo (previewPhoto) or the
 * photos (previewPhotos, from currentPosition) one at a time; nothing is saved (saveImgDir is
 * only recorded). Layout built in code.
 */
package cn.bingoogolapple.photopicker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

public class BGAPhotoPreviewActivity extends Activity {

    private static final String EXTRA_SAVE_IMG_DIR = "EXTRA_SAVE_IMG_DIR";
    private static final String EXTRA_PREVIEW_PHOTOS = "EXTRA_PREVIEW_PHOTOS";
    private static final String EXTRA_PHOTO_PATH = "EXTRA_PHOTO_PATH";
    private static final String EXTRA_CURRENT_POSITION = "EXTRA_CURRENT_POSITION";

    public static class IntentBuilder {
        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, BGAPhotoPreviewActivity.class);
        }

        public IntentBuilder saveImgDir(File saveImgDir) {
            // Never read back, so nothing is saved; in BGAPhotoPicker a non-null saveImgDir shows
            // a download button that saves the shown photo there.
            intent.putExtra(EXTRA_SAVE_IMG_DIR, saveImgDir);
            return this;
        }

        public IntentBuilder previewPhoto(String photoPath) {
            intent.putExtra(EXTRA_PHOTO_PATH, photoPath);
            return this;
        }

        public IntentBuilder previewPhotos(ArrayList<String> previewPhotos) {
            intent.putStringArrayListExtra(EXTRA_PREVIEW_PHOTOS,
                    previewPhotos == null ? null : new ArrayList<>(previewPhotos));
            return this;
        }

        public IntentBuilder currentPosition(int currentPosition) {
            intent.putExtra(EXTRA_CURRENT_POSITION, currentPosition);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ArrayList<String> photos = intent.getStringArrayListExtra(EXTRA_PREVIEW_PHOTOS);
        if (photos == null) {
            photos = new ArrayList<>();
            String single = intent.getStringExtra(EXTRA_PHOTO_PATH);
            if (single != null) {
                photos.add(single);
            }
        }
        // Photos change only by PhotoPager's buttons, not by swiping as in BGAPhotoPicker's
        // ViewPager preview.
        setContentView(new PhotoPager(this, photos, intent.getIntExtra(EXTRA_CURRENT_POSITION, 0)));
    }
}
