package com.alvitra.alvitra.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alvitra.alvitra.Alvitra;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a picture from the device's gallery and reads the picked one back.
 */
public class ImagePicker {

    public static Intent getPickImageIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return Intent.createChooser(intent, "Select a picture");
    }

    /**
     * Returns null when nothing was picked or the picture can't be read.
     */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return null;

        try (InputStream stream = context.getContentResolver().openInputStream(data.getData())) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            Log.e(Alvitra.TAG, "cannot read the picked picture", e);
            return null;
        }
    }
}
