/*
 * Shows a list of image paths as full-screen pages that can be swiped, opening at a chosen page.
 * The path list and the start index come from the launching intent's "paths" and "position"
 * extras. The ViewPager adapter builds each page on demand from that list and loads its image with
 * Glide. The pager is then moved to the start index.
 */
package com.talledex.rsworker.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;
import com.talledex.rsworker.R;
import com.talledex.rsworker.activity.base.BaseActivity;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 前端显示大图的界面
 */
@ContentView(R.layout.activity_big_image)
public class BigImageActivity extends BaseActivity {

    private int position;
    private ArrayList<String> imagePaths;

    @ViewInject(R.id.vp_image)
    ViewPager viewPager;
    @ViewInject(R.id.pv_image)
    PhotoView photoView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so each page fills the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent=getIntent();
        // A missing "position" extra opens the first page.
        position = intent.getIntExtra("position", 0);
        imagePaths=intent.getStringArrayListExtra("paths");
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
            @Override
            public int getCount() {
                // A missing "paths" extra gives zero pages, so the pager never reads from a null
                // list.
                return imagePaths==null?0:imagePaths.size();
            }
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself as the page's key, so an identity
                // check is enough here.
                return view==object;
            }
            @NonNull
            @Override
            public Object instantiateItem(@NonNull final ViewGroup container, int position) {
                View pageView=LayoutInflater.from(BigImageActivity.this).inflate(R.layout.vp_style_big,null);
                // Each page inflates its own PhotoView, and the field is overwritten to hold the
                // one from the most recently built page.
                photoView=pageView.findViewById(R.id.pv_image);
                TextView tvIndex=pageView.findViewById(R.id.tv_index);
                TextView tvContent=pageView.findViewById(R.id.tv_content);
                tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(v.getId()==R.id.tv_content){
                            // Tapping the content text closes the viewer and returns to the
                            // previous screen.
                            finish();
                        }
                    }
                });
                photoView.setBackgroundColor(getResources().getColor(R.color.black));
                // Shows a counter that starts at 1: position 1 of 4 paths reads "2/4".
                tvIndex.setText(position+1+"/"+imagePaths.size());
                Glide.with(BigImageActivity.this)
                        .load(imagePaths.get(position))
                        .placeholder(R.drawable.ic_loading_white_01)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(photoView);
                container.addView(pageView);
                return pageView;
            }
        });
        // Runs after the adapter is set, so the index is checked against getCount; the pager
        // scrolls smoothly to it.
        viewPager.setCurrentItem(position, true);
    }
}
