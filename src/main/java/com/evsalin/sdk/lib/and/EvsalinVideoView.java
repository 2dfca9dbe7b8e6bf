/*
 * Plays a video ad inside a full-size RelativeLayout that stacks a black backdrop, a centred
 * SurfaceView, a bottom caption, a centred pause/play panel and a loading spinner. The constructor
 * picks the source: a cached file path, a download handed to CachedVideoPlayer, or initPlayback,
 * which reads the cache file or streams the URL. Each setup path registers the player listeners,
 * adds the child views, hands this view to the EvsalinView, starts a ViewProgressTracker thread and
 * reports the ad as ready. Playback waits for the surface: surfaceCreated attaches the display and
 * calls prepareAsync, and onPrepared hides the spinner and starts the player. The tracker thread
 * reads and sets the event flags declared further down, and cleanup sets finished to end that
 * thread.
 */
package com.evsalin.sdk.lib.and;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class EvsalinVideoView extends RelativeLayout implements  MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback,  VideoPlayerControl,EvsalinListener {

	
    /**
     * Supplies the video URL, the cached and downloadable flags, and the autoclose setting read in
     * onCompletion.
     */
    EvsalinAd ad;
	private static String logTag = "EvsalinVideoView";

    private RelativeLayout.LayoutParams fullSizeParams;
    private SurfaceView videoSurface;
    private ProgressBar loadingSpinner;
    private RelativeLayout.LayoutParams surfaceParams;
    private RelativeLayout.LayoutParams captionParams;
    private RelativeLayout.LayoutParams progressParams;

    private TextView captionView = null;
    private String caption = "Click on video to know more";
    private int defaultWidth = 480;
    private int defaultHeight = 320;

    CachedVideoPlayer mediaPlayer;
    ImageView playPauseButton = null;
    RelativeLayout controlsContainer = null;
    private Context context;

    private Handler handler;

    /**
     * Receives this view through vAddView, the ready notice, and vCloseView when autoclose is on.
     */
    EvsalinView adView;

   /**
    * Last size reported by onVideoSizeChanged; onMeasure resizes the surface only while both
    * values are above zero.
    */
   int videoWidth = 0;
   int videoHeight = 0;

	

    public EvsalinVideoView(Context context, EvsalinAd ad, Handler handler, AdEventSink adEventHandler, EvsalinView view) {
        super(context);
        this.context = context;
      this.ad = ad;
      this.adView = view;
    this.handler = handler;

        impressionSent = false;
        midpointSent = false;
        thirdQuartileSent = false;

        fullSizeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        surfaceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        RelativeLayout contentContainer = new RelativeLayout(context);
        contentContainer.setBackgroundColor(Color.BLACK);
        contentContainer.setLayoutParams(fullSizeParams);
         addView(contentContainer);

        surfaceParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        progressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        captionView = new TextView(this.context);
        captionView.setGravity(Gravity.CENTER_HORIZONTAL);
        captionView.setPadding(0, dpToPixels(4), 0, dpToPixels(4));
        captionView.setBackgroundColor(Color.parseColor("#9c000000"));
        captionView.setTextColor(Color.parseColor("#F7FE2E"));
        captionView.setText(caption);
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPixels(9));
        captionView.setVisibility(View.INVISIBLE);

        videoSurface = new SurfaceView(this.context);
        videoSurface.setOnClickListener(new SurfaceClickListener(this.ad));
        videoSurface.setLayoutParams(surfaceParams);

        captionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        captionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        captionParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        captionParams.setMargins(0, dpToPixels(4), 0, 0);
        captionView.setLayoutParams(captionParams);

        setLayoutParams(fullSizeParams);

        EvsalinUtil.logMessage(logTag, Log.DEBUG, "showVideo()");

       // The callback is registered before the surface is attached, so surfaceCreated reaches this
       // view, and that is the only place preparation starts.
       videoSurface.getHolder().addCallback(this);
       mediaPlayer = new CachedVideoPlayer(context, null, null, null, null, true);

        try {
            System.out.println("response calll "+ this.ad.precacheVideo);
            if(this.ad.precacheVideo)
            {
                // Cached ads play from the local file's path when it already exists.
                File file = FileCacheManager.getInstance(this.context).getFile(this.ad.getBannerUrl());
                if (file != null && file.exists())
                {

                    mediaPlayer.setDataSource(file.getAbsolutePath());
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.setOnVideoSizeChangedListener(this);
                    loadingSpinner = new ProgressBar(this.context,null,android.R.attr.progressBarStyleSmall);
                    loadingSpinner.setLayoutParams(progressParams);
                    loadingSpinner.setVisibility(View.VISIBLE);

                    addView(videoSurface);
                    addView(captionView);

                    setupControls();
                    // The spinner is added after the surface, caption and controls, so it draws on
                    // top of them until onPrepared hides it.
                    addView(loadingSpinner);
                    adView.vAddView(this);
                    startProgressTracking();

                      adView.notifyListenerAdReady();

                } else {
                    // No child views are added and no tracker starts on this path;
                    // setDownloadstatus holds the matching setup for a finished download path.
                    mediaPlayer.downloadVideo(this, this.ad.getBannerUrl(), file);
                }
            }
            else
            {
              initPlayback();
            }

        } catch (Exception ex) {
            EvsalinUtil.logMessage(logTag, Log.ERROR, "Create, error:" + ex.toString());
        }

    }

    /**
     * Converts density-independent units to whole pixels, for example 4 dp at a density of 2.0
     * gives 8 px, rounded to the nearest integer.
     */
    private int dpToPixels(float dpValue) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, r.getDisplayMetrics()));
    }


    /**
     * One-shot event flags shared with the ViewProgressTracker thread; each event is reported only
     * while its flag is false, and the flag is then set so the event is not repeated.
     */
    boolean startSent = false;
    boolean impressionSent = false;
    boolean firstQuartileSent = false;
    boolean midpointSent = false;
    boolean thirdQuartileSent = false;
    /**
     * Set by onCompletion and vEvsalinCleanup; it ends the tracker loop.
     */
    boolean finished = false;
    double playbackPercent = 0;
    /**
     * Each event goes out on its own new thread, so the caller, which may be the UI thread, never
     * waits on the report; failures to start the thread are ignored.
     */
    void reportEvent(String eventType) {
        try {
            adView.vSendTracking(ad.getTracking(eventType), eventType);
        } catch (Exception e) {

        }
    }



    @SuppressWarnings("deprecation")
    private void setControlsVisible(boolean show) {

        try
        {
            // Controls show while playback is paused or finished and hide while it runs; before
            // setupControls has run, the null fields throw and the exception is only printed.
            if (show) {

            controlsContainer.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.VISIBLE);

        } else {

            controlsContainer.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.GONE);
        }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Used for ads that are not marked cached, and by setDownloadstatus when a download failed. A
     * cache file that exists is read through its file descriptor; otherwise the URL is streamed.
     */
    private void initPlayback() {
        try {
            
        	File file = FileCacheManager.getInstance(context).getFile(ad.getBannerUrl());
    		// A null result from the cache manager throws here and ends in the catch below, so no
    		// views are added.
    		if(file.exists()){

    			FileInputStream fis = new FileInputStream(file);
                mediaPlayer.setDataSource(fis.getFD());
                fis.close();
    			
    		}else{
    			
    			 mediaPlayer.setDataSource(ad.getBannerUrl());
    	         // Downloadable ads are also saved to the cache file while the URL streams, using
    	         // the three-argument downloadVideo without this view.
    	         if(ad.cacheVideo){
    	        	 mediaPlayer.downloadVideo( ad.getBannerUrl(), file,ad.cacheVideo);
    	         }
    			
    		}

            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            loadingSpinner = new ProgressBar(context,null,android.R.attr.progressBarStyleSmall);
            loadingSpinner.setLayoutParams(progressParams);
            loadingSpinner.setVisibility(View.VISIBLE);

            addView(videoSurface);
            addView(captionView);

            setupControls();
            addView(loadingSpinner);
            adView.vAddView(this);
            startProgressTracking();

            adView.notifyListenerAdReady();

        } catch (Exception ex) {
            ex.printStackTrace();
            EvsalinUtil.logMessage(logTag, Log.ERROR, "Create, error:" + ex.toString());
        }
    }



    /**
     * Starts one tracker thread per call, and each setup path calls it once; the thread runs until
     * finished is set.
     */
    private void startProgressTracking() {
        try {
            Thread progressUpdater = new Thread(new ViewProgressTracker(this));
            progressUpdater.start();
        } catch (Exception e) {

        }
    }


    /**
     * The panel is created hidden and showing the pause icon; setControlsVisible and
     * updatePlayPauseIcon change it later.
     */
    @SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
    private void setupControls() {
	  playPauseButton = new ImageView(getContext());
        playPauseButton.setOnClickListener(new VideoViewPlayPauseClickListener(this));
        playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        controlsContainer = new RelativeLayout(context);
        controlsContainer.setPadding(dpToPixels(10), dpToPixels(10), dpToPixels(10), dpToPixels(10));
        controlsContainer.setBackgroundColor(Color.parseColor("#9c000000"));
        RelativeLayout.LayoutParams controlsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        controlsParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        controlsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        controlsContainer.setLayoutParams(controlsParams);
        controlsContainer.addView(playPauseButton);
        playPauseButton.setVisibility(View.GONE);
        controlsContainer.setVisibility(View.GONE);
        addView(controlsContainer);
    }

    /**
     * Pausing shows the controls and resuming hides them, and the icon is refreshed after either.
     * A released player is skipped by the null check.
     */
    final void togglePlayback()
    {
    	 
        try
        {
            if (mediaPlayer != null) {
             if (mediaPlayer.isPlaying())
             {
                pausePlayback();
                setControlsVisible(true);
                } else {

                resumePlayback();
                setControlsVisible(false);
                }
                 updatePlayPauseIcon();
               }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
       
    }

    /**
     * Keeps at most two decimals before the quartile checks, for example 33.3333 becomes 33.33.
     */
    double roundPercent(double value) {
        DecimalFormat percentFormat = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(percentFormat.format(value));
    }

    public void onAdmReady() {


    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    /**
     * A resume event is reported only after the impression has been reported, so a resume before
     * playback has begun is not counted.
     */
    public void resumePlayback() {
        if (mediaPlayer != null)
            mediaPlayer.start();
        if (impressionSent) {
            reportEvent("resume");
        }
    }

    /**
     * Unlike resume, the pause event is reported even before any impression.
     */
    public void pausePlayback() {
        if (mediaPlayer != null)
            mediaPlayer.pause();
        reportEvent("pause");
    }

    /**
     * This getter and the two after it return 0 or false when the player throws, including after
     * cleanup has set it to null.
     */
    @Override
    public int getDuration() {
        int duration=0;
        try {
            duration =mediaPlayer.getDuration();
        } catch (Exception e) {
        }
       return duration;
    }

    @Override
    public int getCurrentPosition() {
    	 int cp=0;
        try {
            cp=mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
        }
    	return cp;
    }

    @Override
    public boolean isPlaying() {
       boolean is=false;
       try {
        is= mediaPlayer.isPlaying();
       } catch (Exception e) {
	}
        return is;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    public boolean isFullScreen() {
        return false;
    }

    public void hideControls()
    {

    }

    /**
     * Shows the pause icon while playing and the play icon otherwise, so the button always offers
     * the opposite action.
     */
    public void updatePlayPauseIcon()
    {
        try
        {
        if (mediaPlayer.isPlaying()) {
                playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        } else {
                playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }


    }

    @Override
    public void onAdmBackPressed() {

    }

    @Override
    public void onAdmCreate() {

    }

    @Override
    public void onAdmDestroy() {

     vEvsalinCleanup();

    }

    /**
     * Only a running player is paused, and the controls are shown so the user can resume; a paused
     * or released player is left as it is.
     */
    @Override
    public void onAdmPause() {
        try{
            if (mediaPlayer != null && mediaPlayer.isPlaying())
            {
                mediaPlayer.pause();
                setControlsVisible(true);
                updatePlayPauseIcon();
            }


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdmResume() {

    }

    @Override
    public void onAdmStart() {

    }

    @Override
    public void onAdmStop() {

    }

    /**
     * Setting finished ends the tracker loop on its next check.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
	EvsalinUtil.logMessage(logTag, Log.INFO, "onCompletion");
        finished = true;
        // Complete is reported only if the third quartile was reported earlier in this playback.
        if (thirdQuartileSent) {
            reportEvent("complete");
        }
        updatePlayPauseIcon();
        setControlsVisible(true);
        EvsalinUtil.logMessage(logTag, Log.INFO, "onCompletion : "+ad.isVideo_autoclose());
        if(ad.isVideo_autoclose()){
        	adView.vCloseView();
        }
    	
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.YELLOW);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        EvsalinUtil.logMessage(logTag, Log.ERROR, "onError");
        return false;
    }

	/**
	 * Once the video size is known, the surface is fitted to the measured space while keeping the
	 * video's aspect ratio, and then the normal RelativeLayout measure runs.
	 */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int wsize = MeasureSpec.getSize(widthMeasureSpec);
		
		int hsize = MeasureSpec.getSize(heightMeasureSpec);
		
		
		if (videoWidth > 0 && videoHeight > 0)	//video size is known
		{
			// The quotients show how many times the video fits each way. For example, 1080x600
			// with a 480x320 video gives 2.25 and 1.875, so the height limits: 900x600.
			float widthScale = (float) wsize / videoWidth;
			float heightScale = (float) hsize / videoHeight;
			
			if (videoSurface != null)
			{
				float videoRatio = (float) videoWidth / videoHeight;
				
				ViewGroup.LayoutParams lp = videoSurface.getLayoutParams();
				
				// Equal or smaller width quotients take the width branch; for example, 1000x700
				// with 480x320 gives 2.08 and 2.19, so the size is 1000x666.
				if (widthScale > heightScale)
				{
					lp.width = (int) (hsize * videoRatio);
					lp.height = hsize;
				}
				else
				{
					lp.width = wsize;
					lp.height = (int) (wsize / videoRatio);
				}
				
				videoSurface.setLayoutParams(lp);
			}
		}
		
		EvsalinUtil.logMessage(logTag, Log.INFO, "width :: "+wsize+"height :: "+hsize);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
    /**
     * Reached after prepareAsync in surfaceCreated; the surface is fitted to the video, then
     * playback starts and the caption appears.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        EvsalinUtil.logMessage(logTag, Log.VERBOSE, "onPrepared");

        loadingSpinner.setVisibility(View.GONE);


        if (handler != null)
        {
            // Sends message code 0 to the handler passed to the constructor once the video is
            // prepared.
            handler.sendEmptyMessage(0);
        }

        //adjust surfaceview according to the size of the video file
        try {
            int surfaceWidth = videoSurface.getWidth();
            int surfaceHeight = videoSurface.getHeight();

            float vidWidth = mediaPlayer.getVideoWidth();
            float vidHeight = mediaPlayer.getVideoHeight();

            float videoRatio = vidWidth / vidHeight;

            ViewGroup.LayoutParams lp = videoSurface.getLayoutParams();

            // Float ratios choose the limiting side: if the surface is relatively wider than the
            // video, the height is kept and the width is scaled by the aspect ratio. Any exception
            // here is ignored, so playback still starts.
            if ((surfaceWidth / vidWidth) > (surfaceHeight / vidHeight)) {
                lp.width = (int) (surfaceHeight * videoRatio);
                lp.height = surfaceHeight;
            } else {
                lp.width = surfaceWidth;
                lp.height = (int) (surfaceWidth / videoRatio);
            }

            videoSurface.setLayoutParams(lp);
        } catch (Exception ex) {
        }

        mediaPlayer.start();
        captionView.setVisibility(View.VISIBLE);

    }

    /**
     * Stores the reported size for onMeasure and refits the current surface with the same
     * quotient rule.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
    {
        videoWidth = width;
        videoHeight = height;
        
        // a size of 0 means the video size is not known yet
        if (videoSurface != null && videoWidth > 0 && videoHeight > 0)
        {
        	
        
		        int sw = videoSurface.getWidth();
		        int sh = videoSurface.getHeight();
		        
		
		            // get aspect ratios
		            float widthScale = (float) sw / videoWidth;
		        	float heightScale = (float) sh / videoHeight;
		        	
		        	float videoRatio = (float) videoWidth / videoHeight;
        	
		        	ViewGroup.LayoutParams lp = videoSurface.getLayoutParams();
		        	
		        	// For example, a 720x1280 surface with a 1280x720 video gives 0.56 and 1.78, so
		        	// the width is kept: 720x405.
		        	if (widthScale > heightScale)
		        	{
		        		lp.width = (int) (sh * videoRatio);
		        		lp.height = sh;
		        	}
		        	else
		        	{
		        		lp.width = sw;
		        		lp.height = (int) (sw / videoRatio);
		        	}
		        	
		        	videoSurface.setLayoutParams(lp);
        
        }


    }

    /**
     * A true status plays the given path with the same setup as a cached file; a false status
     * falls back to initPlayback.
     */
    public void setDownloadstatus(boolean status,String path) {
   try
   {  

	   if(status){
		   
		   mediaPlayer.setDataSource(path);
	        mediaPlayer.setOnPreparedListener(this);
	        mediaPlayer.setOnCompletionListener(this);
	        mediaPlayer.setOnVideoSizeChangedListener(this);
	        loadingSpinner = new ProgressBar(context,null,android.R.attr.progressBarStyleSmall);
	        loadingSpinner.setLayoutParams(progressParams);
	        loadingSpinner.setVisibility(View.VISIBLE);

	        addView(videoSurface);
	        addView(captionView);

	        setupControls();
	        addView(loadingSpinner);
	        adView.vAddView(this);
	        startProgressTracking();

      adView.notifyListenerAdReady();
     }else{
     initPlayback();	   
     }
   }
   catch(Exception e)
   {
   e.printStackTrace();
   }

    }

    @Override
    public boolean showinterstitial() {
        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * setDisplay must come before playback starts; prepareAsync returns at once, and onPrepared
     * continues the sequence. Exceptions are ignored.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    try {
        mediaPlayer.setDisplay(holder);
        mediaPlayer.prepareAsync();
    } catch (Exception ex) {

        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
    
    
   
	/**
	 * Setting finished first ends the tracker thread even if the player calls below throw. After
	 * the player is nulled, the getters fall back to their defaults through their catch blocks.
	 */
	@Override
	public void vEvsalinCleanup() {
		try	
		{	
			
			finished = true;
			
				if(mediaPlayer != null){	
					
					mediaPlayer.pause(); 
					mediaPlayer.stop(); 
					mediaPlayer.release(); 
					mediaPlayer = null; 
					
			    }
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		}
    
 
}
