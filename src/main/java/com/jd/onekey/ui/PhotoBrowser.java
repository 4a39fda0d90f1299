/*
 * Shows one image and lets the user swipe horizontally through every image file in the same
 * folder. onCreate reads the "PhotoPath" extra and derives its parent folder. It then collects the
 * folder's image paths with loadImagePaths, which also records the position of the opened file,
 * and displays that file. onFling moves currentIndex forward or backward with wrap-around and
 * shows the image at the new index.
 */
package com.jd.onekey.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.OnSingleFlingListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.jd.onekey.R;
import com.jd.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoBrowser extends AppCompatActivity implements OnSingleFlingListener {
    String folderPath = null;
    String currentPath = null;
    List<String> imagePaths = null;
    PhotoView photoView;
    int currentIndex;
    /**
     * Keeps the directory listing order and filters with FileUtil.isImage; i counts only accepted
     * images, so currentIndex matches the list position. For example, files a.txt, b.jpg and c.jpg
     * with currentPath c.jpg give the list [b.jpg, c.jpg] and index 1. A missing folder leaves the
     * list empty.
     */
    private void loadImagePaths(){
        imagePaths=new ArrayList<String>();
        File directory = new File(folderPath);
        if(directory.exists() && directory.listFiles()!=null){
            currentIndex=0;
            int i=-1;
            for (File file:directory.listFiles() ) {
                if(FileUtil.isImage(file.getPath())){
                    imagePaths.add(file.getPath());
                    i++;
                    if(file.getPath().equals(this.currentPath))
                        this.currentIndex=i;
                }
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_browser);
        currentPath=this.getIntent().getStringExtra("PhotoPath");
        folderPath= FileUtil.getParentPath(currentPath);
        loadImagePaths();
        photoView=(PhotoView)this.findViewById(R.id.photo_view);
        photoView.setImageURI(Uri.fromFile(new File(currentPath)));
        photoView.setOnSingleFlingListener(this);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // With no images found, swipes do nothing.
        if(imagePaths.isEmpty())
            return false;
        // A leftward drag of more than 20 pixels advances; stepping past the last image wraps to
        // 0, e.g. with 3 images, index 2 becomes 3 and then 0.
        if(e1.getX() - e2.getX() > 20){
            currentIndex++;
            if(currentIndex>imagePaths.size()-1)
                currentIndex=0;
            photoView.setImageURI(Uri.fromFile(new File(imagePaths.get(currentIndex))));
        }
        // A rightward drag goes back, wrapping from index 0 to the last image.
        if(e2.getX() - e1.getX() > 20){
            currentIndex--;
            if(currentIndex<0)
                currentIndex=imagePaths.size()-1;
            photoView.setImageURI(Uri.fromFile(new File(imagePaths.get(currentIndex))));
        }

        // The fling is always reported as unhandled, even after the image has changed.
        return false;
    }
}
