package com.veltebex.topkeeper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltebex.topkeeper.R;

/**
 * The bar at the top of a screen, light with a dark title: a left area (a back arrow unless set
 * otherwise), a title (the layout's android:text until setTitle) and a right area (an image, or
 * the layout's rightText). Click listeners go on the areas R.id.left_layout and R.id.right_layout,
 * so a shared listener can tell them apart by v.getId().
 */
public class TitleBar extends RelativeLayout {

    private final View leftLayout;
    private final View rightLayout;
    private final ImageView leftImage;
    private final ImageView rightImage;
    private final TextView titleView;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        leftLayout = findViewById(R.id.left_layout);
        rightLayout = findViewById(R.id.right_layout);
        leftImage = (ImageView) findViewById(R.id.title_bar_left_image);
        rightImage = (ImageView) findViewById(R.id.title_bar_right_image);
        titleView = (TextView) findViewById(R.id.title_bar_title);
        if (getBackground() == null) {
            setBackgroundResource(R.color.title_bar_bg);
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        CharSequence title = a.getText(R.styleable.TitleBar_android_text);
        CharSequence rightText = a.getText(R.styleable.TitleBar_rightText);
        a.recycle();
        if (title != null) {
            titleView.setText(title);
        }
        if (rightText != null) {
            TextView rightTextView = (TextView) findViewById(R.id.title_bar_right_text);
            rightTextView.setText(rightText);
            rightTextView.setVisibility(VISIBLE);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setLeftImageResource(int resId) {
        leftImage.setImageResource(resId);
    }

    public void setRightImageResource(int resId) {
        rightImage.setImageResource(resId);
    }

    public void setLeftLayoutClickListener(View.OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setRightLayoutClickListener(View.OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }
}
