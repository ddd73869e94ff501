/*
 * Hosts an AR camera view driven by the SDK and reacts to its camera, tracking, media and touch
 * callbacks. onCreate builds the debug console, the SDK object and a configuration loaded from
 * Test.xml with its native libraries, then sets up the window before inflating the layout. The
 * lifecycle pairs its calls: onStart starts AR and onStop stops it, while onResume starts the
 * preview into the mainLayout FrameLayout and onPause stops it. tracked records the picture id
 * that touchMove later passes to setTranslate, so single-finger drags move media of the last
 * tracked picture.
 */
package com.vallevia.realcast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.vallevia.sdk.jni.Configurations;
import com.vallevia.sdk.jni.DebugMessage;
import com.vallevia.sdk.jni.ICameraCallback;
import com.vallevia.sdk.jni.IMediaStateCallback;
import com.vallevia.sdk.jni.ITouchEvent;
import com.vallevia.sdk.jni.ITrackingCallback;
import com.vallevia.sdk.jni.IprogressCallback;
import com.vallevia.sdk.jni.TouchEventData;
import com.vallevia.sdk.jni.realmaxSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

public class RealmaxMain extends Activity implements ICameraCallback,ITouchEvent,ITrackingCallback, IprogressCallback,IMediaStateCallback {
	
	private static final int DEBUG_LEVEL = 3;	
	
	Configurations config = null;
	AssetManager assetManager = null;
	realmaxSDK realmaxsdk = null;
	private FrameLayout mainLayout;
	DebugMessage debugMessage = null;
	/**
	 * Stays -1 until tracked fires, so a drag before any tracking sends setTranslate picture id
	 * -1.
	 */
	private int picId = -1;//default:camera preview
	/**
	 * Never reassigned in this class, so setTranslate always receives media id 0.
	 */
	private int mMediaId = 0;
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		
		/*debug console */
		debugMessage = new DebugMessage(DEBUG_LEVEL,this);
		//create SDK object
		realmaxsdk = new realmaxSDK(this);
		//create config object which contains all parameters come from Configuration file
		config = new Configurations(this);
		//load native libraries
		config.loadNativeLibrary();
		//load configuration xml file, e.g."Test.xml"
		config.loadConfigurationFile("Test.xml");
		//import Configuration file into JAVA
		config.loadData();
		
		//choose the window layout depending on whether the device has a menu key
		boolean MenuRequired = false;
	    // An action bar is requested on Honeycomb or later when there is no permanent menu key,
	    // and before Ice Cream Sandwich the key is not checked and counts as absent; older
	    // devices, and newer ones with the key, get a fullscreen window without a title.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
	    {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
            {
                if (ViewConfiguration.get(this).hasPermanentMenuKey()) 
                {
                    //has menu key
                } 
                else 
                {
                	MenuRequired = true;
                }
            }
            else
            { 
            	MenuRequired = true;
            }
	    }
	    if(MenuRequired)
	    {
	    	//no menu key
	    	requestWindowFeature(Window.FEATURE_ACTION_BAR);
	    }
	    else
	    {
	    	//has menu key
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  	
	    }
	    // The screen stays on while this window is visible, whichever branch ran above.
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		/*
		 * call SDK function to update orientation and resolution parameters.
		 */
		realmaxsdk.updateDisplayParameters();
		
