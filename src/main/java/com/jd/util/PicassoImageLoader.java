package com.jd.util;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.jd.onekey.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PicassoImageLoader {

    public void displayImage(Activity context, String path, ImageView imageView, int width, int height) {
        Picasso.with(context)
                .load(Uri.fromFile(new File(path)))
                .placeholder(R.drawable.ic_default_image)
                .error(R.drawable.ic_default_image)
                .resize(width, height)
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(imageView);
    }

    public static void displayImage1(Activity context, String path, ImageView imageView, int width, int height) {
        Picasso.with(context)
                .load(Uri.fromFile(new File(path)))
                .placeholder(R.drawable.ic_default_image)
                .error(R.drawable.ic_default_image)
                .resize(width, height)
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(imageView);
    }

    public void displayImagePreview(Activity context, String path, ImageView imageView, int width, int height) {
        Picasso.with(context)
                .load(Uri.fromFile(new File(path)))
                .resize(width, height)
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(imageView);
    }

    public static void displayImagePreview1(Activity context, String path, ImageView imageView, int width, int height) {
        Picasso.with(context)
                .load(Uri.fromFile(new File(path)))
                .resize(width, height)
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(imageView);
    }

    public void clearMemoryCache() {

    }

}
