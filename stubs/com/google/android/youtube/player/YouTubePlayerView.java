// Stand-in for the YouTube Android Player API, a device service that this machine does not have: plain.
// initialize fails on an empty key and otherwise hands over a player whose loadVideo reports loading, loaded,
// started and ended, each posted on the main looper. Nothing is drawn or played.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public YouTubePlayerView(Context context) {
        super(context);
    }

    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        mHandler.post(() -> {
            if (developerKey == null || developerKey.isEmpty())
                listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
            else
                listener.onInitializationSuccess(this, new Player(), false);
        });
    }

    private class Player implements YouTubePlayer {
        private PlayerStateChangeListener mListener;
        private boolean mReleased;

        @Override
        public void setShowFullscreenButton(boolean show) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            mListener = listener;
        }

        @Override
        public void loadVideo(final String videoId) {
            if (mReleased)
                throw new IllegalStateException("This YouTubePlayer has been released");
            mHandler.post(() -> mListener.onLoading());
            mHandler.post(() -> mListener.onLoaded(videoId));
            mHandler.post(() -> mListener.onVideoStarted());
            mHandler.post(() -> mListener.onVideoEnded());
        }

        @Override
        public void release() {
            mReleased = true;
        }
    }
}
