/*
 * Plays the audio files listed on external storage through one MediaPlayer and drives playback
 * buttons, a seek bar and time labels in the host activity. The constructor binds the views,
 * collects file paths from the media store, and starts the first song if any exist. startPlay
 * prepares asynchronously; onPrepared then starts playback and launches a background task that
 * polls the position into the seek bar. Song order comes from a position index into either the
 * ordered path list or a shuffled copy, advanced by buttons, completion and library selection.
 * destroyMusicPlayer must be called last, since it releases the player and nulls the shared lists.
 */
package com.velretor.spotconnect.app.ui.customcomponent;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.MusicLibraryScreen;
import com.velretor.spotconnect.app.util.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class MusicPlayer implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener{
	
	private Button playPauseBtn;
	private Button previousBtn;
	private Button nextBtn;
	private SeekBar musicSeekBar;
	private TextView currentSongDurationTv;
	private TextView totalSongDurationTv;
	private Activity mActivity;
	private volatile MediaPlayer mediaPlayer;
	/**
	 * Chooses which list next, previous and completion read from; the index itself is shared by
	 * both lists.
	 */
	private boolean isShufflingOn;
	private boolean isRepeatModeOn;
	/**
	 * Read by the polling thread and the UI thread, hence volatile; once true the loop exits and
	 * pending progress updates are skipped.
	 */
	private volatile boolean stopThread;
	private Utility util=null;
	private AsyncTask<Integer,Integer , Void> musicAsyncTask=null;
	private ArrayList<String> songsPathDetailArrayList;
	private ArrayList<String> shuffledSongArrayList;
	
	private int currentsongPosition;

	public MusicPlayer(Activity activity) {

		this.mActivity = activity;
		init();
		initController();
		queryDatabseForMusic();
		// With no audio found nothing is started, so the player stays idle and a play tap calls
		// start on an unprepared player.
		if (songsPathDetailArrayList.size() > 0) {
			togglePreviousNextMusicButton();
			startPlay(songsPathDetailArrayList.get(currentsongPosition));
		}
	}

	private void initController() {

		playPauseBtn.setOnClickListener(this);
		previousBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		musicSeekBar.setOnSeekBarChangeListener(this);

	}

	void init() {
		playPauseBtn = (Button) mActivity
				.findViewById(R.id.common_music_btn_play);
		previousBtn = (Button) mActivity
				.findViewById(R.id.common_music_btn_previous);
		nextBtn = (Button) mActivity.findViewById(R.id.common_music_btn_next);
		musicSeekBar = (SeekBar) mActivity
				.findViewById(R.id.common_music_seekBar);
		currentSongDurationTv = (TextView) mActivity
				.findViewById(R.id.common_music_tv_currentSongDuration);
		totalSongDurationTv = (TextView) mActivity
				.findViewById(R.id.common_music_tv_totalSongDuration);
		songsPathDetailArrayList = new ArrayList<String>();
		shuffledSongArrayList = new ArrayList<String>();
		// mediaPlayer is only null here on first construction, so the check keeps an existing
		// player.
		if (mediaPlayer == null)
			mediaPlayer = new MediaPlayer();
		currentsongPosition = 0;
		isShufflingOn = false;
		isRepeatModeOn = false;
		stopThread = false;
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		util = new Utility(mActivity);

	}

	/**
	 * Passing true ends the current polling loop; passing false does not restart it, a new task
	 * only starts from the next onPrepared.
	 */
	public void stopThread(boolean stopMusicAyscTask) {
		if (stopMusicAyscTask) {
			stopThread = true;
		} else
			stopThread = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_music_btn_previous:
			// Stepping back decrements the shared index before reading, so from position 3 song 2
			// of the active list plays.
			if (currentsongPosition > 0) {
				if (isShufflingOn == false) {
					startPlay(songsPathDetailArrayList
							.get(--currentsongPosition));
				} else {
					startPlay(shuffledSongArrayList.get(--currentsongPosition));
				}
			} else {
				if (isRepeatModeOn) {

					// At the start with repeat on, wraps to the last index; with 5 songs position
					// becomes 4.
					currentsongPosition = songsPathDetailArrayList.size() - 1;
					startPlay(songsPathDetailArrayList.get(currentsongPosition));
				} else
					Toast.makeText(mActivity, "No Previous Song to play",
							Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.common_music_btn_play:
			if (mediaPlayer.isPlaying()) {
				pausePlayer();
			} else {
				resumePlayer();
			}
			break;

		case R.id.common_music_btn_next:
			// With 5 songs, positions 0 to 3 advance; position 4 either wraps to 0 under repeat or
			// shows a toast.
			if (currentsongPosition < songsPathDetailArrayList.size() - 1) {
				if (isShufflingOn == false) {
					startPlay(songsPathDetailArrayList
							.get(++currentsongPosition));
				} else {
					startPlay(shuffledSongArrayList.get(++currentsongPosition));
				}
			} else {
				if (isRepeatModeOn) {
					currentsongPosition = 0;
					startPlay(songsPathDetailArrayList.get(currentsongPosition));
				} else
					Toast.makeText(mActivity, "No Next Song to play",
							Toast.LENGTH_SHORT).show();

			}
			break;
		default:
			break;
		}
		// Runs after every click, including play/pause, so button enablement always tracks the new
		// index.
		togglePreviousNextMusicButton();

	}

	/**
	 * With repeat on, both buttons are enabled. With 5 songs, position 4 disables next and
	 * position 0 disables previous; a single song disables both.
	 */
	private void togglePreviousNextMusicButton() {
		if (!isRepeatModeOn) {
			nextBtn.setEnabled(currentsongPosition == (songsPathDetailArrayList
					.size() - 1) ? false : true);
			previousBtn.setEnabled(currentsongPosition == 0 ? false : true);
		} else {
			nextBtn.setEnabled(true);
			previousBtn.setEnabled(true);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags seek; the polling task's setProgress calls come back with fromUser false
		// and are ignored here.
		if (fromUser == true)
			mediaPlayer.seekTo(seekBar.getProgress());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks again to the final thumb position when the drag ends.
		mediaPlayer.seekTo(seekBar.getProgress());
	}

	/**
	 * Each call appends paths to the ordered list, in the provider's default order since no sort
	 * order is passed.
	 */
	public void queryDatabseForMusic() {
		String[] projection = {
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.SIZE, };
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// managedQuery ties the cursor to the activity lifecycle, so it is not closed here.
		Cursor cursor = mActivity.managedQuery(uri, projection, null, null,
				null);

		mActivity.startManagingCursor(cursor);
		if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				// projection[3] is the DATA column, the file path that startPlay hands to
				// setDataSource; the other columns are fetched but not kept.
				songsPathDetailArrayList.add(cursor.getString(cursor
						.getColumnIndex(projection[3])));
			}
		}

	}

	private void pausePlayer() {
		// The button shows the play icon while paused and the pause icon while playing.
		playPauseBtn
				.setBackgroundResource(R.drawable.selector_music_play_btn);
		mediaPlayer.pause();
	}

	public boolean isShufflingOn() {
		return isShufflingOn;
	}

	public void setShuffling(boolean isShufflOn) {
		this.isShufflingOn = isShufflOn;
	}

	private void resumePlayer() {
		playPauseBtn
				.setBackgroundResource(R.drawable.selector_music_pause_btn);
		mediaPlayer.start();
	}

	public void startPlay(String songPath) {
		util.showToast("Playing song: " + songPath, Toast.LENGTH_SHORT);
		// stop is only called from a playing state; reset below then returns any state to idle so
		// setDataSource is allowed.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		playPauseBtn
				.setBackgroundResource(R.drawable.selector_music_pause_btn);
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(songPath);
			// Preparation is asynchronous, so playback starts in onPrepared, not here. If it
			// fails, the stack trace is printed, the play button is reset and nothing plays.
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			showPlaybackFailed();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			showPlaybackFailed();
		} catch (IOException e) {
			e.printStackTrace();
			showPlaybackFailed();
		}
	}

	private void showPlaybackFailed() {
		playPauseBtn
				.setBackgroundResource(R.drawable.selector_music_play_btn);
		util.showToast("Unable to play song", Toast.LENGTH_SHORT);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		mediaPlayer.start();
		Utility util = new Utility(mActivity);
		// A fresh local Utility is used for formatting here rather than the field.
		totalSongDurationTv.setText(util.convertMiliSecToTime(Long.valueOf(mp
				.getDuration())));
		// The seek bar range is the duration in milliseconds, so progress values are used directly
		// as seek positions.
		musicSeekBar.setMax(mp.getDuration());

		int metaData = mp.getDuration();

		// Each prepared song stops the previous polling task and starts its own with the
		// duration as its limit.
		if (musicAsyncTask != null) {
			musicAsyncTask.cancel(false);
		}
		musicAsyncTask = new MusicAsynTask().execute(metaData);
	}

	/**
	 * Runs on a background thread, publishing positions that onProgressUpdate applies on the UI
	 * thread.
	 */
	class MusicAsynTask extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... params) {

			/* poll the playback position until stopped or released */
			while (!stopThread && !isCancelled() && mediaPlayer != null) {
				int currentTimePosition;
				// Locks with destroyMusicPlayer so the player cannot be released between the null
				// check and getCurrentPosition.
				synchronized (MusicPlayer.this) {
					if (stopThread || mediaPlayer == null)
						break;
					currentTimePosition = mediaPlayer.getCurrentPosition();
				}
				// params[0] is the duration; with 180000 ms, a position of 180000 is not
				// published, so the bar stops short of the end.
				if (currentTimePosition < params[0]) {
					publishProgress(currentTimePosition);
					// ^^ update progress bar with this if the song isn't over.
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// ^^ update progress bar on UI thread
			super.onProgressUpdate(progress);
			// Updates already queued when stopThread turns true are dropped here instead of
			// touching the views.
			if (!stopThread) {
				musicSeekBar.setProgress(progress[0]);
				currentSongDurationTv.setText(util
						.convertMiliSecToTime(Long.valueOf(progress[0])));
			}

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}

	}
	
	
	public void destroyMusicPlayer(){
		// Ends the polling loop and drops its queued progress updates, which would use the fields
		// cleared below. cancel(false) does not interrupt it; the loop sees it on its next pass.
		synchronized (this) {
			stopThread = true;
			if(mediaPlayer!=null){
				mediaPlayer.release();
				mediaPlayer=null;
			}
		}
		if(musicAsyncTask!=null){
			musicAsyncTask.cancel(false);
			musicAsyncTask=null;
		}
		// After this the instance cannot be used again: clicks, menu actions and completions would
		// read the nulled lists and player.
		if(songsPathDetailArrayList!=null){
			songsPathDetailArrayList.clear();
			songsPathDetailArrayList=null;
		}
		if(shuffledSongArrayList!=null){
			shuffledSongArrayList.clear();
			shuffledSongArrayList=null;
		}
		
		util=null;
	}
	/**
	 * Item 6 carries the shuffle icon and item 5 the repeat icon; the menu must contain both,
	 * since findItem results are used without checks.
	 */
	public void setPreparedOptionMenu(Menu menu){
		MenuItem item = menu
				.findItem(6);
		if (isShufflingOn()) {
			item.setIcon(R.drawable.menu_shuffle_selected);
		} else {
			item.setIcon(R.drawable.menu_shuffle);
		}

		item = menu.findItem(5);
		if (!isRepeatModeOn)
			item.setIcon(R.drawable.menu_repeat);
		else
			item.setIcon(R.drawable.menu_repeat_selected);
	}
	
	public void setOptionItemSelected(MenuItem menuItem){
	
		if (menuItem.getItemId() == 6) {
			if (!isShufflingOn) {
				isShufflingOn = true;
				Toast.makeText(mActivity, "Shuffling:On",
						Toast.LENGTH_SHORT).show();
				// Shuffling works on a copy, so the ordered list keeps its order; the current
				// index is not changed and next reads the copy at that index.
				shuffledSongArrayList = (ArrayList<String>) songsPathDetailArrayList
						.clone();
				Collections.shuffle(shuffledSongArrayList);
			} else {
				// The shuffled copy is kept; only the flag switches reading back to the ordered
				// list.
				isShufflingOn = false;
				Toast.makeText(mActivity, "Shuffling:Off",
						Toast.LENGTH_SHORT).show();
			}
		} else if (menuItem.getItemId() == 5) {
			if (!isRepeatModeOn) {
				isRepeatModeOn = true;
				Toast.makeText(mActivity, "All Songs Repeat: ON ",
						Toast.LENGTH_SHORT).show();
			} else {
				isRepeatModeOn = false;
				Toast.makeText(mActivity, "All Songs Repeat: OFF ",
						Toast.LENGTH_SHORT).show();
			}
			// Only a repeat change alters which buttons should be enabled, so the toggle runs only
			// in this branch.
			togglePreviousNextMusicButton();
		} else if (menuItem.getItemId() == 7) {

			Intent musicListActivityIntent = new Intent(mActivity,
					MusicLibraryScreen.class);
			// Request code 1 identifies the library screen's result to the host activity.
			mActivity.startActivityForResult(musicListActivityIntent,
					1);

		}
	
	}
	/**
	 * The position always indexes the ordered list, even while shuffling is on.
	 */
	public void playSongAsPerMusicLibrarySelection(int position){
		currentsongPosition = position;
		togglePreviousNextMusicButton();
		startPlay(songsPathDetailArrayList
				.get(currentsongPosition));
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Mirrors the next button, but at the last song without repeat nothing starts and no toast
		// is shown, so playback ends there.
		if (currentsongPosition < songsPathDetailArrayList.size() - 1) {
			playPauseBtn
					.setBackgroundResource(R.drawable.selector_music_pause_btn);
			if (isShufflingOn == false) {
				startPlay(songsPathDetailArrayList.get(++currentsongPosition));
			} else {
				startPlay(shuffledSongArrayList.get(++currentsongPosition));
			}
		} else {
			if (isRepeatModeOn) {
				currentsongPosition = 0;
				startPlay(songsPathDetailArrayList.get(currentsongPosition));
			}
		}
		togglePreviousNextMusicButton();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Resetting returns the player to idle; returning true marks the error handled, so
		// MediaPlayer does not also call onCompletion.
		mp.reset();
		return true;
	}
}
