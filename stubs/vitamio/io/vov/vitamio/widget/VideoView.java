/*
 * Stand-in for the Vitamio player's VideoView, a renderer that isn't rebuilt here. It decodes
 * nothing and shows a black surface; it keeps the player state that the app reads and reports
 * prepared (or, without a URI, an error) on the main thread after start(), as the real player
 * prepares asynchronously.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {

    private static final int MEDIA_ERROR_UNKNOWN = 1;

    private final MediaPlayer player = new MediaPlayer();
    private Uri uri;
    private boolean playing;
    private boolean resumeOnOpen;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** Opens the stream; one suspended while playing plays again. */
    public void setVideoURI(Uri uri) {
        this.uri = uri;
        if (resumeOnOpen) {
            start();
        }
    }

    public void start() {
        resumeOnOpen = false;
        playing = uri != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (uri == null) {
                    if (errorListener != null) {
                        errorListener.onError(player, MEDIA_ERROR_UNKNOWN, 0);
                    }
                } else if (preparedListener != null) {
                    preparedListener.onPrepared(player);
                }
            }
        });
    }

    public void pause() {
        playing = false;
    }

    /** Releases the stream; the next setVideoURI opens it again. */
    public void suspend() {
        resumeOnOpen = playing;
        playing = false;
        uri = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    /** There is no video surface to order: the view draws in its window like any other. */
    public void setZOrderOnTop(boolean onTop) {
    }
}
