package org.evvatix.pbc.audiosystem;

import java.io.File;
import java.util.HashMap;

public class AudioHandler {
	
	/**
	 * 0 plays one queued audio at a time, 1 plays every queued audio together.
	 */
	public static final AudioThread BACKGROUND_AUDIO=new AudioThread(AudioThread.AUDIO_THREAD_PLAY_SINGLE);
	public static final AudioThread AMBIENT_AUDIO=new AudioThread(AudioThread.AUDIO_THREAD_PLAY_ALL);
	public static final AudioThread INSTANT_AUDIO=new AudioThread(AudioThread.AUDIO_THREAD_PLAY_ALL);
	
	public static final HashMap<String,Audio> AUDIO_MAP=new HashMap<String,Audio>();
	
	private static void loadFiles(String lastPath,File file) throws Exception {
		
		String[] files=file.list();
		
		// Not a directory (e.g. a stray non-wav file)
		if(files==null) return;
		
		for(int i=0;i<files.length;i++) {
			if(files[i].endsWith(".wav")) {
				// Key is the path under assets/audio without ".wav", e.g. "music/theme". An audio
				// that failed to load has no controls and is left out.
				Audio audio=new Audio(new File(file.getPath()+"/"+files[i]));
				if(audio.getVolumeControl()!=null) AUDIO_MAP.put(lastPath+files[i].replace(".wav",""),audio);
			} else if(!files[i].equals(".DS_store")){
				// Any other entry is recursed into; for a plain file list() returns null.
				File f=new File(file.getPath()+"/"+files[i]);
				loadFiles(lastPath+files[i]+"/",f);
			}
		}
	}
	
	public static void loadAll() {
		try {loadFiles("",new File("assets/audio"));
		}catch(Exception e) {e.printStackTrace();}
	}
}
