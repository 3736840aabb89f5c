/*
 * Shows feed items (HomeContentEntity.ResultBean) as RecyclerView cards with an avatar, a content
 * image, a like count, a like icon and a share icon. Each bind reads one bean from mDatas by
 * position and installs click handlers that capture its URLs, size and id. Tapping the image opens
 * PlayVideoActivity, and tapping share opens CutScreenActivity without any login check. Tapping
 * like opens LoginActivity when logged out. Otherwise it sends requestLike, and on a 200 reply it
 * flips liked and the count in the bean and the row, then rebinds. A tap on the card goes to the
 * optional OnItemClickListener.
 */
package cn.ar365.mmlighthour.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.base.MmlightHourApplication;
import cn.ar365.mmlighthour.entities.ClickOkEntity;
import cn.ar365.mmlighthour.entities.HomeContentEntity;
import cn.ar365.mmlighthour.global.UserInfo;
import cn.ar365.mmlighthour.network.HttpListener;
import cn.ar365.mmlighthour.network.NetTool;
import cn.ar365.mmlighthour.ui.CutScreenActivity;
import cn.ar365.mmlighthour.ui.LoginActivity;
import cn.ar365.mmlighthour.ui.PlayVideoActivity;
import cn.ar365.mmlighthour.user_interface.OnItemClickListener;
import cn.ar365.mmlighthour.utils.Log;
import cn.ar365.mmlighthour.view.RoundImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

