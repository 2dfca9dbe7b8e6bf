/*
 * A polling loop, run on its own thread, that reads an EvsalinVideoActivity's player every 50 ms
 * while it plays and reports impression, start and quartile events through notifyEvent. Each event
 * is sent once, guarded by one activity flag per event, and the loop ends when isCompleted becomes
 * true.
 */
package com.evsalin.sdk.lib.and;

/**
 * Tracks the playback progress of the video activity and reports the video events.
 */
class ProgressUpdater implements Runnable {

    final EvsalinVideoActivity activity;
    int sleepInterval;

    ProgressUpdater(EvsalinVideoActivity activity) {
    	
        this.activity = activity;
        sleepInterval = 50;
        
    }

    @Override
    public void run() {
        while (!activity.isCompleted) {
            
        	try {
                Thread.sleep(sleepInterval);

               if (activity.videoPlayer.isPlaying()) {

                    double currentPosition = activity.videoPlayer.getCurrentPosition();
                    double duration = activity.videoPlayer.getDuration();
                    if (!activity.isCompleted) {

                        // impressionSent keeps impression to a single report, and startSent does the
                        // same for start.
                        if (!activity.impressionSent && currentPosition > 0) {
                            activity.notifyEvent("impression");
                            activity.impressionSent = true;
                        }
                        if (!activity.startSent && currentPosition > 0) {
                            activity.notifyEvent("start");
                            activity.startSent = true;
                        } else if (duration > 0) {
                        	// Equals 100 times position over duration; for example, 5000 ms of
                        	// 20000 ms gives 25, which is the first quartile.
                        	double playedPercent = 100.0 - 100.0 * ((duration - currentPosition) / duration);
                            activity.playbackPercent = activity.roundTo2Decimals(playedPercent);

                            if (activity.playbackPercent >= 25 && !activity.firstQuartileSent) {
                                activity.firstQuartileSent = true;
                                activity.notifyEvent("firstquartile");
                            } else if (activity.playbackPercent >= 50 && !activity.midpointSent) {
                                activity.midpointSent = true;
                                activity.notifyEvent("midpoint");
                            } else if (activity.playbackPercent >= 75 && !activity.thirdQuartileSent) {
                                activity.thirdQuartileSent = true;
                                activity.notifyEvent("thirdquartile");
                            }
                        }
                        
                        

                    }

                }

            } catch (Exception e) {
            }
        }
    }
}
