/*
 * Keeps one process-wide SoundPool in static fields. initSounds must run first to create the pool
 * and arrays, then loadSounds fills one pool id per IDS_ constant. playSound plays only while
 * soundState is on and the pool exists, and remembers the stream per index so stopSound can stop
 * it. After cleanup releases the pool, playSound does nothing.
 */
package com.obvetix.parchis4a;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Static wrapper class for SoundPool
 */
public class SoundManager {
	public static final int IDS_DICE10 = 0;
	public static final int IDS_MOVE  = 1;
	public static final int IDS_ENTRA = 2;
	public static final int IDS_ACASA = 3;
	public static final int IDS_COME  = 4;
	public static final int IDS_PASA  = 5;
	public static final int IDS_META  = 6;
	public static final int IDS_TMETA1= 7;
	public static final int IDS_TMETA2= 8;
	public static final int IDS_PODIUM1= 9;
	public static final int IDS_PODIUM2= 10;
	public static final int IDS_SELECT= 11;
	public static final int IDS_DICE7 = 12;
	public static final int IDS_DICE4 = 13; 
	public static final int IDS_DICE1 = 14; 
    /**
     * Sizes both arrays, one slot for each IDS_ constant 0 to 14.
     */
    private final static int MAXS = 15;
    
	private static SoundPool mSoundPool = null; 
	private static int[] mSoundId; 
	private static int[] mStreamId; 
	private static AudioManager  mAudioManager;
	private static Context mContext;
	
	/**
	 * Starts off, so nothing plays until setSoundState(true).
	 */
	private static boolean soundState = false;
	public final static int NOSTREAM = 0;
	
	/**
	 * Private Constructor
	 */
	private SoundManager() {
	}
	
	public static void initSounds(Context theContext) { 
		mContext = theContext;
		// Allows up to 20 simultaneous streams on the music stream, source quality 0.
		mSoundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE); 
		mSoundId = new int[MAXS];
		mStreamId = new int[MAXS];
	}
	
	public static void loadSounds() {
		mSoundId[IDS_DICE10] = mSoundPool.load(mContext, R.raw.dado10, 1); 
		mSoundId[IDS_MOVE]   = mSoundPool.load(mContext, R.raw.ficha4, 1); 
		mSoundId[IDS_ENTRA]  = mSoundPool.load(mContext, R.raw.pop, 1); 
		mSoundId[IDS_ACASA]  = mSoundPool.load(mContext, R.raw.acasa, 1); 
		mSoundId[IDS_COME]   = mSoundPool.load(mContext, R.raw.come, 1); 
		mSoundId[IDS_PASA]   = mSoundPool.load(mContext, R.raw.pasa, 1); 
		mSoundId[IDS_META]   = mSoundPool.load(mContext, R.raw.meta, 1); 
		mSoundId[IDS_TMETA1] = mSoundPool.load(mContext, R.raw.winer, 1);
		mSoundId[IDS_TMETA2] = mSoundPool.load(mContext, R.raw.segundo, 1);
		mSoundId[IDS_PODIUM1] = mSoundPool.load(mContext, R.raw.applause, 1);
		mSoundId[IDS_PODIUM2] = mSoundPool.load(mContext, R.raw.winer, 1);
		mSoundId[IDS_SELECT]  = mSoundPool.load(mContext, R.raw.select, 1);
		mSoundId[IDS_DICE7]   = mSoundPool.load(mContext, R.raw.dado7, 1);
		mSoundId[IDS_DICE4]   = mSoundPool.load(mContext, R.raw.dado4, 1); 
		mSoundId[IDS_DICE1]   = mSoundPool.load(mContext, R.raw.dado1, 1); 
	}

	public static void setSoundState(boolean state) {
		soundState = state;
	}
	
	/**
	 * Plays a Sound
	 * @param index - index of the sound to be played
	 * @param speed - speed of playback (0.5 = half speed, 1.0 = normal, 2.0 = double speed)
	 */
	public static void playSound(int index,float speed) {
	   if (soundState && mSoundPool != null) {
	   float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
	   // Scales to a 0 to 1 fraction of the device maximum, for example 9 of 15 gives 0.6 for both
	   // channels.
	   streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
	   // Priority 1, no looping. Replaces any earlier stream id for this index, so stopSound stops
	   // only the latest play. SoundPool returns 0 on failure, which equals NOSTREAM.
	   mStreamId[index] = mSoundPool.play(mSoundId[index], streamVolume, streamVolume, 1, 0, speed);
	   }
	}

	public static void stopSound(int index) {
			// Slots never played still hold 0 from array creation and are skipped.
			if (mStreamId[index] != NOSTREAM) { 
				mSoundPool.stop(mStreamId[index]);
				mStreamId[index] = NOSTREAM;
			}
	}
	
	/**
	 * Clean up Memory 
	 */
	public static void cleanup() {
		if(mSoundPool != null) {
			mSoundPool.release(); 
			mSoundPool = null; 
		} 
	}	
}
