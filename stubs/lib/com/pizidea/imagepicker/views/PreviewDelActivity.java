// Stand-in for the pizidea image picker library's PreviewDelActivity (not served by any registry).
package com.pizidea.imagepicker.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pizidea.imagepicker.ImgLoader;
import com.pizidea.imagepicker.UilImgLoader;
import com.pizidea.imagepicker.Util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Pages through the paths of extra "images" from extra "position". Delete removes the photo shown;
 * back and confirm return RESULT_OK with "images", the paths kept (the screen closes by itself
 * when the last one is deleted).
 */
public class PreviewDelActivity extends Activity {
    private final ArrayList<String> paths = new ArrayList<String>();
    private final ImgLoader imgLoader = new UilImgLoader();
    private ViewPager pager;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Collection<String> images = (Collection<String>) intent.getSerializableExtra("images");
        if (images != null) {
            paths.addAll(images);
        }
        int position = intent.getIntExtra("position", 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);

        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(0xff333333);
        int barHeight = Util.dp2px(this, 48);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        TextView backButton = Util.barText(this, "返回");
        backButton.setId(android.R.id.button2);
        titleBar.addView(backButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight));

        title = Util.barText(this, "");
        title.setId(android.R.id.title);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, barHeight, 1));

        TextView deleteButton = Util.barText(this, "删除");
        deleteButton.setId(android.R.id.button3);
        titleBar.addView(deleteButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight));

        TextView confirmButton = Util.barText(this, "完成");
        confirmButton.setId(android.R.id.button1);
        titleBar.addView(confirmButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight));

        View.OnClickListener finishListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithPaths();
            }
        };
        backButton.setOnClickListener(finishListener);
        confirmButton.setOnClickListener(finishListener);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteShown();
            }
        });

        pager = new ViewPager(this);
        pager.setId(android.R.id.list);
        pager.setAdapter(new PhotoAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        pager.setCurrentItem(position, false);
        updateTitle();

        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        finishWithPaths();
    }

    private void deleteShown() {
        paths.remove(pager.getCurrentItem());
        if (paths.isEmpty()) {
            finishWithPaths();
            return;
        }
        pager.getAdapter().notifyDataSetChanged();
        updateTitle();
    }

    private void finishWithPaths() {
        Intent data = new Intent();
        data.putStringArrayListExtra("images", new ArrayList<String>(paths));
        setResult(RESULT_OK, data);
        finish();
    }

    private void updateTitle() {
        // "n/total", n counted from 1.
        title.setText(paths.isEmpty() ? "0/0" : (pager.getCurrentItem() + 1) + "/" + paths.size());
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView photo = new ImageView(PreviewDelActivity.this);
            photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imgLoader.onPresentImage(photo, paths.get(position), getResources().getDisplayMetrics().widthPixels);
            container.addView(photo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return photo;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // After a delete every page is built again, so no page keeps a removed photo.
            return POSITION_NONE;
        }
    }
}
