/*
 * Shows a paged list of search results for the searchKey extra, fetched by GET, and opens the link
 * of the item the user taps. Requests carry PageIndex and PageSize. Page 1 replaces mData, later
 * pages are appended, and swipe-to-refresh goes back to page 1. When the list end comes into view,
 * a loading footer is added and, after a one-second pause on a worker thread, the main-thread
 * handler calls initData for the next page. isFinish stops a second page load from starting while
 * one is pending. A tapped item opens in the Taobao app when it is installed, and otherwise
 * through a plain ACTION_VIEW intent.
 */
package com.pellatro.moa.millionsofallies.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.pellatro.moa.millionsofallies.R;
import com.pellatro.moa.millionsofallies.adapter.RebateSearchAdapter;
import com.pellatro.moa.millionsofallies.entity.ItemLinkData;
import com.pellatro.moa.millionsofallies.entity.RebateSearchData;
import com.pellatro.moa.millionsofallies.util.OkGoUtil;
import com.pellatro.moa.millionsofallies.util.StringUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class RebateSearchDetailActivity extends BaseActivity {

    private ListView listView;
    private String searchKey;
    private String url = "http://api.example/Api/TaoBaoKe/Search/";
    private List<RebateSearchData.DataBean> mData;
    private RebateSearchAdapter adapter;
    private View footerView;
    /**
     * True when another page may be requested. It is set false while a page load is pending and
     * after a page comes back with no items.
     */
    private boolean isFinish = true;
    private boolean isRefresh = true;
    private String itemUrl = "http://api.example/api/taobaoke/GetItemLink/";
    private SwipeRefreshLayout al_refresh;
    private ImageView ivBack;
    private View noData;
    private View footerView_noData;

    @Override
    public int getLayoutId() {
        return R.layout.activity_reabte_search_detail;
    }

    @Override
    public void init() {
        searchKey = getIntent().getStringExtra("searchKey");
        //返回
        ivBack = findViewById(R.id.left_back);
        listView = findViewById(R.id.lv_addata);
        al_refresh = findViewById(R.id.al_refresh);
        mData = new ArrayList<>();
        //listview尾部方块
        footerView_noData = View.inflate(this, R.layout.view_no_data, null);

        //listview加载
        footerView = View.inflate(this, R.layout.xlistview_footer, null);

        //存储数据
        mData = new ArrayList<>();

        //适配器
        adapter = new RebateSearchAdapter(this, mData);
        // The footers are added before setAdapter and removed right after it. On older Android
        // versions ListView accepts footer views only if they are added before the adapter is set,
        // and this also wraps the adapter so that the later addFooterView in onScroll works.
        listView.addFooterView(footerView);
        listView.addFooterView(footerView_noData);

        listView.setAdapter(adapter);

        listView.removeFooterView(footerView);
        listView.removeFooterView(footerView_noData);

        initData();
        initListener();
    }

    private void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe-to-refresh is on only while the first row is at the top, so a downward
                // drag further down the list scrolls instead of refreshing.
                if (firstVisibleItem == 0) {
                    al_refresh.setEnabled(true);
                } else {
                    al_refresh.setEnabled(false);
                }
                // True when the last row is in view. totalItemCount includes any attached footers,
                // and the > 1 test keeps a list of zero or one rows from starting a page load.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (!isFinish) {
                        return;
                    }
                    if (totalItemCount > 1) {
                        isFinish = false;
                        listView.addFooterView(footerView);
                        // mPageIndex is raised on the worker thread after the pause. The handler
                        // then runs initData on the main thread, which reads the new page number.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                    mPageIndex++;
                                    handler.sendEmptyMessage(0);

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }
        });
        //点击跳转链接
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mData directly, as the list has no header views; the loading
                // footer row is past its end.
                if (position >= mData.size()) {
                    return;
                }
                RebateSearchData.DataBean dataBean = mData.get(position);
                getItemLink(dataBean.getGoodsId());
            }
        });

        al_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = false;
                mPageIndex = 1;
                initData();
            }
        });
    }

    /**
     * Fetches the link for goodsId, sent as the ItemId query parameter. It acts only when the
     * reply code is 0 and the link is a non-empty http or https URL.
     */
    private void getItemLink(String goodsId) {

        //请求参数的键值对
        HashMap<String, String> params = OkGoUtil.getMap();
        params.put("ItemId", goodsId);

        //请求网络
        GetRequest request = OkGo.get(itemUrl);
        if (params != null) {
            for (String item : params.keySet()) {     //普通参数
                request.params(item, params.get(item));
            }
        }
        request.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)//设置缓存模式,HttpParams
                .execute(new StringCallback() {
                    //相应成功回调
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        ItemLinkData itemLinkData = new Gson().fromJson(s, ItemLinkData.class);
                        if (itemLinkData.getCode() == 0) {
                            if (!StringUtil.isEmpty(itemLinkData.getData().getLink())
                                    && isWebLink(itemLinkData.getData().getLink())) {
                                if (isAppInstalled(RebateSearchDetailActivity.this, "com.taobao.taobao")) {
                                    String navuri = itemLinkData.getData().getLink();
                                    if (navuri.startsWith("https://")) {
                                        navuri = navuri.replace("https://", "taobao://");
                                    } else if (navuri.startsWith("http://")) {
                                        navuri = navuri.replace("http://", "taobao://");
                                    }

                                    Intent taobaoAppIntent = new Intent();
                                    taobaoAppIntent.setAction(Intent.ACTION_VIEW);
                                    taobaoAppIntent.setData(Uri.parse(navuri));
                                    taobaoAppIntent.setFlags(Intent
                                            .FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(taobaoAppIntent);
                                } else {
                                    // Without the Taobao app, the original http or https link goes
                                    // to whichever app handles it.
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(itemLinkData.getData().getLink()));
                                    startActivity(intent);
                                }
                            }
                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }
                });
    }

    private void initData() {
        //请求参数的键值对
        HashMap<String, String> params = OkGoUtil.getMap();
        // The page number is captured now because mPageIndex can change before the reply arrives;
        // the callback uses this copy to decide whether to clear the list.
        final int pageIndex = mPageIndex;
        params.put("PageIndex", pageIndex + "");
        params.put("PageSize", mPageCount + "");
        params.put("key", searchKey);

        //请求网络
        GetRequest request = OkGo.get(url);
        if (params != null) {
            for (String item : params.keySet()) {     //普通参数
                request.params(item, params.get(item));
            }
        }
        // With REQUEST_FAILED_READ_CACHE, OkGo falls back to a cached response for the same
        // request when the network request fails.
        request.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)//设置缓存模式,HttpParams
                .execute(new StringCallback() {
                    //相应成功回调
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Page 1, whether from the first load or a refresh, replaces the list; any
                        // other page is appended.
                        if (pageIndex == 1) {
                            mData.clear();
                        }
                        //移除加载布局
                        if (listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(footerView);
                        }
                        RebateSearchData rebateSearchData = new Gson().fromJson(s, RebateSearchData.class);
                        if (rebateSearchData.getData() != null) {
                            //如果上拉到底 返回条数为0，则说明加载数据已完毕，下次不再加载
                            if (rebateSearchData.getData().size() > 0) {
                                isFinish = true;
                            } else {
                                isFinish = false;
                            }
                            mData.addAll(rebateSearchData.getData());
                            adapter.notifyDataSetChanged();
                        }

                        // The refresh spinner is stopped even when the reply has no data, so any
                        // successful reply ends a pull-to-refresh.
                        al_refresh.setRefreshing(false);

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // The failed page is asked for again at the next load.
                        if (mPageIndex > 1) {
                            mPageIndex--;
                        }
                        listView.removeFooterView(footerView);
                        isFinish = true;
                        al_refresh.setRefreshing(false);
                    }
                });
    }

    /**
     * Uri.getScheme returns null for a link with no scheme, and equalsIgnoreCase returns false for
     * a null argument, so such links are rejected.
     */
    private boolean isWebLink(String link) {
        String scheme = Uri.parse(link).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * 判断app是否安装
     */
    private boolean isAppInstalled(Context ctx, String packageName) {
        PackageManager pm = ctx.getPackageManager();
        boolean installed = false;
        // getPackageInfo throws NameNotFoundException when the package is not installed, and that
        // exception is the only not-installed signal used here.
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * mPageIndex counts pages from 1. mPageCount is the PageSize sent with each request.
     */
    private int mPageIndex = 1;
    private int mPageCount = 10;

    /**
     * Any message on the handler loads the page in mPageIndex. Returning false lets Handler go on
     * to its own handleMessage, which does nothing in the base class.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            initData();
            return false;
        }
    };
    /**
     * Built without a Looper argument, so it uses the looper of the thread that creates the
     * activity, the main thread, where initData and the list updates run.
     */
    Handler handler = new Handler(callback);
}
