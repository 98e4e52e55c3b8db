/*
 * Plays local audio files for a view and animates that view while the sound plays. Tapping the
 * view for the file already loaded toggles between pause and resume. Choosing another file stops
 * the previous view's animation before switching. The static path, target and animation change
 * together with the player, and both completion and cancelPlayer clear all four.
 */
package com.evnoren.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.evnoren.MengApplication;
import com.evnoren.R;

import java.io.IOException;

/**
 * All playback shares one static MediaPlayer, and currentPath names the file it holds;
 * getDuration measures with a player of its own.
 */
public class VoicePlayer {

	private static MediaPlayer media = null;
	private static String currentPath = null;
	private static View currentTarget = null;
	private static AnimationDrawable currentDrawable = null;

	static public int getDuration(Context context, String s) {
		// A player of its own, so that the shared one keeps playing.
		MediaPlayer media = new MediaPlayer();
		try {
			media.setDataSource(context, Uri.parse("file://" + s));
			media.prepare();
			int duration = media.getDuration();
			// Rounds up to whole seconds: 2300 ms gives 3 and 2000 ms gives 2. Any failure returns
			// 0, and the player is released in both cases.
			return duration / 1000 + (duration % 1000 > 0 ? 1 : 0);
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		} catch (SecurityException e) {

			e.printStackTrace();
		} catch (IllegalStateException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			media.release();
		}
		return 0;
	}

	static public void playLocalMp3(final View target, final String path) {
		try {
			int animId = R.drawable.voice_playing;
			// The animation is chosen by the view's id: meVoice and otherVoice each have their
			// own, and any other view gets voice_playing.
			if(target.getId() == R.id.meVoice) {
				animId = R.drawable.me_voice_play_anim;
			} else if(target.getId() == R.id.otherVoice) {
				animId = R.drawable.voice_play_anim;
			}
			final AnimationDrawable playingDrawable = (AnimationDrawable) MengApplication.context.getResources()
					.getDrawable(animId);
			// currentPath is set only after prepare succeeds, so a match means media already holds
			// this file, prepared.
			if (currentPath != null && currentPath.equals(path)) {
				if (media.isPlaying()) {
					media.pause();
					stopPlayingDrawable(playingDrawable, target);
				} else {
					media.start();
					startPlayingDrawable(playingDrawable, target);
				}
				return;
			}
			// For a different file, the old player is released and replaced by a new one.
			if (media != null) {
				if (media.isPlaying() && currentTarget != null) {
					stopPlayingDrawable(currentDrawable, currentTarget);
				}
				media.release();
			}
			
			// Cleared before preparing, so if setDataSource or prepare throws, the next call for
			// this path builds a new player instead of toggling the failed one.
			currentPath = null;
			currentTarget = target;
			currentDrawable = playingDrawable;
			media = new MediaPlayer();
			media.setDataSource(target.getContext(), Uri.parse("file://" + path));
			media.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayingDrawable(playingDrawable, target);
					media.stop();
					media.release();
					currentPath = null;
					media = null;
					currentTarget = null;
					currentDrawable = null;
				}
			});
			media.prepare();
			currentPath = path;
			media.start();
			startPlayingDrawable(playingDrawable, target);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void stopPlayingDrawable(AnimationDrawable playingDrawable,
			View target) {
		// Stops the animation and restores the view's idle icon, chosen by the same ids as in
		// playLocalMp3.
		if (playingDrawable.isRunning()) {
			playingDrawable.stop();
		}
		if (target instanceof ImageView) {
			if(target.getId() == R.id.meVoice) {
				((ImageView) target).setImageResource(R.drawable.me_chat_voice_2);
			} else if(target.getId() == R.id.otherVoice) {
				((ImageView) target).setImageResource(R.drawable.chat_voice_2);
			} else {
				((ImageView) target).setImageResource(R.drawable.voice_listener);
			}
		}
	}
	
	private static void startPlayingDrawable(AnimationDrawable playingDrawable,
			View target) {
		if(target instanceof ImageView) {
			// A running drawable is stopped first, so that start plays its frames from the
			// beginning.
			if(playingDrawable.isRunning()) {
				playingDrawable.stop();
			}
			ImageView image = (ImageView)target;
			image.setImageDrawable(playingDrawable);
			playingDrawable.start();
		}
	}

	static public void cancelPlayer() {
		if (media != null) {
			// Stops and releases the player and clears all shared state. Does nothing when no
			// player exists.
			media.pause();
			media.stop();
			media.release();
			media = null;
			currentPath = null;
			currentTarget = null;
			currentDrawable = null;
		}
	}
}
