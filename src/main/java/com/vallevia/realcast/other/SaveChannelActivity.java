/*
 * Shows the user's saved channels from a local SaveChannelDao cache, lets the user select and
 * delete them in an edit mode, and syncs with the server when the "islogin" preference is set.
 * onCreate must run initWidgets, then initData, then initListener: initData needs the list view
 * and builds the adapter that initListener attaches to. When logged in, callbackSaveList merges
 * each server item into the cache and the shown list, refreshes matching rows in the view, praise,
 * private-state, record and had tables, then uploadSaveItem sends save requests for cached
 * channels the server did not return. Deleting removes entries locally, logs them in
 * RecordBeanChangeDao, and sends a delete request only when logged in.
 */
package com.vallevia.realcast.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevia.realcast.R;
import com.vallevia.realcast.adapter.SavedChannelAdapter;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.HadChannelDao;
import com.vallevia.realcast.db.LookChannelDao;
import com.vallevia.realcast.db.LookRecordDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.db.RecordBeanChangeDao;
import com.vallevia.realcast.db.SaveChannelDao;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的收藏，也即是收藏的频道
 * 菜单中选择编辑，可删除已收藏频道
*/
public class SaveChannelActivity extends Activity implements View.OnClickListener {

    /**
     * Page name handed to MobclickAgent in onResume and onPause so time on this screen is tracked.
     */
    private final String mPageName = "SaveChannelActivity";
    private TextView mSelectAll;
    private ImageView mFanhui;
    private TextView mTitle;
    private TextView mDeleteSelect;
    private TextView mRight;
    private ListView mListView;
    private LinearLayout mBottomShow;
    /**
     * Parity marks the mode: even means browsing, odd means edit mode with the bottom bar shown.
     * It is static, so onDestroy resets it to 0 so that a new instance starts in browse mode.
     */
    public static int flag = 0;
    private SharedPreferences preferencesUser;
    private String mLoginCookie;
    private SaveChannelDao mSaveDB;
    /**
     * List backing the adapter; initData replaces it with the cached rows before the adapter is
     * built, and later code changes it in place, so the adapter keeps seeing the same list.
     */
    private List<RecommdBean> mChannelDatas = new ArrayList<RecommdBean>();
    /**
     * Items parsed from the server reply; uploadSaveItem compares cached ids against these to find
     * saves the server lacks.
     */
    private List<RecommdBean> mNetDatas = new ArrayList<RecommdBean>();
    private SavedChannelAdapter adapter;
    private RelativeLayout mNoFoundChannelTv;
    private boolean isLogin;
    private RecordBeanChangeDao mChangeDao ;
    private LookChannelDao mLookDao ;
    private GoodChannelDao mGoodDao;
    private PrivateStateDao mPrivateDao;
    private LookRecordDao mRecordDao;
    private HadChannelDao mHadDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.activity_save);
        // Registered in a shared activity list; onDestroy removes it and clears two tables when
        // the list becomes empty.
        UIUtils.getActivityDatas().add(this);
        initWidgets();
        initData();
        initListener();
    }

    private void initWidgets() {
        mTitle = (TextView) findViewById(R.id.login_title_title2);
        mFanhui = (ImageView) getWindow().findViewById(R.id.login_fanhui);
        mRight = (TextView) findViewById(R.id.login_title_right);
        mSelectAll = (TextView) findViewById(R.id.save_select_all);
        mNoFoundChannelTv = (RelativeLayout) findViewById(R.id.save_no_channel);
        mDeleteSelect = (TextView) findViewById(R.id.save_clear_item);
        // Delete button label is the left string, the selected count, then the right string; it
        // starts at a count of 0.
        mDeleteSelect.setText(getResources().getString(R.string.save_delete_left)+"0"+getResources().getString(R.string.save_delete_right));
        mListView = (ListView) findViewById(R.id.me_save_lv);
        mBottomShow = (LinearLayout) findViewById(R.id.me_save_bottom);
        mRight.setVisibility(View.VISIBLE);
        mRight.setText(getResources().getString(R.string.save_edit));
        mTitle.setText(getResources().getString(R.string.save));
    }

    private void initData() {
        mSaveDB = new SaveChannelDao(UIUtils.getContext());
        mChangeDao = new RecordBeanChangeDao(this);
        mLookDao =new LookChannelDao(this);
        mGoodDao = new GoodChannelDao(this);
        mPrivateDao = new PrivateStateDao(this);
        mRecordDao = new LookRecordDao(this);
        mHadDao = new HadChannelDao(this);
        // The login cookie is sent with every request made here, and isLogin decides whether the
        // server is contacted at all.
        preferencesUser = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        mLoginCookie = preferencesUser.getString("logincookie", "");
        isLogin = preferencesUser.getBoolean("islogin", false);
        // Cached rows are shown at once, before any network reply arrives.
        mChannelDatas = mSaveDB.queryAll();
        adapter = new SavedChannelAdapter(mChannelDatas,this);
        mListView.setAdapter(adapter);
        // Both logged-in branches make the same request and differ only in logging; for a
        // logged-in user the empty view is decided in callbackSaveList.
        if(isLogin){
            if(mChannelDatas.size() != 0){
                Log.d("MyInformationActivity", "。。。。。。。先使用缓存。。。。");
                Log.d("MyInformationActivity", "。。。。。。。再使用网络。。。。");
                RequsetSaveList();
            }else{
                Log.d("MyInformationActivity", "。。。。。。。使用网络。。。。");
                RequsetSaveList();
            }
        }else{
           if(mChannelDatas.size()==0){
               mListView.setVisibility(View.GONE);
               mNoFoundChannelTv.setVisibility(View.VISIBLE);
           }else{
               mListView.setVisibility(View.VISIBLE);
               mNoFoundChannelTv.setVisibility(View.GONE);
           }
        }
    
    }

    @SuppressLint("ShowToast")
    private void RequsetSaveList() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // page=1 with per-page set to Integer.MAX_VALUE asks for the whole list in one reply,
        // sorted by descending status.
        NetworkRequest request = new NetworkRequest(SaveChannelActivity.this
                , ServerUrl.REQUEST_SAVELIST+"&page=1&per-page="+Integer.MAX_VALUE+"&sort=-status"
                , params, mLoginCookie, callbackSaveList);
        request.execute();
    }

    // 收藏列表请求回调
    private NetworkRequest.RequestCallback callbackSaveList = new NetworkRequest.RequestCallback() {
        @SuppressLint("ShowToast")
        @Override
        public boolean succeed(String result) {
            Log.d("abc", "result=" + result);
            try {
                JSONObject jobj = new JSONObject(result);
                boolean error = jobj.getBoolean("error");
                if (!error) {
                    Log.d("abc", error + "");
                    JSONObject data = jobj.getJSONObject("data");
                    JSONObject mete = data.getJSONObject("_meta");
                    // Paging values from the reply are kept in the fields declared near the end of
                    // the class.
                    mCurrentPage = mete.getInt("currentPage");
                    mTotalPageCount = mete.getInt("pageCount");
                    mCurrentPageItems = mete.getInt("perPage");
                    mTotalItemCount = mete.getInt("totalCount");
                    JSONArray items = data.getJSONArray("items");

                    // The empty view is shown only when both the server and the cache are empty.
                    // Returning here also skips uploadSaveItem. With 0 server items and 3 cached
                    // ones, the list stays visible, the loop does nothing and all 3 are uploaded.
                    if(items.length() == 0 && mChannelDatas.size()==0){
                        mListView.setVisibility(View.GONE);
                        mNoFoundChannelTv.setVisibility(View.VISIBLE);
                        return false;
                    }
                    mListView.setVisibility(View.VISIBLE);
                    mNoFoundChannelTv.setVisibility(View.GONE);
                    // The try wraps each pass of the loop, so a JSONException affects only that
                    // item.
                    for (int i = 0; i < items.length(); i++) try {
                        RecommdBean bean = new RecommdBean();
                        JSONObject item = items.getJSONObject(i);
                        try {
                            // Author and dev are optional: on any failure the bean keeps its
                            // default values for them.
                            JSONObject jsonAuthor = item.getJSONObject("author");
                            bean.authorId = jsonAuthor.getInt("id");

                            Log.d("abc", jsonAuthor.getInt("id") + "");
                            bean.authorName = jsonAuthor.getString("nickname");
                        } catch (Exception e) {
                        }

                        try {
                            bean.dev = item.getInt("dev");
                        } catch (Exception e) {
                        }

                        // These fields are read outside an inner try. A missing one skips this
                        // item alone.
                        bean.shareUrl = item.getString("shareUrl");
                        bean.title = item.getString("name");
                        bean.description = item.getString("description");
                        bean.icon = item.getString("icon");
                        bean.channelId = item.getInt("id");
                        bean.qrcodeUrl = item.getString("qrcodeUrl");
                        bean.praise = item.getInt("praise");
                        bean.privateC = item.getInt("private");
                        bean.viewCount = item.getInt("viewCount");
                        bean.ChannelNumber = item.getString("uniqid");
                        JSONArray tags = item.getJSONArray("tags");
                        Log.d("tag", "1::" + tags.toString());
                        bean.label = tags.toString();
                        mNetDatas.add(bean);
                        // A new channel is appended and inserted into the cache; a known one
                        // replaces the entry in the list and updates its row. updateData returns
                        // the same list object it was given.
                        if (!mSaveDB.checkIsExist(bean)) {
                            mChannelDatas.add(bean);
                            mSaveDB.insertData(bean);
                        } else {
                            mChannelDatas = updateData(mChannelDatas, bean);
                            mSaveDB.updateData(bean);
                        }
                        //收藏的频道访问量和赞更新
                        if(mLookDao.checkIsExist(bean)){
                            int total = mLookDao.queryBean(bean.channelId).viewCount;
                            if(total<bean.viewCount){
                                mLookDao.updateData(bean);
                            }
                        }
                        if(mGoodDao.checkIsExist(bean)){
                            int total = mGoodDao.queryBean(bean.channelId).praise;
                            if(total<bean.praise){
                                mGoodDao.updateData(bean);
                            }
                        }
                        // The private state, record and had tables are overwritten from the server
                        // item whenever they hold that channel.
                        if (mPrivateDao.checkIsExist(bean)) {
                            mPrivateDao.updateDataPrivate(bean);
                        }
                        if(mRecordDao.checkIsExist(bean)){
                            mRecordDao.updateAllData(bean);
                        }
                        if(mHadDao.checkIsExist(bean)){
                            mHadDao.updateAllData(bean);
                        }
                    } catch (JSONException e) {
                        // An item that lacks a required field is skipped alone; the items after it
                        // are still read.
                        e.printStackTrace();
                    }

                    // The adapter is refreshed once after all items are merged, and only then are
                    // local-only saves uploaded, since uploadSaveItem needs mNetDatas to be
                    // complete.
                    adapter.notifyDataSetChanged();
                    uploadSaveItem();
                }
            } catch (Exception e) {
                // A reply that is not JSON or lacks data, _meta or items ends up here; refreshing
                // still shows any items merged before the failure.
                e.printStackTrace();
                adapter.notifyDataSetChanged();
            }

            // 走到这里说明已经收到了服务端的回复了

            return false;
        }

        // On failure, cancel, timeout or no network nothing changes and the cached list stays on
        // screen.
        @Override
        public boolean failed() {
            return false;
        }

        @Override
        public boolean canceled() {
            return false;
        }

        @Override
        public boolean timeout() {
            return false;
        }

        @Override
        public boolean networkNotAvaliable() {
            return false;
        }

    };

    private void initListener() {
        mFanhui.setOnClickListener(this);
        mRight.setOnClickListener(this);
        mSelectAll.setOnClickListener(this);
        mDeleteSelect.setOnClickListener(this);

        // The adapter reports the number of checked rows, which drives the delete button label.
        adapter.setOnSelectItemListener(new SavedChannelAdapter.OnSelectItemListener() {

            @Override
            public void onSelect(int selectedCount) {
                mDeleteSelect.setText(getResources().getString(R.string.save_delete_left)+selectedCount+getResources().getString(R.string.save_delete_right));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_select_all:
                SelectAll();
                break;
            case R.id.save_clear_item:
                MobclickAgent.onEvent(this,"click_delete_save_channel");//友盟统计
                deleteSelect();

                break;
            case R.id.login_fanhui:
                finish();
                break;
            case R.id.login_title_right:

                // Entering edit mode shows the bottom bar; leaving it first clears every check so
                // no selection carries over.
                if(flag%2 == 0){
                    mRight.setText(getResources().getString(R.string.save_cancel));
                    mBottomShow.setVisibility(View.VISIBLE);
                    flag++;
                    adapter.notifyDataSetChanged();
                }else{
                    clearSelected();
                    mRight.setText(getResources().getString(R.string.save_edit));
                    mBottomShow.setVisibility(View.GONE);
                    flag++;
                    adapter.notifyDataSetChanged();
                }

                break;

        }
    }

    // 删除频道请求回调
    @SuppressLint("ShowToast")
    private NetworkRequest.RequestCallback callbackDeleteItem = new NetworkRequest.RequestCallback() {
        // The local deletion already happened in deleteSelect before this reply, so the reply does
        // not change the list.
        @SuppressLint("ShowToast")
        @Override
        public boolean succeed(String result) {
            Log.d("abc", "result=" + result);
            try {
                JSONObject jobj = new JSONObject(result);
                jobj.getBoolean("error");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 走到这里说明已经收到了服务端的回复了
            return false;
        }

        @Override
        public boolean failed() {
            // The toast is the only reaction; the channel stays deleted locally.
            Toast.makeText(UIUtils.getContext(), R.string.send_request_fail, Toast.LENGTH_SHORT).show();
            return false;
        }

        @Override
        public boolean canceled() {
            return false;
        }

        @Override
        public boolean timeout() {
            return false;
        }

        @Override
        public boolean networkNotAvaliable() {
            return false;
        }

    };

    /**
     * Records a removed channel in the change table once; a channel already there is not inserted
     * again.
     */
    public void insertChange(RecommdBean bean) {
        if(!mChangeDao.checkIsExist(bean)){
            mChangeDao.insertData(bean);
        }
    }

    /**
     * Iterates with an Iterator so checked entries can be removed during the loop. When logged
     * out, only the cache and the change table are updated.
     */
    private void deleteSelect(){
        Iterator<RecommdBean> iterator = mChannelDatas.iterator();
        while(iterator.hasNext()){
            RecommdBean bean =iterator.next();
            if(bean.isCheck){
                if(isLogin){
                    RequsetDeleteItem(bean.channelId);
                }
                insertChange(bean);
                mSaveDB.deleteData(String.valueOf(bean.channelId));
                iterator.remove();
                mChannelDatas.remove(bean);
            }
        }
        // Resets the adapter's selected count and the label to 0 after removal, and switches to
        // the empty view if nothing is left.
        adapter.setSelectItem(0);

        adapter.notifyDataSetChanged();
        if(mChannelDatas.size()==0){
            mListView.setVisibility(View.GONE);
            mNoFoundChannelTv.setVisibility(View.VISIBLE);
        }else{
            mListView.setVisibility(View.VISIBLE);
            mNoFoundChannelTv.setVisibility(View.GONE);
        }
        mDeleteSelect.setText(getResources().getString(R.string.save_delete_left)+"0"+getResources().getString(R.string.save_delete_right));
    }
    
    /**
     * Checks every entry and sets the count to the list size: with 5 channels the label reads left
     * string, 5, right string.
     */
    private void  SelectAll(){
    	Iterator<RecommdBean> iterator = mChannelDatas.iterator();
    	while(iterator.hasNext()){
    		RecommdBean recommendBean = iterator.next();
    		recommendBean.isCheck = true;
    	}
    	adapter.setSelectItem(mChannelDatas.size());
    	adapter.notifyDataSetChanged();
        mDeleteSelect.setText(getResources().getString(R.string.save_delete_left)+mChannelDatas.size()+getResources().getString(R.string.save_delete_right));
    }
    
    private void clearSelected(){
    	for (RecommdBean recommendBean : mChannelDatas) {
    		recommendBean.isCheck = false;
		}
    	adapter.setSelectItem(0);
    	adapter.notifyDataSetChanged();
        mDeleteSelect.setText(getResources().getString(R.string.save_delete_left)+"0"+getResources().getString(R.string.save_delete_right));
    }
    @Override
    protected void onDestroy() {
    	// Reset before anything else so that the next instance opens in browse mode.
    	flag = 0;
        super.onDestroy();
        UIUtils.getActivityDatas().remove(this);
        Log.d("tag", "<><>"+UIUtils.getActivityDatas().size());
        // When this was the last registered activity, the praise and private-state tables are
        // cleared.
        if(UIUtils.getActivityDatas().size() == 0){
            Log.d("tag", "应用退出了");
            GoodChannelDao mGoodDao = new GoodChannelDao(this);
            mGoodDao.deleteAllData();
            PrivateStateDao mPrivateDao = new PrivateStateDao(this);
            mPrivateDao.deleteAllData();
        }

    }

    /**
     * Paging values from the last successful callbackSaveList reply.
     */
    private int mTotalItemCount;
    private int mTotalPageCount;
    private int mCurrentPageItems;
    private int mCurrentPage;
    
    @SuppressLint("ShowToast")
    private void RequsetDeleteItem(int id) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The channel id is the only parameter; the cookie identifies the user.
        params.put("channelId", id);
        NetworkRequest request = new NetworkRequest(SaveChannelActivity.this,
                ServerUrl.REQUEST_DELETEITEM, params, mLoginCookie, callbackDeleteItem);
        request.execute();

    }

    @SuppressLint("ShowToast")
    private void RequsetSaveItem(int id) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("channelId", id);
        // Called from uploadSaveItem, once for each cached channel the server did not list.
        NetworkRequest request = new NetworkRequest(SaveChannelActivity.this,
                ServerUrl.REQUEST_SAVEITEM, params, mLoginCookie, callbackSaveItem);
        request.execute();

    }

    // 收藏频道请求回调
    @SuppressLint("ShowToast")
    private NetworkRequest.RequestCallback callbackSaveItem = new NetworkRequest.RequestCallback() {
        @SuppressLint("ShowToast")
        @Override
        public boolean succeed(String result) {
            Log.d("abc", "result=" + result);
            try {
                JSONObject jobj = new JSONObject(result);
                boolean error = jobj.getBoolean("error");
                // An error reply carries data.message as a JSON string holding a channelId array;
                // any parse failure is caught and only printed.
                if (error) {
                    JSONObject data = jobj.getJSONObject("data");
                    String ms = data.getString("message");
                    JSONObject msg = new JSONObject(ms);
                    msg.getJSONArray("channelId").getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 走到这里说明已经收到了服务端的回复了
            return false;
        }

        @Override
        public boolean failed() {
            Toast.makeText(UIUtils.getContext(), R.string.send_request_fail, Toast.LENGTH_SHORT).show();
            return false;
        }

        @Override
        public boolean canceled() {
            return false;
        }

        @Override
        public boolean timeout() {
            return false;
        }

        @Override
        public boolean networkNotAvaliable() {
            return false;
        }

    };

    // 把本地有而服务端没有的收藏上传到服务端
    private void uploadSaveItem(){
        // Ids are compared as strings. With server ids [3, 7] and a list of [3, 7, 9], only
        // channel 9 is sent.
        List<String> ids = new ArrayList<String>();
        for(int i=0;i<mNetDatas.size();i++){
            ids.add(String.valueOf(mNetDatas.get(i).channelId));
        }
        Iterator<RecommdBean> iterator = mChannelDatas.iterator();
        while(iterator.hasNext()){

            RecommdBean bean = iterator.next();
            Log.d("abca", bean.channelId + "");
            // Checks the full list, so channels that were only in the cache before this reply are
            // the ones sent.
            if(!ids.contains(String.valueOf(bean.channelId))){
                RequsetSaveItem(bean.channelId);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start and end calls are paired in onResume and onPause for analytics.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Scans mChannelDatas for the first entry with the same channelId, removes it from mDatas and
     * appends newBean, so an updated channel moves to the end of the list. The break stops the
     * scan right after the change; if no id matches, the list is returned unchanged.
     */
    public List<RecommdBean> updateData(List<RecommdBean> mDatas, RecommdBean newBean) {
        Iterator<RecommdBean> iterator = mChannelDatas.iterator();
        while(iterator.hasNext()){
            RecommdBean bean =iterator.next();
            Log.d("abca", newBean.channelId + "");
            // Comparing the string forms of two ints gives the same result as comparing the ints.
            if(String.valueOf(bean.channelId).equals(String.valueOf(newBean.channelId))){
                mDatas.remove(bean);
                mDatas.add(newBean);
                break;
            }
        }
        return mDatas;
    }
}
