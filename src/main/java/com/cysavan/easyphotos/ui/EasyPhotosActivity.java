/*
 * Launches the system's content picker for images, then closes with either RESULT_OK and a
 * one-item Photo list under EasyPhotos.RESULT_PHOTOS, or RESULT_CANCELED when nothing usable came
 * back.
 */
package com.cysavan.easyphotos.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cysavan.easyphotos.EasyPhotos;
import com.cysavan.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

/**
 * Opens the system's image picker and hands the chosen image back as a {@link Photo} list.
 */
public class EasyPhotosActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the activity was recreated while the picker was already showing, so
        // launching again would stack a second picker.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data == null ? null : data.getData();
        if (resultCode != RESULT_OK || uri == null) {
            setResult(RESULT_CANCELED);
        } else {
            ArrayList<Photo> photos = new ArrayList<>();
            // The name is the uri's last path segment, which is null for a uri with no path.
            photos.add(new Photo(uri, uri.getLastPathSegment()));
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos));
        }
        finish();
    }
}
