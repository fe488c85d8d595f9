/*
 * Shows one picture full screen with pinch zoom, and optionally a round button that opens a
 * related link. The picture URL comes from the "url" extra; a non-empty value is saved to
 * preferences, and an empty or absent one is replaced by the last saved value, so opening the
 * screen without the extra shows the previously saved picture. Universal Image Loader fetches the
 * picture into the ImageView while a progress bar shows. Each end of the load (success, failure or
 * cancel) hides the bar and refreshes the PhotoViewAttacher so the zoom bounds match the current
 * drawable.
 */
package com.beldario.appid1507.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.IntentChooser;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.helper.SubActivity;
import com.beldario.appid1507.views.BigCircleView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageActivity extends SubActivity {

    final String TAG = "ImageActivity";
    PhotoViewAttacher photoAttacher;
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.image, null, false);
        // The inflated layout goes in at index 0 of the drawer inherited from SubActivity, making
        // it the drawer's first child, ahead of anything SubActivity already added.
        mDrawer.addView(contentView, 0);

        MyPreferencesManager pm = new MyPreferencesManager(this);

        ImageView imageView = (ImageView) findViewById(R.id.image_image);
        String picUrl = getIntent().getStringExtra("url");

        // The load below runs only if the restored or given value is non-null and non-empty, so a
        // first visit with no extra and nothing saved leaves the image view untouched.
        if (picUrl == null || picUrl.equals("")) {
            picUrl = pm.loadStringPreferences("image_activity_pic_url");
        } else {
            pm.saveStringPreferences("image_activity_pic_url", picUrl);
        }

        //some code for work with big circle
        BigCircleView circleView = (BigCircleView) findViewById(R.id.image_circle);
        final String clickUrl = getIntent().getStringExtra("click_url");

        Log.d(TAG, "click url = " + clickUrl);

        // The open-in-browser button appears only for a non-empty click_url; otherwise GONE
        // removes it from layout entirely rather than just hiding it.
        if (clickUrl != null && !clickUrl.equals("")) {
            int titleColor = new ColorsManager(this).getTitleColor();

            circleView.setImageResource(R.drawable.ic_open_in_browser_white_24dp);

            circleView.setPressedBackground(titleColor);
            circleView.setVisibility(View.VISIBLE);
            circleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "click");

                    // clickUrl is declared final so this anonymous listener can capture it; the
                    // chooser receives this activity, the label "site" and that URL.
                    new IntentChooser(ImageActivity.this, "site", clickUrl, null);
                }
            });


        } else {
            circleView.setVisibility(View.GONE);
        }

        progressBar = (ProgressBar) findViewById(R.id.image_progress_bar);

        Log.d(TAG, "pic url= " + picUrl);

        // The attacher is set up on every path before any load, even when nothing is loaded, so
        // zoom works on whatever the view shows, and a load that completes at once finds it.
        photoAttacher = new PhotoViewAttacher(imageView); //для зума
        photoAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP); //для зума
        photoAttacher.update();

        if (picUrl != null) {
            if (!picUrl.equals("")) {
                ImageLoader imageLoader = ImageLoader.getInstance();

                // ImageLoader is a process-wide singleton that must be initialised before
                // displayImage, and this guard lets whichever screen loads first initialise it
                // with default settings.
                if (!imageLoader.isInited()) {
                    imageLoader.init(ImageLoaderConfiguration.createDefault(this));
                }

                // The options cache the decoded bitmap in memory, so reopening the same URL within
                // the same process can skip the download.
                imageLoader.displayImage(picUrl, imageView, new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .build(), new ImageLoadingListener(){
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                       progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);

                        photoAttacher.update(); // for zoom work
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                        photoAttacher.update();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view){
                        progressBar.setVisibility(View.GONE);
                        photoAttacher.update();
                    }
                });





            }
        }
    }

    @Override
    public void setActionBarTitle() {
        // getSupportActionBar returns null when the theme has no action bar, so the title is set
        // only when a bar exists; a missing "title" extra passes null to setTitle.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(getIntent().getStringExtra("title"));
        }
    }
}
