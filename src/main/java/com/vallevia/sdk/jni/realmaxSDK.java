/*
 * Wraps a native AR engine for one Android Activity and drives it through three independent state
 * machines: the engine lifecycle (startAR, pauseAR, resumeAR, stopAR), the camera preview
 * (startPreview, stopPreview) and image matching (startMatching, stopMatching). Public methods
 * return int codes from the constants below instead of throwing, and the engine is reached only
 * through the static native methods. startAR must come before startPreview for the movie
 * controller to reach the renderer, and startPreview must come before matching, camera queries or
 * screenshots. Per-model edits flatten a (picId, mediaId) pair into one native model number and
 * mirror the value into the Media objects held by the stored Configurations. State changes for
 * animations and movies, and touch input, are reported back to the Activity when it implements
 * IMediaStateCallback or ITouchEvent.
 */
package com.vallevia.sdk.jni;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;

public class realmaxSDK {
    /**
     * Return codes shared by the lifecycle, preview and matching methods; SUCCESS is 0, which is
     * also the initial value of every method's ret.
     */
    public static final int SUCCESS = 0;
    public static final int LAYOUT_NULL = 1;
    public static final int LIBRARY_NOT_LOADED = 2;
    public static final int OTHERERROR = 9999;

    //startPreview ERROR
    public static final int PREVIEW_ALREADY_STARTED = 102;
    //stopPreview ERROR
    public static final int PREVIEW_ALREADY_STOPPED = 103;
    /**
     * Only startMatching returns this, when matching is requested before the preview runs.
     */
    public static final int PREVIEW_NOT_STARTED = 101;
    /**
     * Status-style codes in the 2xx range; the lifecycle methods here return only the 21x
     * "already" codes, LIBRARY_NOT_LOADED, OTHERERROR or SUCCESS.
     */
    public static final int ARSDK_STARTED = 201;
    public static final int ARSDK_RESUMED = 202;
    public static final int ARSDK_STOPPED = 203;
    public static final int ARSDK_PAUSED = 204;
    public static final int ARSDK_DESTROYED = 205;
    //startXXXX ERROR
    public static final int ARSDK_ALREADY_STARTED = 211;
    //resume ERROR
    public static final int ARSDK_ALREADY_RESUMED = 212;
    //stop ERROR
    public static final int ARSDK_ALREADY_STOPPED = 213;
    //pause ERROR
    public static final int ARSDK_ALREADY_PAUSED = 214;
    //destroy ERROR
    public static final int ARSDK_ALREADY_DESTROYED = 215;

    /**
     * getMatchingStatus reports the 30x codes; startMatching and stopMatching return the 31x
     * codes.
     */
    public static final int MATCHING_STARTED = 301;
    public static final int MATCHING_STOPPED = 302;
    public static final int MATCHING_ALREADY_STARTED = 311;
    public static final int MATCHING_NOT_STARTED = 312;

	/**
	 * Path relative to the user root folder that startAR builds; MovieController receives both
	 * separately.
	 */
	private static final String movieFile = "media/sample.mp4";
	/**
	 * Null until startAR succeeds in opening the movie, and again after stopAR or a failed open;
	 * every use checks for null first.
	 */
	private MovieController movieController;

    private Activity activity = null;
    private GLSurfaceView glView = null;
    private ARCameraSurface camSurface = null;
    private TrackingHandler trackingHandler = null;
    private ProgressHandler progressHandler = null;
    private ModelTouchHandler modelTouchHandler = null;
    private AnimationCallbackHandler animationHandler = null;

    /**
     * Set false by startAR and true at the start of stopAR's teardown, before the engine is
     * destroyed.
     */
    private boolean isStopped = true;
    /**
     * Engine lifecycle state; it ends as STATUS_DESTROYED after stopAR, which startAR accepts
     * again but resumeAR rejects.
     */
    private RX_STATUS rxstatus = RX_STATUS.STATUS_STOPPED;
    /**
     * Tracks whether glView was last resumed or paused so that onResume and onPause are never
     * forwarded twice in a row.
     */
    private GL_STATUS glStatus = GL_STATUS.GLSTATUS_PAUSE;
    private String userRootPath = "";
    private FrameLayout layoutToDoAR = null;
    private MEDIA_STATUS mediaStatus = MEDIA_STATUS.STATUS_NULL;
    private Configurations config = null;
    private ARenderer renderer = null;

    private int ResourceId;

