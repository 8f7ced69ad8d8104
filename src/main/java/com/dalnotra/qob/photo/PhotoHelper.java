/*
 * Lets an Activity get a picture from the camera or the gallery, optionally cropped to a square.
 * The result goes to a PhotoListener as a Bitmap, a file path or a Uri. showPhotoDialog opens
 * PhotoDialog, and the chosen row starts either a capture into a timestamped file or a gallery
 * pick. The host Activity must forward onActivityResult, which routes by request code: camera
 * 3023, gallery 3025, crop 3021. The camera file path must outlive activity recreation, so it is
 * kept in the instance, in the saved-state Bundle (onSaveInstanceState/restoreData) and in the
 * static mObjectMap. getBitmap and saveBitmap decode a file Uri scaled to the screen size.
 */
package com.dalnotra.qob.photo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.dalnotra.qob.utils.ImageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PhotoHelper {
    public static final String TAG = "CPhotoHelper";
    /**
     * Equals the camera row's position in PhotoDialog, which the selection switch relies on.
     */
    private static final int TAKE_CAMERA_PICTURE = 1;
    /**
     * Equals the gallery row's position. It is also accepted as a request code in onActivityResult
     * and handled like a gallery pick.
     */
    private static final int CHOOSE_LOCAL_PICTURE = 2;
    /**
     * Crop activities started by either doCropPhoto overload report back under this code.
     */
    public static final int PHOTO_PICKED_WITH_DATA = 3021;
    public static final int CAMERA_WITH_DATA = 3023;
    public static final int PHOTO_PICKED_FROM_GALLERY = 3025;
    /**
     * Static, so it is shared by every PhotoHelper in the process. It holds the last camera output
     * path under "key_photo_file", a fallback when the instance field is lost.
     */
    public static Map<String, Object> mObjectMap = new HashMap<>();
    private static String FILE_DIR_NAME = "photo";
    /**
     * The camera output folder under external storage; doTakePhoto creates it if needed.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    PhotoDialog mPhotoDialog;
    private Activity mActivity;
    /**
     * Set by doTakePhoto, and refilled from the Bundle or mObjectMap when the helper is recreated
     * before the camera returns.
     */
    private File mCurrentPhotoFile;

    private PhotoListener photoListener;

    /**
     * The overload depends on the path taken. Bitmap comes from crop results carrying only extras;
     * String from camera files when not cropping or when a crop cannot start. Uri comes from
     * gallery picks or from crop results that carry a Uri.
     */
    public interface PhotoListener {
        void onSelected(Bitmap bitmap);

        void onSelected(String imgUrl);

        void onSelected(Uri uri);
    }

    public PhotoHelper(Activity context) {
        this.mActivity = context;
    }

    public void setShouldCrop(boolean isCrop) {
        shouldCrop = isCrop;
    }

    public void setPhotoListener(PhotoListener pl) {
        photoListener = pl;
    }

    /**
     * Defaults to true, so camera and gallery results go through the crop activity unless the
     * caller disables it.
     */
    private boolean shouldCrop = true;

    /**
     * The dialog and its selection listener are created once and reused by later calls.
     */
    public void showPhotoDialog() {
        if (mPhotoDialog == null) {
            mPhotoDialog = new PhotoDialog(mActivity);
            mPhotoDialog.setOnSelectedItemListener(this.mSelectedItemListener);
        }
        this.mPhotoDialog.show();
    }

    public void dismiss() {
        if (mPhotoDialog != null)
            mPhotoDialog.dismiss();
    }

    /**
     * Only fills mCurrentPhotoFile while it is still null, so a path already set by doTakePhoto is
     * kept.
     */
    public void restoreData(Bundle savedInstanceState) {
        if ((savedInstanceState != null) && (mCurrentPhotoFile == null) && (savedInstanceState != null)) {
            String path = (String) savedInstanceState.get("key_photo_file");
            if ((path != null) && (mCurrentPhotoFile == null))
                mCurrentPhotoFile = new File(path);
        }
    }

    /**
     * Uses the same "key_photo_file" key that restoreData reads.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (mCurrentPhotoFile != null)
            outState.putString("key_photo_file", mCurrentPhotoFile.getAbsolutePath());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled camera or picker, are ignored and the
        // listener is not called.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PHOTO_PICKED_FROM_GALLERY) {
                if (shouldCrop)
                    this.doCropPhoto(data.getData());
                else
                    processGalleryData(data.getData());
            } else if (requestCode == PHOTO_PICKED_WITH_DATA) {
                // A crop result delivers a Uri when there is one; otherwise it delivers the Bitmap
                // in the "data" extra, which the return-data extra requests.
                if (data != null) {
                    if (data.getData() != null)
                        processGalleryData(data.getData());
                    else if (data.getExtras() != null) {
                        if (photoListener != null)
                            photoListener.onSelected((Bitmap) data.getExtras().get("data"));
                    }
                }
            } else if (requestCode == CAMERA_WITH_DATA) {
                // Falls back to the static map when both the instance field and the Bundle path
                // are missing.
                if (this.mCurrentPhotoFile == null) {
                    String path = (String) mObjectMap
                            .get("key_photo_file");
                    if (path != null)
                        this.mCurrentPhotoFile = new File(path);
                }

                if (this.mCurrentPhotoFile != null) {
                    // With cropping on, the captured file goes to the crop activity; otherwise its
                    // absolute path goes to the listener.
                    if (shouldCrop)
                        doCropPhoto();
                    else {
                        String path = this.mCurrentPhotoFile.getAbsolutePath();
                        if (!TextUtils.isEmpty(path)) {
                            imgUrl = path;
                            showPhoto(imgUrl, true);
                        }
                    }
                }
            } else if (requestCode == CHOOSE_LOCAL_PICTURE) {
                if (shouldCrop)
                    doCropPhoto(data.getData());
                else
                    processGalleryData(data.getData());
            }
        }
    }

    public void doTakePhoto() {
        try {
            this.imgUrl = "";

            PHOTO_DIR.mkdirs();
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
            // Stored before the camera is launched, so the path can be recovered even if this
            // helper is recreated meanwhile.
            mObjectMap.put("key_photo_file", mCurrentPhotoFile.getAbsolutePath());
            Intent intent = getTakePickIntent(mCurrentPhotoFile);
            // With EXTRA_OUTPUT set, the camera writes into that file. The result is therefore
            // handled from mCurrentPhotoFile rather than from the returned intent.
            mActivity.startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static Intent getTakePickIntent(File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted IMG literal is followed by the date and the time to the second, so two
        // captures within one second get the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    BasePanel.OnSelectedItemListener mSelectedItemListener = new BasePanel.OnSelectedItemListener() {
        @Override
        public void onSelectedItem(View view, int position, DialogItem item) {
            // The dialog closes before any action, so the cancel row at position 3 only dismisses
            // it through the default branch.
            mPhotoDialog.dismiss();
            switch (position) {
                default:
                    break;
                case TAKE_CAMERA_PICTURE:
                    doTakePhoto();
                    break;
                case CHOOSE_LOCAL_PICTURE:
                    doPickPhotoFromGallery();
                    break;
            }
        }
    };

    public void doPickPhotoFromGallery() {
        try {
            // The picked image comes back as a Uri under PHOTO_PICKED_FROM_GALLERY.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            mActivity.startActivityForResult(intent, PHOTO_PICKED_FROM_GALLERY);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void processGalleryData(Uri imageFileUri) {
        showPhoto(imageFileUri);
    }


    /**
     * Callers check that mCurrentPhotoFile is non-null before calling this.
     */
    protected void doCropPhoto() {
        doCropPhoto(this.mCurrentPhotoFile);
    }

    /**
     * If cropping cannot start, the listener gets the picture uncropped.
     */
    protected void doCropPhoto(Uri uri) {
        try {
            Intent intent = getCropImageIntent(uri);
            // A missing crop handler surfaces here as an exception, which the catch turns into an
            // uncropped delivery.
            mActivity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
            processGalleryData(uri);
        }
    }

    protected void doCropPhoto(File file) {
        try {
            Intent intent = getCropImageIntent(Uri.fromFile(file));
            mActivity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
            // If the crop cannot start, the listener receives the file path uncropped.
            showPhoto(file.getAbsolutePath(), true);
        }
    }

    public Intent getCropImageIntent(Uri photoUri) {
        // When no activity handles this action, starting it throws, and the doCropPhoto callers
        // fall back to the uncropped picture.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        // Asks for a square crop, scaled to mOutputX by mOutputY (200 by 200 unless changed),
        // returned as a Bitmap in the "data" extra.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", mOutputX);
        intent.putExtra("outputY", mOutputY);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * The crop output size in pixels, read each time a crop intent is built, so changes take
     * effect on the next crop.
     */
    int mOutputX = 200;
    int mOutputY = 200;
    /**
     * Cleared when a capture starts; set to the camera file path when that path goes to the
     * listener uncropped.
     */
    private String imgUrl = "";

    void showPhoto(String filename, boolean store) {
        // Without a listener the result is dropped silently.
        if (photoListener != null)
            photoListener.onSelected(filename);
    }

    void showPhoto(Uri uri) {
        if (photoListener != null) {
            photoListener.onSelected(uri);
        }
    }

    public Bitmap getFullSizeBitmap(Uri imageFileUri) throws FileNotFoundException {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;

        // Treats the Uri's path as a filesystem path, so it only works for file Uris; decodeFile
        // returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(imageFileUri.getPath(), options);
    }

    public Bitmap getBitmap(Uri imageFileUri) throws FileNotFoundException {
        int dw = DisplayUtil.getScreenWidth();
        // The target area is the full screen width and half the screen height minus 100 pixels.
        int dh = DisplayUtil.getScreenHeight() / 2 - 100;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the picture's dimensions into options.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFileUri.getPath(), options);

        // The ratios are rounded up; for example, 3000 rows on an 860-pixel target gives 4.
        int heightRatio = (int) Math.ceil(options.outHeight / (float) dh);
        int widthRatio = (int) Math.ceil(options.outWidth / (float) dw);

        // Both sides are halved, unless the ratios to the screen call for more; for example, a
        // 4000x3000 picture on a 1080x1920 screen is decoded at 1000x750.
        options.inSampleSize = 2;
        // If only one side exceeds the target, the sample size stays 2; for example, 3000x500 on a
        // 1080x1920 screen decodes at 1500x250.
        if (heightRatio > 1 && widthRatio > 1) {
            if (heightRatio > widthRatio)
                options.inSampleSize = heightRatio;
            else
                options.inSampleSize = widthRatio;
        }
        // The second pass decodes the pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imageFileUri.getPath(), options);
    }

    public String saveBitmap(Uri imageFileUri) throws FileNotFoundException {
        // A fixed folder; mkdir creates only this last level.
        File file = new File("/sdcard/qob_temp/");
        if (!file.exists())
            file.mkdir();
        // Named from the current time in milliseconds.
        String fullName = "/sdcard/qob_temp/qob_" + System.currentTimeMillis() + ".jpg";
        File fullFile = new File(fullName);
        // The image is decoded through getBitmap, so the saved copy is downsampled the same way.
        byte[] gbyte = ImageUtil.compressImage(getBitmap(imageFileUri), 100);
        // FileOutputStream throws FileNotFoundException if the file cannot be opened, which
        // propagates to the caller.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fullName));
        try {
            bos.write(gbyte);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // The copy could not be written: the picked file is used as it is.
            return imageFileUri.getPath();
        } finally {
            try {
                // Errors on close are only printed; the new path is still returned.
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // On success the caller receives the copy's path, not the original's.
        return fullName;
    }
}
