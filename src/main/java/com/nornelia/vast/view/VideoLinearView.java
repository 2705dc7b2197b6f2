/*
 * Plays a linear creative's media in a VideoView and keeps its playback position across a pause
 * and an activity recreation. onPause stores the position, the VideoView subclass saves and
 * restores it in its instance state, and onResume seeks back to it before playing. Completion is
 * reported to the event client, while an error ends the ad through the done listener.
 */
package com.nornelia.vast.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.widget.VideoView;

import com.nornelia.adcontainer.R;
import com.nornelia.vast.model.LinearAd;

/**
 * Plays the linear creative's (cached) media file; its end is the linear's end, an error ends the
 * ad's content.
 */
class VideoLinearView implements LinearView {
    private final VideoView videoView;
    private final LinearAd linear;
    private final LinearViewConfig config;
    /**
     * Playback position in milliseconds, 0 for a fresh view. It is shared by the lifecycle methods
     * and the saved state.
     */
    private int position;

    VideoLinearView(Context context, final LinearAd linear, final LinearViewConfig config) {
        this.linear = linear;
        this.config = config;
        videoView = new VideoView(context) {
            @Override
            public Parcelable onSaveInstanceState() {
                VastVideoViewSavedState state = new VastVideoViewSavedState(super.onSaveInstanceState());
                state.position = position;
                return state;
            }

            @Override
            public void onRestoreInstanceState(Parcelable state) {
                // The cast holds because this state was produced by onSaveInstanceState above.
                VastVideoViewSavedState saved = (VastVideoViewSavedState) state;
                super.onRestoreInstanceState(saved.getSuperState());
                position = saved.position;
            }
        };
        // Android saves the state (the position that onPause fills) only of a view with an id.
        videoView.setId(R.id.vast_video_view);
        videoView.setVideoURI(Uri.parse(linear.mediaUrl));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                config.eventClient.onLinearEnded(linear);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                config.doneListener.onDone();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and onLinearEnded does not run.
                return true;
            }
        });
    }

    @Override public View getView() {
        return videoView;
    }

    @Override public LinearAd getLinear() {
        return linear;
    }

    @Override public void onStart() {
    }

    @Override public void onResume() {
        // Seeking first resumes at the stored position, for example 12000 after a pause or a
        // recreation at 12 s. The "start" event is tracked only on the first resume.
        videoView.seekTo(position);
        videoView.start();
        if (!config.eventClient.isTracked("start")) config.eventClient.trackEvent(linear, "start");
    }

    @Override public void onPause() {
        position = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override public void onDestroy() {
        videoView.stopPlayback();
    }
}
