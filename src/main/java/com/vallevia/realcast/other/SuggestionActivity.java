/*
 * Lets a user type feedback and send it to the server, together with the login cookie stored in
 * the user_info preferences. onCreate registers the activity in the list kept by UIUtils, finds
 * the views, reads the cookie and wires the clicks. A submit click trims the text and, if
 * Utils.iStr accepts it, posts it as the content parameter through NetworkRequest.
 * callbackSuggestion reads the error flag in the reply: on success it clears the input and closes
 * the screen, and it shows a failure toast when parsing throws or the request fails. onDestroy
 * removes the activity from that list, and onResume and onPause report page start and end to
 * MobclickAgent.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevia.realcast.R;
import com.vallevia.realcast.Utils;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.NetworkRequest.RequestCallback;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 意见反馈界面
 */
public class SuggestionActivity extends Activity implements View.OnClickListener{

	private ImageView mFanhui;
	private TextView mTitle;
    private EditText mSuggestionDes;
    private Button mSubmit;
    private String mContent;
    private SharedPreferences preferencesUser;
    private String mLoginCookie;
	/**
	 * The same name goes to both onPageStart and onPageEnd, so both calls report this screen under
	 * one key.
	 */
	private final String mPageName = "SuggestionActivity";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android throws if a window feature is
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_suggestion);
		// onDestroy removes this entry again and uses the list size to decide whether stored data
		// is deleted.
		UIUtils.getActivityDatas().add(this);
		initWidgets();
		initData();
		initListener();
	}

	private void initWidgets() {
		mFanhui = (ImageView) getWindow().findViewById(R.id.login_fanhui);
		mTitle = (TextView)findViewById(R.id.login_title_title2);
		mSuggestionDes = (EditText)findViewById(R.id.suggestion_des);
		mSubmit = (Button)findViewById(R.id.suggestion_submit);
		mTitle.setText(getResources().getString(R.string.me_suggestion));
	}
	
	private void initListener() {
		mFanhui.setOnClickListener(this);
		mSuggestionDes.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
	}

	private void initData() {
		preferencesUser = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// When no cookie is saved, the empty string is passed to NetworkRequest as is.
		mLoginCookie = preferencesUser.getString("logincookie", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_fanhui:
			finish();
			break;
		case R.id.suggestion_submit:
			MobclickAgent.onEvent(SuggestionActivity.this, "click_summit_suggestion");
			// The text is kept in a field because RequsetSubmitSuggestion reads mContent rather
			// than taking a parameter. Trimming means whitespace-only input reaches Utils.iStr as
			// an empty string.
			mContent = mSuggestionDes.getText().toString().trim();
			if (Utils.iStr(mContent)) {
				RequsetSubmitSuggestion();
			}else{
				Toast.makeText(UIUtils.getContext(),R.string.content_not_null, Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:
			break;
		}
	}
	
	/* 
	 * 向后台发送请求，
	 */
	private void RequsetSubmitSuggestion(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("content", mContent);
		// The request carries the cookie read in initData and reports back through
		// callbackSuggestion.
		NetworkRequest request = new NetworkRequest(this, ServerUrl.REQUEST_SUGGESTION, params,mLoginCookie, callbackSuggestion);
        request.execute();
	}
	
	private RequestCallback callbackSuggestion = new RequestCallback() {
        
        @Override
        public boolean timeout() {
            return false;
        }
        
        @SuppressLint("ShowToast")
		@Override
        public boolean succeed(String result) {
            Log.d("abc", "result=" + result);
            try {
				JSONObject jsonObject = new JSONObject(result);
				// A false "error" field means the submission succeeded, and only then are the
				// input cleared and the screen closed. A missing field throws and shows the
				// failure below, and the screen stays open.
				boolean isError =jsonObject.getBoolean("error");
				// When error is true, no toast is shown and the typed text stays in the field.
				if (isError != true) {
					mSuggestionDes.setText("");
					mContent = null;
					Toast.makeText(UIUtils.getContext(), R.string.submit_success, Toast.LENGTH_SHORT).show();
					finish();
				}
            } catch (Exception e) {
            	e.printStackTrace();
            	Toast.makeText(UIUtils.getContext(), R.string.submit_fail, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        
        @Override
        public boolean networkNotAvaliable() {
            return false;
        }
        
        @Override
        public boolean failed() {
        	// This uses the same message as a parse failure, so both cases look the same to the
        	// user.
        	Toast.makeText(UIUtils.getContext(), R.string.submit_fail, Toast.LENGTH_SHORT).show();
            return false;
        }
        
        @Override
        public boolean canceled() {
            return false;
        }
    };
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Removal must come before the size check so that closing the last tracked activity reads
    	// a size of zero.
    	UIUtils.getActivityDatas().remove(this);
		Log.d("tag","<><>"+UIUtils.getActivityDatas().size());

		// For example, with this screen as the only tracked activity the size drops from 1 to 0,
		// and then both GoodChannelDao and PrivateStateDao delete all their data.
		if(UIUtils.getActivityDatas().size()==0){
			Log.d("tag", "应用退出了");
			GoodChannelDao mGoodDao = new GoodChannelDao(this);
			mGoodDao.deleteAllData();

			PrivateStateDao mPrivateDao = new PrivateStateDao(this);
			mPrivateDao.deleteAllData();
		}
    }

    /*
     * 友盟统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        // These are paired with onPageEnd and onPause in onPause.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

}