public class NormalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Starts empty so addDatas works on an adapter built with the one-argument constructor; the
     * other constructor and setDatas replace it with the caller's list.
     */
    private List<HomeContentEntity.ResultBean> mDatas = new ArrayList<HomeContentEntity.ResultBean>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * Read once per adapter from the application's string resources; every relative media path
     * from a bean is appended to this prefix.
     */
    private final String BASE_URL = MmlightHourApplication.getGlobalContext().getString(R.string.server_url);
    private  String current_data="";
    private String click_flag="";

    public NormalAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list itself, so a later addDatas appends into that same list; a null list
     * makes getItemCount throw.
     */
    public NormalAdapter(Context context, List<HomeContentEntity.ResultBean> datas) {
        mContext = context;
        mDatas = datas;
    }
    /**
     * Appends to whichever list mDatas points to now, then redraws every row.
     */
    public void addDatas(List<HomeContentEntity.ResultBean>list){
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Swaps the reference and redraws all rows; the previous list is no longer read or written.
     */
    public void setDatas(List<HomeContentEntity.ResultBean> datas) {
        mDatas=datas;
        notifyDataSetChanged();
    }
    /**
     * Returns the live list, so the caller's changes show on the next bind.
     */
    public List<HomeContentEntity.ResultBean> getDatas(){
        return mDatas;
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same card layout; attachToRoot is false because RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_recyclerview_item_view,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Logged out, the like icon shows not liked. A liked value other than 0 or 1 leaves the
        // icon as it was.
        if(UserInfo.getIns().isLogin()){
            current_data=""+mDatas.get(position).getLiked_num();//配置数据
            int loginLike=mDatas.get(position).getLiked();
            if(loginLike==0){
                Log.e("dbg==isll",""+loginLike);
                ((ViewHolder)holder).unclick_ok.setImageResource(R.mipmap.unclick_ok);
                click_flag="1";
            }else if (loginLike==1){
                ((ViewHolder)holder).unclick_ok.setImageResource(R.mipmap.click_ok);
                click_flag="0";
            }
        }else {
            ((ViewHolder)holder).unclick_ok.setImageResource(R.mipmap.unclick_ok);
        }
        ((ViewHolder)holder).liked_count.setText(""+mDatas.get(position).getLiked_num());
        // Avatar paths that already contain "http" are used as they are; any other, e.g.
        // "/img/a.jpg", becomes BASE_URL + "/img/a.jpg". Content and video paths are always
        // prefixed.
        String photoUrl=mDatas.get(position).getUser().getPhoto();
        final String content_url=BASE_URL+mDatas.get(position).getPhoto().getUrl();
        Log.e("dbg==content_url=>",content_url);
        if(!photoUrl.contains("http")){
            photoUrl=BASE_URL+photoUrl;
        }
        // Video URL, picture size and id are turned into strings and kept final so the click
        // listeners below can pass them on as Intent extras.
        final String video_url=BASE_URL+mDatas.get(position).getVideo().getUrl();
        final String imageHeight=""+mDatas.get(position).getPhoto().getHeight();
        final String imageWidth=""+mDatas.get(position).getPhoto().getWidth();
        final String id=""+mDatas.get(position).getId();
        // Both images are reloaded on each bind, so a recycled card shows the current item's
        // pictures.
        Glide.with(mContext).load(photoUrl).into(((ViewHolder)holder).head_portrait);
        Glide.with(mContext).load(content_url).into(((ViewHolder)holder).content_img);

        ((ViewHolder)holder).content_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content image URL goes out twice, as imageUrl and shareUrl, next to the
                // video URL, size and id; every extra is a String.
                Intent intent = new Intent(mContext, PlayVideoActivity.class);
                intent.putExtra("imageUrl",content_url);
                intent.putExtra("videoUrl",video_url);
                intent.putExtra("shareUrl",content_url);
                intent.putExtra("imageHeight",imageHeight);
                intent.putExtra("imageWidth",imageWidth);
                intent.putExtra("id",id);
                mContext.startActivity(intent);
            }
        });
        ((ViewHolder)holder).share_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share passes the same image URL, size and id, with no login check on this path.
                Intent intent = new Intent(mContext, CutScreenActivity.class);
                intent.putExtra("imagePath",content_url);
                intent.putExtra("imageHeight",imageHeight);
                intent.putExtra("imageWidth",imageWidth);
                intent.putExtra("id",id);
                Log.e("dbg===id==>",id);
                mContext.startActivity(intent);
            }
        });


        ((ViewHolder)holder).unclick_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果用户没有登录，就跳转到登录界面进行登录
                if(!UserInfo.getIns().isLogin()){
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                }else {
                    // The branch is chosen from the bean at tap time, so it follows the state
                    // written by the last successful request, not the icon. Both branches send the
                    // same requestLike for this id, and it casts mContext to Activity, so the
                    // adapter needs an Activity context.
                    if((mDatas.get(position).getLiked())==1){//当前是点过赞的
                        //提交点赞请求
                        NetTool.getIns().requestLike((Activity) mContext, id, new HttpListener() {
                            @Override
                            public void onSucceed(int what, Response response) {
                                // The reply body is parsed as ClickOkEntity; only code 200 changes
                                // anything, and any other code leaves the bean and row as they
                                // were.
                                ClickOkEntity entity=new Gson().fromJson(response.get().toString(),ClickOkEntity.class);
                                if(entity.getCode()==200){
                                    // The new count comes from the model, not from the text
                                    // of a row that may show another work by now: 12 becomes 11.
                                    int temp_data=mDatas.get(position).getLiked_num()-1;
                                    String count_data="" + temp_data;
                                    // Liked goes to 0 here, so the next tap on this item takes the
                                    // like branch below.
                                    mDatas.get(position).setLiked(0);
                                    mDatas.get(position).setLiked_num(temp_data);
                                    ((ViewHolder)holder).liked_count.setText(count_data);
                                    ((ViewHolder)holder).unclick_ok.setImageResource(R.mipmap.unclick_ok);

                                    // The bean is updated before this call because the rebind
                                    // reads mDatas at the position captured when the listener was
                                    // set.
                                    notifyItemChanged(position);
                                }
                            }

                            // A failed request changes nothing, so the icon and count keep their
                            // old values.
                            @Override
                            public void onFailed(int what, Response response) {

                            }
                        });
                    }else {
                        //提交点赞请求
                        NetTool.getIns().requestLike((Activity) mContext, id, new HttpListener() {
                            @Override
                            public void onSucceed(int what, Response response) {
                                ClickOkEntity entity=new Gson().fromJson(response.get().toString(),ClickOkEntity.class);
                                if(entity.getCode()==200){
                                    // The count is derived from the model, here upward, so 12
                                    // becomes 13.
                                    int temp_data=mDatas.get(position).getLiked_num()+1;
                                    String count_data="" + temp_data;
                                    // Liked goes to 1, so the next tap on this item takes the
                                    // unlike branch above.
                                    mDatas.get(position).setLiked(1);
                                    mDatas.get(position).setLiked_num(temp_data);
                                    ((ViewHolder)holder).liked_count.setText(count_data);
                                    ((ViewHolder)holder).unclick_ok.setImageResource(R.mipmap.click_ok);

                                    // The rebind draws icon and count from the bean just written,
                                    // so both agree with it.
                                    notifyItemChanged(position);
                                }
                            }

                            // As with unlike, a failure leaves the row untouched.
                            @Override
                            public void onFailed(int what, Response response) {

                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts every bean in mDatas; the list must not be null.
        return mDatas.size();
    }

    /**
     * Holds a card's child views, looked up once when the row is inflated, and sets the whole-card
     * click handler.
     */
    private class ViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout mcontainer;
        private RoundImageView head_portrait;
        private TextView liked_count;
        private ImageView content_img;
        private LinearLayout icon_container;
        private ImageView unclick_ok;
        private ImageView share_home;


        ViewHolder(View view) {
            super(view);
            // Set once per holder rather than in each bind; the position is read when the click
            // happens.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClickListener!=null){
                        // The listener gets the adapter position minus one: the card at adapter
                        // position 3 is reported as 2.
                        mOnItemClickListener.OnItemClick(getAdapterPosition()-1);
                    }
                }
            });
            head_portrait=(RoundImageView)view.findViewById(R.id.head_portrait);
            liked_count=(TextView)view.findViewById(R.id.liked_count);
            content_img=(ImageView) view.findViewById(R.id.content_img);
            mcontainer=(LinearLayout)view.findViewById(R.id.card_container);
            // The like icon, whose image switches between the liked and not-liked mipmaps in the
            // bind and like handlers.
            unclick_ok=(ImageView)view.findViewById(R.id.unclick_ok);
            share_home=(ImageView)view.findViewById(R.id.home_share);
        }

    }

}
