/*
 * Shows a user's uploaded works as RecyclerView rows, with a placeholder row when the list is
 * empty or nobody is logged in. The list comes from the caller and can be replaced or extended.
 * Each bound row loads its photo with Glide from BASE_URL plus the item's relative path and shows
 * the upload day. It also wires three taps: the image opens PlayVideoActivity, share opens
 * CutScreenActivity, and publish sends NetTool's shareToSquare request. getItemCount reports one
 * row for an empty list, so the placeholder branch of onBindViewHolder still has a row to fill.
 */
package cn.ar365.mmlighthour.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.base.MmlightHourApplication;
import cn.ar365.mmlighthour.entities.ArtSetEntity;
import cn.ar365.mmlighthour.global.UserInfo;
import cn.ar365.mmlighthour.network.HttpListener;
import cn.ar365.mmlighthour.network.NetTool;
import cn.ar365.mmlighthour.ui.CutScreenActivity;
import cn.ar365.mmlighthour.ui.PlayVideoActivity;
import cn.ar365.mmlighthour.user_interface.OnItemClickListener;
import cn.ar365.mmlighthour.utils.Log;
import cn.ar365.mmlighthour.utils.Toast;

import com.bumptech.glide.Glide;
import com.yanzhenjie.nohttp.rest.Response;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class UserActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference, not copied: addDatas appends into the caller's list and getDatas hands
     * back that same list.
     */
    private List<ArtSetEntity.ResultBean.DataBean> mDatas;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Read once per adapter from the application's server_url resource; every photo and video URL
     * is this prefix plus the item's relative path.
     */
    private final String BASE_URL = MmlightHourApplication.getGlobalContext().getString(R.string.server_url);


    /**
     * mContext must be an Activity, because the publish tap casts it to Activity for NetTool.
     */
    public UserActivityAdapter(Context mContext, List<ArtSetEntity.ResultBean.DataBean> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;

    }
    /**
     * Appends to the current list object, so the list given to the constructor or setDatas grows
     * too, then redraws every row.
     */
    public void addDatas(List<ArtSetEntity.ResultBean.DataBean> mDatas1){
        mDatas.addAll(mDatas1);
        notifyDataSetChanged();
    }
    /**
     * Swaps the reference instead of copying, so later changes the caller makes to this list show
     * up at the next bind.
     */
    public void setDatas(List<ArtSetEntity.ResultBean.DataBean> mDatas){
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }
    public List<ArtSetEntity.ResultBean.DataBean> getDatas(){
        return this.mDatas;
    }
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params, while
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_useractivity_item_view, parent, false);
        return new ViewHolder(view);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Real rows need a non-empty list and a logged-in user. A logged-out user with data sees
        // the placeholder in every row.
        if (!mDatas.isEmpty()&&UserInfo.getIns().isLogin()) {
            for(int i=0;i<mDatas.size();i++) {
                ((ViewHolder) holder).menu_bar.setVisibility(View.VISIBLE);
                // These values are captured as finals so each click listener uses the item that
                // was bound to this holder, even after the holder is recycled.
                final String imageUrl = BASE_URL + mDatas.get(position).getPhoto().getUrl();
                final String videoUrl = BASE_URL + mDatas.get(position).getVideo().getUrl();
                final String ShareUrl = BASE_URL + mDatas.get(position).getPhoto().getUrl();
                final String imageHeight = mDatas.get(position).getPhoto().getHeight() + "";
                final String imageWidth = mDatas.get(position).getPhoto().getWidth() + "";
              final String id = mDatas.get(position).getId()+"";
               // Square "1" means the item is already on the square, so the button offers to
               // unpublish it; any other value offers to publish.
               if (mDatas.get(position).getSquare().equals("1")) {
                    ((ViewHolder) holder).publish_tv.setText("取消发布");
                } else {
                    ((ViewHolder) holder).publish_tv.setText("发布");
                }
                // getUploadTime is in seconds; getNowTime turns it into a yyyy-MM-dd day.
                String uploadTime = getNowTime(mDatas.get(position).getUploadTime());

                Log.e("zxj===Date==>", uploadTime + "zxx");
                ((ViewHolder) holder).tv_date.setText(uploadTime);
                Glide.with(mContext).load(imageUrl).into(((ViewHolder) holder).image_content);

                ((ViewHolder) holder).image_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PlayVideoActivity.class);
                        intent.putExtra("imageUrl", imageUrl);
                        intent.putExtra("videoUrl", videoUrl);
                        intent.putExtra("shareUrl", ShareUrl);
                        intent.putExtra("imageHeight", imageHeight);
                        intent.putExtra("imageWidth", imageWidth);
                        // The id sent to PlayVideoActivity has "d" appended, while
                        // CutScreenActivity below gets the bare id.
                        intent.putExtra("id", id +"d");

                        mContext.startActivity(intent);


                    }
                });
                ((ViewHolder) holder).share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, CutScreenActivity.class);
                        intent.putExtra("imagePath", imageUrl);
                        intent.putExtra("imageHeight", imageHeight);
                        intent.putExtra("imageWidth", imageWidth);
                        intent.putExtra("id", id);

                        mContext.startActivity(intent);
                    }
                });
                ((ViewHolder) holder).publish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The label decides the action. Both branches send the same shareToSquare
                        // request with the item id; they differ only in the label set and the
                        // toast shown when it succeeds. The label changes only inside the
                        // callback, so a failed publish leaves it unchanged.
                        if (((ViewHolder) holder).publish_tv.getText().equals("发布")) {
                            NetTool.getIns().shareToSquare((Activity) mContext, id, new HttpListener() {
                                @Override
                                public void onSucceed(int what, Response response) {
                                    ((ViewHolder) holder).publish_tv.setText("取消发布");
                                    Toast.show(mContext, "发布成功");
                                }

                                @Override
                                public void onFailed(int what, Response response) {
                                    Toast.show(mContext, "发布失败");
                                    Log.e("zxj++++++",response.get() + "");
                                    Log.e("zxj++id++++", id);
                                }
                            });
                        }
                        // This is read after the request above is sent, not after its reply. The
                        // label only changes in onSucceed, so this check sees the label as it was
                        // when the tap happened.
                        if(((ViewHolder) holder).publish_tv.getText().equals("取消发布")){
                            NetTool.getIns().shareToSquare((Activity) mContext, id, new HttpListener() {
                                @Override
                                public void onSucceed(int what, Response response) {
                                    ((ViewHolder) holder).publish_tv.setText("发布");
                                    Toast.show(mContext, "取消发布成功");
                                    Log.e("zxj++取消发布成功++++", id);
                                }

                                @Override
                                public void onFailed(int what, Response response) {
                                }
                            });
                        }
                    }
                });
            }
            Log.e("zxj===>","3");

        } else {
            ((ViewHolder) holder).image_content.setImageResource(R.mipmap.user_not_upload_img_tip);
            ((ViewHolder) holder).menu_bar.setVisibility(View.GONE);
            Calendar c = Calendar.getInstance();
            int year = c.get(c.YEAR);
            // Calendar.MONTH counts from zero, hence the +1. Month and day are not zero-padded, so
            // month 3, day 5 prints as year-3-5, unlike getNowTime's MM-dd.
            int month = c.get(c.MONTH) + 1;
            int day = c.get(c.DAY_OF_MONTH);
            String strDay = "";
            if (day < 10) {
                strDay = "" + day;
            } else {
                strDay = "" + day;
            }
            String date = year + "-" + month + "-" + strDay;


            ((ViewHolder) holder).tv_date.setText(date);
            Log.e("zxj===>","4");
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so the placeholder branch of onBindViewHolder is
        // shown.
        if(!mDatas.isEmpty()){
            Log.e("zxj===>","1");
        return mDatas.size();}
        else{
            Log.e("zxj===>","2");
            return 1;}
    }

    private class ViewHolder extends RecyclerView.ViewHolder {


        private LinearLayout small_circle;
        private TextView tv_date;
        private LinearLayout share;
        private LinearLayout publish;
        private ImageView image_content;
        private LinearLayout menu_bar;
        private TextView publish_tv;

        ViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // The reported index is the adapter position minus one, so row 0 reports
                        // -1 and row 3 reports 2.
                        mOnItemClickListener.OnItemClick(getAdapterPosition() - 1);
                    }
                }
            });
            publish = (LinearLayout) itemView.findViewById(R.id.publish);
            share = (LinearLayout) itemView.findViewById(R.id.share);
            image_content = (ImageView) itemView.findViewById(R.id.image_content);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            // Casting to FrameLayout.LayoutParams requires tv_date's parent in the layout to be a
            // FrameLayout.
            FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) tv_date.getLayoutParams());
            params.width = MmlightHourApplication.screenWidth / 4;
            // Integer math runs left to right and keeps a 211:58 width-to-height ratio. With
            // screenWidth 1080: 1080/4 = 270, 270*58 = 15660, and 15660/211 gives 74.
            params.height = MmlightHourApplication.screenWidth / 4 * 58 / 211;
            tv_date.setLayoutParams(params);
            small_circle = (LinearLayout) itemView.findViewById(R.id.small_circle);
            menu_bar = (LinearLayout) itemView.findViewById(R.id.menu_bar);
            publish_tv = (TextView) itemView.findViewById(R.id.publish_tv);
        }
    }


    /**
     * Takes seconds since the epoch and returns only the date part, in the device's default time
     * zone.
     */
    private static String getNowTime(long time) {
        Calendar c = Calendar.getInstance();
        // Seconds become milliseconds here. For example, 86400 becomes 86,400,000 ms, which is
        // 1970-01-02 in a UTC zone.
        c.setTimeInMillis(time * 1000);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String now = df.format(c.getTime());
        // The first 10 characters of "yyyy-MM-dd HH:mm:ss" are "yyyy-MM-dd", so the time of day is
        // dropped.
        now = now.substring(0, 10);
        return now;
    }
}
