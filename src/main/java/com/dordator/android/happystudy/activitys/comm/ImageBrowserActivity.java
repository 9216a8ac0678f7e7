/*
 * Shows the image paths passed in the "images" extra as a pager that does not cycle, under a
 * toolbar with a back icon and a fixed background colour. Paths containing "http" are used as they
 * are, and all others are prefixed with UrlConfig.BASE_IMAGE_PATH. Each page gets a new ImageView
 * that BitmapUtils fills, and tapping any page closes the activity.
 */
package com.dordator.android.happystudy.activitys.comm;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.utils.ViewPhotos;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.photos_activity)
public class ImageBrowserActivity extends BaseAppActivity {

    private ViewPhotos viewPhotos;

    private boolean showtitle=true;

    private List<String> listUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideToolBar();
        toolbar.setNavigationIcon(R.drawable.icon_app_back_white);
        setCustomView(R.layout.menu_black);
        TextView title=(TextView) toolbar.findViewById(R.id.addmenutitle);
        title.setText("图片预览");
        toolbar.setBackgroundColor(Color.parseColor("#171b19"));
        setTopBorderSize(0);
        viewPhotos = (ViewPhotos)findViewById(R.id.icv_topView);
        //设置轮播是否循环，传true表示轮播，传false表示不轮播
        viewPhotos.setAutoCycle(false);
        // The caller must put a serializable List of String under "images", because the loop below
        // reads its size directly.
        listUrl =(List<String>)getIntent().getExtras().getSerializable("images");
        List<ViewPhotos.ImageInfo> list =new ArrayList<>();
        for(int i=0;i<listUrl.size();i++){
            if(listUrl.get(i).contains("http"))
                list.add(new ViewPhotos.ImageInfo(listUrl.get(i), "", ""));
            else
                list.add(new ViewPhotos.ImageInfo(UrlConfig.BASE_IMAGE_PATH+listUrl.get(i), "", ""));
        }
        viewPhotos.loadData(list,new ViewPhotos.LoadImageCallBack() {
            @Override
            public ImageView loadAndDisplay(ViewPhotos.ImageInfo imageInfo) {
                // Called once per ImageInfo, so every page builds its own BitmapUtils and
                // ImageView and loads its image asynchronously into that view.
                BitmapUtils bitmapUtils = new BitmapUtils(ImageBrowserActivity.this);
                ImageView imageView = new ImageView(ImageBrowserActivity.this);
                bitmapUtils.display(imageView, imageInfo.image.toString());
                return imageView;
            }
        });
        viewPhotos.setOnPageClickListener(new ViewPhotos.OnPageClickListener() {
            @Override
            public void onClick(View imageView, ViewPhotos.ImageInfo imageInfo) {
                // Any page tap ends the browser and returns to the previous screen.
                ImageBrowserActivity.this.finish();
            }
        });
    }
    @Override
    protected void init() {

    }
}
