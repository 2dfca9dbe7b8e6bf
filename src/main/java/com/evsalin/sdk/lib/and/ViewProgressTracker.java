/*
 * Polls an EvsalinVideoView's player every 50 ms on its own thread, reporting impression, start and
 * quartile events once each by setting the view's shared flags. The loop stops when the view's
 * finished flag is set by completion or cleanup.
 */
package com.evsalin.sdk.lib.and;

/**
 * Tracks the playback progress of the video view and reports the video events.
 */
class ViewProgressTracker implements Runnable {

   final EvsalinVideoView view;
    int sleepInterval;

    ViewProgressTracker(EvsalinVideoView view) {
    	
        this.view = view;
        sleepInterval = 50;
        
    }

    @Override
    public void run() {
        while (!view.finished) {
            
        	try {
                Thread.sleep(sleepInterval);

               // Progress is sampled only while the player is playing, so a paused video sends no
               // events.
               if (view.mediaPlayer.isPlaying()) {

                    double currentPosition = view.mediaPlayer.getCurrentPosition();
                    double duration = view.mediaPlayer.getDuration();
                    if (!view.finished) {

                        if (!view.impressionSent && currentPosition > 0) {
                            view.reportEvent("impression");
                            view.impressionSent = true;
                        }
                        // Start and the quartiles are in one if/else chain, so the tick that sends
                        // start skips the quartile checks.
                        if (!view.startSent && currentPosition > 0) {
                        	view.reportEvent("start");
                            view.startSent = true;
                        } else if (duration > 0) {
                        	// Equals 100 times position over duration; for example, 10000 ms of
                        	// 20000 ms gives 50. The result is stored on the view before the
                        	// checks.
                        	double playedPercent = 100.0 - 100.0 * ((duration - currentPosition) / duration);
                        	view.playbackPercent = view.roundPercent(playedPercent);

                            // Only one quartile fires per tick, so a seek from 10% to 80% sends
                            // firstquartile, midpoint and thirdquartile on three ticks 50 ms
                            // apart.
                            if (view.playbackPercent >= 25 && !view.firstQuartileSent) {
                            	view.firstQuartileSent = true;
                                view.reportEvent("firstquartile");
                            } else if (view.playbackPercent >= 50 && !view.midpointSent) {
                            	view.midpointSent = true;
                                view.reportEvent("midpoint");
                            } else if (view.playbackPercent >= 75 && !view.thirdQuartileSent) {
                            	view.thirdQuartileSent = true;
                                view.reportEvent("thirdquartile");
                            }
                        }
                        
                        

                    }

                }

            } catch (Exception e) {
            }
        }
    }
}
