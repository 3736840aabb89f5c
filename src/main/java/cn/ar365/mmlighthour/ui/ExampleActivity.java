/*
 * Shows a fixed set of eight bundled images in a grid whose columns are half the display width.
 * initData fills the resource id list in display order before GridViewAdapter is built over it,
 * and the back label closes the screen.
 */
package cn.ar365.mmlighthour.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.adapter.GridViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExampleActivity extends AppCompatActivity {

    private GridView mGridView;
    private TextView mBack;
    private List<Integer> imgDatas = new ArrayList<>();
    private GridViewAdapter mGridViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example);


        mGridView = (GridView) findViewById(R.id.gridiew);
        mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
        // On a new activity instance this field is null, so the first branch builds the adapter
        // over the list that was just filled.
        if (mGridViewAdapter == null) {
            mGridViewAdapter = new GridViewAdapter(ExampleActivity.this, imgDatas);
            mGridView.setAdapter(mGridViewAdapter);
        } else {
            mGridView.setAdapter(mGridViewAdapter);
        }

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int width = mDisplayMetrics.widthPixels;
        // Column width comes from the current display width in pixels: a 1080-pixel display gives
        // 540-pixel columns, so two fit across.
        mGridView.setColumnWidth(width / 2);

    }

    private void initData() {
        // Each insert index equals the list size at that moment, so these calls append in order.
        // Calling initData again on a non-empty list would insert the ids ahead of the existing
        // ones.
        imgDatas.add(0, R.mipmap.image1);
        imgDatas.add(1, R.mipmap.image_second);
        imgDatas.add(2, R.mipmap.image2);
        imgDatas.add(3, R.mipmap.image3);
        imgDatas.add(4, R.mipmap.image4);
        imgDatas.add(5, R.mipmap.money_20);
        imgDatas.add(6, R.mipmap.money_50);
        imgDatas.add(7, R.mipmap.money_100);
    }
}
