package org.evvatix.stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.SourceDataLine;

/**
 * Stand-in for a sound device on machines without one: a source data line that takes the
 * bytes written to it as a device with room would and discards them. While running it plays
 * frames in real time (by elapsed time, never past the frames written), so write() blocks only
 * while its buffer is full and the frame position advances like a device's.
 */
class StubSourceDataLine extends StubLine implements SourceDataLine {
	
	private final StubMixer mixer;
	
	private AudioFormat format;
	private int frameSize;
	private int bufferFrames;
	
	private boolean running=false;
	/** Frames written and frames played since the line was opened. */
	private long written=0;
	private double played=0;
	private long lastNanos=System.nanoTime();
	/** Counts flushes, so a waiting write() or drain() sees that its data was discarded. */
	private long flushes=0;
	
	StubSourceDataLine(StubMixer mixer, AudioFormat format) {
		super(StubMixer.SOURCE_LINE_INFO,controls(format));
		this.mixer=mixer;
		setFormat(format,defaultBufferSize(format));
	}
	
	/**
	 * MASTER_GAIN from -80 dB to about +6 dB (double amplitude); stereo lines also get PAN from
	 * -1 (left) to 1 (right).
	 */
	private static Control[] controls(AudioFormat format) {
		FloatControl gain=new FloatControl(FloatControl.Type.MASTER_GAIN,-80F,6.0206F,0.01F,-1,0F,"dB","Minimum","","Maximum") {};
		if(format.getChannels()!=2) return new Control[] {gain};
		FloatControl pan=new FloatControl(FloatControl.Type.PAN,-1F,1F,1F/64F,-1,0F,"","Left","Center","Right") {};
		return new Control[] {gain,pan};
	}
	
	/**
	 * Half a second of audio.
	 */
	private static int defaultBufferSize(AudioFormat format) {
		return (int) (format.getFrameRate()/2)*format.getFrameSize();
	}
	
	private void setFormat(AudioFormat format, int bufferSize) {
		this.format=format;
		frameSize=format.getFrameSize();
		bufferFrames=Math.max(1,bufferSize/frameSize);
	}
	
	/**
	 * Advances the played frames by the time passed while running.
	 */
	private void update() {
		long now=System.nanoTime();
		if(running) played=Math.min(written,played+(now-lastNanos)*(double) format.getFrameRate()/1e9);
		lastNanos=now;
	}
	
	private long queued() {
		return written-(long) played;
	}
	
	/**
	 * How long the given number of frames plays, in milliseconds, at least 1 and at most 10 so a
	 * waiting call soon sees new room, a stop, a flush or a close.
	 */
	private long waitMillis(long frames) {
		return Math.max(1,Math.min(10,(long) (frames*1000/format.getFrameRate())));
	}
	
	@Override
	public void open() {
		open(format);
	}
	
	@Override
	public void open(AudioFormat format) {
		open(format,defaultBufferSize(format));
	}
	
	@Override
	public void open(AudioFormat format, int bufferSize) {
		if(!StubMixer.SOURCE_LINE_INFO.isFormatSupported(format) || format.getFrameRate()<=0)
			throw new IllegalArgumentException("Unsupported format: "+format);
		synchronized(this) {
			if(open) {
				if(format.matches(this.format)) return;
				throw new IllegalStateException("Line already open with format "+this.format);
			}
			setFormat(format,bufferSize);
			written=0;
			played=0;
			lastNanos=System.nanoTime();
			open=true;
		}
		mixer.lineOpened(this);
		fire(LineEvent.Type.OPEN,0);
	}
	
	@Override
	public void close() {
		long position;
		synchronized(this) {
			if(!open) return;
			update();
			open=false;
			running=false;
			position=(long) played;
			notifyAll();
		}
		mixer.lineClosed(this);
		fire(LineEvent.Type.CLOSE,position);
	}
	
	@Override
	public void start() {
		long position;
		synchronized(this) {
			if(!open || running) return;
			update();
			running=true;
			position=(long) played;
		}
		fire(LineEvent.Type.START,position);
	}
	
	@Override
	public void stop() {
		long position;
		synchronized(this) {
			if(!running) return;
			update();
			running=false;
			position=(long) played;
			notifyAll();
		}
		fire(LineEvent.Type.STOP,position);
	}
	
	/**
	 * Blocks while the buffer is full and the line runs; returns early with the bytes taken so
	 * far when the line is stopped, closed or flushed (a stopped line takes only what fits).
	 */
	@Override
	public int write(byte[] b, int off, int len) {
		synchronized(this) {
			if(len<0 || len%frameSize!=0)
				throw new IllegalArgumentException("Not a whole number of frames: "+len+" bytes");
			if(off<0 || off+len>b.length)
				throw new ArrayIndexOutOfBoundsException("off "+off+", len "+len+", array "+b.length);
			int done=0;
			long flushCount=flushes;
			while(open && flushCount==flushes) {
				update();
				int frames=(int) Math.min((len-done)/frameSize,bufferFrames-queued());
				written+=frames;
				done+=frames*frameSize;
				if(done==len || !running) return done;
				try {
					wait(waitMillis((len-done)/frameSize));
				} catch(InterruptedException e) {
					Thread.currentThread().interrupt();
					return done;
				}
			}
			return done;
		}
	}
	
	/**
	 * Waits until every written frame has played; on a stopped line that means until it is
	 * started again. Ends at once on a close or flush.
	 */
	@Override
	public synchronized void drain() {
		long flushCount=flushes;
		while(open && flushCount==flushes) {
			update();
			if(queued()<=0) return;
			try {
				wait(waitMillis(queued()));
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
	
	@Override
	public synchronized void flush() {
		update();
		played=(long) played;
		written=(long) played;
		flushes++;
		notifyAll();
	}
	
	@Override
	public synchronized boolean isRunning() {
		return running;
	}
	
	@Override
	public synchronized boolean isActive() {
		update();
		return running && queued()>0;
	}
	
	@Override
	public synchronized AudioFormat getFormat() {
		return format;
	}
	
	@Override
	public synchronized int getBufferSize() {
		return bufferFrames*frameSize;
	}
	
	@Override
	public synchronized int available() {
		update();
		return (int) (bufferFrames-queued())*frameSize;
	}
	
	@Override
	public int getFramePosition() {
		return (int) getLongFramePosition();
	}
	
	@Override
	public synchronized long getLongFramePosition() {
		update();
		return (long) played;
	}
	
	@Override
	public synchronized long getMicrosecondPosition() {
		update();
		return (long) (played*1000000/format.getFrameRate());
	}
	
	/**
	 * Nothing is rendered, so there is no signal level to report.
	 */
	@Override
	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}
}
