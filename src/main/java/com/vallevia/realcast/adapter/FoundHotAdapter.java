/*
 * Binds a list of RecommdBean items to RecyclerView rows. Each row shows an asynchronously loaded
 * icon, a title, view and like counts capped at "9999+", and a save icon. When a row is bound, its
 * counts are merged with the local DAO records, keeping the larger value, and the bean is then
 * written back to every local table that already holds it. A like click stores a local record,
 * raises the count by one and sends a request; the server's reply later overwrites that count. A
 * save click stores the item locally, up to 100 entries, and also sends a save request when online
 * and logged in. Saves and like replies are reported to onChangeHotItemListener.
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
import com.vallevia.realcast.util.ImageLoaderHotFactory;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every whole row; the bean is recovered from the row's tag
 * rather than from a position.
 */
public class FoundHotAdapter extends RecyclerView.Adapter<FoundHotAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Used to build DAOs, intents and analytics events; rows are inflated from the parent's
     * context instead.
     */
    private Context mContext;
    /**
     * Held by reference, not copied, so changes the caller makes show up on the next bind but
     * still need a notify call.
     */
    private List<RecommdBean> mDataset;
    private DisplayImageOptions options;
    private SharedPreferences preferencesUser;
    /**
     * The cookie, login flag and user id are read once in the constructor and are not refreshed by
     * this class afterwards.
     */
    private String mLoginCookie;
    private boolean isLogin;
    private int userId;

    /**
     * Stays null until setOnItemClickListener is called; row clicks are ignored while it is null.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * A single Paint is shared by all rows and handed to Utils.TextShow on each bind.
     */
    private Paint paint=new Paint();

    /**
     * Optional. When it is null, the save and like-reply paths skip both the notification and
     * insertChange, because both calls sit inside the same null check.
     */
    private onChangeHotItemListener listener;
    /**
     * These four DAOs live as long as the adapter, while the look, good and save DAOs are created
     * anew on each bind.
     */
    private RecordBeanChangeDao mChangeDao;
    private PrivateStateDao mPrivateDao;
    private LookRecordDao mRecordDao;
    private HadChannelDao mHadDao;

    public FoundHotAdapter(List<RecommdBean> dataset, Context context) {
        this.mDataset = dataset;
        this.mContext = context;
        mChangeDao=new RecordBeanChangeDao(context);
        mPrivateDao=new PrivateStateDao(context);
        mRecordDao=new LookRecordDao(context);
        mHadDao=new HadChannelDao(context);
        // While loading, the stub is shown; an empty URI gets the empty icon and a failed load
        // gets the error icon. Results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_stub) // 加载图片时的图片
                .showImageForEmptyUri(R.drawable.icon_empty) // 没有图片资源时的默认图片
                .showImageOnFail(R.drawable.icon_error) // 加载失败时的图片
                .cacheInMemory(true).cacheOnDisc(true) // 启用内存缓存
                .build();
        // Defaults when nothing is stored: an empty cookie, logged out, and user id -1.
        preferencesUser = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        mLoginCookie = preferencesUser.getString("logincookie", "");
        isLogin = preferencesUser.getBoolean("islogin", false);
        userId = preferencesUser.getInt("id",-1);


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create a new view
        View itemView = View.inflate(viewGroup.getContext(), R.layout.recyclerview_item_show,null);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // Set here once per created view; onBindViewHolder supplies the tag this listener reads.
        itemView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        // Returns the base class default, so rows have no stable ids.
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // onClick casts this tag back to RecommdBean, so the row tag must always be a bean.
        viewHolder.itemView.setTag(mDataset.get(position));

        final RecommdBean recommdBean=mDataset.get(position);
        // The icon URL tag lets the load callbacks check that a recycled holder still shows this
        // bean. If the holder has been rebound to another URL, a late result for this one is
        // dropped.
        viewHolder.pic.setTag(recommdBean.icon);
        // A like reply writes its count into likeAcount only while this tag is still its bean.
        viewHolder.likeAcount.setTag(recommdBean);
        // loadImage is used instead of displayImage, so the library does not attach the result to
        // the view; the callbacks below set the bitmap themselves.
        ImageLoaderHotFactory.getImageLoader().loadImage(recommdBean.icon, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                viewHolder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
                viewHolder.pic.setImageResource(R.drawable.icon_stub);
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if(recommdBean.icon.equals(viewHolder.pic.getTag())) {
                    viewHolder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
                    viewHolder.pic.setImageResource(R.drawable.icon_error);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Landscape bitmaps are stretched with FIT_XY, while portrait or square ones use
                // FIT_CENTER. For example, 400x300 gives FIT_XY and 300x300 gives FIT_CENTER.
                if(loadedImage.getWidth()>loadedImage.getHeight()){
                    if(recommdBean.icon.equals(viewHolder.pic.getTag())) {
                        viewHolder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
                        viewHolder.pic.setImageBitmap(loadedImage);
                    }
                }else{
                    if(recommdBean.icon.equals(viewHolder.pic.getTag())) {
                        viewHolder.pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        viewHolder.pic.setImageBitmap(loadedImage);
                    }
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancelled load is retried once with the same options. If the retry is also
                // cancelled, the empty icon is shown and nothing more is tried.
                ImageLoaderHotFactory.getImageLoader().loadImage(recommdBean.icon, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        if(recommdBean.icon.equals(viewHolder.pic.getTag())) {
                            viewHolder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
                            viewHolder.pic.setImageResource(R.drawable.icon_stub);
                        }
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if(recommdBean.icon.equals(viewHolder.pic.getTag())) {
                            viewHolder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
                            viewHolder.pic.setImageResource(R.drawable.icon_error);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if(loadedImage.getWidth()>loadedImage.getHeight()){
                            if(recommdBean.icon.equals(viewHolder.pic.getTag())) {
                                viewHolder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
                                viewHolder.pic.setImageBitmap(loadedImage);
                            }
                        }else{
                            if(recommdBean.icon.equals(viewHolder.pic.getTag())) {
                                viewHolder.pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                viewHolder.pic.setImageBitmap(loadedImage);
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if(recommdBean.icon.equals(viewHolder.pic.getTag())) {
                            viewHolder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
                            viewHolder.pic.setImageResource(R.drawable.icon_empty);
                        }
                    }
                });
            }
        });
        viewHolder.channelName.setText(recommdBean.title);

        LookChannelDao mLookDao=new LookChannelDao(mContext);
        // When a local view record exists, the eye icon is highlighted and the count becomes the
        // larger of the local and list values. A local 120 against a list 100 gives 120, while a
        // local 80 keeps 100. The list bean is changed in place, so later binds start from the
        // merged value.
        if(mLookDao.checkIsExist(recommdBean)){
            viewHolder.lookPic.setImageResource(R.drawable.main_click_yan);
            int lookNum=mLookDao.queryBean(recommdBean.channelId).viewCount;
            if(lookNum>=recommdBean.viewCount)
                recommdBean.viewCount=lookNum;

            // The cap starts above 9999: 9999 is shown as is, and 10000 shows "9999+".
            if(recommdBean.viewCount>9999){
                viewHolder.lookAcount.setText("9999+");
            }else {
                viewHolder.lookAcount.setText(String.valueOf(recommdBean.viewCount));
            }

        }else {
            viewHolder.lookPic.setImageResource(R.drawable.main_normal_yan);
            if(recommdBean.viewCount>9999){
                viewHolder.lookAcount.setText("9999+");
            }else {
                viewHolder.lookAcount.setText(String.valueOf(recommdBean.viewCount));
            }
        }


        final GoodChannelDao mGoodDao=new GoodChannelDao(mContext);
        // Likes follow the same merge and cap rules as views: the highlighted heart plus the
        // larger of the local and list praise.
        if(mGoodDao.checkIsExist(recommdBean)){
            viewHolder.likePic.setImageResource(R.drawable.main_click_xin);
            int praiseNum=mGoodDao.queryBean(recommdBean.channelId).praise;
            if(praiseNum>=recommdBean.praise)
                recommdBean.praise=praiseNum;

            if(recommdBean.praise>9999){
                viewHolder.likeAcount.setText("9999+");
            }else {
                viewHolder.likeAcount.setText(String.valueOf(recommdBean.praise));
            }

        }else {
            viewHolder.likePic.setImageResource(R.drawable.main_normal_xin);
            if(recommdBean.praise>9999){
                viewHolder.likeAcount.setText("9999+");
            }else {
                viewHolder.likeAcount.setText(String.valueOf(recommdBean.praise));
            }
        }

        // A stored privateC replaces the list's value whenever a local private-state record
        // exists.
        if(mPrivateDao.checkIsExist(recommdBean)){
            recommdBean.privateC=mPrivateDao.queryBean(recommdBean.channelId).privateC;
        }
        // The underline flag is set on the paint again at each bind; setFlags replaces any flags
        // set earlier.
        viewHolder.mMoreTv.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG );
        viewHolder.mMoreTv.getPaint().setAntiAlias(true);
        // A final alias lets the click listeners and the more/enter handlers reach this bind's
        // bean.
        final RecommdBean bean;
        bean=recommdBean;
        viewHolder.likePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "click_like");
                // When offline, a like is refused completely: nothing is stored locally and no
                // request is sent.
                if(!Utils.isNetworkConnected(mContext)){
                    Toast.makeText(UIUtils.getContext(),R.string.no_internet_praise_fail,Toast.LENGTH_SHORT).show();
                    return;
                }

                // The duplicate check reads the list entry at the position captured when the row
                // was bound.
                if(!mGoodDao.checkIsExist(mDataset.get(position))){
                    // The count changes only after the local insert succeeds. It is raised by one,
                    // stored, shown, and then sent to the server. For example, a praise of 41
                    // shows 42 at once, and the reply may replace it later.
                    boolean result = mGoodDao.insertData(bean);
                    if(result){
                        viewHolder.likePic.setImageResource(R.drawable.main_click_xin);
                        bean.praise=bean.praise+1;
                        mGoodDao.updateData(bean);
                        if(bean.praise>9999){
                            viewHolder.likeAcount.setText("9999+");
                        }else {
                            viewHolder.likeAcount.setText(String.valueOf(bean.praise));
                        }

                        // likeAcount is passed in so the reply can update this row's text, gated
                        // by the tag set at bind time.
                        RequsetGoodChannel(mDataset.get(position), viewHolder.likeAcount);
                    }else {
                        Toast.makeText(UIUtils.getContext(),R.string.praise_fail,Toast.LENGTH_LONG).show();
                    }
                }else {
                    // An existing local like record blocks any further request, so a channel is
                    // liked at most once for each local record.
                    Toast.makeText(UIUtils.getContext(),R.string.had_praised,Toast.LENGTH_LONG).show();
                }

            }
        });

        final SaveChannelDao mSaveDao=new SaveChannelDao(mContext);
        if(mSaveDao.checkIsExist(recommdBean))
            viewHolder.savePic.setImageResource(R.drawable.main_click_save);
        else {
            viewHolder.savePic.setImageResource(R.drawable.main_normal_save);
        }

        viewHolder.savePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "collection");
                // For a ChannelNumber starting with "ty", the analytics event is still logged but
                // the click does nothing more.
                if(bean.ChannelNumber.startsWith("ty")){
                 return;
                }

                // When offline, saving is local only. With 100 saved entries already stored, the
                // insert is refused with the had_enough toast.
                if(!Utils.isNetworkConnected(mContext)){
                    if(!mSaveDao.checkIsExist(mDataset.get(position))){
                        if(mSaveDao.queryAll().size()>=100){
                            Toast.makeText(UIUtils.getContext(),R.string.had_enough,Toast.LENGTH_LONG).show();
                            return;
                        }

                        boolean result=mSaveDao.insertData(mDataset.get(position));
                        if(result){
                            Toast.makeText(UIUtils.getContext(),R.string.save_success,Toast.LENGTH_LONG).show();
                            viewHolder.savePic.setImageResource(R.drawable.main_click_save);
                            if(listener!=null){
                                insertChange(bean);
                                listener.changeUpdateItem(bean);
                            }
                        }else {
                            Toast.makeText(UIUtils.getContext(),R.string.save_fail,Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(UIUtils.getContext(),R.string.had_saved,Toast.LENGTH_LONG).show();
                    }

                    return;
                }


                // When online and logged in, the insert result is not checked. The icon and
                // listener update right away, and the server reply supplies the success or error
                // toast.
                if(isLogin){
                    if(!mSaveDao.checkIsExist(mDataset.get(position))){
                        if(mSaveDao.queryAll().size()>=100){
                            Toast.makeText(UIUtils.getContext(),R.string.had_enough,Toast.LENGTH_LONG).show();
                            return;
                        }
                        mSaveDao.insertData(mDataset.get(position));
                        viewHolder.savePic.setImageResource(R.drawable.main_click_save);
                        if(listener!=null){
                            insertChange(bean);
                            listener.changeUpdateItem(bean);
                        }
                        RequsetSaveItem(mDataset.get(position).channelId);
                    }else {
                        Toast.makeText(UIUtils.getContext(),R.string.had_saved,Toast.LENGTH_LONG).show();
                    }

                }else{
                    if(!mSaveDao.checkIsExist(mDataset.get(position))){
                        if(mSaveDao.queryAll().size()>=100){
                            Toast.makeText(UIUtils.getContext(),R.string.had_enough,Toast.LENGTH_LONG).show();
                            return;
                        }
                        boolean result=mSaveDao.insertData(mDataset.get(position));
                        if(result){
                            Toast.makeText(UIUtils.getContext(),R.string.save_success,Toast.LENGTH_LONG).show();
                            viewHolder.savePic.setImageResource(R.drawable.main_click_save);
                            if(listener!=null){
                                insertChange(bean);
                                listener.changeUpdateItem(bean);
                            }
                        }else {
                            Toast.makeText(UIUtils.getContext(),R.string.save_fail,Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(UIUtils.getContext(),R.string.had_saved,Toast.LENGTH_LONG).show();
                    }

                }

            }
        });

        Utils.TextShow(recommdBean, viewHolder.t1,viewHolder.t2,paint);

        // Each table that already holds this channel receives the merged bean, so the local
        // records follow the latest counts. This step never inserts new rows.
        if(mLookDao.checkIsExist(recommdBean)){
            mLookDao.updateData(recommdBean);
        }
        if(mGoodDao.checkIsExist(recommdBean)){
            mGoodDao.updateData(recommdBean) ;
        }
        if(mPrivateDao.checkIsExist(recommdBean)){
            mPrivateDao.updateDataPrivate(recommdBean) ;
        }
        if(mRecordDao.checkIsExist(recommdBean)){
            mRecordDao.updateAllData(recommdBean) ;
        }
        if(mSaveDao.checkIsExist(recommdBean)){
            mSaveDao.updateData(recommdBean) ;
        }
        if(mHadDao.checkIsExist(recommdBean)){
            mHadDao.updateAllData(recommdBean) ;
        }

        viewHolder.mMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean goes through the intent as an extra, so RecommdBean must be
                // Serializable or Parcelable for this to compile.
                Intent intent=new Intent(mContext, ChannelNameActivity.class);
                intent.putExtra("recommdbean",bean);
                mContext.startActivity(intent);
            }
        });

        viewHolder.mMainChannel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Uses the login flag and user id captured in the constructor, not the current
                // preference values.
                Utils.isAbleEnterChannel(bean,mContext, isLogin, userId);


            }
        });


    }


    @Override
    public void onClick(View v) {
        // v is the item view, whose tag was set to the bound bean in onBindViewHolder.
        if(mOnItemClickListener!=null){
            mOnItemClickListener.onItemClick(v, (RecommdBean) v.getTag ());
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, RecommdBean data);
    }

    /**
     * Looks up each child view once, so binding does not repeat findViewById calls.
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
            mMainChannel = (RelativeLayout)itemView.findViewById(R.id.recylerview_main);
            channelName=(TextView)itemView.findViewById(R.id.recylerview_title);


            lookPic=(ImageView)itemView.findViewById(R.id.looknum_iv);
            lookAcount=(TextView)itemView.findViewById(R.id.looknum_tv);

            likePic=(ImageView)itemView.findViewById(R.id.goodnum_iv);
            likeAcount=(TextView)itemView.findViewById(R.id.goodnum_tv);

            savePic=(ImageView)itemView.findViewById(R.id.save_iv);

            t1=(TextView)itemView.findViewById(R.id.t1);
            t2=(TextView)itemView.findViewById(R.id.t2);
            mMore=(RelativeLayout) itemView.findViewById(R.id.more_rl);
            mMoreTv=(TextView)itemView.findViewById(R.id.more);


        }
    }




    /**
     * Scales dp by density relative to 160 dpi. For example, 10dp at 480 dpi gives 10 * 480 / 160
     * = 30px.
     */
    private float convertDpToPixel(float dp) {
        Resources resources = UIUtils.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }


    /**
     * Overwrites the TextView's text with the single character. It measures with an unspecified
     * size (0) and returns the measured width in pixels, including the view's padding.
     */
    public float getCharWidth(TextView tv,char c){
        tv.setText(String.valueOf(c));
        tv.measure(0, 0);
        int w=tv.getMeasuredWidth();// 得到的是像素值
        return w;
    }

    /**
     * Sends the channelId with hit set to 1 and the login cookie. The callback is bound to this
     * bean and TextView so the reply can be applied to them.
     */
    private void RequsetGoodChannel(RecommdBean bean,TextView textv){
        HashMap<String, Object> GoodChannel = new HashMap<String, Object>();
        GoodChannel.put("channelId",bean.channelId);
        GoodChannel.put("hit",1);
        NetworkRequest requestGoodChannel = new NetworkRequest(mContext, ServerUrl.REQUEST_GOODCHANNEL, GoodChannel, mLoginCookie, callbackGoodChannel(bean, textv));
        requestGoodChannel.execute();
    }

    /**
     * The callback for one like request: the server's count goes to that request's bean, and to its
     * TextView while that row still shows the bean.
     */
    private NetworkRequest.RequestCallback callbackGoodChannel(final RecommdBean bean, final TextView tv) { return new NetworkRequest.RequestCallback() {
        @Override
        public boolean timeout() {
            return false;
        }

        @Override
        public boolean succeed(String result) {
            try {
                JSONObject jsonObject=new JSONObject(result);
                // When "error" is false, "data" holds the server's praise count. That count
                // replaces the optimistic local value, even if it is lower, and is then stored and
                // reported.
                if(!jsonObject.getBoolean("error")){
                    int praise=jsonObject.getInt("data");
                    GoodChannelDao mGoodDao = new GoodChannelDao(mContext);
                    bean.praise=praise;
                    mGoodDao.updateData(bean);
                    if(listener!=null){
                        insertChange(bean);
                        listener.changeUpdateItem(bean);
                    }
                    // This is a reference comparison: the text is updated only if the TextView's
                    // tag is still this exact bean instance.
                    if(tv.getTag()==bean){
                        if(bean.praise>9999){
                            tv.setText("9999+");
                        }else {
                            tv.setText(String.valueOf(bean.praise));
                        }
                    }
                }
            } catch (JSONException e) {
                // If the reply cannot be parsed, the optimistic +1 stays in both the local store
                // and the row.
                e.printStackTrace();
            }
            return false;
        }


        @Override
        public boolean networkNotAvaliable() {
            return false;
        }

        @Override
        public boolean failed() {
            // A failed request is only printed to the console; the local +1 is not rolled back.
            System.out.println("请求失败！");
            return false;
        }

        @Override
        public boolean canceled() {
            return false;
        }
    };}

    private void RequsetSaveItem(int id){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("channelId",id);
        NetworkRequest request= new NetworkRequest(mContext, ServerUrl.REQUEST_SAVEITEM,params,mLoginCookie,callbackSaveItem);
        request.execute();
    }

    /**
     * One callback object is shared by all save requests, so it knows nothing about which channel
     * a reply belongs to.
     */
    private NetworkRequest.RequestCallback callbackSaveItem = new NetworkRequest.RequestCallback() {
        @Override
        public boolean timeout() {
            return false;
        }

        @SuppressLint("ShowToast")
        @Override
        public boolean succeed(String result) {
            try{
                JSONObject jsonObject=new JSONObject(result);
                if(!jsonObject.getBoolean("error")){
                    Toast.makeText(UIUtils.getContext(),R.string.save_success,Toast.LENGTH_SHORT).show();
                }else {
                    // On an error, "data.message" is itself a JSON string. The first entry of its
                    // channelId array is shown to the user, and any parse or lookup failure is
                    // caught below.
                    String messageText=jsonObject.getJSONObject("data").getString("message");
                    JSONObject messageJson=new JSONObject(messageText);
                    String message=messageJson.getJSONArray("channelId").getString(0);
                    Toast.makeText(UIUtils.getContext(),message,Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean networkNotAvaliable() {
            return false;
        }

        @Override
        public boolean failed() {
            // A failed save request shows a toast, but the local save made before the request is
            // kept.
            Toast.makeText(UIUtils.getContext(),R.string.send_request_fail,Toast.LENGTH_SHORT).show();
            return false;
        }

        @Override
        public boolean canceled() {
            return false;
        }
    };

    /**
     * Replaces any earlier listener; passing null turns off both notifications and change
     * recording.
     */
    public void setOnChangeUpdateItemListener(onChangeHotItemListener l){
        listener=l;
    }

    public interface onChangeHotItemListener{
        void changeUpdateItem(RecommdBean mBean);
    }

    public void insertChange(RecommdBean mBean){
      // Records each bean in the change table at most once; beans that already exist there are
      // skipped.
      if(!mChangeDao.checkIsExist(mBean)){
          mChangeDao.insertData(mBean);
      }
    }

}
