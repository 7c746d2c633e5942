/*
 * Plays one media URL at a time through a single MediaPlayer and reports each state change to an
 * IListener. startPlay releases any previous player, builds a new one and prepares it on
 * MediaPlayerUtil's background thread. isPlaying records whether playback is wanted and
 * hasPrepared whether the player is ready; the prepared callback starts playback only when both
 * hold, so a pause during preparation holds until resumeOrStart. Every path calls the listener
 * without a null check, so setListener must come before any play, pause or stop call.
 */
package com.pelrenia.originalitytreasure.multimedia;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.pelrenia.uimodule.util.LogUtils;

public class HomeMediaPlayManager {
    private String playingUrl;
    private MediaPlayer mp;

    /**
     * True while playback is wanted, which can be before the player has finished preparing.
     */
    private boolean isPlaying = false;
    private boolean hasPrepared = false;
    private String tag;


    private IListener listener;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setPlayingUrl(String playingUrl) {
        this.playingUrl = playingUrl;
    }

    public void startPlay(final String url) {
        // Releases the current player first, so at most one player is held at a time.
        stopPlay();

        playingUrl = url;

        if (!TextUtils.isEmpty(url)) {
            try {
                mp = new MediaPlayer();

                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        playFailed();
                        return true;
                    }
                });

                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // State is reset before the listener hears of the normal end, so it sees a
                        // stopped manager.
                        stopPlay();
                        listener.onCompletion(true);
                    }
                });

                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        listener.onPrepared();
                        try {
                            // Playback starts only if nothing paused or stopped it while it was
                            // preparing.
                            hasPrepared = true;

                            if (isPlaying) {
                                MediaPlayerUtil.start(mp);
                            }
                        } catch (Exception e) {
                            LogUtils.w(e);
                        }

                    }
                });
                hasPrepared = false;
                listener.onPrepare();
                isPlaying = true;
                // A preparation failure only counts while this player is still current; once
                // startPlay or stopPlay has replaced or cleared mp, a late failure is ignored.
                final MediaPlayer preparingMp = mp;
                MediaPlayerUtil.setDataSourceAndPrepare(mp, url, new Runnable() {
                    @Override
                    public void run() {
                        if (preparingMp == mp) {
                            playFailed();
                        }
                    }
                });

            } catch (Exception e) {
                LogUtils.w(e);
            }
        }
    }

    /**
     * onError fires only when playback was wanted; the stop and onCompletion(false) follow in
     * every case.
     */
    private void playFailed() {
        if (isPlaying) {
            listener.onError();
        }

        stopPlay();
        listener.onCompletion(false);
    }

    /**
     * @param resumeFromStart 如果不是这个url最后播放停留的url，那么将重新从该url开始播放；这种情况下，resumeFromStart的值不会有效果；如果相同url的情况下，resumeFromStart为true，该url将又重头开始播放
     */
    public void resumeOrStart(String url, boolean resumeFromStart) {
        // A different URL, a cleared player or resumeFromStart restarts from the beginning;
        // otherwise the same player is resumed where it stopped.
        if (resumeFromStart || mp == null || playingUrl == null || !playingUrl.equals(url)) {
            startPlay(url);
        } else {
            try {
                if (!isPlaying) {
                    isPlaying = true;
                    // Before preparation finishes, setting isPlaying is enough: the prepared
                    // callback starts the player once it is ready.
                    if (hasPrepared) {
                        MediaPlayerUtil.start(mp);

                    } else {
                        listener.onPrepare();
                    }
                }
            } catch (Exception e) {
                LogUtils.w(e);
            }
        }
    }

    public void stopPlay() {
        playingUrl = null;

        isPlaying = false;
        hasPrepared = false;

        listener.onStop();

        try {
            if (mp != null) {
                // Release is queued on MediaPlayerUtil's single thread, so it runs after any
                // preparation already queued for this player.
                MediaPlayerUtil.release(mp);
                mp = null;
            }
        } catch (Exception e) {
            LogUtils.w(e);
        }
    }

    public void pause() {

        isPlaying = false;
        listener.onPause();

        try {
            // An unprepared player is not paused; clearing isPlaying is what keeps the prepared
            // callback from starting it.
            if (mp != null && hasPrepared) {
                mp.pause();
            }
        } catch (Exception e) {
            LogUtils.w(e);
        }
    }


    public MediaPlayer getMp() {
        return mp;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public String getPlayingUrl() {
        return playingUrl;
    }

    public String getTag() {
        return tag;
    }

    public interface IListener {
        void onError();

        /**
         * @param success true表示正常播放结束，false表示无法播放
         */
        void onCompletion(boolean success);

        void onPrepare();

        void onPrepared();

        void onPause();

        void onStop();
    }
}
