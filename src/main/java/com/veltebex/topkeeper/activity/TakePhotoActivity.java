/*
 * Lets the user take a photo with the device's camera app and shows it on screen. The button
 * starts the capture intent with REQUEST_TAKE_PHOTO. onActivityResult matches that code, puts the
 * returned bitmap in mIvPicture and updates the prompt. The title bar's left area closes the
 * screen.
 */
package com.veltebex.topkeeper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.view.TitleBar;

public class TakePhotoActivity extends BaseActivity {

    @BindView(R.id.title_bar)
    TitleBar mTitleBar;
    @BindView(R.id.btn_take_photo)
    Button mBtnTakePhoto;
    @BindView(R.id.iv_picture)
    ImageView mIvPicture;
    @BindView(R.id.tv_prompt)
    TextView mTvPrompt;
    /**
     * Stays 0 until a photo has been received, then becomes 1; a later cancelled capture does not
     * reset it.
     */
    private int photoStatus = 0;
    /**
     * Request code shared by takePhoto and onActivityResult; results for other request codes are
     * ignored.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo);
        // Listeners are attached after setContentView because they use views from this layout.
        initTitleBar();
        bindButtons();
    }

    private void initTitleBar() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TakePhotoActivity.this.finish();
            }
        });
    }

    private void bindButtons() {
        mBtnTakePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
    }

    private void takePhoto() {
        // The camera app answers with a small preview of the photo in the "data" extra.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                // A cancelled camera keeps the picture shown before, if any.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    // A missing bitmap leaves the picture, the prompt and photoStatus unchanged.
                    if (photo != null) {
                        mIvPicture.setImageBitmap(photo);
                        mTvPrompt.setText(R.string.photo_taken);
                        photoStatus = 1;
                    }
                }
                break;
        }
    }
}
