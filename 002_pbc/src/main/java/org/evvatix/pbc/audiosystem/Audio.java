/*
 * Plays a sampled audio file through a Java Sound source line, either one segment per call from an
 * outside loop or on threads of its own. The constructor opens a stream and a line for the file
 * and fetches the gain control, plus the pan control for two-channel audio. playSegment then
 * pushes about a tenth of a second of frames per call, and reset reopens the stream and line to
 * start over. newThread instead starts a playback with its own stream and line, which runs only
 * while its thread stays in the shared registry; stopAll empties that registry so each such
 * playback leaves its loop at the next check.
 */
package org.evvatix.pbc.audiosystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

import org.evvatix.engine.core.Timer;

public class Audio implements Runnable {
	
	/**
	 * Sets the bytes read per segment and is also the rate given to Timer in both playback paths.
	 */
	public static final float SEGMENTS_PER_SECOND=10F;
	
	private Thread thread;
	
	private File sourceFile;
	private AudioFormat format;
	private AudioInputStream inputStream=null;
	private SourceDataLine line;
	private FloatControl volumeControl;
	private FloatControl positionControl;
	
	public FloatControl getVolumeControl() {
		return volumeControl;
	}
	public FloatControl getPositionControl() {
		return positionControl;
	}
	
	/**
	 * Registry of running newThread playbacks; it is synchronized because those threads remove
	 * themselves while other callers add or clear.
	 */
	private List<Thread> threads=Collections.synchronizedList(new ArrayList<Thread>());
	
	public Audio(File f) {
		try {
			sourceFile=f;
			inputStream=AudioSystem.getAudioInputStream(f);
			format=inputStream.getFormat();
			line=AudioSystem.getSourceDataLine(format);
			line.open();
			line.start();
			volumeControl=(FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
			// Pan is fetched only for stereo, so mono audio leaves positionControl null and
			// callers must check it.
			if(format.getChannels()==2) positionControl=(FloatControl) line.getControl(FloatControl.Type.PAN);
		} catch (Exception e){
			e.printStackTrace();
			// Left without controls, so AudioHandler does not keep it.
			volumeControl=null;
			if(line!=null) line.close();
			try {if(inputStream!=null) inputStream.close();} catch(Exception e2) {e2.printStackTrace();}
		}
	}
	
	public boolean playSegment() throws Exception {
		
		// Frame size x frames per segment: 4-byte stereo frames at 44100 frames/s give
		// 4*4410 = 17640 bytes.
		int length=(int)(format.getFrameSize()
				*(format.getFrameRate()/SEGMENTS_PER_SECOND));
		
		byte[] data=new byte[length];
		
		int read=-1;
		boolean played=false;
		
		// Returns false at end of stream; a read that throws is printed and also leaves played
		// false, so callers treat it as finished.
		try {if((read=inputStream.read(data))!=-1) {
			played=true; line.write(data,0,read);
		}
		}catch(Exception e) {e.printStackTrace();}
		
		data=null;
		
		return played;
	}
	
	/**
	 * Closes and reopens both the stream and the line so the next playSegment starts from the
	 * file's first frame; if reopening fails, the closed objects stay in place.
	 */
	public void reset() {
		try {
			line.close();
			inputStream.close();
			inputStream=AudioSystem.getAudioInputStream(sourceFile);
			format=inputStream.getFormat();
			line=AudioSystem.getSourceDataLine(format);
			line.open();
			line.start();
		} catch(Exception e) {e.printStackTrace();}
	}
	
	public void newThread() {
		// Each call adds another concurrent playback; the thread field only remembers the latest
		// one.
		thread=new Thread(this);
		threads.add(thread);
		thread.start();
	}
	
	public void stopAll() {
		threads.clear();
	}
	
	@Override
	public void run() {
		AudioInputStream inputStream=null;
		SourceDataLine line=null;
		try{
			// newThread registered this playback's own thread, so another may start meanwhile.
			Thread t=Thread.currentThread();
			inputStream=AudioSystem.getAudioInputStream(sourceFile);
			format=this.inputStream.getFormat();
			line=AudioSystem.getSourceDataLine(format);
			line.open();
			line.start();
			Timer timer=new Timer(SEGMENTS_PER_SECOND);
			while(threads.contains(t)) {
				if(timer.time()) {
					int length=(int)(format.getFrameSize()
							*(format.getFrameRate()/SEGMENTS_PER_SECOND));
					byte[] data=new byte[length];
					int read=-1;
					boolean played=false;
					if((read=inputStream.read(data))!=-1) {
						played=true; line.write(data,0,read);
					}
					data=null;
					// End of stream: unregister and finish once the line has played out.
					if(!played) {
						threads.remove(t);
						line.drain();
						return;
					}
				}
			}
		} catch(Exception e) {e.printStackTrace();}
		finally {
			// Runs on every exit, including the return at end of stream and the loop ending after
			// stopAll.
			if(line!=null) line.close();
			try {if(inputStream!=null) inputStream.close();} catch(Exception e) {e.printStackTrace();}
		}
	}
}
