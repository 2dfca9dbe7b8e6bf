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

                    Double currentPositon = (double) activity.videoPlayer.getCurrentPosition();
                    Double duration = (double) activity.videoPlayer.getDuration();
                    if (!activity.isCompleted) {

                        // The isPaused flag is what keeps impression to a single report here, and
                        // isReady does the same for start.
                        if (!activity.isPaused && currentPositon > 0) {
                            activity.notifyEvent("impression");
                            activity.isPaused = true;
                        }
                        if (!activity.isReady && currentPositon > 0) {
                            activity.notifyEvent("start");
                            activity.isReady = true;
                        } else if (duration > 0) {
                        	// Equals 100 times position over duration; for example, 5000 ms of
                        	// 20000 ms gives 25, which is the first quartile.
                        	Double playedPercent = 100.0 - ((100.0 * ((double) (duration - currentPositon) / (double) duration)));
                            activity.lastPosition = activity.roundTo2Decimals(playedPercent);

                            if (activity.lastPosition >= 25 && !activity.isSkipped) {
                                activity.isSkipped = true;
                                activity.notifyEvent("firstquartile");
                            } else if (activity.lastPosition >= 50 && !activity.isStarted) {
                                activity.isStarted = true;
                                activity.notifyEvent("midpoint");
                            } else if (activity.lastPosition >= 75 && !activity.isCompleteEventEnabled) {
                                activity.isCompleteEventEnabled = true;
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