    /**
     * previewstatus is STARTED only after startPreview received a non-null layout, so layoutToDoAR
     * is non-null while it holds.
     */
    private PREVIEW_STATUS previewstatus = PREVIEW_STATUS.STATUS_STOPPED;
    private MATCHING_STATUS matchingstatus = MATCHING_STATUS.STATUS_STOPPED;
    private DebugMessage debugMessage = new DebugMessage(3, this);
    /**
     * Pointers currently down, keyed by pointer id rather than index, because the index of a
     * pointer can change between events while its id stays fixed.
     */
    private SparseArray<TouchEventData> mActivePointers = new SparseArray<TouchEventData>();
    /**
     * Camera id handed to the next ARCameraSurface; ChangeCamera updates it before rebuilding the
     * preview.
     */
    private int camId = 0;
    private boolean switchCamera = false;

    /**
     * The window is set to a translucent pixel format at construction, before any surface view is
     * added to it.
     */
    public realmaxSDK(Activity activity) {
        this.activity = activity;
        activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    public boolean getIsStopped() {
        return this.isStopped;
    }

    /**
     * Needs a running preview, since camSurface exists only between startPreview and stopPreview;
     * the channel name and the matching flag are passed to the camera surface together.
     */
    public int startMatching(String channel)
    {
        int ret = 0;
        if (matchingstatus == MATCHING_STATUS.STATUS_STARTED)
        {
            ret = MATCHING_ALREADY_STARTED;
        }
        else if (previewstatus != PREVIEW_STATUS.STATUS_STARTED)
        {
            ret = PREVIEW_NOT_STARTED;
        }
        else
        {
            camSurface.setChannelName(channel);
            camSurface.setMatchingStateFlag(true);
            matchingstatus = MATCHING_STATUS.STATUS_STARTED;
            ret = SUCCESS;
        }

        return ret;
    }

    /**
     * Clears the channel by passing null to the camera surface; stopPreview also resets
     * matchingstatus without calling this.
     */
    public int stopMatching()
    {
        int ret = 0;
        if (matchingstatus != MATCHING_STATUS.STATUS_STARTED)
        {
            ret = MATCHING_NOT_STARTED;
        }
        else
        {
            camSurface.setChannelName(null);
            camSurface.setMatchingStateFlag(false);
            matchingstatus = MATCHING_STATUS.STATUS_STOPPED;
            ret = SUCCESS;
        }

        return ret;
    }

    public int getMatchingStatus()
    {
        int ret = 0;

        if (matchingstatus.equals(MATCHING_STATUS.STATUS_STARTED))
        {
            ret = MATCHING_STARTED;
        }
        else if (matchingstatus.equals(MATCHING_STATUS.STATUS_STOPPED))
        {
            ret = MATCHING_STOPPED;
        }
        else
        {
            ret = OTHERERROR;
        }

        return ret;
    }

    /**
     * config is stored before any check, so the model setters below use it even when this call
     * returns an error code; any state other than STARTED, RESUME or PAUSE, including DESTROYED
     * after stopAR, lets the engine start again.
     */
    public int startAR(Configurations config) {
        int ret = 0;
        this.config = config;

        if (!config.isLibraryLoad()) {
            ret = LIBRARY_NOT_LOADED;
        }
        else if ((rxstatus == RX_STATUS.STATUS_STARTED) || (rxstatus == RX_STATUS.STATUS_RESUME)
                || (rxstatus == RX_STATUS.STATUS_PAUSE)) {
            ret = ARSDK_ALREADY_STARTED;
        }
        else {
        	// A local root path; the userRootPath field is not written here.
        	String userRootPath;
        	
        	if (config.isUserPath) {
        		userRootPath = config.getUserPath() + "/";
        	} else {
        		// Without a user path the movie is looked up under the app cache folder, for
        		// example the cache dir plus "/media/sample.mp4".
        		userRootPath = activity.getCacheDir() + "/";
        	} 
        	
        	try {
        		movieController = new MovieController(userRootPath, movieFile, activity);
        		// The movie loops and starts paused, so it plays only after startMovie calls start
        		// on it.
        		movieController.mLoop = true;
        		movieController.mStartPaused = true;
        	} catch (IOException e) {
        		// The AR engine still starts; every movie call skips the missing movie.
        		e.printStackTrace();
        		movieController = null;
        	}
            // Each callback handler is created and registered before rmCreate and rmStart, so the
            // handlers are already in place when the engine starts.
            this.trackingHandler = new TrackingHandler(activity);
            this.trackingHandler.initTracking();
            this.progressHandler = new ProgressHandler(activity);
            this.progressHandler.initProgressCallback();
            this.modelTouchHandler = new ModelTouchHandler(activity, config);
            this.modelTouchHandler.initTouchModelCallback();
            this.animationHandler = new AnimationCallbackHandler(activity, config);
            this.animationHandler.initAnimationCallback();
            realmaxSDK.rmCreate(activity);
            realmaxSDK.rmStart();
            this.isStopped = false;
            this.rxstatus = RX_STATUS.STATUS_STARTED;
        }

        return ret;
    }

    /**
     * Tears down in reverse: movie, then the four callback handlers, then the engine; it succeeds
     * from STARTED, RESUME or PAUSE and always finishes with rmDestroy and state DESTROYED.
     */
    public int stopAR(Configurations config) {
        int ret = 0;
        if (!config.isLibraryLoaded) {
            ret = LIBRARY_NOT_LOADED;
        }
        else if (rxstatus == RX_STATUS.STATUS_STOPPED) {
            ret = ARSDK_ALREADY_STOPPED;
        }
        else if (rxstatus == RX_STATUS.STATUS_DESTROYED) {
            ret = ARSDK_ALREADY_DESTROYED;
        }
        else if ((rxstatus == RX_STATUS.STATUS_STARTED) || (rxstatus == RX_STATUS.STATUS_RESUME)
                || (rxstatus == RX_STATUS.STATUS_PAUSE))
        {
            this.isStopped = true;
            
            if (this.movieController != null) {
            	this.movieController.finish();
            	this.movieController = null;
            }
            
            if (this.trackingHandler != null) {
                this.trackingHandler.finalTracking();
                this.trackingHandler = null;
            }
            if (this.progressHandler != null) {
                this.progressHandler.finalProgressCallback();
                this.progressHandler = null;
            }
            if (this.modelTouchHandler != null) {
                this.modelTouchHandler.finalTouchModelCallback();
                this.modelTouchHandler = null;
            }
            if (this.animationHandler != null) {
                this.animationHandler.finalAnimationCallback();
                this.animationHandler = null;
            }

            // A paused engine was already stopped by pauseAR, so rmStop runs only for a started or
            // resumed engine.
            if (rxstatus != RX_STATUS.STATUS_PAUSE) {
                realmaxSDK.rmStop();
                this.rxstatus = RX_STATUS.STATUS_STOPPED;
            }
            // Waits 100 ms between stopping and destroying; an interrupt is only printed and
            // rmDestroy still runs.
            try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

            realmaxSDK.rmDestroy();
            this.rxstatus = RX_STATUS.STATUS_DESTROYED;

        } else { ret = OTHERERROR; }
        return ret;
    }

    /**
     * Stops the native engine without destroying it and pauses the GL view if it is running; a
     * PAUSE state also reaches the final branch, which calls rmStop again and returns SUCCESS.
     */
    public int pauseAR(Configurations config) {
        int ret = 0;
        if (!config.isLibraryLoaded) {
            ret = LIBRARY_NOT_LOADED;
        }
        else if (rxstatus == RX_STATUS.STATUS_STOPPED) {
            ret = ARSDK_ALREADY_STOPPED;
        }
        else if (rxstatus == RX_STATUS.STATUS_DESTROYED) {
            ret = ARSDK_ALREADY_DESTROYED;
        }
        else if ((rxstatus == RX_STATUS.STATUS_DESTROYED) && (rxstatus == RX_STATUS.STATUS_STOPPED)) {
            ret = OTHERERROR;
        }
        else {
            realmaxSDK.rmStop();
            this.rxstatus = RX_STATUS.STATUS_PAUSE;

            if (glView != null && glStatus == GL_STATUS.GLSTATUS_RESUME) {
                glView.onPause();
                glStatus = GL_STATUS.GLSTATUS_PAUSE;
            }
        }

        return ret;
    }

    /**
     * Accepts only STOPPED or PAUSE; it restarts the native engine and resumes the GL view only if
     * glStatus shows it paused, which keeps the onPause/onResume pairing.
     */
    public int resumeAR(Configurations config) {
        int ret = 0;
        if (!config.isLibraryLoaded) {
            ret = LIBRARY_NOT_LOADED;
        }
        else if (rxstatus == RX_STATUS.STATUS_STARTED) {
            ret = ARSDK_ALREADY_STARTED;
        }
        else if (rxstatus == RX_STATUS.STATUS_RESUME) {
            ret = ARSDK_ALREADY_RESUMED;
        }
        else if (rxstatus == RX_STATUS.STATUS_DESTROYED) {
            ret = ARSDK_ALREADY_DESTROYED;
        }
        else if ((rxstatus == RX_STATUS.STATUS_STOPPED) || (rxstatus == RX_STATUS.STATUS_PAUSE)) {
            realmaxSDK.rmStart();
            this.rxstatus = RX_STATUS.STATUS_RESUME;

            if (glView != null && glStatus == GL_STATUS.GLSTATUS_PAUSE) {
                glView.onResume();
                glStatus = GL_STATUS.GLSTATUS_RESUME;
            }
        }

        else { ret = OTHERERROR; }

        return ret;
    }

    /**
     * Visibility goes to the native engine only; unlike the transform setters, nothing is mirrored
     * into the Media object.
     */
    public void setModelVisibility(int picId, int mediaId, boolean isVisible) {
        int modelId = getModelId(picId, mediaId);
        realmaxSDK.rmSetModelVisibility(modelId, isVisible);
    }

    /**
     * The native engine receives pos as an offset, then pos is added in place to the stored
     * translation and stored back, so Media keeps the running sum; for example stored {1,0,0} and
     * pos {2,0,0} leave {3,0,0} in Media and in the caller's array.
     */
    public void setTranslate(int picId, int mediaId, double[] pos)
    {
        int modelId = getModelId(picId, mediaId);
        realmaxSDK.rmSetModelTranslate(modelId, pos);

        Media m = this.config.getDataset(picId).getMediaSet().get(mediaId);
        pos[0] += m.getTranslate()[0];
        pos[1] += m.getTranslate()[1];
        pos[2] += m.getTranslate()[2];
        m.setTranslate(pos);
    }

    public double[] getTranslate(int picId, int mediaId)
    {
        Media m = this.config.getDataset(picId).getMediaSet().get(mediaId);
        return m.getTranslate();
    }

    /**
     * Unlike setTranslate, the scale replaces the stored value rather than adding to it.
     */
    public void setScale(int picId, int mediaId, double[] scale)
    {
        int modelId = getModelId(picId, mediaId);
        realmaxSDK.rmSetModelScale(modelId, scale);

        Media m = this.config.getDataset(picId).getMediaSet().get(mediaId);
        m.setScale(scale);
    }

    public double[] getScale(int picId, int mediaId)
    {
        Media m = this.config.getDataset(picId).getMediaSet().get(mediaId);
        return m.getScale();
    }

    /**
     * The rotation replaces the stored value in Media.
     */
    public void setRotate(int picId, int mediaId, double[] rotate)
    {
        int modelId = getModelId(picId, mediaId);
        realmaxSDK.rmSetModelRotate(modelId, rotate);

        Media m = this.config.getDataset(picId).getMediaSet().get(mediaId);
        m.setRotate(rotate);
    }

    public double[] getRotate(int picId, int mediaId)
    {
        Media m = this.config.getDataset(picId).getMediaSet().get(mediaId);
        return m.getRotate();
    }

    /**
     * Shares the rotate slot in Media with setRotate, so getEulerRotation and getRotate return the
     * same array, whichever setter wrote last.
     */
    public void setEulerRotation(int picId, int mediaId, double[] rotate)
    {
        int modelId = getModelId(picId, mediaId);
        realmaxSDK.rmSetModelEulerRotate(modelId, rotate);

        Media m = this.config.getDataset(picId).getMediaSet().get(mediaId);
        m.setRotate(rotate);
    }

    public double[] getEulerRotation(int picId, int mediaId)
    {
    	Media m = this.config.getDataset(picId).getMediaSet().get(mediaId);
        return m.getRotate();
    }

    /**
     * Maps a (picId, mediaId) pair to a flat model number by summing the media counts of all
     * earlier datasets: with datasets of 2 and 3 media, picId 1 and mediaId 1 give 2 + 1 = 3.
     * mediaId is not range-checked, and a picId at or past the dataset count logs a message and
     * yields -1, which callers still pass to the native engine.
     */
    private int getModelId(int picId, int mediaId)
    {
        ArrayList<Dataset> dataset = this.config.getDataset();
        if (picId < dataset.size()) {
        	int total = 0;
        	for (int i = 0; i < picId; i++) {
        		total += dataset.get(i).getMediaSet().size();
        	}
        	
             return total + mediaId;
        } else {
             debugMessage.DebugPrint(1, "picId: %d is out of range", picId);
             return -1;
        }
    }

    public MEDIA_STATUS getMediaStatus() {
        return this.mediaStatus;
    }

    /**
     * mediaStatus records the last requested media action for all models at once, not per model,
     * and is set before the native call.
     */
    public void startAnimation(int picId, int mediaId, int loopNum, String channelName)
    {
        this.mediaStatus = MEDIA_STATUS.STATUS_ANIMATION_START;
        int modelId = getModelId(picId, mediaId);
        realmaxSDK.rmStartAnimation(modelId, loopNum, channelName);
        mediaStateCallback(picId, mediaId, MEDIA_STATUS.STATUS_ANIMATION_START);
    }

    public void stopAnimation(int picId, int mediaId)
    {
        this.mediaStatus = MEDIA_STATUS.STATUS_ANIMATION_STOP;
        int modelId = getModelId(picId, mediaId);
        realmaxSDK.rmStopAnimation(modelId);
        mediaStateCallback(picId, mediaId, MEDIA_STATUS.STATUS_ANIMATION_STOP);
    }

    public void pauseAnimation(int picId, int mediaId)
    {
        this.mediaStatus = MEDIA_STATUS.STATUS_ANIMATION_PAUSE;
        int modelId = getModelId(picId, mediaId);
        realmaxSDK.rmPauseAnimation(modelId);
        mediaStateCallback(picId, mediaId, MEDIA_STATUS.STATUS_ANIMATION_PAUSE);
    }

    public void resumeAnimation(int picId, int mediaId)
    {
        this.mediaStatus = MEDIA_STATUS.STATUS_ANIMATION_RESUME;
        int modelId = getModelId(picId, mediaId);
        realmaxSDK.rmResumeAnimation(modelId);
        mediaStateCallback(picId, mediaId, MEDIA_STATUS.STATUS_ANIMATION_RESUME);
    }

    /**
     * Movie callbacks pass mediaId 0. The movie state is reported for a dataset only, not for a
     * single media. Without a movie file (movieController null) only the state is reported.
     */
    public void stopMovie(int picId)
    {
    	if (movieController != null) {
    		movieController.stop();
    	}
    	this.mediaStatus = MEDIA_STATUS.STATUS_MOVIE_STOP;
    	mediaStateCallback(picId, 0, MEDIA_STATUS.STATUS_MOVIE_STOP);
    }
    
    public void startMovie(int picId)
    {
    	if (movieController != null) {
    		movieController.start();
    	}
    	this.mediaStatus = MEDIA_STATUS.STATUS_MOVIE_START;
    	mediaStateCallback(picId, 0, MEDIA_STATUS.STATUS_MOVIE_START);
    }
    
    public void pauseMovie(int picId)
    {
    	if (movieController != null) {
    		movieController.pause();
    	}
    	this.mediaStatus = MEDIA_STATUS.STATUS_MOVIE_PAUSE;
    	mediaStateCallback(picId, 0, MEDIA_STATUS.STATUS_MOVIE_PAUSE);
    }
    
    public void resumeMovie(int picId)
    {
    	if (movieController != null) {
    		movieController.resume();
    	}
    	this.mediaStatus = MEDIA_STATUS.STATUS_MOVIE_RESUME;
    	mediaStateCallback(picId, 0, MEDIA_STATUS.STATUS_MOVIE_RESUME);
    }
    
    /**
     * Forwards a media state to the Activity only when it implements IMediaStateCallback;
     * animation states carry both ids, movie states only picId, and any state not listed is
     * ignored.
     */
    private void mediaStateCallback(int picId, int mediaId, MEDIA_STATUS mediaState)
    {
        if (activity instanceof IMediaStateCallback){
            switch (mediaState)
            {
                case STATUS_ANIMATION_START:
                    ((IMediaStateCallback) activity).animationStartState(picId, mediaId);
                    break;
                case STATUS_ANIMATION_RESUME:
                    ((IMediaStateCallback) activity).animationResumeState(picId, mediaId);
                    break;
                case STATUS_ANIMATION_PAUSE:
                    ((IMediaStateCallback) activity).animationPauseState(picId, mediaId);
                    break;
                case STATUS_ANIMATION_STOP:
                    ((IMediaStateCallback) activity).animationStopState(picId, mediaId);
                    break;
                case STATUS_MOVIE_START:
                    ((IMediaStateCallback) activity).movieStartState(picId);
                    break;
                case STATUS_MOVIE_RESUME:
                    ((IMediaStateCallback) activity).movieResumeState(picId);
                    break;
                case STATUS_MOVIE_PAUSE:
                    ((IMediaStateCallback) activity).moviePauseState(picId);
                    break;
                case STATUS_MOVIE_STOP:
                    ((IMediaStateCallback) activity).movieStopState(picId);
                    break;
            }
        }
    }
    
    /**
     * Has no effect while no preview is running, because camSurface is null then.
     */
    public void setFlashLight(boolean turnOn) {
    	if (camSurface != null) {
    		camSurface.setFlashLight(turnOn);
    	}
    }

    /**
     * Builds a new camera surface and GL view on each start and adds them to the layout in that
     * order, so the GL view is added last; setZOrderMediaOverlay places its surface above the
     * camera surface. The renderer gets the current movieController, which is null if startAR has
     * not opened a movie yet.
     */
    public int startPreview(FrameLayout layout) {
        int ret = 0;
        if (previewstatus.equals(PREVIEW_STATUS.STATUS_STARTED)) {
            ret = PREVIEW_ALREADY_STARTED;
        }
        else {
            if (layout != null) {
                this.layoutToDoAR = layout;
                layoutToDoAR.setOnTouchListener(new ProcessOnTouch());

                // 创建绘图视图对象，并将其加入布局层

                // create camera view and set to the draw layout
                camSurface = new ARCameraSurface(activity, camId, switchCamera);
                // The switch flag is consumed by one camera surface and reset, so later previews
                // are built with false.
                switchCamera = false;
                glView = new GLSurfaceView(activity);

                renderer = new ARenderer();
                renderer.setMovieController(movieController);
                glView.setRenderer(renderer);
                
                glView.setZOrderMediaOverlay(true);
                layoutToDoAR.addView(camSurface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                layoutToDoAR.addView(glView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                
                // GLSurfaceView expects onResume and onPause to be forwarded to it. glStatus keeps
                // these calls paired.
                if (glView != null && glStatus != GL_STATUS.GLSTATUS_RESUME) {
                    glView.onResume();
                    glStatus = GL_STATUS.GLSTATUS_RESUME;
                }

                // Called after glView.onResume; stopPreview calls the movie's onPause before
                // glView.onPause, the reverse order.
                if (movieController != null) {
                	movieController.onResume(glView);
                }

                this.previewstatus = PREVIEW_STATUS.STATUS_STARTED;
            }
            else {
                ret = LAYOUT_NULL;
            }
        }

        return ret;
    }

    /**
     * Pauses the movie and GL view, then removes and drops both views; a missing layout returns
     * LAYOUT_NULL and leaves previewstatus at STARTED.
     */
    public int stopPreview() {
        int ret = 0;
        if (previewstatus.equals(PREVIEW_STATUS.STATUS_STOPPED)) {
            ret = PREVIEW_ALREADY_STOPPED;
        }
        else {
        	
        	if (movieController != null) {
            	movieController.onPause(glView);
            }
        	
            if (glView != null && glStatus != GL_STATUS.GLSTATUS_PAUSE) {
                glView.onPause();
                glStatus = GL_STATUS.GLSTATUS_PAUSE;
            }
            if (layoutToDoAR == null)
            {
                ret = LAYOUT_NULL;
            }
            else
            {
                if (camSurface != null) {
                    layoutToDoAR.removeView(camSurface);
                    // The references are cleared so that the next startPreview builds new camera
                    // and GL views. Matching ends with the camera surface.
                    camSurface = null;
                    matchingstatus = MATCHING_STATUS.STATUS_STOPPED;
                }

                if (glView != null) {
                    layoutToDoAR.removeView(glView);
                    glView = null;
                }
                this.previewstatus = PREVIEW_STATUS.STATUS_STOPPED;
            }
        }

        return ret;
    }

    /**
     * Sends the current display rotation constant, pixel size and density to the native engine; it
     * reads the default display each call, so it can be called again after a rotation or resize.
     */
    public void updateDisplayParameters() {

        Display d = activity.getWindowManager().getDefaultDisplay();
        int orientation = d.getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        int dpi = dm.densityDpi;
        realmaxSDK.rmDisplayParametersChanged(orientation, w, h, dpi);
    }

    /**
     * Returns a fixed string and does not query the native library.
     */
    public String getSDKInfo() {
        StringBuffer buf = new StringBuffer();
        buf.append("Version\n *Release: 1.0");
        return buf.toString();
    }

    /**
     * Passes the native status through unchanged; it is separate from rxstatus and the int codes
     * above.
     */
    public int getStatus()
    {
        return realmaxSDK.rmGetStatus();
    }

    public int[] getCoreVersion() {

        return realmaxSDK.rmGetCoreVersion();
    }

    /**
     * Builds a text report from android.os.Build fields, grouped by blank lines; lines starting
     * with * are marked by the closing note as meant for end users.
     */
    public String displayMobileInfo() {

        StringBuffer buf = new StringBuffer();
        buf.append("Version\n *Release: " + android.os.Build.VERSION.RELEASE);
        buf.append("\n Incremental: " + android.os.Build.VERSION.INCREMENTAL);
        buf.append("\n Codename: " + android.os.Build.VERSION.CODENAME);
        buf.append("\n SDK: " + android.os.Build.VERSION.SDK_INT);

        buf.append("\n\n*Model: " + android.os.Build.MODEL);
        buf.append("\nManufacturer: " + android.os.Build.MANUFACTURER);
        buf.append("\nBoard: " + android.os.Build.BOARD);
        buf.append("\nBrand: " + android.os.Build.BRAND);
        buf.append("\nDevice: " + android.os.Build.DEVICE);
        buf.append("\nProduct: " + android.os.Build.PRODUCT);
        buf.append("\nHardware: " + android.os.Build.HARDWARE);
        buf.append("\nCPU ABI: " + android.os.Build.CPU_ABI);
        buf.append("\nCPU second ABI: " + android.os.Build.CPU_ABI2);

        buf.append("\n\n*Displayed ID: " + android.os.Build.DISPLAY);
        buf.append("\nHost: " + android.os.Build.HOST);
        buf.append("\nUser: " + android.os.Build.USER);
        buf.append("\nID: " + android.os.Build.ID);
        buf.append("\nType: " + android.os.Build.TYPE);
        buf.append("\nTags: " + android.os.Build.TAGS);

        buf.append("\n\nFingerprint: " + android.os.Build.FINGERPRINT);

        buf.append("\n\nItems with * are intended for display to the end user.");

        return buf.toString();
    }

    /**
     * Static JNI entry points into the native engine; calling any of them before its library is
     * loaded throws UnsatisfiedLinkError.
     */
    public static native boolean rmCreate(Context context);

    public static native boolean rmStart();

    public static native boolean rmStop();

    public static native boolean rmDestroy();

    public static native void rmSurfaceCreated();

    public static native void rmMovieInit(Object movie, Object flag);
    public static native void rmMovieFinal();
    /**
     * Model numbers used by the per-model natives are the flat indices produced by getModelId.
     */
    public static native void rmSetModelNum(int number);
    public static native void rmSetModelParam(String dstPath, String modelName, double[] translate, double[] euler, double[] scale, double dis);
    public static native int rmSetParentPath(String parentPath);
    public static native void rmSetDatasetParam(String[] dst, String[] trainedFile, String[] featureFile);
    public static native void rmStartAnimation(int modelNo, int loopNumber, String channelName);
    public static native void rmStopAnimation(int modelNo);
    public static native void rmPauseAnimation(int modelNo);
    public static native void rmResumeAnimation(int modelNo);
    public static native void rmSetInternetState(int state);
    
    public static native int[] rmGetVersion();
    public static native int rmGetStatus();
    public static native int[] rmGetCoreVersion();
    public static native void rmDisplayParametersChanged(int screenRotation, int dispW, int dispH, int dpi);

    public static native boolean rmVideoInit(int width, int height, int videoType, boolean videoProperty);
    public static native boolean rmSetVideoParam(int width, int height, int videoType, boolean videoProperty);
    public static native void rmVideoFrame(byte[] buf);
    public static native void rmDrawFrame(int width, int height, int screenRotation, float[] transMat);
    public static native void rmSurfaceChanged(int width, int height);

    public static native void rmSetModelScale(int modelNo, double[] scale);
    public static native void rmSetModelRotate(int modelNo, double[] rotate);
    public static native void rmSetModelTranslate(int modelNo, double[] translate);
    public static native void rmSetModelEulerRotate(int modelNo, double[] euler);
    public static native void rmSetModelVisibility(int modelNo, boolean visable);
    
    public static native void rmTouchPress(float ix, float iy);

    public static native void rmInitTrackingCallback(Object obj);
    public static native void rmFinalTrackingCallback();
    public static native void rmInitProgressCallback(Object obj);
    public static native void rmFinalProgressCallback();
    public static native void rmInitModelTouchCallback(Object obj);
    public static native void rmFinalModelTouchCallback();

    public static native void rmInitAnimationCallback(Object obj);
    public static native void rmFinalAnimationCallback();

    public static native void rmSwitchCamera();
    public static native void rmFinalSwitchCamera();


    /**
     * This needs a preview started at least once, because renderer is only created in startPreview.
     */
    public void takeScreenShot(boolean save) {
        renderer.takeScreen(activity, save);
    }

    /**
     * Attached to the AR layout by startPreview; it stores each pointer by id, passes the first
     * pointer of a new gesture to the native engine and reports every action to the Activity when
     * it implements ITouchEvent.
     */
    class ProcessOnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int pointerIndex = event.getActionIndex();
            int pointerId = event.getPointerId(pointerIndex);
            int pointCount = event.getPointerCount();
            // A new TouchEventData is built per event; event.getX() and getY() with no index read
            // pointer 0, so the stored coordinates are always those of the first pointer, even for
            // a secondary pointer.
            TouchEventData data = new TouchEventData();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    data.setPointerID(pointerId);
                    data.setPointerIndex(pointerIndex);
                    data.setX(event.getX());
                    data.setY(event.getY());
                    data.setPointCount(pointCount);
                    mActivePointers.put(pointerId, data);
                    // Only the initial finger of a gesture is passed to the native engine as a
                    // press.
                    realmaxSDK.rmTouchPress(event.getX(0), event.getY(0));
                    System.out.println("touch down-->" + event.getX(0) + "," + event.getY(0));
                    if (activity instanceof ITouchEvent) {
                        ((ITouchEvent) activity).singleTouchDown(data);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    data.setPointerID(pointerId);
                    data.setPointerIndex(pointerIndex);
                    data.setX(event.getX());
                    data.setY(event.getY());
                    // Size is recorded only while more than one pointer is down.
                    if (pointCount > 1) {
                        data.setSize(event.getSize());
                    }
                    if (activity instanceof ITouchEvent) {
                        ((ITouchEvent) activity).touchMove(data, pointerId);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mActivePointers.remove(pointerId);
                    // The point count is cleared on data, but this object is not stored or passed
                    // on after the pointer is removed.
                    data.setPointCount(0);
                    if (activity instanceof ITouchEvent) {
                        ((ITouchEvent) activity).singleTouchUp();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mActivePointers.remove(pointerId);
                    if (activity instanceof ITouchEvent) {
                        ((ITouchEvent) activity).touchCancel(pointerId);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    data.setPointerID(pointerId);
                    data.setPointerIndex(pointerIndex);
                    data.setX(event.getX());
                    data.setY(event.getY());
                    data.setSize(event.getSize());
                    mActivePointers.put(pointerId, data);
                    if (activity instanceof ITouchEvent) {
                        ((ITouchEvent) activity).multiTouchDown(data);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mActivePointers.remove(pointerId);
                    if (activity instanceof ITouchEvent) {
                        ((ITouchEvent) activity).multiTouchUp(pointerId);
                    }
                    break;
            }
            v.invalidate();

            // Returning true consumes the event, so this listener keeps receiving the rest of the
            // gesture.
            return true;
        }
    }

    /**
     * Returns -1 while no preview is running, because the count comes from the camera surface.
     */
    public int getCameraNum()
    {
        int ret = -1;
        if (camSurface != null)
        {
            ret = camSurface.getCameraNum();
        }

        return ret;
    }

    public int getFrontCameraId()
    {
        int ret = -1;

        if (camSurface != null) {
            ret = camSurface.getFrontCameraId();
        }

        return ret;
    }

    /**
     * Rejects the id unless a preview is running, since getCameraNum is -1 otherwise and no id can
     * pass the range check. It stores the id, tells the engine to switch, tears the preview down,
     * restarts the engine and builds the preview again on the same layout, so the new
     * ARCameraSurface opens camId; matching ends with the old surface and is not restarted.
     */
    public void ChangeCamera(int id)
    {
        int num = getCameraNum();
        if ((id >= 0) && (id < num))
        {
            this.camId = id;
            realmaxSDK.rmSwitchCamera();
            stopPreview();
            realmaxSDK.rmStart();
            startPreview(layoutToDoAR);
        }
    }
}
