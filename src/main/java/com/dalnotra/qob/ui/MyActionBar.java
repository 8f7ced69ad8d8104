/*
 * Title bar view that inflates my_action_bar into itself and offers setters for its left, center
 * and right parts. The left part shows either an image button or a text button, and the right part
 * either an image or a text; each setter shows one and hides the other. The child views are found
 * once in initActionBar, so the setters that touch them expect the layout to hold those ids.
 */
package com.dalnotra.qob.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnotra.qob.R;

public class MyActionBar extends LinearLayout {

    TextView mTxtTitle;
    TextView mTxtLeftBtn;
    ImageView mImgLeftBtn;
    ImageView mImgRightBtn;
    TextView mTxtRightBtn;
    View layTitleLeftBtn;
    RelativeLayout mLayoutTitleContainer;
    LinearLayout mLayoutTitleTxtContainer;
    /**
     * Target of setBackground, so the color or drawable goes on this inner view rather than on the
     * bar itself.
     */
    View layActionBar;
    ImageView mImgClear;

    public MyActionBar(Context context) {
        super(context);
        initActionBar(context, null, 0);
    }

    public MyActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initActionBar(context, attrs, 0);
    }

    /**
     * Inflating with this as root adds the layout's views as children, which is why the
     * findViewById calls below can find them.
     */
    private void initActionBar(Context context, AttributeSet attrs,
                               int defStyle) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.my_action_bar, this);
        mTxtLeftBtn = (TextView) findViewById(R.id.txt_title_left);
        layTitleLeftBtn = findViewById(R.id.lay_title_left_btn);
        mImgLeftBtn = (ImageView) findViewById(R.id.btn_title_left);
        mTxtRightBtn = (TextView) findViewById(R.id.txt_title_right);
        mImgRightBtn = (ImageView) findViewById(R.id.btn_title_right);
        mLayoutTitleContainer = (RelativeLayout) findViewById(R.id.sl_lay_title_center);
        mLayoutTitleTxtContainer = (LinearLayout) findViewById(R.id.lay_center_text_container);
        mTxtTitle = (TextView) findViewById(R.id.center_text);
        layActionBar = findViewById(R.id.lay_action_bar);
    }

    /**
     * Takes a resource id, unlike the platform setBackground(Drawable), which this overloads but
     * does not replace.
     */
    public void setBackground(int resid) {
        layActionBar.setBackgroundResource(resid);
    }


    /**
     * A resId of 0 or less keeps the current image, and a null listener keeps any earlier one.
     */
    public void setBackImage(int resId, OnClickListener clickListener) {
        mImgLeftBtn.setVisibility(View.VISIBLE);
        layTitleLeftBtn.setVisibility(View.GONE);
        if (resId > 0) {
            mImgLeftBtn.setImageResource(resId);
        }
        if (clickListener != null) {
            mImgLeftBtn.setOnClickListener(clickListener);
        }
    }

    /**
     * The listener goes on the whole left container, not the text view; null keeps any earlier
     * listener.
     */
    public void setBackText(String txt, OnClickListener clickListener) {
        layTitleLeftBtn.setVisibility(View.VISIBLE);
        mImgLeftBtn.setVisibility(View.GONE);
        mTxtLeftBtn.setText(txt);
        if (clickListener != null) {
            layTitleLeftBtn.setOnClickListener(clickListener);
        }
    }

    public void setBackText(int resId, OnClickListener clickListener) {
        String txt = getResources().getString(resId);
        setBackText(txt, clickListener);
    }

    public void hideBackImage() {
        layTitleLeftBtn.setVisibility(View.GONE);
        mImgLeftBtn.setVisibility(View.GONE);
    }

    /**
     * Always sets the listener, so null removes the click handler, unlike setBackImage.
     */
    public void showBackImage(OnClickListener listener) {
        layTitleLeftBtn.setVisibility(View.GONE);
        mImgLeftBtn.setVisibility(View.VISIBLE);
        mImgLeftBtn.setOnClickListener(listener);
    }

    /**
     * Here a null listener clears the earlier one, so the button stops responding to taps.
     */
    public void setConfirmImage(int resId, OnClickListener clickListener) {
        mImgRightBtn.setVisibility(View.VISIBLE);
        mTxtRightBtn.setVisibility(View.GONE);
        if (resId > 0) {
            mImgRightBtn.setImageResource(resId);
        }
        if (clickListener != null) {
            mImgRightBtn.setOnClickListener(clickListener);
        } else {
            mImgRightBtn.setOnClickListener(null);
        }
    }

    /**
     * Like setConfirmImage, null clears the text button's listener.
     */
    public void setConfirmText(String txt, OnClickListener clickListener) {
        mTxtRightBtn.setVisibility(View.VISIBLE);
        mImgRightBtn.setVisibility(View.GONE);
        mTxtRightBtn.setText(txt);
        if (clickListener != null) {
            mTxtRightBtn.setOnClickListener(clickListener);
        }else{
            mTxtRightBtn.setOnClickListener(null);
        }
    }

    public void setConfirmText(int resId, OnClickListener clickListener) {
        String txt = getResources().getString(resId);
        setConfirmText(txt, clickListener);
    }



    public void showTitle() {
        mLayoutTitleTxtContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the title container visible first if it is hidden, so setting text is enough to show
     * it.
     */
    public void setTitle(String txt) {
        if (mLayoutTitleTxtContainer.getVisibility() != View.VISIBLE) {
            showTitle();
        }
        mTxtTitle.setText(txt);

    }

    public void setTitle(int resId) {
        setTitle(getResources().getString(resId));
    }

    /**
     * GONE also removes the bar's space from its parent's layout.
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }


}
