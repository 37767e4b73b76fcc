/*
 * Queues Audio objects and feeds them segment by segment from one background thread, started in
 * the constructor at maximum priority. Callers add and remove entries under the object lock, while
 * the run loop copies both lists each tick and plays from the copies. In play-all mode each queued
 * audio gets a segment per tick; in single mode only the head plays, so later entries wait their
 * turn. An audio that runs out is dropped if marked plain, or rewound if marked loop.
 */
package org.evvatix.pbc.audiosystem;

import java.util.ArrayList;

import org.evvatix.engine.core.Timer;

public class AudioThread implements Runnable {
	
	public static final int AUDIO_THREAD_PLAY_SINGLE=0;
	public static final int AUDIO_THREAD_PLAY_ALL=1;
	
	public static final int AUDIO_PLAIN=0;
	public static final int AUDIO_LOOP=1;
	
	private int behavior;
	
	private Timer playTimer=new Timer(Audio.SEGMENTS_PER_SECOND);
	
	/**
	 * Parallel lists: entry i of audioInfList is the plain-or-loop flag for audio i, so every add
	 * and remove touches both at the same index.
	 */
	private ArrayList<Audio> audioList=new ArrayList<Audio>();
	private ArrayList<Integer> audioInfList=new ArrayList<Integer>();
	
	public synchronized boolean contains(Audio audio){
		return audioList.contains(audio);}
	
	public AudioThread(int behavior) {
		this.behavior=behavior;
		Thread t=new Thread(this);
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	}
	
	/**
	 * Rewinds and drops the head entry; in single mode this lets the next queued audio start on a
	 * later tick.
	 */
	public synchronized void stopCurrent() {
		if(audioList.size()>0) {
			audioList.get(0).reset();
			audioInfList.remove(0);
			audioList.remove(0);
		}
	}
	
	/**
	 * Rewinds the given audio and drops its entry, if it is still queued.
	 */
	private synchronized void stop(Audio audio) {
		int i=audioList.indexOf(audio);
		if(i>=0) {
			audio.reset();
			audioInfList.remove(i);
			audioList.remove(i);
		}
	}
	
	/**
	 * Only the head is rewound; the other entries are dropped without reset, so if queued again
	 * they continue from where they stopped.
	 */
	public synchronized void clear() {
		stopCurrent();
		audioList.clear();
		audioInfList.clear();
	}
	
	public synchronized void addAudio(int information, Audio audio) {
		audioInfList.add(information);
		audioList.add(audio);
	}
	
	@Override
	public void run() {
		while(true) {
			try {
				boolean action=false;
				if(playTimer.time()) {
					// Works on copies, taken under the lock, so the pass iterates a fixed snapshot
					// of both lists while the game thread queues or clears.
					ArrayList<Audio> audio=new ArrayList<Audio>();
					ArrayList<Integer> audioInf=new ArrayList<Integer>();
					synchronized(this) {
						audio.addAll(audioList);
						audioInf.addAll(audioInfList);
					}
					if(audio.size()>0) {
						// A finished plain audio is removed at once, whichever entry it is.
						if(behavior==AUDIO_THREAD_PLAY_ALL) {
							for(int i=0;i<audio.size();i++) {
								if(!audio.get(i).playSegment()) {
									if(audioInf.get(i).intValue()==AUDIO_PLAIN) {
										// stop looks the audio up again in the live list, so it
										// removes the right entry even if that list changed since
										// the snapshot.
										stop(audio.get(i));
									} else if(audioInf.get(i).intValue()==AUDIO_LOOP) {
										audio.get(i).reset();
									}
								}
							}
						} else {
							if(!audio.get(0).playSegment()) {
								if(audioInf.get(0).intValue()==AUDIO_PLAIN) {
									stop(audio.get(0));
								} else if(audioInf.get(0).intValue()==AUDIO_LOOP) {
									audio.get(0).reset();
								}
							}
						} action=true;
					}
					audio=null;
					audioInf=null;
				}
				// Sleeps only when nothing played this pass, so an empty queue or a timer that is
				// not yet due is polled every 100 ms.
				if(!action) Thread.sleep(100);
			} catch(Exception e) {e.printStackTrace();}
		}
	}
}
