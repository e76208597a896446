/*
 * Wraps one MediaPlayer that draws into a child SurfaceView and reports its state to one
 * OnPlayerListener. The needed order is: initPlayer creates the player, setSourcePath resets it
 * and starts async preparation, and onPrepared sets loaded. Only after that do start, seeking and
 * the duration and position reads act. While playing, a main-looper tick each second counts played
 * seconds, notifies the listener and syncs an optional SeekBar. Pause, completion, error, reset
 * and replase stop the tick, and after replase initPlayer must run again.
 */
package com.learn.sxzjpx.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * A MediaPlayer drawing on a SurfaceView, with a one-second timer while playing.
 */
public class MkPlayerView extends FrameLayout implements SurfaceHolder.Callback {

    public interface OnPlayerListener {
        boolean onError(MediaPlayer mp, int what, int extra);
        void onPlayerTimer(int timer);
        void onTimer();
        void onCompletion();
        void onUpdatePlayerStatus(boolean isPlayer);
        void onLoadingStart();
        void onLoadingEnd();
        void onPrepared();
    }

    private final SurfaceView surface;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mp;
    private SeekBar seekBar;
    private OnPlayerListener listener;
    private SeekBar.OnSeekBarChangeListener seekListener;
    private String path;
    /**
     * Gates every duration, position, seek and start call, because MediaPlayer does not allow them
     * before preparation finishes.
     */
    private boolean loaded;
    /**
     * Counts seconds of playback by ticks, not media position; seeking leaves it unchanged and
     * only reset sets it back to 0.
     */
    private int played;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Once playback pauses or ends, the tick stops posting itself, so the chain ends.
            if (!isPlayer()) return;
            played++;
            if (listener != null) {
                listener.onPlayerTimer(played);
                listener.onTimer();
            }
            updateSeek();
            handler.postDelayed(this, 1000);
        }
    };

    public MkPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surface.getHolder().addCallback(this);
    }

    public void initPlayer() {
        // Repeated calls keep the existing player and its listeners.
        if (mp != null) return;
        mp = new MediaPlayer();
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                // Preparing does not start playback; start must still be called, for example from
                // the listener's onPrepared.
                loaded = true;
                updateSeek();
                if (listener != null) {
                    listener.onLoadingEnd();
                    listener.onPrepared();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                // loaded stays true after completion, so the media can still be sought and started
                // again.
                handler.removeCallbacks(tick);
                if (listener != null) {
                    listener.onUpdatePlayerStatus(false);
                    listener.onCompletion();
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                // Clearing loaded makes start and seek do nothing until setSourcePath prepares
                // again. With no listener the error is still reported as handled, since returning
                // false would make MediaPlayer also call onCompletion.
                loaded = false;
                handler.removeCallbacks(tick);
                if (listener == null) return true;
                listener.onLoadingEnd();
                return listener.onError(p, what, extra);
            }
        });
    }

    public void setSeekBar(SeekBar bar) {
        seekBar = bar;
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                // Only user drags seek the player; updateSeek's setProgress arrives with fromUser
                // false, so syncing the bar does not seek.
                if (fromUser) setPlayerProgress(progress);
                // The outer listener still sees every event, including programmatic ones from
                // updateSeek.
                if (seekListener != null) seekListener.onProgressChanged(s, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
                if (seekListener != null) seekListener.onStartTrackingTouch(s);
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
                if (seekListener != null) seekListener.onStopTrackingTouch(s);
            }
        });
    }

    public void setOnStatusListener(OnPlayerListener l) {
        listener = l;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        seekListener = l;
    }

    public MediaPlayer getMediaPlayer() {
        return mp;
    }

    public boolean isLoad() {
        return loaded;
    }

    public boolean isPlayer() {
        return loaded && mp.isPlaying();
    }

    public void start() {
        if (loaded && !mp.isPlaying()) {
            mp.start();
            handler.removeCallbacks(tick);
            // Removing first keeps a single tick chain, and the first tick comes a full second
            // after start: play 3.5 s, pause -> played is 3; resuming waits another full second,
            // so the half second is lost.
            handler.postDelayed(tick, 1000);
        }
        // Reports isPlayer after the attempt, so it is false when not loaded.
        status();
    }

    public void pause() {
        if (isPlayer()) mp.pause();
        handler.removeCallbacks(tick);
        status();
    }

    public void reset() {
        handler.removeCallbacks(tick);
        loaded = false;
        // This is the only place played is zeroed, and setSourcePath reaches it, so each new
        // source starts counting from 0.
        played = 0;
        if (mp != null) mp.reset();
        status();
    }

    /**
     * Leaves mp null; calling setSourcePath before initPlayer then ends in listener.onError with a
     * null player.
     */
    public void replase() {
        handler.removeCallbacks(tick);
        loaded = false;
        if (mp != null) mp.release();
        mp = null;
    }

    /**
     * reset returns the player to the idle state that setDataSource requires. If setDataSource or
     * prepareAsync throws, the listener gets onError with MEDIA_ERROR_UNKNOWN and no
     * onLoadingStart.
     */
    public void setSourcePath(String path) {
        this.path = path;
        reset();
        try {
            mp.setDataSource(path);
            mp.prepareAsync();
            if (listener != null) listener.onLoadingStart();
        } catch (Exception e) {
            if (listener != null) listener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public String getPlayPath() {
        return path == null ? "" : path;
    }

    /**
     * Milliseconds as MediaPlayer reports them; 0 until prepared.
     */
    public int getMaxPlayerProgress() {
        return loaded ? mp.getDuration() : 0;
    }

    public int getPlayerProgress() {
        return loaded ? mp.getCurrentPosition() : 0;
    }

    public void setPlayerProgress(int ms) {
        if (loaded) mp.seekTo(ms);
    }

    private void status() {
        if (listener != null) listener.onUpdatePlayerStatus(isPlayer());
    }

    private void updateSeek() {
        // The bar's max is the duration in ms, so its progress values pass straight to seekTo.
        if (seekBar != null && loaded) {
            seekBar.setMax(mp.getDuration());
            seekBar.setProgress(mp.getCurrentPosition());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The display is attached when the surface appears and detached when it is destroyed, so
        // the player never keeps a destroyed surface.
        if (mp != null) mp.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mp != null) mp.setDisplay(null);
    }
}
