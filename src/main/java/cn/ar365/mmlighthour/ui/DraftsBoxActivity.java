/*
 * Lists draft images found in the app's data directory. initData scans that directory before any
 * view is bound and fills mDatas with the full paths of file names that contain both "not_upload"
 * and ".jpeg". The same list object is then handed to DraftsBoxAdapter for a vertical
 * RecyclerView. When the list is empty a placeholder image is shown instead, and this is checked
 * again on every resume; the close label finishes the activity.
 */
package cn.ar365.mmlighthour.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.adapter.DraftsBoxAdapter;
import cn.ar365.mmlighthour.base.MmlightHourApplication;
import cn.ar365.mmlighthour.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DraftsBoxActivity extends Activity {

    private RecyclerView mRecyclerView;
    /**
     * Filled only by initData; the adapter receives this same list object, so it has to be
     * populated before the adapter is created in onCreate.
     */
    private List<String> mDatas = new ArrayList<>();
    private DraftsBoxAdapter mDraftsBoxAdapter;
    private ImageView draft_box_no_data;
    private TextView close_drift;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drafts_box);

        initData();
        draft_box_no_data = (ImageView) findViewById(R.id.draft_box_no_data);
        // The cast requires the placeholder to sit directly inside a FrameLayout. It is made half
        // the screen wide, and its height is scaled by 460/301 with integer math evaluated left to
        // right: a 1080-pixel screen gives width 540 and height 540*460/301 = 825.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) draft_box_no_data.getLayoutParams();
        params.width = MmlightHourApplication.screenWidth / 2;
        params.height = MmlightHourApplication.screenWidth / 2 * 460 / 301;
        draft_box_no_data.setLayoutParams(params);

        close_drift = (TextView) findViewById(R.id.close_drift);
        close_drift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_draft_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new MyDecoration());
        mDraftsBoxAdapter = new DraftsBoxAdapter(this, mDatas);
        // The list is already final at this point, so the placeholder and the list never show data
        // at the same time.
        if (mDatas.isEmpty()) {
            draft_box_no_data.setVisibility(View.VISIBLE);
        } else {
            draft_box_no_data.setVisibility(View.GONE);
        }
        mRecyclerView.setAdapter(mDraftsBoxAdapter);
        mRecyclerView.getAdapter().notifyDataSetChanged();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes placeholder visibility from the current list; the directory is not rescanned
        // here, so the result still reflects the scan made in onCreate.
        if (mDatas.isEmpty()) {
            draft_box_no_data.setVisibility(View.VISIBLE);
        } else {
            draft_box_no_data.setVisibility(View.GONE);
        }
    }

    private void initData() {
        File file = new File("/data/user/0/cn.ar365.mmlighthour"); //获取应用数据目录
        File[] files = file.listFiles();  //拿到根目录下的所有文件
        // listFiles returns null when the path is not a readable directory; the list then stays
        // empty and the placeholder is shown.
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {  //循环 取出未上传的 .jpeg 文件
            // Both substrings may appear anywhere in the name, so "x_not_upload_2.jpeg" matches
            // while "x_not_upload_2.jpg" does not.
            if (files[i].getName().contains("not_upload") && files[i].getName().contains(".jpeg")) {
                String filePath = "/data/user/0/cn.ar365.mmlighthour/" + files[i].getName();
                mDatas.add(filePath);
                Log.e("dbg==filePath1", files[i].getName());
            }
        }

    }

    class MyDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Adds a bottom gap of dividerHeight pixels under every row, including the last, with
            // no left, top or right offset.
            outRect.set(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.dividerHeight));
        }
    }

}
