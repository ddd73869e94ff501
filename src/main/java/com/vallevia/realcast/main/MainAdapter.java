/*
 * Shows the channels of one horizontal row: each channel's icon, title, view and like counts and
 * saved state, with click handling for like, save, "more" and entering the channel. For a channel
 * already in the local view or like table, the count shown is the larger of the bean's value and
 * the stored one, and the bean is written back after binding. A like is recorded locally and shown
 * as one higher, then sent to the server, whose returned total replaces it. A save is always
 * recorded locally, and is also sent to the server when the user is logged in and online. Clicks
 * on the whole item go to the listener set through setOnItemClickListener, which receives the bean
 * kept as the item view's tag.
 */
package com.vallevia.realcast.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.vallevia.realcast.db.LookChannelDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.db.SaveChannelDao;
import com.vallevia.realcast.other.ChannelNameActivity;
import com.vallevia.realcast.util.ImageLoaderHotFactory;
import com.vallevia.realcast.util.ImageLoaderMainFactory;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.NetworkRequest.RequestCallback;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.ViewHolder> implements OnClickListener {
	/**
	 * Held as given, not copied, so the caller's list and this adapter share the same beans.
	 */
	private List<RecommdBean> mDataset;
	private Context mContext;
	private DisplayImageOptions options;
	/**
	 * Stays null until setOnItemClickListener is called; onClick checks for this.
	 */
	private OnRecyclerViewItemClickListener mOnItemClickListener = null;

	/**
	 * Finds every child view once when the item is inflated, so later binds only set values on
	 * them.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView pic, lookPic, likePic, savePic;
		TextView channelName, lookAcount, likeAcount;
		TextView t1, t2;
		RelativeLayout mMainChannel, mMore;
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
	 * These copies are refreshed from preferences on each like and save click, and the cookie is
	 * sent with both server requests.
	 */
	private String mLoginCookie;
	private boolean isLogin;
	private SharedPreferences preferencesUser;
	private int userId;

	/**
	 * Login cookie, login flag and user id are read from "user_info" here. The like, save and
	 * channel click handlers read them again at click time, so later logins are picked up. A
	 * missing id reads as -1.
	 */
	public MainAdapter(List<RecommdBean> dataset, Context context) {
		this.mDataset = dataset;
		this.mContext = context;
		preferencesUser = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		mLoginCookie = preferencesUser.getString("logincookie", "");
		isLogin = preferencesUser.getBoolean("islogin", false);
		userId = preferencesUser.getInt("id", -1);

		// The same options are passed both to the first loader and to the retry loader in
		// onBindViewHolder.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_stub) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_error) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build();

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// With a null parent, the layout_* attributes on the item layout's root are not applied.
		View view = View.inflate(viewGroup.getContext(),
				R.layout.recyclerview_item_show, null);
		ViewHolder holder = new ViewHolder(view);
		// Every item view shares this adapter as its click listener, and onClick reads the bean
		// that onBindViewHolder stores as the view's tag.
		view.setOnClickListener(this);
		return holder;
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	/**
	 * A single Paint is reused for every bind and handed to Utils.TextShow.
	 */
	private Paint paint = new Paint();

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
		// This tag is what onClick passes on as the item's data.
		viewHolder.itemView.setTag(mDataset.get(position));
		final RecommdBean recommdBean = mDataset.get(position);
		// The pic view is tagged with the icon URL it is meant to show. The load callbacks compare
		// against this tag, so a recycled holder now bound to another channel does not take a late
		// picture or scale type.
		viewHolder.pic.setTag(recommdBean.icon);
		// A like reply writes its count into likeAcount only while this tag is still its bean.
		viewHolder.likeAcount.setTag(recommdBean);

		// The image is loaded without a target view, so the callbacks below set the bitmap
		// themselves; if this load is cancelled, it is retried through the second loader.
		ImageLoaderMainFactory.getImageLoader().loadImage(recommdBean.icon,
				options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String paramString, View paramView) {
						viewHolder.pic.setScaleType(ScaleType.FIT_XY);
						viewHolder.pic.setImageResource(R.drawable.icon_stub);
					}

					@Override
					public void onLoadingFailed(String paramString, View paramView, FailReason paramFailReason) {
						if (recommdBean.icon.equals(viewHolder.pic.getTag())) {
							viewHolder.pic.setScaleType(ScaleType.FIT_XY);
							viewHolder.pic.setImageResource(R.drawable.icon_error);
						}
					}

					@Override
					public void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap) {
						// Wider-than-tall bitmaps are stretched with FIT_XY, and square or tall
						// ones keep their ratio with FIT_CENTER; for example, 300x200 gives FIT_XY
						// and 200x200 gives FIT_CENTER.
						if (paramBitmap.getWidth() > paramBitmap.getHeight()) {
							if (recommdBean.icon.equals(viewHolder.pic.getTag())) {
								viewHolder.pic.setScaleType(ScaleType.FIT_XY);
								viewHolder.pic.setImageBitmap(paramBitmap);
							}
						} else {
							if (recommdBean.icon.equals(viewHolder.pic.getTag())) {
								viewHolder.pic.setScaleType(ScaleType.FIT_CENTER);
								viewHolder.pic.setImageBitmap(paramBitmap);
							}
						}
					}

					@Override
					public void onLoadingCancelled(String paramString, View paramView) {
						// This is the retry through the second loader; if it is cancelled too, the
						// empty-URI image is shown.
						ImageLoaderHotFactory.getImageLoader().loadImage(recommdBean.icon, options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String paramString, View paramView) {
								if (recommdBean.icon.equals(viewHolder.pic.getTag())) {
									viewHolder.pic.setScaleType(ScaleType.FIT_XY);
									viewHolder.pic.setImageResource(R.drawable.icon_stub);
								}
							}

							@Override
							public void onLoadingFailed(String paramString, View paramView, FailReason paramFailReason) {
								if (recommdBean.icon.equals(viewHolder.pic.getTag())) {
									viewHolder.pic.setScaleType(ScaleType.FIT_XY);
									viewHolder.pic.setImageResource(R.drawable.icon_error);
								}
							}

							@Override
							public void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap) {
								if (paramBitmap.getWidth() > paramBitmap.getHeight()) {
									if (recommdBean.icon.equals(viewHolder.pic.getTag())) {
										viewHolder.pic.setScaleType(ScaleType.FIT_XY);
										viewHolder.pic.setImageBitmap(paramBitmap);
									}
								} else {
									if (recommdBean.icon.equals(viewHolder.pic.getTag())) {
										viewHolder.pic.setScaleType(ScaleType.FIT_CENTER);
										viewHolder.pic.setImageBitmap(paramBitmap);
									}
								}
							}

							@Override
							public void onLoadingCancelled(String paramString, View paramView) {
								if (recommdBean.icon.equals(viewHolder.pic.getTag())) {
									viewHolder.pic.setScaleType(ScaleType.FIT_XY);
									viewHolder.pic.setImageResource(R.drawable.icon_empty);
								}

							}
						});

					}
				});

		viewHolder.channelName.setText(recommdBean.title);

		// Viewed channels get the clicked eye icon, and the count becomes the larger of the stored
		// and the bean value: bean 120 with stored 125 gives 125, while bean 130 with stored 125
		// stays 130.
		final LookChannelDao mLookDao = new LookChannelDao(mContext);
		if (mLookDao.checkIsExist(recommdBean)) {
			viewHolder.lookPic.setImageResource(R.drawable.main_click_yan);
			int viewCount = mLookDao.queryBean(recommdBean.channelId).viewCount;
			if (viewCount >= recommdBean.viewCount) {
				recommdBean.viewCount = viewCount;
			}
			// Counts above 9999 are capped in the text, so 10000 shows "9999+" and 9999 shows as
			// is.
			if (recommdBean.viewCount>9999) {
				viewHolder.lookAcount.setText("9999+");
			} else {
				viewHolder.lookAcount.setText(String.valueOf(recommdBean.viewCount));
			}
		} else {
			viewHolder.lookPic.setImageResource(R.drawable.main_normal_yan);
			if (recommdBean.viewCount>9999) {
				viewHolder.lookAcount.setText("9999+");
			} else {
				viewHolder.lookAcount.setText(String.valueOf(recommdBean.viewCount));
			}
		}

		// When a local row exists, the bean's privateC is overwritten with the stored value.
		PrivateStateDao mPrivateDao = new PrivateStateDao(mContext);
		if (mPrivateDao.checkIsExist(recommdBean)) {
			recommdBean.privateC = mPrivateDao.queryBean(recommdBean.channelId).privateC;
		}

		// Liked channels follow the same rule as views: clicked heart icon, the larger of the
		// stored and bean praise, and the same 9999+ cap.
		final GoodChannelDao mGoodDao = new GoodChannelDao(mContext);
		if (mGoodDao.checkIsExist(recommdBean)) {
			viewHolder.likePic.setImageResource(R.drawable.main_click_xin);
			int praise = mGoodDao.queryBean(recommdBean.channelId).praise;
			if (praise >= recommdBean.praise) {
				recommdBean.praise = praise;
			}
			if (recommdBean.praise>9999) {
				viewHolder.likeAcount.setText("9999+");
			} else {
				viewHolder.likeAcount.setText(String.valueOf(recommdBean.praise));
			}
		} else {
			viewHolder.likePic.setImageResource(R.drawable.main_normal_xin);
			if (recommdBean.praise>9999) {
				viewHolder.likeAcount.setText("9999+");
			} else {
				viewHolder.likeAcount.setText(String.valueOf(recommdBean.praise));
			}
		}
		// The underline flag is OR-ed into the existing flags, so binding the same view again
		// changes nothing.
		viewHolder.mMoreTv.getPaint().setFlags(viewHolder.mMoreTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

		final RecommdBean bean = recommdBean;

		// The like needs a network connection and fires only once per channel; the count rises by
		// one locally before the server reply arrives, and the local row is stored with that new
		// count.
		viewHolder.likePic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "click_like");
				mLoginCookie = preferencesUser.getString("logincookie", "");
				isLogin = preferencesUser.getBoolean("islogin", false);
				userId = preferencesUser.getInt("id", -1);
				if (Utils.isNetworkConnected(mContext)) {
					if (!mGoodDao.checkIsExist(mDataset.get(position))) {
						boolean insertData = mGoodDao.insertData(bean);
						if (insertData) {
							viewHolder.likePic.setImageResource(R.drawable.main_click_xin);
							bean.praise = bean.praise + 1;
							mGoodDao.updateData(bean);
							if (bean.praise>9999) {
								viewHolder.likeAcount.setText("9999+");
							} else {
								viewHolder.likeAcount.setText(String.valueOf(bean.praise));
							}
							RequsetGoodChannel(mDataset.get(position),viewHolder.likeAcount);
						} else {
							Toast.makeText(UIUtils.getContext(), R.string.praise_fail, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(UIUtils.getContext(), R.string.had_praised, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(UIUtils.getContext(), R.string.no_internet_praise_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The save icon reflects only whether the channel is in the local saved table.
		final SaveChannelDao mSaveDao = new SaveChannelDao(mContext);
		if (mSaveDao.checkIsExist(recommdBean)) {
			viewHolder.savePic.setImageResource(R.drawable.main_click_save);
		} else {
			viewHolder.savePic.setImageResource(R.drawable.main_normal_save);
		}
		// Channels whose ChannelNumber starts with "ty" are only logged. Otherwise at most 100
		// local saves are allowed, so a table with 100 or more rows refuses the save.
		viewHolder.savePic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "collection");
				mLoginCookie = preferencesUser.getString("logincookie", "");
				isLogin = preferencesUser.getBoolean("islogin", false);
				userId = preferencesUser.getInt("id", -1);
				if (bean.ChannelNumber.startsWith("ty")) {
					Log.d("mainadapter", "ty");
				}else{
					if (Utils.isNetworkConnected(mContext)) {
						Log.d("mainadapter", "有网");
						// When logged in, the save is recorded locally and sent to the server, and
						// the success or failure toast comes from callbackSaveItem.
						if (isLogin) {
							Log.d("mainadapter", "已经登录");
							if (!mSaveDao.checkIsExist(bean)) {
								Log.d("mainadapter", "已经存在数据库");
								if (mSaveDao.queryAll().size() >= 100) {
									Toast.makeText(UIUtils.getContext(), R.string.had_enough, Toast.LENGTH_LONG).show();
								} else {
									Log.d("mainadapter", "请求网络");
									mSaveDao.insertData(bean);
									viewHolder.savePic.setImageResource(R.drawable.main_click_save);
									RequsetSaveItem(bean.channelId);
								}
							} else {
								Toast.makeText(UIUtils.getContext(), R.string.had_saved, Toast.LENGTH_LONG).show();
							}
						}else{
							Log.d("mainadapter", "没有登录");
							if (!mSaveDao.checkIsExist(bean)) {
								if (mSaveDao.queryAll().size() >= 100) {
									Toast.makeText(UIUtils.getContext(), R.string.had_enough, Toast.LENGTH_LONG).show();
								} else {
									boolean insertData = mSaveDao.insertData(bean);
									if (insertData) {
										Toast.makeText(UIUtils.getContext(), R.string.save_success, Toast.LENGTH_LONG).show();
										viewHolder.savePic.setImageResource(R.drawable.main_click_save);
									} else {
										Toast.makeText(UIUtils.getContext(), R.string.save_fail, Toast.LENGTH_LONG).show();
									}
								}
							} else {
								Toast.makeText(UIUtils.getContext(), R.string.had_saved, Toast.LENGTH_LONG).show();
							}
						}
					} else {
						if (!mSaveDao.checkIsExist(bean)) {
							if (mSaveDao.queryAll().size() >= 100) {
								Toast.makeText(UIUtils.getContext(), R.string.had_enough, Toast.LENGTH_LONG).show();
							} else {
								boolean insertData = mSaveDao.insertData(mDataset.get(position));
								if (insertData) {
									Toast.makeText(UIUtils.getContext(), R.string.save_success, Toast.LENGTH_LONG).show();
									viewHolder.savePic.setImageResource(R.drawable.main_click_save);
								} else {
									Toast.makeText(UIUtils.getContext(), R.string.save_fail, Toast.LENGTH_LONG).show();
								}
							}
						} else {
							Toast.makeText(UIUtils.getContext(), R.string.had_saved, Toast.LENGTH_LONG).show();
						}
					}
				}
				}
		});

		Utils.TextShow(recommdBean, viewHolder.t1, viewHolder.t2, paint);
		// The merged counts are written back, so each stored row keeps the larger value for the
		// next bind.
		if (mLookDao.checkIsExist(recommdBean)) {
			mLookDao.updateData(recommdBean);
		}
		if (mGoodDao.checkIsExist(recommdBean)) {
			mGoodDao.updateData(recommdBean);
		}
		// "More" opens ChannelNameActivity with this channel's bean as the "recommdbean" extra.
		viewHolder.mMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ChannelNameActivity.class);
				intent.putExtra("recommdbean", recommdBean);
				mContext.startActivity(intent);
			}
		});

		viewHolder.mMainChannel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Login state is re-read here, as the like and save clicks do.
				isLogin = preferencesUser.getBoolean("islogin", false);
				userId = preferencesUser.getInt("id", -1);
				// Whether the channel can be entered is left to Utils.isAbleEnterChannel, using
				// the login state read just above.
				Utils.isAbleEnterChannel(bean,mContext,isLogin,userId);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(v, (RecommdBean) v.getTag());
		}
	}

	//here define the interface and method that deal with the event of clicking an item  
	public static interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, RecommdBean data);
	}

	/**
	 * set a listener for items in the adapter  
	 * @param listener
	 */
	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	/**
	 * The callback for one like request. It updates that request's bean, and its TextView while
	 * that row still shows the bean.
	 */
	private RequestCallback callbackGoodChannel(final RecommdBean bean, final TextView tv) { return new RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean succeed(String result) {
			// On a reply with error false, the server's total in "data" replaces the local count,
			// even if it is lower: a local 42 with a reply of 41 shows 41. The tag is compared by
			// identity, so a recycled row is left alone. A reply with error true leaves the local
			// count as it is, and parse errors are only printed.
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (!jsonObject.getBoolean("error")) {
					int praise = jsonObject.getInt("data");
					GoodChannelDao mGoodDao = new GoodChannelDao(mContext);
					bean.praise = praise;
					mGoodDao.updateData(bean);
					if (tv.getTag() == bean) {
						if (bean.praise>9999) {
							tv.setText("9999+");
						} else {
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
		public boolean failed() {
			System.out.println("请求失败！");
			return false;
		}

		@Override
		public boolean networkNotAvaliable() {
			return false;
		}

		@Override
		public boolean canceled() {
			return false;
		}

	};}

	/**
	 * One shared callback serves every save request, so its replies are not tied to any row or
	 * bean.
	 */
	private RequestCallback callbackSaveItem = new RequestCallback() {
		
		@Override
		public boolean timeout() {
			return false;
		}

		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result) {
			Log.d("mainadapter", result+"//");
			try {
				
				JSONObject jsonObject = new JSONObject(result);
				// For an error, data.message holds a JSON string, and the first entry of its
				// channelId array is shown as the toast. If any key is missing, the exception is
				// printed and no toast is shown.
				if (!jsonObject.getBoolean("error")) {
					Toast.makeText(UIUtils.getContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
				} else {
					String message = jsonObject.getJSONObject("data").getString("message");
					String reason = new JSONObject(message).getJSONArray("channelId").getString(0);
					Toast.makeText(UIUtils.getContext(), reason, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean failed() {
			// Only a failed request shows a toast; timeout, no network and cancel are silent.
			Toast.makeText(UIUtils.getContext(), R.string.send_request_fail, Toast.LENGTH_SHORT).show();
			return false;
		}

		@Override
		public boolean networkNotAvaliable() {
			return false;
		}

		@Override
		public boolean canceled() {
			return false;
		}

	};
	/**
	 * The reply goes to this bean and tv. hit=1 sends a single like.
	 */
	private void RequsetGoodChannel(RecommdBean bean,TextView tv) {
		HashMap<String, Object> GoodChannel = new HashMap<String, Object>();
		GoodChannel.put("channelId", bean.channelId);
		GoodChannel.put("hit", 1);
		// The cookie is the one read at the latest like or save click, or at construction if there
		// has been none.
		NetworkRequest RequestGoodChannel = new NetworkRequest(mContext, ServerUrl.REQUEST_GOODCHANNEL, GoodChannel,
				mLoginCookie, callbackGoodChannel(bean, tv));
		RequestGoodChannel.execute();
	}

	private void RequsetSaveItem(int id) {
		// Only the channel id is sent, and the reply is handled by callbackSaveItem.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("channelId", id);
		NetworkRequest request = new NetworkRequest(mContext, ServerUrl.REQUEST_SAVEITEM, params,
				mLoginCookie, callbackSaveItem);
		request.execute();
	}

}
