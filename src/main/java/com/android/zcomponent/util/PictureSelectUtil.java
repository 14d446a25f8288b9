/*
 * selectPicture starts the camera or the gallery under one of two request codes; the activity then
 * passes its onActivityResult arguments to getPicture. setOutParams must be called before
 * getPicture, and mTempFile ties the two steps together.
 */
package com.android.zcomponent.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Takes a photo or picks one from the gallery, crops its middle to the aspect ratio and scales it
 * to the output size of setOutParams, into a temporary JPEG file.
 */
public class PictureSelectUtil {

    /**
     * The activity's onActivityResult sees these codes, so its own request codes must differ from
     * them.
     */
    private static final int REQUEST_CAMERA = 7001;
    private static final int REQUEST_GALLERY = 7002;

    private final Activity mActivity;
    private int mAspectX, mAspectY, mOutX, mOutY;
    private File mTempFile;

    public PictureSelectUtil(Activity activity) {
        mActivity = activity;
    }

    public void setOutParams(int aspectX, int aspectY, int outX, int outY) {
        mAspectX = aspectX;
        mAspectY = aspectY;
        mOutX = outX;
        mOutY = outY;
    }

    public void selectPicture() {
        new AlertDialog.Builder(mActivity).setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new file is named for each choice; the camera writes its photo there through a
                // FileProvider URI, while a gallery pick only gets its crop written there later.
                mTempFile = new File(mActivity.getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
                if (which == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", mTempFile));
                    mActivity.startActivityForResult(intent, REQUEST_CAMERA);
                } else {
                    mActivity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
                }
            }
        }).show();
    }

    /** Returns the path of the cropped and scaled picture, or null when there is none. */
    public String getPicture(int requestCode, int resultCode, Intent data) {
        try {
            // When nothing was taken or picked, opening or decoding fails, and the catch returns
            // null; a zero aspect value ends the same way through the division.
            InputStream in = requestCode == REQUEST_CAMERA ? new FileInputStream(mTempFile)
                    : mActivity.getContentResolver().openInputStream(data.getData());
            Bitmap picture = BitmapFactory.decodeStream(in);
            in.close();
            // Takes the largest centered box of the aspect ratio: a 4000x3000 picture at 1:1 gives
            // 3000x3000 from x 500; at 16:9 a 3000x4000 one gives 3000x1687 from y 1156, by
            // integer division.
            int width = Math.min(picture.getWidth(), picture.getHeight() * mAspectX / mAspectY);
            int height = width * mAspectY / mAspectX;
            picture = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, width, height);
            FileOutputStream out = new FileOutputStream(mTempFile);
            // Overwrites the temp file, so a camera original is replaced by its crop, stretched to
            // mOutX by mOutY whatever the crop's size.
            Bitmap.createScaledBitmap(picture, mOutX, mOutY, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return mTempFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void deleteTempFile() {
        if (mTempFile != null) {
            mTempFile.delete();
        }
    }
}
