/*
 * Plays a Vimeo video full screen in an activity locked to landscape. onCreate builds a black
 * layout holding a VideoView, reads the "vimeoID" extra and, when one is present, asks
 * VimeoExtractor for the video's streams. The listener then moves to the UI thread to attach a
 * media controller, set the stream and start it. Completion, playback error, extraction failure,
 * an exception while posting, and a missing id all end in endPlaybackAndFinish, which stops
 * playback, releases any captured MediaPlayer, restores portrait and finishes. Gaining window
 * focus reapplies the fullscreen system UI flags.
 */
package com.lanralix.pvcpcomponents;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lanralix.pvcpcore.PVCPString;

import vimeoextractor.OnVimeoExtractionListener;
import vimeoextractor.VimeoExtractor;
import vimeoextractor.VimeoVideo;

public class PVCPVimeoPlayerActivity extends AppCompatActivity
{
    /**
     * Set by the prepared, completion and error listeners so that endPlaybackAndFinish can release
     * it; it stays null until the view reports one of those, and then only stopPlayback runs.
     */
    private MediaPlayer _mediaPlayer;
    /**
     * Kept from onCreate so that onWindowFocusChanged can apply the fullscreen flags to the
     * window's root view.
     */
    private View _decorView;
    /**
     * Cleared in onDestroy; the UI-thread callback checks it for null, so an extraction result
     * that arrives after the activity is destroyed finishes instead of touching a released view.
     */
    private VideoView _vimeoView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set up the video view and the video
        this._decorView = getWindow().getDecorView();

        LinearLayout mainLayout = new LinearLayout(this);
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayoutParams.gravity = Gravity.CENTER;
        mainLayout.setLayoutParams(mainLayoutParams);
        // The black background fills the screen around the video wherever the video does not cover
        // it.
        mainLayout.setBackgroundColor(Color.BLACK);

        this._vimeoView = new VideoView(this);

        // Full width with wrapped height lets the VideoView size itself to the video, and the
        // CENTER layout gravity places it in the middle of the black layout.
        LinearLayout.LayoutParams videoViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        videoViewParams.gravity = Gravity.CENTER;
        this._vimeoView.setLayoutParams(videoViewParams);
        mainLayout.addView(this._vimeoView);

        setContentView(mainLayout);

        // Landscape is locked before the id check, so even the early exit passes through
        // endPlaybackAndFinish and gets portrait back.
        PVCPOrientationManager.lockToLandscapeLeft(this);

        String playbackVimeoId = null;
        Intent playbackIntent = getIntent();
        // A null intent or one without extras leaves the id null, which the next check treats as
        // missing.
        Bundle playbackExtras = (playbackIntent == null) ? null : playbackIntent.getExtras();

        if (playbackExtras != null)
        {
            playbackVimeoId = playbackExtras.getString("vimeoID");
        }

        // A null or empty id closes the player before any network request; the return keeps the
        // extraction from starting on a finishing activity.
        if (PVCPString.isEmpty(playbackVimeoId))
        {
            endPlaybackAndFinish();
            return;
        }

        // View calls must run on the main thread, so the success callback only posts a Runnable
        // that does the view work.
        OnVimeoExtractionListener vimeoListener = new OnVimeoExtractionListener()
        {
            @Override
            public void onSuccess(final VimeoVideo vimeoVideo)
            {
                // The try covers only posting the Runnable; an exception thrown later inside run()
                // is not caught here.
                try
                {
                    PVCPVimeoPlayerActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Only the stream under the "1080p" key is played. Any other qualities
                            // in the stream map are ignored, so a video without one closes, as does
                            // a player that was closed before its streams came.
                            String playbackStream = vimeoVideo.getStreams().get("1080p");
                            if ((PVCPVimeoPlayerActivity.this._vimeoView == null) || (playbackStream == null))
                            {
                                PVCPVimeoPlayerActivity.this.endPlaybackAndFinish();
                                return;
                            }
                            MediaController mediaController = new MediaController(PVCPVimeoPlayerActivity.this);
                            PVCPVimeoPlayerActivity.this._vimeoView.setMediaController(mediaController);

                            // Parses the chosen stream URL; calling start right after lets
                            // VideoView begin playback as soon as the stream is prepared.
                            PVCPVimeoPlayerActivity.this._vimeoView.setVideoURI(Uri.parse(playbackStream));
                            PVCPVimeoPlayerActivity.this._vimeoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                            {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer)
                                {
                                    // Captures the player so endPlaybackAndFinish releases it when
                                    // the video ends.
                                    PVCPVimeoPlayerActivity.this._mediaPlayer = mediaPlayer;
                                    PVCPVimeoPlayerActivity.this.endPlaybackAndFinish();
                                }
                            });
                            PVCPVimeoPlayerActivity.this._vimeoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
                            {
                                @Override
                                public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
                                {
                                    PVCPVimeoPlayerActivity.this._mediaPlayer = mediaPlayer;
                                    PVCPVimeoPlayerActivity.this.endPlaybackAndFinish();
                                    // Returning true marks the error as handled, so VideoView
                                    // shows no error dialog over the closing player.
                                    return true;
                                }
                            });
                            PVCPVimeoPlayerActivity.this._vimeoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                            {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer)
                                {
                                    // Storing the player on prepare means a later close releases
                                    // it even when neither completion nor error fires.
                                    PVCPVimeoPlayerActivity.this._mediaPlayer = mediaPlayer;
                                }
                            });

                            PVCPVimeoPlayerActivity.this._vimeoView.start();
                        }
                    });
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    PVCPVimeoPlayerActivity.this.endPlaybackAndFinish();
                }
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                // Extraction failure closes the player without showing anything.
                PVCPVimeoPlayerActivity.this.endPlaybackAndFinish();
            }
        };

        // The fetch is asynchronous: onCreate returns at once and the screen stays black until the
        // listener starts playback or closes the activity.
        VimeoExtractor.getInstance().fetchVideoWithIdentifier(playbackVimeoId, null, vimeoListener);
    }

    @Override
    public void onDestroy()
    {
        // Clearing _vimeoView here is what the null check inside the success Runnable relies on.
        this._mediaPlayer = null;
        this._vimeoView = null;

        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Flags are applied only when focus is gained, so they are set again each time the window
        // returns to the foreground.
        if (hasFocus && this._decorView != null)
        {
            // To set the fullscreen options depending on the API level
            final int flags;
            // KITKAT and later get the sticky immersive flag on top of the legacy set; older
            // levels use the legacy set only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                flags = this.getFullscreenFlagsImmersive();
            }
            else
            {
                flags = this.getFullscreenFlagsLegacy();
            }

            this._decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * Each step is null-guarded, so this works from the early exit in onCreate, before any view or
     * player exists.
     */
    private void endPlaybackAndFinish()
    {
        if (this._vimeoView != null)
        {
            this._vimeoView.stopPlayback();
        }

        if (this._mediaPlayer != null)
        {
            this._mediaPlayer.release();
        }

        // Portrait is restored before finish so the calling screen comes back upright.
        PVCPOrientationManager.lockToPortrait(this);
        finish();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private int getFullscreenFlagsImmersive()
    {
        // Hides the status bar and lays content out behind it; IMMERSIVE_STICKY lets a swipe show
        // the system bars only briefly.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    private int getFullscreenFlagsLegacy()
    {
        // Same layout and status bar flags as the immersive set, without IMMERSIVE_STICKY.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }
}
