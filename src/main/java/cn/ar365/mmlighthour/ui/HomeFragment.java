/*
 * Builds a home screen: a recycler list of home content items under a header that holds an
 * auto-advancing image carousel and four icon buttons, with pull-to-refresh and paged load-more.
 * onCreateView starts initPageData, whose banner request stores four icon image addresses in
 * SPUtils and then lets initIcon load them with Glide. It also calls initView, which lays out the
 * header, fills the static sPic carousel list from files in the app directory or from getBanner,
 * and hands the adapter the list that initCurrentData fills with page 1. A refresh, done inline
 * for guests or through RefreshData for logged-in users, replaces the list with page 1 and resets
 * page to 2, while loadMoreData fetches the current page after a one-second wait and puts page
 * back when that fails. The carousel runs as mLooperTask on mHandler: setUserVisibleHint(true)
 * starts it, onPagerTouch makes it skip ticks while the pager is touched, and
 * setUserVisibleHint(false) or onDetach stops it.
 */
package cn.ar365.mmlighthour.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.adapter.LooperPagerAdapter;
import cn.ar365.mmlighthour.adapter.NormalAdapter;
import cn.ar365.mmlighthour.base.MmlightHourApplication;
import cn.ar365.mmlighthour.entities.BannerEntity;
import cn.ar365.mmlighthour.entities.HomeContentEntity;
import cn.ar365.mmlighthour.function.DownloadTool;
import cn.ar365.mmlighthour.global.UserInfo;
import cn.ar365.mmlighthour.network.HttpListener;
import cn.ar365.mmlighthour.network.NetTool;
import cn.ar365.mmlighthour.user_interface.OnItemClickListener;
import cn.ar365.mmlighthour.utils.AppFunctionTool;
import cn.ar365.mmlighthour.utils.Log;
import cn.ar365.mmlighthour.utils.NetworkCheckUtil;
import cn.ar365.mmlighthour.utils.SPUtils;
import cn.ar365.mmlighthour.utils.Toast;
import cn.ar365.mmlighthour.view.GloriousRecyclerView;
import cn.ar365.mmlighthour.view.MyViewPager;
import cn.ar365.mmlighthour.view.ScrollChildSwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gyf.barlibrary.ImmersionBar;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends Fragment implements OnItemClickListener, ViewPager.OnPageChangeListener, View.OnClickListener, MyViewPager.OnViewPagerTouchListener{
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Being static, this list belongs to the class rather than to one fragment, so pictures added
     * by one instance are still present for the next instance in the same process. initView adds
     * local files only while it holds fewer than three entries, and getBanner appends every banner
     * it receives.
     */
    private static List<String> sPic = new ArrayList<>();   // 轮播图图片
    private static String VIDEOPATH = "";
    /**
     * Pixel size of the display, read in onCreateView before initView uses screen_width to size
     * the icon menu.
     */
    private int screen_width,screen_height;
    private TextView mNav;
    private VideoView mVideoView;
    /**
     * Written by onPagerTouch and read on each tick of mLooperTask.
     */
    private boolean mIstouch = false;   // 是否正在被触摸
    private String mParam1;
    private String mParam2;
    /**
     * Incremented after each successful load-more that adds items.
     */
    private int mLoadMoreTimes;
    private GloriousRecyclerView mRecyclerView; // 滑动控件
    private ScrollChildSwipeRefreshLayout mSwipeRefreshLayout; // 刷新控件
    private MyViewPager mViewPager;  // 轮播控件
    private LooperPagerAdapter mLooperPagerAdapter; // 轮播适配器
    private LinearLayout mPointContainer;   // 轮播图指示点容器
    private LinearLayout icon_menu;
    private NormalAdapter mAdapter;
    /**
     * guide, ar_example, print and store are found in the header by initView and receive their
     * pictures from initIcon once the banner response has been handled.
     */
    private ImageView guide,ar_example,print,store,launch_ani;
    private HashMap<String, String> caseIcon = new HashMap<>();
    /**
     * Replaced by the link list of the first secondbanner entry in initPageData; onClick reads its
     * first two entries for the guide screen.
     */
    private List<String> guideUrl = new ArrayList<>();
    /**
     * Replaced by the link lists of the third and fourth secondbanner entries in initPageData.
     */
    private List<String> printurl = new ArrayList<>();
    private List<String> storeurl = new ArrayList<>();
    private List<BannerEntity.ResultBean.DataBean.SecondbannerBean.ArUrlBean> exampurl = new ArrayList<>();
    /**
     * Page 1 is always requested by initCurrentData and by pull-to-refresh, each with a page size
     * of 10, so paging continues from here, and a refresh that brings page 1 back starts it again.
     */
    private int page = 2;
    /**
     * When true, load-more responses are fetched but not added and the widget is told the load
     * failed, and initView shows the footer at once.
     */
    private boolean LastFlag = false;
    /**
     * Reused for each click in onClick and overwritten every time.
     */
    private Intent intent;
    /**
     * Hidden at first and made visible when a load-more body can't be parsed, marking the end of
     * the list.
     */
    private View footer;
    private List<View> views = new ArrayList<>();

    // 轮播信息
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false passes any message to the Handler's default handling; the fragment
            // only posts Runnables to it.
            return false;
        }
    });

    // 轮播任务
    private Runnable mLooperTask = new Runnable() {
        // Reschedules itself every 3000 ms whether or not the pager is touched; touching only
        // skips the page change for that tick. The chain ends only when
        // removeCallbacksAndMessages(null) runs in setUserVisibleHint or onDetach.
        @Override
        public void run() {
            // 未被触摸时，切换到下一页
            if (!mIstouch) {
                // Always moves one item forward, never back. Starting from item dataSize*100 set
                // in initView, three pictures give 300, 301, 302 and so on, and onPageSelected
                // maps each of these back to a point index.
                int currentIndex = mViewPager.getCurrentItem();
                mViewPager.setCurrentItem(currentIndex + 1, true);
            }
            // 延时3秒再发送
            mHandler.postDelayed(this, 3000);
        }
    };

    public HomeFragment() {
        // Required empty public constructor
    }
    /**
     * Packs both strings into the argument bundle, so they survive when the system re-creates the
     * fragment through the empty constructor, and onCreate reads them back.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built directly through the constructor has no arguments, and both params then
        // stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Screen size has to be known before initView, which derives the icon widths from
        // screen_width.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screen_height = dm.heightPixels;
        screen_width = dm.widthPixels;
        // Only starts the banner request. initIcon, run from its success callback, writes to the
        // four image views that initView assigns below.
        initPageData();
        // Gives the status bar dark text, which suits a light background under it.
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        // initView fills in and returns the same root view, which becomes the fragment's view.
        return initView(view);
    }
    // 获取icon数据
    private void initPageData() {
        // 引导认识页
        NetTool.getIns().requestGetBanner(getActivity(), new HttpListener() {
            @Override
            public void onSucceed(int what, Response response) {
                String str = response.get().toString();
                Gson gson = new Gson();
                try{
                    // Parses the raw body; unlike getBanner and the refresh handlers, nulls are
                    // not rewritten first.
                    BannerEntity bannerEntity = gson.fromJson(str, BannerEntity.class);
                    // 申请相机二级图片
                    String launch = bannerEntity.getResult().getData().getSecondbanner().get(0).getSecond_image();
                     // 案例二级图片
                    String examp = bannerEntity.getResult().getData().getSecondbanner().get(1).getAr_image();
                     // 打印二级图片
                    String print = bannerEntity.getResult().getData().getSecondbanner().get(2).getCase_image();
                     // 门店二级图片
                    String store = bannerEntity.getResult().getData().getSecondbanner().get(3).getStore_image();
                    // 写入SP
                    SPUtils.put("guide", DownloadTool.getInstance().DOWNLOAD_HTTP+launch);
                    SPUtils.put("example", DownloadTool.getInstance().DOWNLOAD_HTTP+examp);
                    SPUtils.put("print", DownloadTool.getInstance().DOWNLOAD_HTTP+print);
                    SPUtils.put("store", DownloadTool.getInstance().DOWNLOAD_HTTP+store);
                    Log.e("zxj==guideurl==>",""+launch);
                    // Replaces the list outright; until this runs, onClick sends the guide screen
                    // no links.
                    guideUrl = bannerEntity.getResult().getData().getSecondbanner().get(0).getSecond_url();
                    // Each AR entry j gets its photo saved as public_target+j and its video
                    // address stored under that same key, so the second entry pairs public_target1
                    // with its video.
                    for (int j = 0;j<bannerEntity.getResult().getData().getSecondbanner().get(1).getAr_url().size();j++){
                        // AR识别图
                        String ar_img_url =  bannerEntity.getResult().getData().getSecondbanner().get(1).getAr_url().get(j).getPhoto();
                        // AR识别视频
                        String ar_video_url =  bannerEntity.getResult().getData().getSecondbanner().get(1).getAr_url().get(j).getVideo();
                       Log.e("zxj==ar_img_url==>",""+ar_img_url);
                       Log.e("zxj==ar_video_url==>",""+ar_video_url);
                        // 下载图片
                        DownloadTool.getInstance().downLoadArImage(ar_img_url,"public_target"+j);
                        // 写入SP
                        SPUtils.setVideoUrl("public_target"+j,DownloadTool.getInstance().DOWNLOAD_HTTP+ar_video_url);
                    }
                    printurl = bannerEntity.getResult().getData().getSecondbanner().get(2).getCase_url();
                    storeurl = bannerEntity.getResult().getData().getSecondbanner().get(3).getStore_url();
                    // Runs only after all four SPUtils writes, so initIcon reads the addresses
                    // from this response.
                    initIcon();
                } catch (JsonSyntaxException |IOException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailed(int what, Response response) {

            }
        });
    }

    /**
     * Reads the four addresses stored by initPageData back from SPUtils and loads each one with
     * Glide as a Bitmap into a SimpleTarget, which puts the bitmap into the matching header icon
     * when it is ready.
     */
    private void initIcon() {
        String guide = (String) SPUtils.get("guide","");
        String example = (String) SPUtils.get("example","");
        String print = (String) SPUtils.get("print","");
        String store = (String) SPUtils.get("store","");
        Glide.with(getActivity()).load(guide).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // The local String guide hides the field of the same name, so the ImageView has to
                // be reached through HomeFragment.this; print and store below work the same way.
                HomeFragment.this.guide.setImageBitmap(resource);
            }
        });
        Glide.with(getActivity()).load(example).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // No local variable here is named ar_example, so the field can be used directly.
                ar_example.setImageBitmap(resource);
            }
        });
        Glide.with(getActivity()).load(print).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                HomeFragment.this.print.setImageBitmap(resource);
            }
        });

        Glide.with(getActivity()).load(store).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                HomeFragment.this.store.setImageBitmap(resource);
            }
        });
    }

    /**
     * 初始化界面
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private View initView(View view) {
        // 轮播图数据
        File appDir = new File("/data/user/0/cn.ar365.mmlighthour/");
        // Takes at most three files whose names contain "banner" as local carousel pictures. When
        // none was found and sPic is still empty, getBanner is called once.
        File[] appFiles = appDir.listFiles();
            // listFiles returns null when the directory can't be listed, and the null check in the
            // loop condition then skips the scan.
            for (int i = 0; appFiles != null && i < appFiles.length; i++) {
                // Because sPic is static, a second instance of the fragment finds it already full
                // and adds nothing. With five matching files, only the first three in listing
                // order are taken.
                if (appFiles[i].getName().contains("banner") && sPic.size()<3) {
                    Log.e("zxj==image==>",appFiles[i].getName());
                    sPic.add("/data/user/0/cn.ar365.mmlighthour/" + appFiles[i].getName());
                }
            }
            // getBanner fills sPic only when its response comes back, after the pager adapter
            // below has been given sPic.
            if (sPic.isEmpty()) {
                getBanner();
            }
        mRecyclerView = (GloriousRecyclerView) view.findViewById(R.id.recycler_view);
        // 设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // 创建适配器
        mAdapter = new NormalAdapter(getActivity(),initCurrentData());
        // 适配器监听事件
        mAdapter.setOnItemClickListener(this);
        // 添加头
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_header, mRecyclerView, false);
        // 轮播图指示点容器
        mPointContainer = (LinearLayout) header.findViewById(R.id.points_container);
        icon_menu = (LinearLayout) header.findViewById(R.id.icon_menu);
        FrameLayout.LayoutParams menu_params = (FrameLayout.LayoutParams) icon_menu.getLayoutParams();
        int menu_w,menu_h,icon_w,icon_h;
        // The menu spans the screen width minus dpTopx(20), split into four icons with a 260:240
        // width to height ratio. For a 1080 px screen where dpTopx returns 60: menu_w 1020, icon_w
        // 255, icon_h 61200/260 = 235 after integer division, and topMargin 470/3 = 156.
        menu_w = screen_width - AppFunctionTool.dpTopx(getActivity(), 20.0F);
        icon_w = menu_w/4;
        icon_h = (icon_w*240)/260;
        menu_h = icon_h;
        menu_params.width = menu_w;
        menu_params.height = menu_h;
        menu_params.topMargin = (menu_h*2)/3;
        // 申请相机
        guide = (ImageView) header.findViewById(R.id.guide);
        // The cast requires the icon's parent in layout_header to be a LinearLayout; another
        // parent type throws ClassCastException here, and the same holds for the three icons
        // below.
        LinearLayout.LayoutParams guideParams = (LinearLayout.LayoutParams) guide.getLayoutParams();
        guideParams.width = icon_w;
        guideParams.height = icon_h;
        // Clicks on all four icons go to onClick, which tells them apart by view id.
        guide.setOnClickListener(this);
        // 案例
        ar_example = (ImageView) header.findViewById(R.id.ar_example);
        LinearLayout.LayoutParams example_params = (LinearLayout.LayoutParams) ar_example.getLayoutParams();
        example_params.width = icon_w;
        example_params.height = icon_h;
        ar_example.setOnClickListener(this);
        // 打印
        print = (ImageView) header.findViewById(R.id.print);
        LinearLayout.LayoutParams print_params = (LinearLayout.LayoutParams) print.getLayoutParams();
        print_params.width = icon_w;
        print_params.height = icon_h;
        print.setOnClickListener(this);
        // 门店
        store = (ImageView) header.findViewById(R.id.store);
        LinearLayout.LayoutParams store_params = (LinearLayout.LayoutParams) store.getLayoutParams();
        store_params.width = icon_w;
        store_params.height = icon_h;
        store.setOnClickListener(this);
        // 设置轮播
        mViewPager = (MyViewPager) header.findViewById(R.id.loop_pager);
        mLooperPagerAdapter = new LooperPagerAdapter();
        mLooperPagerAdapter.setData(sPic);
        mViewPager.setAdapter(mLooperPagerAdapter);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setOnViewPagerTouchListener(this);
        // Starts far from item 0, so the pager can also be swiped backwards. With three pictures
        // the first item shown is 300, which onPageSelected maps to point 0, and with no pictures
        // it is item 0.
        mViewPager.setCurrentItem(mLooperPagerAdapter.getDataSize() * 100, false);
        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
        // The carousel is as wide as the screen and half as high, so 1080 px gives 540.
        params.width = MmlightHourApplication.screenWidth;
        params.height = MmlightHourApplication.screenWidth/2;
        mViewPager.setLayoutParams(params);

        LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty, mRecyclerView, false);
        // 添加尾布局
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.layout_footer, mRecyclerView, false);
        // Stays hidden unless LastFlag is already set when the view is built.
        footer.setVisibility(View.INVISIBLE);
        if (LastFlag){
            footer.setVisibility(View.VISIBLE);
        }
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addHeaderView(header);
        mRecyclerView.addFooterView(footer);
        // The widget calls onLoadMore when the list is scrolled to its end.
        mRecyclerView.setLoadMoreListener(new GloriousRecyclerView.AutoLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // loadMoreData keeps the page to fetch before this increment: starting from 2, the
                // first load-more asks for page 2.
                loadMoreData();
                // Runs as soon as loadMoreData returns, while its fetch is still waiting.
                // loadMoreData has already captured the old value and writes it back on failure,
                // so from page 2 the request asks for page 2, page becomes 3, and a failure
                // returns it to 2.
                page++;
            }
        });
        // 设置刷新控件
        mSwipeRefreshLayout = (ScrollChildSwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        // 设置刷新控件要监听的滚动视图
        mSwipeRefreshLayout.setScrollUpChild(mRecyclerView);
        // Only one refresh listener is kept, so the listener set in setUserVisibleHint(true) later
        // replaces this one.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 刷新时，获取最新数据并且集合清空处理
                if (UserInfo.getIns().isLogin()){
                    RefreshData(UserInfo.getIns().getTOKEN());
                }else {
                    // 获取首页数据--游客
                    NetTool.getIns().requestHomeContent(getActivity(), 1, 10, new HttpListener() {
                        @Override
                        public void onSucceed(int what, Response response) {
                            Gson gson = new Gson();
                            try {
                                String json = response.get().toString();
                                // Rewrites null values into empty strings so Gson fills string
                                // fields with "" rather than null. Only null values are replaced,
                                // not those letters inside a string. The load-more and
                                // initial-load handlers parse the raw body instead.
                                if (json.contains("null")){
                                    json = json.replaceAll(":\\s*null(?=\\s*[,}\\]])", ":\"\"");
                                }
                                HomeContentEntity homeContentEntity = gson.fromJson(json, HomeContentEntity.class);
                                // Clears only after parsing has succeeded, so a bad body keeps the
                                // current items; page then goes back to 2 so the next load-more
                                // continues after the new page 1.
                                mAdapter.getDatas().clear();;
                                page = 2;
                                mAdapter.addDatas(homeContentEntity.getResult());
                                //刷新
                                mRecyclerView.getAdapter().notifyDataSetChanged();
                                //结束下拉刷新
                                mSwipeRefreshLayout.setRefreshing(false);
                                Log.e("zxjjjjjj","dddd");
                            } catch (JsonSyntaxException e) {
                                // The list is left untouched when parsing fails.
                                Toast.show(getActivity(), "数据加载失败");
                            }
                        }
                        @Override
                        public void onFailed(int what, Response response) {

                        }
                    });
                }
                // Runs right after the request is started, so the spinner stops before any
                // response arrives; the success handlers stop it again.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        return view;
    }

    // 获取轮播图
    private void getBanner() {
        // Fills sPic from the network when no local banner files were found, and saves each
        // banner's link and picture for later use.
        NetTool.getIns().requestGetBanner(getActivity(), new HttpListener() {
            @Override
            public void onSucceed(int what, Response response) {
                String json = response.get().toString();
                if (json.contains("null")){
                    // Rewrites null values to empty strings before parsing, as the refresh
                    // handlers do.
                    json = json.replaceAll(":\\s*null(?=\\s*[,}\\]])", ":\"\"");
                }
                Gson gson = new Gson();
                try {
                    BannerEntity bannerEntity = gson.fromJson(json, BannerEntity.class);
                    // For banner i, the full picture address goes into sPic, the link is stored in
                    // SPUtils under banner+i, and the picture is downloaded under the name
                    // banner+i, which contains the word initView looks for in file names.
                    for (int i = 0;i<bannerEntity.getResult().getData().getBanner().size();i++){
                        String bannerUrl = bannerEntity.getResult().getData().getBanner().get(i).getImage();
                        sPic.add(DownloadTool.getInstance().DOWNLOAD_HTTP+bannerUrl); // 轮播图片地址
                        String bannerLink = bannerEntity.getResult().getData().getBanner().get(i).getUrl();
                        Log.e("zxj==banner_height==>",bannerLink);
                        SPUtils.put("banner"+i,bannerLink);
                        Log.e("zxj==banner_url==>",bannerLink);
                        if (bannerUrl != null){
                            // A failed download only shows a toast, and the loop goes on with the
                            // next banner.
                            try {
                                DownloadTool.getInstance().downloadBanner(bannerUrl,"banner"+i);
                            }catch (Exception e){
                                Toast.show(getActivity(),"Banner下载失败");
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailed(int what, Response response) {

            }
        });
    }


    // 刷新登录数据
    private void RefreshData(String token) {
        Log.e("zxj==>diao" , "yes");
        List<HomeContentEntity.ResultBean> datas = new ArrayList<>();
        NetTool.getIns().requestLoginHomeContent(getActivity(), 1, 10,token ,new HttpListener() {
            @Override
            public void onSucceed(int what, Response response) {
                Gson gson = new Gson();
                try {
                    String json = response.get().toString();
                    if (json.contains("null")){
                        json = json.replaceAll(":\\s*null(?=\\s*[,}\\]])", ":\"\"");
                    }
                    HomeContentEntity homeContentEntity = gson.fromJson(json, HomeContentEntity.class);
                    Log.e("zxj==>diao" , "ener");
                    Log.e("zxj=RefreshDataLogin=xxx>","xxxx");
                    // Clearing comes after a successful parse, so a body that can't be parsed
                    // leaves the old items in place.
                    mAdapter.getDatas().clear();
                    page = 2;
                    mAdapter.addDatas(homeContentEntity.getResult());
                    //刷新
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    //结束下拉刷新
                    mSwipeRefreshLayout.setRefreshing(false);
            }catch (JsonSyntaxException e) {
                    Toast.show(getActivity(), "数据加载失败");
                }
        }
        @Override
            public void onFailed(int what, Response response) {
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.show(getActivity(),"数据加载失败");
            }
        });
    }
    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    public void onPageScrollStateChanged(int state) {
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    @Override
    public void onPageSelected(int position) {
        // Maps the virtual pager position onto a picture index with modulo, so with three pictures
        // position 301 selects point 1; the zero check avoids dividing by zero when sPic is empty.
        setSelectPoint(mLooperPagerAdapter.getDataSize() != 0 ? position % mLooperPagerAdapter.getDataSize() : 0);
    }
    // 设置选择点
    private void setSelectPoint(int position) {
        // Highlights only the point at the given index and resets every other point. An index past
        // the last child leaves all points unselected.
        for (int i = 0; i < mPointContainer.getChildCount(); i++) {
            View point = mPointContainer.getChildAt(i);
            if (i != position) {
                // 设置默认点
                point.setBackgroundResource(R.drawable.shape_point_normal);
            } else {
                // 设置选中点
                point.setBackgroundResource(R.drawable.shape_point_select);
            }
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Drops every pending post, so mLooperTask stops rescheduling itself once the fragment
        // leaves its activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // The ids are those of the four header icons given this listener in initView.
        switch (v.getId()){
           case R.id.guide: {
               // guideUrl stays an empty list until the banner response in initPageData has been
               // parsed; the guide opens without its two links until then.
               String guideUrl1 = guideUrl.size() > 1 ? guideUrl.get(0) : null;
               String guideUrl2 = guideUrl.size() > 1 ? guideUrl.get(1) : null;
               // Both extras need at least two links; a list with only one link sends null for
               // url1 as well.
               intent = new Intent(getActivity(), GuideActivity.class);
               intent.putExtra("url1",guideUrl1);
               intent.putExtra("url2",guideUrl2);
               startActivity(intent);
           }break;
           case R.id.ar_example:{
              // 跳转案例
               intent = new Intent(getActivity(),ExampleActivity.class);
               startActivity(intent);
           }break;
           case R.id.print:{
              // Print and store each open a fixed web address through the static startActivity
              // helper of their web view activity.
              MarkWebViewActivity.startActivity(getActivity(),"http://html.photoservice.example/sgmj-appShare/case.html");
           }break;
            case R.id.store:{
                TimeSendWebViewActivity.startActivity(getActivity(), "http://api.photoservice.example/email");
            }break;
        }
    }

    /**
     * Registered on mAdapter in initView; taps on list items end here with no action.
     */
    @Override
    public void OnItemClick(int postion) {

    }

    // 加载下一页
    private void loadMoreData() {
        // Captured before onLoadMore increments page, so this is the page requested, and the
        // failure paths write it back.
        final int loadPage = page;
        // Waits one second on a new thread so the main thread is not blocked, then moves back to
        // the UI thread to send the request.
        new Thread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                try {
                    // 刷新需要时间，所以在子线程添加延时，模拟刷新动作
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The wait runs off the main thread. The request and the adapter changes are
                // posted back to the UI thread, unless the page was left in the meantime.
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the runnable waits in the UI queue, and the
                        // fragment can be detached in that time.
                        if (getActivity() == null) return;
                        // 主线程
                        final List<HomeContentEntity.ResultBean> datas = new ArrayList<>();
                        // With no network, a failed request or a code other than 200, the
                        // load-more fails and the same page is asked for at the next one.
                        if(NetworkCheckUtil.isNetworkAvailable(getActivity())){
                            if (!UserInfo.getIns().isLogin()){
                                NetTool.getIns().requestHomeContent(getActivity(), loadPage, 10, new HttpListener() {
                                    @Override
                                    public void onSucceed(int what, Response response) {
                                        Gson gson = new Gson();
                                        try {
                                            HomeContentEntity homeContentEntity = gson.fromJson(response.get().toString(), HomeContentEntity.class);
                                            // Only code 200 counts as success; any other code is
                                            // passed to onFailed, which puts page back so the same
                                            // page is requested next time.
                                            if (homeContentEntity.getCode() == 200){
                                                datas.addAll(homeContentEntity.getResult());
                                                Log.e("zxj===page2count",page + "==>"+datas.size());
                                                // With LastFlag set, the fetched items are dropped
                                                // and the widget is told the load failed.
                                                if (!LastFlag){
                                                    Log.e("zxj=loadMoreData=xxx>","xxxx");
                                                    mAdapter.addDatas(datas);
                                                    mRecyclerView.notifyLoadMoreSuccessful(true);
                                                    mRecyclerView.getAdapter().notifyDataSetChanged();
                                                    mLoadMoreTimes++;
                                                }else {
                                                    mRecyclerView.notifyLoadMoreFailed();
                                                }
                                            } else {
                                                onFailed(what, response);
                                            }
                                        } catch (JsonSyntaxException e) {
                                            mRecyclerView.notifyLoadMoreSuccessful(false);
                                            footer.setVisibility(View.VISIBLE);
                                            Toast.show(getActivity(),"再怎么滑也没有了");
                                        }
                                    }
                                    @Override
                                    public void onFailed(int what, Response response) {
                                        // Puts back the page that was requested: if page 3 fails,
                                        // page goes from 4 back to 3 and the next load-more asks
                                        // for page 3 again.
                                        page = loadPage;
                                        mRecyclerView.notifyLoadMoreFailed();
                                    }
                                });
                            }else {
                                // Same flow as the guest branch, but the request also carries the
                                // login token.
                                NetTool.getIns().requestLoginHomeContent(getActivity(), loadPage, 10, UserInfo.getIns().getTOKEN(), new HttpListener() {
                                    @Override
                                    public void onSucceed(int what, Response response) {
                                        Gson gson = new Gson();
                                        try {
                                            HomeContentEntity homeContentEntity = gson.fromJson(response.get().toString(), HomeContentEntity.class);
                                            if (homeContentEntity.getCode() == 200){
                                                datas.addAll(homeContentEntity.getResult());
                                                Log.e("zxj===page2count",page + "==>"+datas.size());
                                                if (!LastFlag){
                                                    Log.e("zxj=loadMoreDataLogin=xxx>","xxxx");
                                                    mAdapter.addDatas(datas);
                                                    mRecyclerView.notifyLoadMoreSuccessful(true);
                                                    mLoadMoreTimes++;
                                                }else {
                                                    mRecyclerView.notifyLoadMoreFailed();
                                                }
                                            } else {
                                                onFailed(what, response);
                                            }
                                        } catch (JsonSyntaxException e) {
                                            mRecyclerView.notifyLoadMoreSuccessful(false);
                                            footer.setVisibility(View.VISIBLE);
                                            Toast.show(getActivity(),"再怎么滑也没有了");
                                        }
                                    }
                                    @Override
                                    public void onFailed(int what, Response response) {
                                        page = loadPage;
                                        mRecyclerView.notifyLoadMoreFailed();
                                    }
                                });
                            }
                        } else {
                            // Without a network no request is sent; page is put back and the
                            // widget is told the load failed.
                            page = loadPage;
                            mRecyclerView.notifyLoadMoreFailed();
                        }

                    }
                });
            }
        }).start();
    }

    /**
     * Returns at once with an empty list. Page 1 is added to this same list object when
     * onSucceed runs later, which then redraws the recycler view. A body that can't be parsed
     * shows a toast, as in the refresh handlers.
     */
    private List<HomeContentEntity.ResultBean> initCurrentData() {
        final List<HomeContentEntity.ResultBean> datas = new ArrayList<>();
        if (!UserInfo.getIns().isLogin()){
            // 获取首页数据--游客
            NetTool.getIns().requestHomeContent(getActivity(), 1, 10, new HttpListener() {
                @Override
                public void onSucceed(int what, Response response) {
                    Gson gson = new Gson();
                    try {
                        HomeContentEntity homeContentEntity = gson.fromJson(response.get().toString(), HomeContentEntity.class);
                        // Only code 200 adds items; other codes and failed requests leave the list
                        // empty without any message.
                        if (homeContentEntity.getCode() == 200){
                            Log.e("zxj=initCurrentData=xxx>","xxxx");
                            datas.addAll(homeContentEntity.getResult());
                            // The recycler's adapter is told to redraw, since the list filled here
                            // is the one given to NormalAdapter in initView.
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                    } catch (JsonSyntaxException e) {
                        Toast.show(getActivity(), "数据加载失败");
                    }
                }
                @Override
                public void onFailed(int what, Response response) {
                }
            });
        }else {
            NetTool.getIns().requestLoginHomeContent(getActivity(), 1, 10, UserInfo.getIns().getTOKEN(), new HttpListener() {
                @Override
                public void onSucceed(int what, Response response) {
                    Log.e("zxj===response=dd=>",response.get().toString());
                    Gson gson = new Gson();
                    try {
                        HomeContentEntity homeContentEntity = gson.fromJson(response.get().toString(), HomeContentEntity.class);
                        if (homeContentEntity.getCode() == 200){
                            Log.e("zxj=initCurrentDataLogin=xxx>","xxxx");
                            datas.addAll(homeContentEntity.getResult());
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                    } catch (JsonSyntaxException e) {
                        Toast.show(getActivity(), "数据加载失败");
                    }
                }
                @Override
                public void onFailed(int what, Response response) {
                }
            });
        }
        return datas;
    }

    /**
     * Each call with true posts a new carousel chain; a call with false, or onDetach, clears every
     * pending post.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // 可见时，启动轮播
            mHandler.post(mLooperTask);
            // The refresh layout exists only after onCreateView; before that, only the carousel is
            // started here.
            if (mSwipeRefreshLayout!=null) {
                if (UserInfo.getIns().isLogin()){
                    // Logged-in users get a fresh page 1 each time this page becomes visible.
                    RefreshData(UserInfo.getIns().getTOKEN());
                }
                // 设置刷新控件
                mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // 刷新时，获取最新数据并且集合清空处理
                        if (UserInfo.getIns().isLogin()) {
                            RefreshData(UserInfo.getIns().getTOKEN());
                        } else {
                            // 获取首页数据--游客
                            NetTool.getIns().requestHomeContent(getActivity(), 1, 10, new HttpListener() {
                                @Override
                                public void onSucceed(int what, Response response) {
                                    Gson gson = new Gson();
                                    try {
                                        String json = response.get().toString();
                                        if (json.contains("null")) {
                                            json = json.replaceAll(":\\s*null(?=\\s*[,}\\]])", ":\"\"");
                                        }
                                        HomeContentEntity homeContentEntity = gson.fromJson(json, HomeContentEntity.class);
                                        mAdapter.getDatas().clear();
                                        page = 2;
                                        mAdapter.addDatas(homeContentEntity.getResult());
                                        //刷新
                                        mRecyclerView.getAdapter().notifyDataSetChanged();
                                        //结束下拉刷新
                                        mSwipeRefreshLayout.setRefreshing(false);
                                        Log.e("zxjjjjjj", "dddd");
                                    } catch (JsonSyntaxException e) {
                                        Toast.show(getActivity(), "数据加载失败");
                                    }
                                }

                                @Override
                                public void onFailed(int what, Response response) {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    Toast.show(getActivity(),"数据加载失败");
                                }
                            });
                        }
                    }
                });
            }
        } else {
            // Hidden from the user, so the carousel stops until the fragment becomes visible
            // again.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
    // 获取是否触摸
    @Override
    public void onPagerTouch(boolean isTouch) {
        // MyViewPager reports when a touch starts and ends; while this is true, each tick of
        // mLooperTask skips the page change but still reschedules itself.
        mIstouch = isTouch;
    }
}
