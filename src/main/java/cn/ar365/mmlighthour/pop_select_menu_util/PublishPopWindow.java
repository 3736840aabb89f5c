/*
 * Anchored popup for publishing. showMoreWindow measures the content and centres it above the
 * anchor. A tap on the album entry opens the system video picker for the held activity, and either
 * entry dismisses the popup.
 */
package cn.ar365.mmlighthour.pop_select_menu_util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.ar365.mmlighthour.R;

/**
 * Popup of the publish button: picks a video from the album (request code 66, answered in the
 * activity's onActivityResult) or closes.
 */
public class PublishPopWindow extends PopupWindow implements View.OnClickListener {

    private Activity mContext;

    public PublishPopWindow(Activity context) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_publish, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.pop_publish_album).setOnClickListener(this);
        getContentView().findViewById(R.id.pop_publish_close).setOnClickListener(this);
    }

    // 显示在发布按钮上方
    public void showMoreWindow(View anchor) {
        View content = getContentView();
        // Measures before showing, because an unshown window has no size yet.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // For example, an anchor at x 500 and width 100 with a content width of 300 gives x 400.
        // An anchor top of 1800 and a content height of 400 give y 1400, and negative results are
        // clamped to 0.
        int x = location[0] + (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        int y = location[1] - content.getMeasuredHeight();
        showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(x, 0), Math.max(y, 0));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_publish_album:
                // 从相册选择视频
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
                mContext.startActivityForResult(intent, 66);
                // Dismissed after the picker starts; the choice returns to the activity, not here.
                dismiss();
                break;
            case R.id.pop_publish_close:
                dismiss();
                break;
        }
    }
}