		// Window features must be requested before setContentView, so the layout is inflated last;
		// the findViewById calls in onStart and onResume depend on it.
		setContentView(R.layout.realmax_main);
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	/*
    	 * once the device orientation has been changed, such as landscape or portrait,
    	 * update the display parameters for the new orientation.
    	 * */
    	realmaxsdk.updateDisplayParameters();
    }
	
	@Override
    protected void onResume() {
	    super.onResume();
	    
		debugMessage.DebugPrint(1, "onResume has been called.");
	    FrameLayout layoutToDoAR = (FrameLayout) findViewById(R.id.mainLayout);
	    /*
		 * This function will display camera, and custom drawing layer.
		 * */
	    realmaxsdk.startPreview(layoutToDoAR);
	    
	    
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		debugMessage.DebugPrint(1, "onStart has been called.");
		mainLayout = (FrameLayout) findViewById(R.id.mainLayout);//surfaceview buffer
		/*
		 * start the AR engine with the loaded configuration.
		 * */
		realmaxsdk.startAR(config);
	}
	
	@Override
    protected void onPause() {
	    super.onPause();
	    debugMessage.DebugPrint(1, "onPause has been called.");
	    /*
	     * stop showing ARCAMERA, resource will not be recycled
	     * */
	    realmaxsdk.stopPreview();
	}
	
	@Override
    protected void onStop() {
	    super.onStop();
	    debugMessage.DebugPrint(1, "onStop has been called.");
	    realmaxsdk.stopAR(config);
	}
	
	@Override
    protected void onDestroy() {
	    super.onDestroy();
	    debugMessage.DebugPrint(1, "onDestroy has been called.");
	}	
	
	@Override
	public void cameraPreviewFrame(byte[] data, float error) {
	    
	
	}
	@Override
	public void cameraPreviewStarted(int width, int height, int pitch, boolean isLandscape) {
	    
	
	}
	
	@Override
	public void cameraPreviewStopped() {
	    
	
	}
	
	@Override
	public void loadProgress(int progress) {
		debugMessage.DebugPrint(1, "loadProgress(%d)",progress);
		
	}
	
	@Override
	public void lost(int picId) {
		debugMessage.DebugPrint(1, "lost(%d)",picId);
	}
	
	@Override
	public void tracked(int picId) {
		debugMessage.DebugPrint(1, "tracked(%d)",picId);
		
		// Kept so that later drags in touchMove act on the most recently tracked picture; lost
		// only logs and does not reset it.
		this.picId = picId;
	}
	
	@Override
	public void tracking() {
		
	}
	@Override
	public void mediaTouched(int picId, int mediaId) {
		Log.d("abc", "mediaTouched");
	}
	
	@Override
	public void screenCaptured(int width, int height, int[] imgbuffer) {
		debugMessage.DebugPrint(1, "screenCaptured() is called");
		
		// The int array must hold width*height pixels; copyPixelsFromBuffer copies them raw into
		// the ARGB_8888 bitmap without format conversion.
		IntBuffer intBuff = IntBuffer.wrap(imgbuffer);
		Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mBitmap.copyPixelsFromBuffer(intBuff);
		File pix = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Named by epoch milliseconds, so captures in different milliseconds get distinct files in
		// the public Pictures directory.
		File screenshots = new File(pix, String.valueOf(System.currentTimeMillis()) + ".jpg") ;
		// try-with-resources closes the stream; an IOException is only logged and is not reported
		// back to the SDK.
		try (FileOutputStream fos = new FileOutputStream(screenshots)) {
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (IOException e) {
			Log.e("failed:", e.getMessage(), e);
		}
	}
	
	@Override
	public void animationPauseState(int picId, int mediaId) {
		debugMessage.DebugPrint(1, "animationPauseState(%d,%d)",picId,mediaId);
	}
	
	@Override
	public void animationResumeState(int picId, int mediaId) {
		debugMessage.DebugPrint(1, "animationResumeState(%d,%d)",picId,mediaId);
	}
	
	@Override
	public void animationStartState(int picId, int mediaId) {
		debugMessage.DebugPrint(1, "animationStartState(%d,%d)",picId,mediaId);
	}
	
	@Override
	public void animationStopState(int picId, int mediaId) {
		debugMessage.DebugPrint(1, "animationStopState(%d,%d)",picId,mediaId);
	}
	
	@Override
	public void moviePauseState(int mediaId) {
		debugMessage.DebugPrint(1, "moviePauseState(%d)",mediaId);
	}
	
	@Override
	public void movieResumeState(int mediaId) {
		debugMessage.DebugPrint(1, "movieResumeState(%d)",mediaId);
	}
	
	@Override
	public void movieStartState(int picId) {
		debugMessage.DebugPrint(1, "movieStartState(%d)",picId);
	}
	
	@Override
	public void movieStopState(int mediaId) {
		debugMessage.DebugPrint(1, "movieStopState(%d)",mediaId);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean bConsumed = false;

	    // Only the first back event finishes the activity; auto-repeat events from a held key fall
	    // through to the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
	    {
	        //soft back key
	    	finish();
	        bConsumed = true;
	    }
	    else
	    {
	        bConsumed = super.onKeyDown(keyCode, event);
	    }

	    return bConsumed;
	}

	/**
	 * x1/y1 hold the first finger's down position, while x2/y2 are reused as scratch values by
	 * both multiTouchDown and touchMove.
	 */
	double x1 = 0;
	double y1 = 0;
	double y3 = 0;
	double x2 = 0;
	double y2 = 0;
	double x3 = 0;
	/**
	 * moveTSEnd holds the offset carried into the next drag, and moveTSPos holds the last position
	 * sent to setTranslate; touchMove always sets its third slot to 30.
	 */
	double[] moveTSEnd = {0.0f,0.0f,0.0f};
	double[] moveTSPos = new double[3];
	double nLenStart;
	boolean firstTL = true;
	boolean Single = true;//true while a single finger is touching

	@Override
	public void multiTouchDown(TouchEventData data) {
		// Clearing the flag stops touchMove from translating while a second finger is down.
		Single = false;
		x2 = data.getX();
		y2 = data.getY();

		// Distance between the first finger and the new pointer, with each axis truncated to int:
		// a first finger at (100,200) and a second at (130,240) give legs of 30 and 40 and an
		// nLenStart of 50.
		int nleg1 = Math.abs((int)x1-(int)x2);
		int nleg2 = Math.abs((int)y1-(int)y2);
		nLenStart= Math.sqrt((double)nleg1*nleg1+(double)nleg2*nleg2);
		Log.d("abc","multiTouchDown:"+data.getX()+";"+data.getY());
		Log.d("abc", "nLenStart:"+nLenStart);
	}
	
	@Override
	public void multiTouchUp(int pointerId) {
		Single = false;
		
		Log.d("abc","multiTouchUp");
		
	}
	
	@Override
	public void singleTouchDown(TouchEventData data) {
		
		Single = true;
		x1 = data.getX();
		y1 = data.getY();
		Log.d("abc", "x:"+x1+"y:"+y1);
	}
	
	@Override
	public void singleTouchUp() {
		Single = true;
		Log.d("abc","singleTouchUp");
		// Carries half of the last sent position into the start of the next drag: a last x of 5
		// gives 2.5.
		moveTSEnd[0] = moveTSPos[0]/2;
		moveTSEnd[1] = moveTSPos[1]/2;
		moveTSEnd[1] = moveTSPos[1]/2;
		Log.d("abc", "moveEnd"+moveTSEnd[0]);
	}
	
	@Override
	public void touchMove(TouchEventData data, int pointerId) {
		if(Single)		
		{
			 // The offset from the down point is scaled by 1/10, with y flipped because screen y
			 // grows downward: a finger down at (100,200) that moves to (150,180) gives (5,2),
			 // which is then added to moveTSEnd.
			 x2 = (data.getX()-x1)/10;
			 y2 = (y1-data.getY())/10;
			moveTSPos[0] = x2+moveTSEnd[0];
			moveTSPos[1] = y2+moveTSEnd[1];
			moveTSPos[2] = 30.0f;
			realmaxsdk.setTranslate(picId, mMediaId,moveTSPos);
		}
	}



	@Override
	public void touchCancel(int pointerId) {
	}
}
