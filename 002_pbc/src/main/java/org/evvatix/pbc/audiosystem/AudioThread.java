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
	
	private ArrayList<Audio> audioList=new ArrayList<Audio>();
	private ArrayList<Integer> audioInfList=new ArrayList<Integer>();
	
	public boolean contains(Audio audio){
		return audioList.contains(audio);}
	
	/**
	 * Starts its own max-priority thread at once, so the static instances run from class load.
	 */
	public AudioThread(int behavior) {
		this.behavior=behavior;
		Thread t=new Thread(this);
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	}
	
	/**
	 * Rewinds the head entry, then drops it from both lists to keep them aligned.
	 */
	public void stopCurrent() {
		if(audioList.size()>0) {
			audioList.get(0).reset();
			audioInfList.remove(0);
			audioList.remove(0);
		}
	}
	
	public void clear() {
		stopCurrent();
		audioList.clear();
		audioInfList.clear();
	}
	
	/**
	 * information is AUDIO_PLAIN or AUDIO_LOOP; both lists must stay index-aligned.
	 */
	public void addAudio(int information, Audio audio) {
		audioInfList.add(information);
		audioList.add(audio);
	}
	
	@Override
	public void run() {
		try {
			boolean stop=false;
			while(true) {
				boolean action=false;
				if(playTimer.time()) {
					if(audioList.size()>0) {
						// A finished plain audio is removed on the next tick, and stopCurrent
						// always removes index 0.
						if(stop) {
							stopCurrent();
							stop=false;
						}
						if(behavior==AUDIO_THREAD_PLAY_ALL) {
							// Works on copies so the pass iterates a fixed snapshot of both lists.
							ArrayList<Audio> audio=new ArrayList<Audio>();
							audio.addAll(audioList);
							ArrayList<Integer> audioInf=new ArrayList<Integer>();
							audioInf.addAll(audioInfList);
							for(int i=0;i<audio.size();i++) {
								if(!audio.get(i).playSegment()) {
									if(audioInf.get(i).intValue()==AUDIO_PLAIN) {
										stop=true;
									} else if(audioInf.get(i).intValue()==AUDIO_LOOP) {
										audio.get(i).reset();
									}
								}
							}
							audio=null;
							audioInf=null;
						} else {
							Audio audio=audioList.get(0);
							if(!audio.playSegment()) {
								if(audioInfList.get(0).intValue()==AUDIO_PLAIN) {
									stop=true;
								} else if(audioInfList.get(0).intValue()==AUDIO_LOOP) {
									audioList.get(0).reset();
								}
							}
							audio=null;
						} action=true;
					}
				}
				// Waits 100 ms when nothing was played, so an idle queue does not spin.
				if(!action) Thread.sleep(100);
			}
		} catch(Exception e) {e.printStackTrace();}
	}
}
