/*
 * Demo screen: the button opens PhotoHelper's photo dialog, and the picture chosen there is shown
 * in the image view. Results arrive through onActivityResult, which passes them to PhotoHelper so
 * that it can call photoListener.
 */
package com.dalnotra.qob.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dalnotra.qob.R;
import com.dalnotra.qob.photo.PhotoHelper;

import java.io.FileNotFoundException;

public class TakePhotoDemoActivity extends BaseActivity {

    ImageView imageView;
    PhotoHelper photoHelper;
    Button photoView;

    /**
     * The path and Uri forms decode the image through PhotoHelper; on FileNotFoundException the
     * trace is printed and the old image stays.
     */
    PhotoHelper.PhotoListener photoListener = new PhotoHelper.PhotoListener() {

        @Override
        public void onSelected(String path) {
            try {
                imageView.setImageBitmap(photoHelper.getBitmap(Uri.parse(path)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSelected(Uri path) {
            try {
                imageView.setImageBitmap(photoHelper.getBitmap(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSelected(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_photo_demo_layout);
        photoHelper = new PhotoHelper(this);
        photoView = (Button) findViewById(R.id.photo);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               photoHelper.setPhotoListener(photoListener);
                photoHelper.showPhotoDialog();
            }
        });

        // imageView is assigned before onCreate returns, so it is ready before any click or
        // picture callback uses it.
        imageView = (ImageView) findViewById(R.id.img);
        photoHelper.setPhotoListener(photoListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to PhotoHelper first; this is the only way its listener gets a picked
        // or captured picture.
        photoHelper.onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
