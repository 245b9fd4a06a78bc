/*
 * Plays a material's audio file as a preview and keeps the row's views in step with playback. The
 * constructor builds and synchronously prepares a MediaPlayer from the material's audio path. When
 * the player reports it is ready, onPrepared starts it along with the image's frame animation.
 * Completion, an error or cancellation all end in stopPlayback, which releases the player and
 * restores the views. Each bound view is tagged with this task, and UI changes happen only while a
 * view's tag still points here, so a view that has since been rebound to another task is left
 * alone.
 */
package com.obsavel.videoeditor.audio;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.helper.MediaPlayerHelper;

import java.io.IOException;

public class AudioPreviewTask extends AsyncTask<String, Void, Boolean> implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	private Material material;
	private Context context;
	private ImageView imageView;
	private AnimationDrawable animation;
	private TextView textView;
	private View view;
	/**
	 * Becomes null once stopPlayback releases it; isPlaying relies on that null to report false.
	 */
	private MediaPlayer player = null;
	private ImageView extraImageView;

	/**
	 * The image's drawable must be an AnimationDrawable, or the cast throws. Any failure in
	 * setting up or preparing the player is printed and swallowed, so the task still exists even
	 * when its player is unusable.
	 */
	public AudioPreviewTask(final Material material, final View view, ImageView imageView) {
        this.material = material;
        this.context = imageView.getContext();
        this.view = view;
        this.imageView = imageView;
        this.imageView.setTag(this);
        this.animation = (AnimationDrawable) imageView.getDrawable();
        try {
            this.player = new MediaPlayer();
            MediaPlayerHelper.setup(this.player);
            this.player.setDataSource(material.getAudioPath());
            this.player.setLooping(false);
            this.player.setVolume(1.0f, 1.0f);
            this.player.setOnCompletionListener(this);
            this.player.setOnErrorListener(this);
            this.player.setOnPreparedListener(this);
            this.player.prepare();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * The extra image is tagged as well, so onPreExecute and stopPlayback can toggle it while this
	 * task owns it.
	 */
	public AudioPreviewTask(Material material, View view, ImageView imageView, ImageView extraImageView, Button button) {
		this(material, view, imageView);
		this.extraImageView = extraImageView;
		if (this.extraImageView != null)
			this.extraImageView.setTag(this);
	}
	
	/**
	 * Moves this task onto a new set of views and retags them. It then shows the animated image
	 * while playing and the extra image otherwise, so a rebound row matches the current playback
	 * state.
	 */
	public void bindViews(ImageView imageView, ImageView extraImageView, Button unused) {
        this.extraImageView = extraImageView;
        if (this.extraImageView != null) {
            this.extraImageView.setTag(this);
        }
        this.imageView = imageView;
        this.imageView.setTag(this);
        this.animation = (AnimationDrawable) imageView.getDrawable();
        final AnimationDrawable animation = (AnimationDrawable) this.imageView.getDrawable();
        if (this.isPlaying()) {
            this.imageView.setVisibility(View.VISIBLE);
            animation.start();
            if (this.extraImageView != null) {
                this.extraImageView.setVisibility(View.GONE);
                return;
            }
        }
        else {
            this.imageView.setVisibility(View.GONE);
            animation.stop();
            if (this.extraImageView != null) {
                this.extraImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Serves as the background result; it returns true for any arguments, including none.
     */
    protected Boolean isPlayable(final String... array) {
        return true;
    }

    protected void onCancelled() {
        this.stopPlayback();
    }

    protected void onCancelledResult(final Boolean b) {
        this.stopPlayback();
    }

    protected void onPostExecuteResult(final Boolean b) {
    }

    /**
     * Marks the material as playing before any audio starts. It then shows the animation image and
     * hides the text and extra image, but only the views still tagged with this task.
     */
    protected void onPreExecute() {
        this.material.setPlaying(true);
        if (this.imageView.getTag() == this) {
            this.imageView.setVisibility(View.VISIBLE);
        }
        if (this.textView != null && this.textView.getTag() == this) {
            this.textView.setVisibility(View.INVISIBLE);
        }
        if (this.extraImageView != null && this.extraImageView.getTag() == this) {
            this.extraImageView.setVisibility(View.INVISIBLE);
        }
    }

	protected void onProgressResult(final Void... array) {
    }

	/**
	 * Calling this again is harmless because a player that is already null is skipped. It always
	 * resets the material and re-enables the row view, whichever view tags still match.
	 */
	public void stopPlayback() {
	     try {
	         if (this.player != null)
	             this.player.release();
	         this.player = null;
	     }
	     catch (IllegalStateException e) {
	         e.printStackTrace();
	     }
	     this.material.setPlaying(false);
	     this.view.setEnabled(true);
	     if (this.imageView.getTag() == this) {
	         this.animation.stop();
	         this.imageView.setVisibility(View.GONE);
	     }
	     if (this.textView != null && this.textView.getTag() == this) {
	         this.textView.setVisibility(View.VISIBLE);
	     }
	     if (this.extraImageView != null && this.extraImageView.getTag() == this) {
	         this.extraImageView.setVisibility(View.VISIBLE);
	     }
	    }
	
	public boolean isPlaying() {
		// The null check covers both a player that was never created and one that was already
		// released.
		return this.player != null && this.player.isPlaying();
	}

	public void onCompletion(final MediaPlayer completion) {
		this.stopPlayback();
    }

	/**
	 * Returning false makes MediaPlayer also call onCompletion. That second stopPlayback finds the
	 * player already null and only repeats the view reset.
	 */
	public boolean onError(final MediaPlayer completion, final int what, final int extra) {
		this.stopPlayback();
		return false;
	}

	public void onPrepared(final MediaPlayer completion) {
		// Playback starts here rather than in the constructor, so audio begins only after
		// preparation has been reported.
		this.player.start();
        if (this.imageView.getTag() == this) {
            this.animation.start();
        }
    }

	/**
	 * The AsyncTask callbacks below only forward to the overridable *Result hooks.
	 */
	protected Boolean doInBackground(String... params) {
		return isPlayable(params);
	}

	@Override
	protected void onCancelled(Boolean result) {
		onCancelledResult(result);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onPostExecuteResult(result);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		onProgressResult(values);
	}
}
