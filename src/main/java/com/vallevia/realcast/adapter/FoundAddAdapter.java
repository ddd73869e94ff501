/*
 * Binds recommended-channel beans into RecyclerView cards. Each card gets an asynchronously loaded
 * picture, a title, and view and like counts merged with local database records. It also has like
 * and save buttons that write local tables and post to the server. Login state, cookie and user id
 * are read once from SharedPreferences in the constructor and shared by every row and request. A
 * like updates the local count at once, and the server's reply then overwrites it. Likes that get
 * a server reply, and saves, are recorded in the change table and reported to the
 * onChangeAddItemListener, but only when one is set.
 */
package com.vallevia.realcast.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.vallevia.realcast.R;
import com.vallevia.realcast.Utils;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.HadChannelDao;
import com.vallevia.realcast.db.LookChannelDao;
import com.vallevia.realcast.db.LookRecordDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.db.RecordBeanChangeDao;
import com.vallevia.realcast.db.SaveChannelDao;
import com.vallevia.realcast.other.ChannelNameActivity;
import com.vallevia.realcast.util.ImageLoaderAddFactory;
import com.vallevia.realcast.util.ImageLoaderHotFactory;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoundAddAdapter extends RecyclerView.Adapter<FoundAddAdapter.ViewHolder> implements View.OnClickListener{
    /**
     * The caller's list object itself, not a copy, so adding to or removing from it changes
     * getItemCount and what a position binds to; the beans in it are also mutated in place during
     * binding.
     */
    private List<RecommdBean> mDataset;
    /**
     * Shared by both image loaders: the stub shows while loading, the empty image for an empty URI
     * and the error image on failure, with results cached in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.icon_stub).showImageForEmptyUri(R.drawable.icon_empty)
            .showImageOnFail(R.drawable.icon_error).cacheInMemory(true)// 缓存策略内存中
            .cacheOnDisc(true).build();//SD卡中

    /**
     * Callback for a click on the whole row; data is the bean stored as the itemView tag when the
     * row was bound.
     */
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, RecommdBean data);
    }

    /**
     * Stays null until setOnItemClickListener is called; onClick checks for null before
     * forwarding.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * One Paint shared by every bind and passed to Utils.TextShow with the row's two text views.
     */
    private Paint paint = new Paint();
    private Context mContext;
    /**
     * The preference values below are read once here, so a later login or logout is not seen by
     * this adapter until a new one is built.
     */
    private SharedPreferences preferencesUser;
    private String mLoginCookie;
    private boolean isLogin;
    /**
     * -1 when no id is stored; it is passed unchanged to Utils.isAbleEnterChannel.
     */
    private int userId;
    private RecordBeanChangeDao mChangeDao;
    private  PrivateStateDao mPrivateDao;
    private LookRecordDao mRecordDao;
    private HadChannelDao mHadDao;

    /**
     * These four DAOs live as long as the adapter, while the look, like and save DAOs are created
     * anew on every bind.
     */
    public FoundAddAdapter(List<RecommdBean> dataset, Context context) {
        mDataset = dataset;
        mContext=context;
        mChangeDao=new RecordBeanChangeDao(context);
        mPrivateDao=new PrivateStateDao(context);
        mRecordDao=new LookRecordDao(context);
        mHadDao=new HadChannelDao(context);
        preferencesUser = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);//user_info.xml
        mLoginCookie=preferencesUser.getString("logincookie", "");
        isLogin=preferencesUser.getBoolean("islogin",false);
        userId=preferencesUser.getInt("id",-1);
    }

    /**
     * Looks up each child view by id once per inflated row, so rebinding does not search the view
     * tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView pic;
        RelativeLayout mMainChannel;
        TextView channelName;
        ImageView lookPic;
        TextView lookAcount;
        ImageView likePic;
        TextView likeAcount;
        ImageView savePic;
        TextView t1;
        TextView t2;
        RelativeLayout mMore;
        TextView mMoreTv;

        public ViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.recylerview_pic);
            mMainChannel = (RelativeLayout) itemView.findViewById(R.id.recylerview_main);
            channelName=(TextView)itemView.findViewById(R.id.recylerview_title);
            lookPic = (ImageView) itemView.findViewById(R.id.looknum_iv);
            lookAcount = (TextView) itemView.findViewById(R.id.looknum_tv);
            likePic = (ImageView) itemView.findViewById(R.id.goodnum_iv);
            likeAcount = (TextView) itemView.findViewById(R.id.goodnum_tv);
            savePic=(ImageView)itemView.findViewById(R.id.save_iv);
            t1 = (TextView) itemView.findViewById(R.id.t1);
            t2 = (TextView) itemView.findViewById(R.id.t2);
            mMore=(RelativeLayout) itemView.findViewById(R.id.more_rl);
            mMoreTv=(TextView)itemView.findViewById(R.id.more);
        }
    }
    /**
     * The adapter itself becomes the row's click listener, so a tap on the row is routed through
     * onClick to mOnItemClickListener.
     */
    @Override public FoundAddAdapter.ViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType) {
        View view = View.inflate(viewGroup.getContext(), R.layout.recyclerview_item_show, null);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(this);
        return holder;
    }

    /**
     * Returns the base class value, which is RecyclerView.NO_ID.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }
    /**
     * Order matters here: tags are set before the async image load so its callbacks can detect
     * recycling. Counts are merged with local tables before they are shown. Then the possibly
     * raised counts are written back to every local table that already holds the bean.
     */
    @Override public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Read back by onClick, which hands this bean to the item click listener.
        viewHolder.itemView.setTag(mDataset.get(position));
        final RecommdBean recommdBean = mDataset.get(position);
        // The icon URL is stored as a tag so the async callbacks below can check that this holder
        // still shows the same item after recycling; a picture or scale type is set only when the
        // tag still equals this bean's icon.
        viewHolder.pic.setTag(recommdBean.icon);
        // A like reply writes its count into likeAcount only while this tag is still its bean.
        viewHolder.likeAcount.setTag(recommdBean);
        // The start callback sets the stub without checking the tag, while the fail and complete
        // callbacks draw only if the tag still matches.
        ImageLoaderAddFactory.getImageLoader().loadImage(recommdBean.icon,options,new
                ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        viewHolder.pic.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
                        viewHolder.pic.setImageResource(R.drawable.icon_stub);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if(recommdBean.icon.equals(viewHolder.pic.getTag())) {
                            viewHolder.pic.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
                            viewHolder.pic.setImageResource(R.drawable.icon_error);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        // A bitmap strictly wider than tall is stretched to fill the view; any
                        // other bitmap keeps its aspect ratio. For example, 400x300 gets FIT_XY,
                        // while 300x400 and 300x300 both get FIT_CENTER.
                        if(bitmap.getWidth()>bitmap.getHeight()){
                            if(recommdBean.icon.equals(viewHolder.pic.getTag())) {
                                viewHolder.pic.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
                                viewHolder.pic.setImageBitmap(bitmap);
                            }
                        }else{
                            if(recommdBean.icon.equals(viewHolder.pic.getTag())) {
                                viewHolder.pic.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
                                viewHolder.pic.setImageBitmap(bitmap);
                            }
                        }
                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        // A cancelled load is retried once with the other factory's loader and the
                        // same options. That retry's own cancel shows the empty image instead of
                        // retrying again.
                        ImageLoaderHotFactory.getImageLoader().loadImage(recommdBean.icon,options,new
                                ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        if(recommdBean.icon.equals(viewHolder.pic.getTag())) {
                                            viewHolder.pic.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
                                            viewHolder.pic.setImageResource(R.drawable.icon_stub);
                                        }
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        if(recommdBean.icon.equals(viewHolder.pic.getTag())) {
                                            viewHolder.pic.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
                                            viewHolder.pic.setImageResource(R.drawable.icon_error);
                                        }
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                        // Same rule as the first load: strictly wider than tall is
                                        // stretched, and anything else is fitted centred.
                                        if(bitmap.getWidth()>bitmap.getHeight()){
                                            if(recommdBean.icon.equals(viewHolder.pic.getTag())) {
                                                viewHolder.pic.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
                                                viewHolder.pic.setImageBitmap(bitmap);
                                            }
                                        }else{
                                            if(recommdBean.icon.equals(viewHolder.pic.getTag())) {
                                                viewHolder.pic.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
                                                viewHolder.pic.setImageBitmap(bitmap);
                                            }
                                        }
                                    }
                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        // The second cancel ends the chain by showing the empty
                                        // image, provided the holder still shows this icon.
                                        if(recommdBean.icon.equals(viewHolder.pic.getTag())) {
                                            viewHolder.pic.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
                                            viewHolder.pic.setImageResource(R.drawable.icon_empty);
                                        }
                                    }
                                });
                    }
                });
        viewHolder.channelName.setText(recommdBean.title);
        // The watched state comes from this table: a stored bean gets the clicked icon and a count
        // merged with the stored one.
        final LookChannelDao mLookDao=new LookChannelDao(mContext);
        if(mLookDao.checkIsExist(recommdBean)) {
            viewHolder.lookPic.setImageResource(R.drawable.main_click_yan);
            // Keeps the larger of the stored and server counts and writes it into the bean. For
            // example, stored 120 and bean 100 gives 120, while stored 80 and bean 100 keeps 100.
            int viewCountTemp = mLookDao.queryBean(recommdBean.channelId).viewCount;
            if(viewCountTemp>=recommdBean.viewCount){
                recommdBean.viewCount=viewCountTemp;
            }
            // Counts above 9999 are capped in the text: 9999 shows "9999", and 10000 shows
            // "9999+".
            if (recommdBean.viewCount > 9999) {
                viewHolder.lookAcount.setText("9999+");
            } else {
                viewHolder.lookAcount.setText(String.valueOf(recommdBean.viewCount));
            }
        }else{
            viewHolder.lookPic.setImageResource(R.drawable.main_normal_yan);
            if (recommdBean.viewCount > 9999) {
                viewHolder.lookAcount.setText("9999+");
            } else {
                viewHolder.lookAcount.setText(String.valueOf(recommdBean.viewCount));
            }
        }
        final GoodChannelDao mGoodDao=new GoodChannelDao(mContext);
        // A bean already in the like table gets the clicked icon and the same max-merge of its
        // praise count.
        if(mGoodDao.checkIsExist(recommdBean)){
            viewHolder.likePic.setImageResource(R.drawable.main_click_xin);
            // Stored 42 against a server value of 40 shows 42, so a local like is not lost to an
            // older server count.
            int praiseCountTemp=mGoodDao.queryBean(recommdBean.channelId).praise;
            if(praiseCountTemp>=recommdBean.praise){
                recommdBean.praise=praiseCountTemp;
            }
            if(recommdBean.praise>9999)
            {
                viewHolder.likeAcount.setText("9999+");
            }else{
                viewHolder.likeAcount.setText(String.valueOf(recommdBean.praise));

            }
        }else{
            viewHolder.likePic.setImageResource(R.drawable.main_normal_xin);
            if(recommdBean.praise>9999)
            {
                viewHolder.likeAcount.setText("9999+");
            }else{
                viewHolder.likeAcount.setText(String.valueOf(recommdBean.praise));

            }
        }
        // The locally stored privateC value replaces the bean's own whenever a row exists for it.
        if(mPrivateDao.checkIsExist(recommdBean)){
            recommdBean.privateC=mPrivateDao.queryBean(recommdBean.channelId).privateC;
        }
        // setFlags replaces every paint flag with the underline flag alone, so anti-aliasing is
        // switched back on in the next line.
        viewHolder.mMoreTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        viewHolder.mMoreTv.getPaint().setAntiAlias(true);
        // Final alias used by the click listeners and request callbacks below; it is the same
        // object as the list entry.
        final  RecommdBean bean=recommdBean;
        // Existence is checked against the bean at the position captured at bind time, while the
        // insert, increment and update act on bean.
        viewHolder.likePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "click_like");
                // When offline, only the analytics event is sent: no local row, count or request
                // changes.
                if(Utils.isNetworkConnected(mContext)){
                    if(!mGoodDao.checkIsExist(mDataset.get(position))) {
                    // A false result leaves icon and count untouched and shows praise_fail.
                    boolean inserted = mGoodDao.insertData(bean);
                    if(inserted){
                        viewHolder.likePic.setImageResource(R.drawable.main_click_xin);
                        // The local increment gives instant feedback and is stored at once. For
                        // example, 41 shows 42 right away; a server reply of 45 then rewrites it
                        // to 45.
                        bean.praise=bean.praise+1;
                        mGoodDao.updateData(bean);
                        if(bean.praise>9999)
                        {
                            viewHolder.likeAcount.setText("9999+");
                        }else{
                            viewHolder.likeAcount.setText(String.valueOf(bean.praise));
                        }
                        //向服务器请求
                        RequsetGoodChannel(mDataset.get(position),viewHolder.likeAcount);

                    }else{
                        Toast.makeText(UIUtils.getContext(), R.string.praise_fail,Toast.LENGTH_LONG).show();
                    }
                    }else{
                        Toast.makeText(UIUtils.getContext(),R.string.had_praised,Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(UIUtils.getContext(),R.string.no_internet_praise_fail,Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The save icon reflects only whether the save table holds this bean, whatever the login
        // state.
        final SaveChannelDao mSaveDao=new SaveChannelDao(mContext);
        if(mSaveDao.checkIsExist(recommdBean)){
            viewHolder.savePic.setImageResource(R.drawable.main_click_save);
        }else{
            viewHolder.savePic.setImageResource(R.drawable.main_normal_save);
        }
        // A save has three paths. Logged in and online, the bean is stored locally and the server
        // request is sent, with the success toast coming from the reply. Logged out but online, or
        // offline, it is stored locally only and the toast shows at once.
        viewHolder.savePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "collection");
                // Channels whose number starts with "ty" get only the analytics event and no save.
                if(bean.ChannelNumber.startsWith("ty")){

                }
                else if(Utils.isNetworkConnected(mContext)){
                    // In this branch the insert result is not checked, so the icon and server
                    // request follow even when the local insert returns false.
                    if(isLogin){
                        if(!mSaveDao.checkIsExist(mDataset.get(position))){
                            //保存到本地数据库
                            if(mSaveDao.queryAll().size()>=100){
                                Toast.makeText(UIUtils.getContext(), R.string.had_enough,Toast.LENGTH_LONG).show();
                            }else{
                                mSaveDao.insertData(mDataset.get(position));
                                viewHolder.savePic.setImageResource(R.drawable.main_click_save);
                                // The change row is recorded only when a listener is set, so with
                                // no listener the change table is not touched by a save.
                                if(listener!=null){
                                    insertChange(bean);
                                    listener.changeUpdateItem(bean);
                                }
                                //向服务器请求
                                RequsetSaveItem(mDataset.get(position).channelId);
                            }
                        }else {
                            Toast.makeText(UIUtils.getContext(), R.string.had_saved,Toast.LENGTH_LONG).show();
                        }
                    }else{
                        if(!mSaveDao.checkIsExist(mDataset.get(position))){
                            //保存到本地数据库
                            if(mSaveDao.queryAll().size()>=100){
                                Toast.makeText(UIUtils.getContext(), R.string.had_enough,Toast.LENGTH_LONG).show();
                            }else{
                                boolean inserted=mSaveDao.insertData(mDataset.get(position));
                                if(inserted) {
                                    Toast.makeText(UIUtils.getContext(), R.string.save_success,Toast.LENGTH_LONG).show();
                                    viewHolder.savePic.setImageResource(R.drawable.main_click_save);
                                    if(listener!=null){
                                        insertChange(bean);
                                        listener.changeUpdateItem(bean);
                                    }
                                }else
                                {
                                    Toast.makeText(UIUtils.getContext(), R.string.save_fail,Toast.LENGTH_LONG).show();
                                }
                            }
                        }else {
                            Toast.makeText(UIUtils.getContext(), R.string.had_saved,Toast.LENGTH_LONG).show();
                        }
                    }
                }else{
                    // Offline saves never reach the server, even for a logged-in user.
                    if(!mSaveDao.checkIsExist(mDataset.get(position))){
                        //保存到本地数据库
                        if(mSaveDao.queryAll().size()>=100){
                            Toast.makeText(UIUtils.getContext(), R.string.had_enough,Toast.LENGTH_LONG).show();
                        }else{
                            boolean inserted=mSaveDao.insertData(mDataset.get(position));
                            if(inserted) {
                                Toast.makeText(UIUtils.getContext(), R.string.save_success,Toast.LENGTH_LONG).show();
                                viewHolder.savePic.setImageResource(R.drawable.main_click_save);
                                if(listener!=null){
                                    insertChange(bean);
                                    listener.changeUpdateItem(bean);
                                }
                            }else {
                                Toast.makeText(UIUtils.getContext(), R.string.save_fail,Toast.LENGTH_LONG).show();
                            }
                        }
                    }else {
                        Toast.makeText(UIUtils.getContext(), R.string.had_saved,Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Fills t1 and t2 from the bean using the shared Paint.
        Utils.TextShow(recommdBean,viewHolder.t1,viewHolder.t2,paint);
        // Each table that already holds this bean gets its current state, so the max-merged counts
        // and private state read above are persisted on every bind.
        if(mLookDao.checkIsExist(recommdBean)) {
            mLookDao.updateData(recommdBean);
        }
        if(mGoodDao.checkIsExist(recommdBean)){
            mGoodDao.updateData(recommdBean);
        }
        if(mPrivateDao.checkIsExist(recommdBean)){
            mPrivateDao.updateDataPrivate(recommdBean);
        }
        if(mRecordDao.checkIsExist(recommdBean)){
            mRecordDao.updateAllData(recommdBean);
        }
        if(mSaveDao.checkIsExist(recommdBean)){
            mSaveDao.updateData(recommdBean);
        }
        if(mHadDao.checkIsExist(recommdBean)){
            mHadDao.updateAllData(recommdBean);
        }
        // Opens ChannelNameActivity with the whole bean under the "recommdbean" extra.
        viewHolder.mMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext, ChannelNameActivity.class);
                intent.putExtra("recommdbean",bean);
                mContext.startActivity(intent);
            }
        });
        // Entry to the channel is decided by Utils.isAbleEnterChannel, using the login flag and
        // user id read in the constructor.
        viewHolder.mMainChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.isAbleEnterChannel(bean, mContext, isLogin, userId);
            }
        });
    }

    /**
     * Fires for taps on the row view itself; the bean comes from the tag set in onBindViewHolder.
     */
    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (RecommdBean)v.getTag());
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Scales dp by densityDpi over 160; for example, 10dp at 480dpi gives 10 * 3 = 30px.
     */
    private float convertDpToPixel(float dp) {
        Resources resources = UIUtils.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Replaces the TextView's text with the single character as a side effect. It measures with
     * unspecified width and height specs (0), so the result is the natural width including
     * padding.
     */
    public float getCharWidth(TextView tv, char c) {
        tv.setText(String.valueOf(c));
        tv.measure(0, 0);
        return tv.getMeasuredWidth();
    }
    /**
     * The callback for one like request, writing the server's count into that request's bean, and
     * into its TextView while that row still shows the bean. Every callback returns false. A
     * failure, timeout or cancel only prints or does nothing, so the locally incremented count stays.
     */
    private NetworkRequest.RequestCallback callbackGoodChannel(final RecommdBean bean, final TextView tv) { return new NetworkRequest.RequestCallback() {
        @Override
        public boolean canceled() {
            return false;
        }

        @Override
        public boolean failed() {
            System.out.println("\u8bf7\u6c42\u5931\u8d25\uff01");
            return false;
        }

        @Override
        public boolean succeed(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The reply must hold a boolean "error" and an int "data". A missing key or
                // malformed JSON throws, is caught and printed, and leaves the local count as it
                // is.
                if(!jsonObject.getBoolean("error")) {
                    int praise=jsonObject.getInt("data");
                    GoodChannelDao mGoodDao=new GoodChannelDao(mContext);
                    // The server's count replaces the locally incremented one.
                    bean.praise=praise;
                    mGoodDao.updateData(bean);
                    if(listener!=null){
                        insertChange(bean);
                        listener.changeUpdateItem(bean);
                    }
                    // Reference comparison with the tag set at bind: if the row now shows another
                    // bean, the text is left alone, but the bean in the list still carries the new
                    // count for its next bind.
                    if(tv.getTag()==bean){
                        if(bean.praise>9999)
                        {
                            tv.setText("9999+");
                        }else{
                            tv.setText(String.valueOf(bean.praise));
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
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
    };}
    /**
     * Sends one like for the bean; its reply goes to that bean and TextView.
     */
    private void RequsetGoodChannel(RecommdBean bean,TextView tv){
        // Each request carries the channel id and a hit of 1, and goes with the login cookie read
        // at construction.
        HashMap<String,Object> GoodChannel=new HashMap<>();
        GoodChannel.put("channelId",bean.channelId);
        GoodChannel.put("hit", 1);
        NetworkRequest requestGoodChannel=new  NetworkRequest(mContext, ServerUrl.REQUEST_GOODCHANNEL, GoodChannel, mLoginCookie,callbackGoodChannel(bean, tv));
        requestGoodChannel.execute();
    }
    /**
     * One shared callback serves every save request, since it keeps no per-request state and only
     * shows toasts.
     */
    private NetworkRequest.RequestCallback callbackSaveItem=new NetworkRequest.RequestCallback() {
        @Override
        public boolean canceled() {
            return false;
        }

        @Override
        public boolean failed() {
            Toast.makeText(UIUtils.getContext(),R.string.send_request_fail,Toast.LENGTH_SHORT).show();
            return false;
        }

        @SuppressLint("ShowToast")
        @Override
        public boolean succeed(String result) {
            {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On success a toast is shown. On error, data.message is itself a JSON string;
                    // it is parsed and the first entry of its channelId array is shown as the
                    // toast text.
                    if(!jsonObject.getBoolean("error")) {
                        Toast.makeText(UIUtils.getContext(),R.string.save_success,Toast.LENGTH_SHORT).show();
                    }
                    else{
                        JSONObject data = jsonObject.getJSONObject("data");
                        String message=data.getString("message");
                        JSONObject messageJson= new JSONObject(message);
                        JSONArray channelId=messageJson.getJSONArray("channelId");
                        String reason=channelId.getString(0);
                        Toast.makeText(UIUtils.getContext(),reason,Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any parse failure, including a missing field in the nested message, is only
                    // printed, so the user sees no toast for that reply.
                    e.printStackTrace();
                }

                return false;
            }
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
     * Called only from the logged-in, online save path, after the local insert.
     */
    private void RequsetSaveItem(int id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("channelId", id);
        NetworkRequest request = new NetworkRequest(mContext, ServerUrl.REQUEST_SAVEITEM, params, mLoginCookie,callbackSaveItem);
        request.execute();
    }
    /**
     * Notified with the bean after a like reply succeeds or a local save goes through, in both
     * cases only after insertChange.
     */
    public static interface onChangeAddItemListener{
        public void changeUpdateItem(RecommdBean bean);
    }
    /**
     * Null until setOnChangeAddItemListener is called; every caller checks it before recording or
     * notifying.
     */
    private onChangeAddItemListener listener;

    public void setOnChangeAddItemListener(onChangeAddItemListener listener){
        this.listener=listener;
    }
    /**
     * Inserts only when the change table lacks the bean, so a bean already recorded keeps its
     * first stored row rather than being updated.
     */
    public void insertChange(RecommdBean bean){
        if(!mChangeDao.checkIsExist(bean)){
            mChangeDao.insertData(bean);
        }
    }
}
