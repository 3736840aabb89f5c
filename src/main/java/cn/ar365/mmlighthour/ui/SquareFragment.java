/*
 * Shows a vertical list of square content fetched from the network in pages of ten. Each call
 * picks a guest request or a token-bearing logged-in request from UserInfo's current login state.
 * initView builds the list, its footer and a fading launch image, starts the page-1 load through
 * initCurrentData, and wires two paths: pull-to-refresh, which reloads page 1 and replaces the
 * list, and scroll-to-bottom, which calls loadMoreData to append the next page. Refresh resets the
 * shared page field to 2, the load-more listener advances it after each call, and a failed
 * load-more sets it back to the page it asked for.
 */
package cn.ar365.mmlighthour.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.adapter.LooperPagerAdapter;
import cn.ar365.mmlighthour.adapter.SquareNormalAdapter;
import cn.ar365.mmlighthour.entities.BannerEntity;
import cn.ar365.mmlighthour.entities.HomeContentEntity;
import cn.ar365.mmlighthour.global.UserInfo;
import cn.ar365.mmlighthour.network.HttpListener;
import cn.ar365.mmlighthour.network.NetTool;
import cn.ar365.mmlighthour.user_interface.OnItemClickListener;
import cn.ar365.mmlighthour.utils.Log;
import cn.ar365.mmlighthour.utils.NetworkCheckUtil;
import cn.ar365.mmlighthour.utils.Toast;
import cn.ar365.mmlighthour.view.GloriousRecyclerView;
import cn.ar365.mmlighthour.view.MyViewPager;
import cn.ar365.mmlighthour.view.ScrollChildSwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SquareFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SquareFragment extends Fragment implements OnItemClickListener, ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private boolean mIstouch = false;
    private HashMap<String, String> caseIcon = new HashMap<>();
    private List<String> guideUrl = new ArrayList<>();
    private List<String> printurl = new ArrayList<>();
    private List<String> storeurl = new ArrayList<>();
    private List<BannerEntity.ResultBean.DataBean.SecondbannerBean.ArUrlBean> exampurl = new ArrayList<>();
    private LinearLayout mPointContainer;
    private MyViewPager mViewPager;
    private LooperPagerAdapter mLooperPagerAdapter;
    private Handler mHandler;
    private TextView mNav;
    private LinearLayout icon_menu;
    private static String VIDEOPATH="";
    private GloriousRecyclerView mRecyclerView;
    private SquareNormalAdapter mAdapter;
    private static List<String> sPic=new ArrayList<>();
    /**
     * Counts load-more responses that were appended; only load-more success increments it.
     */
    private int mLoadMoreTimes;
    private View footer;
    /**
     * This is the next page for load-more. It starts at 2 because the initial load and
     * pull-to-refresh always request page 1 with 10 items; a refresh that replaces the list resets it.
     */
    private int page=2;
    /**
     * While true, each load-more response is dropped and reported as failed, and initView shows
     * the footer straight away.
     */
    private boolean LastFlag=false;
    private ScrollChildSwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView guide;
    private ImageView print;
    private ImageView store;
    private Intent intent;
    private ImageView launch_ani;
    private int screen_width;
    private int screen_height;
    private ImageView ar_example;


    /**
     * The framework recreates fragments through this public no-argument constructor, so arguments
     * must go through newInstance and not through other constructors.
     */
    public SquareFragment() {

    }

    /**
     * Both strings go into the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static SquareFragment newInstance(String param1, String param2) {
        SquareFragment fragment = new SquareFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_square, container, false);

        // The whole screen setup is done by initView, which returns the same inflated view.
        return initView(view);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private View initView(View view) {
        launch_ani = (ImageView) view.findViewById(R.id.launch_ani);
        launch_ani.setVisibility(View.VISIBLE);
        // The launch image starts visible and fades to fully transparent over three seconds. It
        // stays in the layout afterwards.
        launch_ani.animate().alpha(0f).setDuration(3000).start();
        mRecyclerView = (GloriousRecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        // initCurrentData is called twice here, and each call sends its own page-1 request. The
        // list it returns is still empty at this point and is filled only when that response
        // arrives.
        mAdapter = new SquareNormalAdapter(getActivity(), initCurrentData());
        mAdapter.addDatas(initCurrentData());
        mAdapter.setOnItemClickListener(this);
        LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty, mRecyclerView, false);
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.layout_footer, mRecyclerView, false);
        // The footer starts hidden. It is shown here only when LastFlag is set, and later by a
        // load-more parse error.
        footer.setVisibility(View.INVISIBLE);
        if(LastFlag){
            footer.setVisibility(View.VISIBLE);
        }
        mRecyclerView.setAdapter(mAdapter);
        // The footer is added after the adapter is set, so it sits below the content items.
        mRecyclerView.addFooterView(footer);

        //设置最后滚动到底监听
        mRecyclerView.setLoadMoreListener(new GloriousRecyclerView.AutoLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // loadMoreData keeps the current page before the increment. For example, with page
                // at 2, it asks for page 2 and page becomes 3 at once.
                loadMoreData();
                page++;
            }
        });

        mSwipeRefreshLayout = (ScrollChildSwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        // The recycler view is handed to the refresh layout as its scrolling child.
        mSwipeRefreshLayout.setScrollUpChild(mRecyclerView);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Logged-in users reload through RefreshData, which clears the list. The guest
                // branch below clears it too.
                if(UserInfo.getIns().isLogin()) {
                    // RefreshData stops the spinner on its own once the response arrives.
                    RefreshData(UserInfo.getIns().getTOKEN());
                }else{
                    NetTool.getIns().requestSquareContent(getActivity(), 1, 10, new HttpListener() {
                        @Override
                        public void onSucceed(int what, Response response) {
                            Gson gson=new Gson();
                            try{
                                String result = response.get().toString();
                                // Every null value in the body, but not those letters inside a
                                // string value, becomes an empty string literal before parsing,
                                // so null fields come out as "".
                                if (result.contains("null")) {
                                    result = result.replaceAll(":\\s*null(?=\\s*[,}\\]])", ":\"\"");
                                }
                                // Unlike load-more, this path does not check the response code, so
                                // the list is replaced by whatever getResult returns.
                                HomeContentEntity homeContentEntity = gson.fromJson(result, HomeContentEntity.class);
                                mAdapter.getDatas().clear();
                                // Page 1 has just been reloaded, so the next load-more must ask
                                // for page 2 again. Without this reset, load-more would carry on
                                // from the old count and skip pages.
                                page = 2;
                                mAdapter.addDatas(homeContentEntity.getResult());
                                mAdapter.notifyDataSetChanged();
                            }catch (JsonSyntaxException e){
                                Toast.show(getActivity(),"数据加载失败");
                            }

                        }

                        // A failed guest refresh leaves the list as it was; the spinner is already
                        // stopped below.
                        @Override
                        public void onFailed(int what, Response response) {

                        }
                    });
                }

                // This runs right after the request is sent, not when its response comes back, so
                // for guests the spinner stops before the new data arrives.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        return view;
    }


    /**
     * Reloads page 1 for a logged-in user and replaces the list contents. The spinner is stopped
     * on success and on a network failure, which shows a toast like a parse error does.
     */
    private void RefreshData(String token) {
        NetTool.getIns().requestLoginSquareContent(getActivity(),1, 10,token, new HttpListener() {
            @Override
            public void onSucceed(int what, Response response) {
                Gson gson=new Gson();
                try{
                    String result = response.get().toString();
                    if (result.contains("null")) {
                        // Every null value in the body is turned into an empty string before
                        // parsing, the same rewrite the guest refresh uses.
                        result = result.replaceAll(":\\s*null(?=\\s*[,}\\]])", ":\"\"");
                    }
                    HomeContentEntity homeContentEntity = gson.fromJson(result, HomeContentEntity.class);
                    mAdapter.getDatas().clear();
                    // Page is reset to 2 for the same reason as in the guest refresh: the list now
                    // holds page 1 only.
                    page = 2;
                    mAdapter.addDatas(homeContentEntity.getResult());
                    // mRecyclerView's adapter is the mAdapter set in initView, so this redraws the
                    // list that was just cleared and refilled.
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                }catch (JsonSyntaxException e){
                    Toast.show(getActivity(),"数据加载失败");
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
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The one-second wait runs on a background thread. The page check, the request and every view
     * update run back on the UI thread through runOnUiThread.
     */
    private void loadMoreData() {
        // the caller advances page right after this call, so keep the page to fetch now
        final int loadPage = page;

        Thread temp = new Thread(new Runnable() {

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                try {
                    // If the wait is interrupted, the trace is printed and the load goes on
                    // without the rest of the delay.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Nothing is asked for once the page was left in the meantime.
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment is checked again, because it may be detached between
                        // posting the runnable and running it.
                        if (getActivity() == null) return;
                        // A fresh list for each load-more; it is filled from one response and
                        // handed to addDatas only when the code is 200.
                        final List<HomeContentEntity.ResultBean> datas=new ArrayList<>();
                        // Without a network connection, a failed request or a code other than
                        // 200, the load-more fails and the same page is asked for at the next one.
                        if(NetworkCheckUtil.isNetworkAvailable(getActivity())) {
                            // Login state is read when the request is made, not when the scroll
                            // happened, so logging in or out during the wait changes which request
                            // is sent.
                            if (!UserInfo.getIns().isLogin()) {
                                NetTool.getIns().requestSquareContent(getActivity(), loadPage, 10, new HttpListener() {
                                    @Override
                                    public void onSucceed(int what, Response response) {
                                        Gson gson = new Gson();
                                        try {

                                            HomeContentEntity homeContentEntity = gson.fromJson(response.get().toString(), HomeContentEntity.class);
                                            if (homeContentEntity.getCode() == 200) {
                                                datas.addAll(homeContentEntity.getResult());
                                                Log.e("zxj===page2count", loadPage + "==>" + datas.size());
                                                // Even a valid page is thrown away once LastFlag is
                                                // set, and the recycler view is told the load
                                                // failed.
                                                if (!LastFlag) {
                                                    mAdapter.addDatas(datas);
                                                    mRecyclerView.notifyLoadMoreSuccessful(true);
                                                    mLoadMoreTimes += 1;
                                                } else {
                                                    mRecyclerView.notifyLoadMoreFailed();
                                                }
                                            } else {
                                                // A non-200 code is sent through this listener's own
                                                // onFailed, so it gets the same page rollback as a
                                                // network failure.
                                                onFailed(what, response);
                                            }

                                        } catch (JsonSyntaxException e) {
                                            // A parse error counts as the end of the list: loading
                                            // is reported as done with nothing more, the footer is
                                            // shown, and an end-of-list toast appears. Unlike a
                                            // failure, page is not rolled back; with loadPage 3,
                                            // page stays 4.
                                            mRecyclerView.notifyLoadMoreSuccessful(false);
                                            footer.setVisibility(View.VISIBLE);
                                            Toast.show(getActivity(), "再怎么滑也没有了");
                                        }


                                    }

                                    @Override
                                    public void onFailed(int what, Response response) {
                                        // The load-more listener has already advanced page, so it
                                        // is set back to the page asked for. For example, loadPage
                                        // 3 with page already at 4 becomes 3, and the next scroll
                                        // retries page 3.
                                        page = loadPage;
                                        mRecyclerView.notifyLoadMoreFailed();
                                    }
                                });
                            } else {
                                // Same flow as the guest branch, but the request carries the
                                // stored token.
                                NetTool.getIns().requestLoginSquareContent(getActivity(), loadPage, 10, UserInfo.getIns().getTOKEN(), new HttpListener() {
                                    @Override
                                    public void onSucceed(int what, Response response) {
                                        Gson gson = new Gson();
                                        try {

                                            HomeContentEntity homeContentEntity = gson.fromJson(response.get().toString(), HomeContentEntity.class);
                                            if (homeContentEntity.getCode() == 200) {
                                                datas.addAll(homeContentEntity.getResult());
                                                Log.e("zxj===page2count", loadPage + "==>" + datas.size());
                                                if (!LastFlag) {
                                                    mAdapter.addDatas(datas);
                                                    mRecyclerView.notifyLoadMoreSuccessful(true);
                                                    mLoadMoreTimes += 1;
                                                } else {
                                                    mRecyclerView.notifyLoadMoreFailed();
                                                }
                                            } else {
                                                // As in the guest branch, a non-200 code is routed
                                                // to onFailed and rolls page back.
                                                onFailed(what, response);
                                            }

                                        } catch (JsonSyntaxException e) {
                                            // A parse error here also ends loading with the footer
                                            // and toast and leaves page advanced.
                                            mRecyclerView.notifyLoadMoreSuccessful(false);
                                            footer.setVisibility(View.VISIBLE);
                                            Toast.show(getActivity(), "再怎么滑也没有了");
                                        }


                                    }

                                    @Override
                                    public void onFailed(int what, Response response) {
                                        // The page is set back so the next load-more asks for the
                                        // same page again.
                                        page = loadPage;
                                        mRecyclerView.notifyLoadMoreFailed();
                                    }
                                });
                            }

                        } else {
                            // Without a network no request is sent; page is rolled back and the
                            // load is reported failed straight away.
                            page = loadPage;
                            mRecyclerView.notifyLoadMoreFailed();
                        }
                    }
                });
            }
        });
        temp.start();
    }

    /**
     * Returns an empty list at once and fills it later from the page-1 response's callback. A
     * failed request is ignored, a parse error shows a toast, and a code other than 200 leaves the
     * list empty.
     */
    private List<HomeContentEntity.ResultBean> initCurrentData() {
        final List<HomeContentEntity.ResultBean> datas=new ArrayList<>();

        if(!UserInfo.getIns().isLogin()) {
            NetTool.getIns().requestSquareContent(getActivity(), 1, 10, new HttpListener() {
                @Override
                public void onSucceed(int what, Response response) {
                    Gson gson = new Gson();
                    try {
                        HomeContentEntity homeContentEntity = gson.fromJson(response.get().toString(), HomeContentEntity.class);
                        if (homeContentEntity.getCode() == 200) {
                            Log.e("zxj--init", "comming");
                            datas.addAll(homeContentEntity.getResult());
                            // The callback dereferences mRecyclerView, which initView assigns
                            // before calling this method.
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
        }else{
            NetTool.getIns().requestLoginSquareContent(getActivity(),1, 10,UserInfo.getIns().getTOKEN(), new HttpListener() {
                @Override
                public void onSucceed(int what, Response response) {
                    Gson gson = new Gson();
                    try {
                        HomeContentEntity homeContentEntity = gson.fromJson(response.get().toString(), HomeContentEntity.class);
                        if (homeContentEntity.getCode() == 200) {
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
     * The pager calls this on every visibility change, visible or not, and a logged-in user gets a
     * page-1 reload each time once the view is made. When visible, it replaces the refresh listener
     * set in initView with one that also clears the list for guests.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView has run, the refresh layout is still null, so hint changes that
        // arrive earlier do nothing at all.
        if (mSwipeRefreshLayout == null) return;
        if(UserInfo.getIns().isLogin()) {
            // This reload runs whether the fragment is becoming visible or hidden.
            RefreshData(UserInfo.getIns().getTOKEN());
        }
        if(isVisibleToUser){
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (UserInfo.getIns().isLogin()) {
                        RefreshData(UserInfo.getIns().getTOKEN());
                    } else {
                        NetTool.getIns().requestSquareContent(getActivity(), 1, 10, new HttpListener() {
                            @Override
                            public void onSucceed(int what, Response response) {
                                Gson gson = new Gson();
                                try {
                                    String result = response.get().toString();
                                    if (result.contains("null")) {
                                        result = result.replaceAll(":\\s*null(?=\\s*[,}\\]])", ":\"\"");
                                    }
                                    HomeContentEntity homeContentEntity = gson.fromJson(result, HomeContentEntity.class);
                                    mAdapter.getDatas().clear();
                                    // As in the other refresh paths, page goes back to 2 because
                                    // the list now holds page 1 only.
                                    page = 2;
                                    mAdapter.addDatas(homeContentEntity.getResult());
                                    mRecyclerView.getAdapter().notifyDataSetChanged();
                                    // This guest refresh stops the spinner only after the response
                                    // is parsed, unlike the listener set in initView.
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    Log.e("zxjjjjjj", "dddd");
                                } catch (JsonSyntaxException e) {
                                    Toast.show(getActivity(), "数据加载失败");
                                }

                            }

                            @Override
                            public void onFailed(int what, Response response) {
                                // A failed guest refresh here stops the spinner and shows the
                                // load-failure toast, leaving the old list in place.
                                mSwipeRefreshLayout.setRefreshing(false);
                                Toast.show(getActivity(),"数据加载失败");
                            }
                        });
                    }

                }
            });
        }

    }

    @Override
    public void OnItemClick(int position) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
