/*
 * Binds a list of RecommdBean channels into RecyclerView rows, each with an icon loaded
 * asynchronously, view and like counts capped at "9999+", and like, save, more and enter-channel
 * buttons. On every bind, counts kept in local DAO tables replace the bean's counts when they are
 * at least as large, and the merged bean is then written back to each table that already holds it.
 * A like is stored locally, the count is raised by one, and a request goes to the server whose
 * reply overwrites the count. A save is stored locally, up to 100 entries, and is also posted to
 * the server only when online and logged in. The like reply and each save, when a change listener
 * is set, record the bean through insertChange and notify that listener; login cookie, flag and
 * user id are read once in the constructor.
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
import com.vallevia.realcast.util.ImageLoaderUpdateFactory;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for whole rows, forwarding the bean stored in each row's tag to
 * the item click listener.
 */
public class FoundUpdateAdapter extends RecyclerView.Adapter<FoundUpdateAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Held by reference: getItemCount and the position lookups in click handlers read this list
     * directly.
     */
    private List<RecommdBean> mDataset;
    private Context mContext;
    /**
     * One options object serves both the first loader and the fallback loader in onBindViewHolder.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_stub) // 设置图片下载期间显示的图片
            .showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.icon_error) // 设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
            .build();
    /**
     * Null until setOnItemClickListener is called; onClick does nothing while it is null.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * Null means saves and like replies skip both insertChange and the notification.
     */
    private onChangeUpdateItemListener listener;
    private RecordBeanChangeDao mChangeDao;
    /**
     * Login cookie, flag and user id are read once from "user_info" in the constructor, defaulting
     * to "", false and -1, so later login changes are not seen by this adapter.
     */
    private String mLoginCookie;
    private boolean isLogin;
    private int userId;
    private Paint paint = new Paint();
    private SharedPreferences preferencesUser;
    private LookRecordDao mRecordDao;
    private PrivateStateDao mPrivateDao;
    private HadChannelDao mHadDao;

    /**
     * These four DAOs live as long as the adapter; the look, good and save DAOs are instead
     * created anew on each bind.
     */
    public FoundUpdateAdapter(List<RecommdBean> myDataset, Context mContext) {
        mDataset = myDataset;
        this.mContext = mContext;
        mChangeDao = new RecordBeanChangeDao(mContext);
        mRecordDao = new LookRecordDao(mContext);
        mPrivateDao = new PrivateStateDao(mContext);
        mHadDao = new HadChannelDao(mContext);
        preferencesUser = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        mLoginCookie = preferencesUser.getString("logincookie", "");
        isLogin = preferencesUser.getBoolean("islogin",false);
        userId = preferencesUser.getInt("id",-1);
    }


    @Override
    public FoundUpdateAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each inflated row root gets this adapter as its click listener, so taps not taken by a
        // child view reach onClick.
        View view = View.inflate(parent.getContext(), R.layout.recyclerview_item_show, null);
        ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(this);
        return holder;
    }


    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // The row tag carries the bean for onClick; it is reset on every bind, so a recycled row
        // reports its current bean.
        viewHolder.itemView.setTag(mDataset.get(position));
        final RecommdBean recommdBean = mDataset.get(position);
        Log.d("more", recommdBean.label + "//");
        //设置Tag防止加载错乱
        viewHolder.pic.setTag(recommdBean.icon);
        // A like reply writes its count into likeAcount only while this tag is still its bean.
        viewHolder.likeAcount.setTag(recommdBean);
        // A recycled row may be rebound before a load finishes, so the failure and completion
        // callbacks compare the bean's icon URL with the pic tag and leave the image alone when
        // they differ.
        ImageLoaderUpdateFactory.getImageLoader().loadImage(recommdBean.icon, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                viewHolder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
                viewHolder.pic.setImageResource(R.drawable.icon_stub);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                if (recommdBean.icon.equals(viewHolder.pic.getTag())) {
                    viewHolder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
                    viewHolder.pic.setImageResource(R.drawable.icon_error);
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                //按比例显示图片
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    // Wider than tall, for example 400x300, is stretched with FIT_XY; square or
                    // taller, for example 300x400, uses FIT_CENTER and keeps its proportions
                    // inside the view.
                    if (recommdBean.icon.equals(viewHolder.pic.getTag())) {
                        viewHolder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
                        viewHolder.pic.setImageBitmap(bitmap);
                    }
                } else {
                    if (recommdBean.icon.equals(viewHolder.pic.getTag())) {
                        viewHolder.pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        viewHolder.pic.setImageBitmap(bitmap);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                // A cancelled load is retried once with the other loader; if that also cancels,
                // the empty-icon drawable is shown.
                ImageLoaderHotFactory.getImageLoader().loadImage(recommdBean.icon, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        if (recommdBean.icon.equals(viewHolder.pic.getTag())) {
                            viewHolder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
                            viewHolder.pic.setImageResource(R.drawable.icon_stub);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        if (recommdBean.icon.equals(viewHolder.pic.getTag())) {
                            viewHolder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
                            viewHolder.pic.setImageResource(R.drawable.icon_error);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        //按比例显示图片
                        if (bitmap.getWidth() > bitmap.getHeight()) {
                            if (recommdBean.icon.equals(viewHolder.pic.getTag())) {
                                viewHolder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
                                viewHolder.pic.setImageBitmap(bitmap);
                            }
                        } else {
                            if (recommdBean.icon.equals(viewHolder.pic.getTag())) {
                                viewHolder.pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                viewHolder.pic.setImageBitmap(bitmap);
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        if (recommdBean.icon.equals(viewHolder.pic.getTag())) {
                            viewHolder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
                            viewHolder.pic.setImageResource(R.drawable.icon_empty);
                        }
                    }
                });
            }
        });

        viewHolder.channelName.setText(recommdBean.title);

        //观看数
        LookChannelDao mLookDao = new LookChannelDao(mContext);
        if (mLookDao.checkIsExist(recommdBean)) {
            viewHolder.lookPic.setImageResource(R.drawable.main_click_yan);
            int viewCount = mLookDao.queryBean(recommdBean.channelId).viewCount;
            if (viewCount >= recommdBean.viewCount) {
                recommdBean.viewCount = viewCount;
            }
            // Counts above 9999 show as "9999+": 10000 shows "9999+", 9999 shows "9999".
            if (recommdBean.viewCount > 9999) {
                viewHolder.lookAcount.setText("9999+");
            } else {
                viewHolder.lookAcount.setText(String.valueOf(recommdBean.viewCount));
            }
        } else {
            viewHolder.lookPic.setImageResource(R.drawable.main_normal_yan);
            if (recommdBean.viewCount > 9999) {
                viewHolder.lookAcount.setText("9999+");
            } else {
                viewHolder.lookAcount.setText(String.valueOf(recommdBean.viewCount));
            }
        }

        //点赞数
        final GoodChannelDao mGoodDao = new GoodChannelDao(mContext);
        // Praise follows the same rule as views: a locally liked channel gets the heart
        // highlighted and keeps the larger of its stored and listed counts.
        if (mGoodDao.checkIsExist(recommdBean)) {
            viewHolder.likePic.setImageResource(R.drawable.main_click_xin);
            int praise = mGoodDao.queryBean(recommdBean.channelId).praise;
            if (praise >= recommdBean.praise) {
                recommdBean.praise = praise;
            }
            if (recommdBean.praise > 9999) {
                viewHolder.likeAcount.setText("9999+");
            } else {
                viewHolder.likeAcount.setText(String.valueOf(recommdBean.praise));
            }
        } else {
            viewHolder.likePic.setImageResource(R.drawable.main_normal_xin);
            if (recommdBean.praise > 9999) {
                viewHolder.likeAcount.setText("9999+");
            } else {
                viewHolder.likeAcount.setText(String.valueOf(recommdBean.praise));
            }
        }

        // A locally stored private state always overrides the bean's privateC, whatever the list
        // delivered.
        if (mPrivateDao.checkIsExist(recommdBean)) {
            recommdBean.privateC = mPrivateDao.queryBean(recommdBean.channelId).privateC;
        }

        // 下划线
        viewHolder.mMoreTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        viewHolder.mMoreTv.getPaint().setAntiAlias(true);

        // Same reference as recommdBean; the click listeners capture it, so their changes reach
        // the list item.
        final RecommdBean bean = recommdBean;
        //点赞
        viewHolder.likePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged before the network check, so offline taps are counted too.
                MobclickAgent.onEvent(mContext,"click_like");
                if (Utils.isNetworkConnected(mContext)) {
                    // A like needs a network connection; the DAO check makes an earlier like block
                    // a second one even after rebinding.
                    if (mGoodDao.checkIsExist(mDataset.get(position))) {
                        Toast.makeText(UIUtils.getContext(), R.string.had_praised, Toast.LENGTH_LONG).show();
                    } else {
                        // Only a successful insert counts: the praise goes up by one (41 becomes
                        // 42), is stored, shown, and then sent to the server, whose reply may
                        // overwrite it.
                        boolean inserted = mGoodDao.insertData(bean);
                        if (inserted) {
                            viewHolder.likePic.setImageResource(R.drawable.main_click_xin);
                            bean.praise = bean.praise + 1;
                            mGoodDao.updateData(bean);
                            if (bean.praise > 9999) {
                                viewHolder.likeAcount.setText("9999+");
                            } else {
                                viewHolder.likeAcount.setText(String.valueOf(bean.praise));
                            }
                            // The row's likeAcount is passed along; its tag lets the reply tell
                            // whether the row still shows this bean.
                            RequsetGoodChannel(mDataset.get(position), viewHolder.likeAcount);
                        } else {
                            Toast.makeText(UIUtils.getContext(), R.string.praise_fail, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(UIUtils.getContext(), R.string.no_internet_praise_fail, Toast.LENGTH_SHORT).show();
                }

            }
        });

        //收藏
        final SaveChannelDao mSaveDao = new SaveChannelDao(mContext);

        if (mSaveDao.checkIsExist(recommdBean)) {
            viewHolder.savePic.setImageResource(R.drawable.main_click_save);
        } else {
            viewHolder.savePic.setImageResource(R.drawable.main_normal_save);
        }
        viewHolder.savePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext,"collection");
                // Channels whose ChannelNumber starts with "ty" cannot be saved; the tap returns
                // silently after logging the event.
                if(bean.ChannelNumber.startsWith("ty")) {
                    return;
                }
                if (Utils.isNetworkConnected(mContext)) {
                    // Three branches follow: online and logged in, online guest, and offline; each
                    // refuses duplicates first, then refuses when 100 or more are saved (99 saved
                    // still allows one more).
                    if (isLogin) {
                        if (mSaveDao.checkIsExist(mDataset.get(position))) {
                            Toast.makeText(UIUtils.getContext(), R.string.had_saved, Toast.LENGTH_LONG).show();
                        } else {
                            if (mSaveDao.queryAll().size() >= 100) {
                                Toast.makeText(UIUtils.getContext(), R.string.had_enough, Toast.LENGTH_LONG).show();
                            } else {
                                // In this branch the insert result is not checked and no local
                                // toast is shown; the success or failure message comes from
                                // callbackSaveItem.
                                mSaveDao.insertData(mDataset.get(position));
                                viewHolder.savePic.setImageResource(R.drawable.main_click_save);
                                if (listener != null) {
                                    insertChange(bean);
                                    listener.changeUpdateItem(bean);
                                }
                                // Only this branch posts the save to the server.
                                RequsetSaveItem(mDataset.get(position).channelId);
                            }
                        }
                    } else {
                        // An online guest's save is stored locally only, with a toast for success
                        // or failure.
                        if (mSaveDao.checkIsExist(mDataset.get(position))) {
                            Toast.makeText(UIUtils.getContext(), R.string.had_saved, Toast.LENGTH_LONG).show();
                        } else {
                            if (mSaveDao.queryAll().size() >= 100) {
                                Toast.makeText(UIUtils.getContext(), R.string.had_enough, Toast.LENGTH_LONG).show();
                            } else {
                                boolean inserted = mSaveDao.insertData(mDataset.get(position));
                                if (inserted) {
                                    Toast.makeText(UIUtils.getContext(), R.string.save_success, Toast.LENGTH_LONG).show();
                                    viewHolder.savePic.setImageResource(R.drawable.main_click_save);
                                    if (listener != null) {
                                        insertChange(bean);
                                        listener.changeUpdateItem(bean);
                                    }
                                } else {
                                    Toast.makeText(UIUtils.getContext(), R.string.save_fail, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }

                } else {
                    // Offline saves take the same local-only path as guest saves and are not sent
                    // to the server here.
                    if (mSaveDao.checkIsExist(mDataset.get(position))) {
                        Toast.makeText(UIUtils.getContext(), R.string.had_saved, Toast.LENGTH_LONG).show();
                    } else {
                        if (mSaveDao.queryAll().size() >= 100) {
                            Toast.makeText(UIUtils.getContext(), R.string.had_enough, Toast.LENGTH_LONG).show();
                        } else {
                            boolean inserted = mSaveDao.insertData(mDataset.get(position));
                            if (inserted) {
                                Toast.makeText(UIUtils.getContext(), R.string.save_success, Toast.LENGTH_LONG).show();
                                viewHolder.savePic.setImageResource(R.drawable.main_click_save);
                                if (listener != null) {
                                    insertChange(bean);
                                    listener.changeUpdateItem(bean);
                                }
                            } else {
                                Toast.makeText(UIUtils.getContext(), R.string.save_fail, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        });

        Utils.TextShow(recommdBean, viewHolder.t1, viewHolder.t2, paint);
        // The merged bean is written back only to tables that already contain it; binding never
        // adds records, but it issues these writes every time a row is bound.
        if (mLookDao.checkIsExist(recommdBean)) {
            mLookDao.updateData(recommdBean);
        }
        if (mGoodDao.checkIsExist(recommdBean)) {
            mGoodDao.updateData(recommdBean);
        }
        if (mRecordDao.checkIsExist(recommdBean)) {
            mRecordDao.updateAllData(recommdBean);
        }
        if (mPrivateDao.checkIsExist(recommdBean)) {
            mPrivateDao.updateDataPrivate(recommdBean);
        }
        if (mSaveDao.checkIsExist(recommdBean)) {
            mSaveDao.updateData(recommdBean);
        }
        if (mHadDao.checkIsExist(recommdBean)) {
            mHadDao.updateAllData(recommdBean);
        }

        viewHolder.mMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole bean goes as the "recommdbean" extra, which requires RecommdBean to be
                // Serializable or Parcelable.
                Intent intent = new Intent(mContext, ChannelNameActivity.class);
                intent.putExtra("recommdbean", bean);
                Log.d("more",bean.label+"....");
                mContext.startActivity(intent);
            }
        });

        //点击进入频道
        viewHolder.mMainChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whether the channel may be entered is decided by Utils with the login flag and
                // user id captured at construction.
                Utils.isAbleEnterChannel(bean, mContext,isLogin,userId);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The tag set in onBindViewHolder makes this cast a RecommdBean for every row this adapter
        // creates.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v, (RecommdBean) v.getTag());
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    /**
     * Looks up the row's child views once per inflated row so rebinding only sets content; ids
     * come from recyclerview_item_show.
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

        TextView t1, t2;
        RelativeLayout mMore;
        TextView mMoreTv;

        public ViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.recylerview_pic);
            mMainChannel = (RelativeLayout) itemView.findViewById(R.id.recylerview_main);
            channelName = (TextView) itemView.findViewById(R.id.recylerview_title);

            lookPic = (ImageView) itemView.findViewById(R.id.looknum_iv);
            lookAcount = (TextView) itemView.findViewById(R.id.looknum_tv);

            likePic = (ImageView) itemView.findViewById(R.id.goodnum_iv);
            likeAcount = (TextView) itemView.findViewById(R.id.goodnum_tv);

            savePic = (ImageView) itemView.findViewById(R.id.save_iv);

            t1 = (TextView) itemView.findViewById(R.id.t1);
            t2 = (TextView) itemView.findViewById(R.id.t2);

            mMore = (RelativeLayout) itemView.findViewById(R.id.more_rl);
            mMoreTv = (TextView) itemView.findViewById(R.id.more);
        }
    }

    /**
     * Scales by densityDpi over the default density of 160: 10 dp at 480 dpi gives 10 × 3 = 30 px.
     */
    private float convertDpToPixel(float dp) {
        Resources resources = UIUtils.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Replaces the view's text with the single character and measures with an unspecified size, so
     * the result is that character's unconstrained width in pixels; the view's previous text is
     * lost.
     */
    public float getCharWidth(TextView textView, char letter) {
        textView.setText(String.valueOf(letter));
        textView.measure(0, 0);
        return textView.getMeasuredWidth();
    }


    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, RecommdBean bean);
    }

    /**
     * Sends channelId with hit set to 1 and the stored login cookie; the callback is built per
     * request so it knows which bean and TextView to update.
     */
    private void RequsetGoodChannel(RecommdBean bean,TextView tv) {
        HashMap<String, Object> GoodChannel = new HashMap<>();
        GoodChannel.put("channelId", bean.channelId);
        GoodChannel.put("hit", 1);
        NetworkRequest requestGoodChannel = new NetworkRequest(mContext, ServerUrl.REQUEST_GOODCHANNEL, GoodChannel, mLoginCookie, callbackGoodChannel(bean, tv));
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
            // Expects {"error":false,"data":n}; the server's n replaces the local count even when
            // lower (local 42, server 41 gives 41), is stored in the like table, and is recorded
            // and reported to the listener.
            try {
                JSONObject jsonObject = new JSONObject(result);
                boolean isError = jsonObject.getBoolean("error");
                if (!isError) {
                    int praise = jsonObject.getInt("data");
                    GoodChannelDao mGoodDao = new GoodChannelDao(mContext);
                    bean.praise = praise;
                    mGoodDao.updateData(bean);
                    if (listener != null) {
                        insertChange(bean);
                        listener.changeUpdateItem(bean);
                    }
                    // Reference comparison: if the row was rebound to another bean while the
                    // request ran, the text is left untouched and only the bean and database
                    // change.
                    if (tv.getTag() == bean) {
                        if (bean.praise>9999){
                            tv.setText("9999+");
                        }else{
                            tv.setText(String.valueOf(bean.praise));
                        }
                    }
                }
            } catch (JSONException e) {
                // A reply without these fields is logged and otherwise ignored, leaving the
                // locally incremented count in place.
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
            System.out.println("请求失败！");
            return false;
        }

        @Override
        public boolean canceled() {
            return false;
        }
    };}


    /**
     * Posts only the channel id with the login cookie; every save request shares the one callback
     * below.
     */
    private void RequsetSaveItem(int id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("channelId", id);
        NetworkRequest request = new NetworkRequest(mContext, ServerUrl.REQUEST_SAVEITEM, params, mLoginCookie, callbackSaveItem);
        request.execute();
    }

    private NetworkRequest.RequestCallback callbackSaveItem = new NetworkRequest.RequestCallback() {
        @Override
        public boolean timeout() {
            return false;
        }

        @SuppressLint("ShowToast")
        @Override
        public boolean succeed(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                boolean isError = jsonObject.getBoolean("error");
                // On success a toast confirms; on error, data.message is itself a JSON string, and
                // the first entry of its channelId array becomes the toast text.
                if (!isError) {
                    Toast.makeText(UIUtils.getContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
                } else {
                    //用到data
                    String msg = jsonObject.getJSONObject("data").getString("message");
                    JSONObject json = new JSONObject(msg);
                    String fail = json.getJSONArray("channelId").getString(0);
                    Toast.makeText(UIUtils.getContext(), fail, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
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
            // A failed request shows a generic failure toast, but the local save made before the
            // request is kept.
            Toast.makeText(UIUtils.getContext(), R.string.send_request_fail, Toast.LENGTH_SHORT).show();
            return false;
        }

        @Override
        public boolean canceled() {
            return false;
        }
    };

    public interface onChangeUpdateItemListener {
        void changeUpdateItem(RecommdBean recommdBean);
    }

    public void setOnChangeUpdateItemListener(onChangeUpdateItemListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the bean to the change table only if it is not there yet, so repeated likes or saves of
     * one channel leave a single record.
     */
    public void insertChange(RecommdBean bean) {
        if (!mChangeDao.checkIsExist(bean)) {
            mChangeDao.insertData(bean);
        }
    }
}
