/*
 * Shows one image in a touch-zoomable view, loaded from a URL passed in the starting Intent, with
 * an optional title in the action bar. start2 packs the URL and title as extras, and onCreate
 * reads them back before asking Glide to decode the image as a Bitmap. A failed load shows a
 * Snackbar that stays until dismissed, and the home button finishes the activity.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.google.android.material.snackbar.Snackbar;
import com.obtevia.widget.TouchImageView;
import com.obtevia.xilnex.mobilityeraman.R;

public class ZoomableImageActivity extends AppCompatActivity
{

    private TouchImageView imageView;
    private CoordinatorLayout container;
    private String imageUrl;

    /**
     * Both extras may be null; a null title becomes an empty action bar title.
     */
    public static void start2(Context context, String item_imageUrl, String title)
    {
        Intent starter = new Intent(context, ZoomableImageActivity.class);
        starter.putExtra("imageUrl", item_imageUrl);
        starter.putExtra("title", title);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoomable_image);

        Bundle extras = getIntent().getExtras();
        // Started without start2, there may be no extras at all, and the screen stops at once
        // rather than running with no URL.
        if (extras == null)
        {
            throw new IllegalStateException("User #start() method instead.");
        }

        imageUrl = extras.getString("imageUrl");
        String title = extras.getString("title");

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title == null ? "" : title);
        }

        container = findViewById(R.id.vContainer);
        imageView = findViewById(R.id.vTouchImage);

        // Glide.with ties the request to this activity's lifecycle, so it is cleared when the
        // activity is destroyed. The size-less SimpleTarget asks for the image at its original
        // size, which keeps detail for zooming.
        Glide.with(ZoomableImageActivity.this)
                .load(imageUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>()
                {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable)
                    {
                        // Example: a null or empty imageUrl gives "No image can be shown", and any
                        // other failure gives "Unable to load image".
                        String message = TextUtils.isEmpty(imageUrl) ?
                                "No image can be shown" : "Unable to load image";
                        Snackbar.make(container, message,
                                Snackbar.LENGTH_INDEFINITE).show();
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition)
                    {
                        imageView.setImageBitmap(resource);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
