/*
 * Shows a single image, loaded from a URL with ImageLoader, in a cancelable dialog with no title
 * and a transparent window background. setImageUrl must be called before the dialog is shown, and
 * onCreateView reads the URL back from the arguments.
 */
package com.dalnotra.qob.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnotra.qob.MyApp;
import com.dalnotra.qob.R;

public class ImageDialogFragment extends DialogFragment{
    public ImageDialogFragment(){

    }

    /**
     * Kept in the arguments bundle too, so that a dialog the system recreates shows the same image.
     */
    private String imageUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, which the base
        // class does after this method returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.image_info_dialog, container);
        ImageView imageView = (ImageView)view.findViewById(R.id.er_code);
        if(getArguments() != null){
            imageUrl = getArguments().getString("image_url");
        }
        ImageLoader.getInstance().displayImage(imageUrl,imageView,MyApp.defaultOptions);
        return view;
    }

    /**
     * Replaces any existing arguments with a new bundle that holds only the URL.
     */
    public void setImageUrl(String imageUrl){
        this.imageUrl = imageUrl;
        Bundle args = new Bundle();
        args.putString("image_url", imageUrl);
        setArguments(args);
    }

}
