package org.evvatix.stubs.sound;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/**
 * Stand-in for a sound device on machines without one: a mixer that hands out any number of
 * StubSourceDataLines for signed 16-bit little-endian PCM, mono or stereo, at any sample rate.
 * It has no target lines and no controls of its own.
 */
class StubMixer extends StubLine implements Mixer {
	
	private static final Mixer.Info MIXER_INFO=new Mixer.Info("Sound device stand-in","evvatix",
			"Stand-in for a sound device on machines without one","1.0") {};
	
	/**
	 * NOT_SPECIFIED sample and frame rates match every rate a requested format names.
	 */
	private static final AudioFormat[] FORMATS= {
			new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,AudioSystem.NOT_SPECIFIED,16,1,2,AudioSystem.NOT_SPECIFIED,false),
			new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,AudioSystem.NOT_SPECIFIED,16,2,4,AudioSystem.NOT_SPECIFIED,false)};
	
	static final DataLine.Info SOURCE_LINE_INFO=new DataLine.Info(SourceDataLine.class,FORMATS,
			AudioSystem.NOT_SPECIFIED,AudioSystem.NOT_SPECIFIED);
	
	/**
	 * The format a line gets when the request names none.
	 */
	private static final AudioFormat DEFAULT_FORMAT=new AudioFormat(44100F,16,2,true,false);
	
	private final List<Line> sourceLines=new CopyOnWriteArrayList<Line>();
	
	StubMixer() {
		super(new Line.Info(Mixer.class));
	}
	
	@Override
	public Mixer.Info getMixerInfo() {
		return MIXER_INFO;
	}
	
	@Override
	public Line.Info[] getSourceLineInfo() {
		return new Line.Info[] {SOURCE_LINE_INFO};
	}
	
	@Override
	public Line.Info[] getTargetLineInfo() {
		return new Line.Info[0];
	}
	
	@Override
	public Line.Info[] getSourceLineInfo(Line.Info info) {
		return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
	}
	
	@Override
	public Line.Info[] getTargetLineInfo(Line.Info info) {
		return new Line.Info[0];
	}
	
	@Override
	public boolean isLineSupported(Line.Info info) {
		return info.matches(SOURCE_LINE_INFO);
	}
	
	/**
	 * Every call returns a new line in the first requested format.
	 */
	@Override
	public Line getLine(Line.Info info) {
		if(!isLineSupported(info)) throw new IllegalArgumentException("Line not supported: "+info);
		AudioFormat[] formats=info instanceof DataLine.Info ? ((DataLine.Info) info).getFormats() : new AudioFormat[0];
		return new StubSourceDataLine(this,formats.length>0 ? formats[0] : DEFAULT_FORMAT);
	}
	
	/**
	 * Any number of source lines may be open at once; AudioSystem takes NOT_SPECIFIED as such.
	 */
	@Override
	public int getMaxLines(Line.Info info) {
		return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
	}
	
	@Override
	public Line[] getSourceLines() {
		return sourceLines.toArray(new Line[0]);
	}
	
	@Override
	public Line[] getTargetLines() {
		return new Line[0];
	}
	
	void lineOpened(Line line) {
		sourceLines.add(line);
	}
	
	void lineClosed(Line line) {
		sourceLines.remove(line);
	}
	
	@Override
	public void synchronize(Line[] lines, boolean maintainSync) {
		throw new IllegalArgumentException("Synchronization not supported");
	}
	
	@Override
	public void unsynchronize(Line[] lines) {
		throw new IllegalArgumentException("Synchronization not supported");
	}
	
	@Override
	public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
		return false;
	}
	
	@Override
	public void open() {
		if(open) return;
		open=true;
		fire(LineEvent.Type.OPEN,AudioSystem.NOT_SPECIFIED);
	}
	
	@Override
	public void close() {
		if(!open) return;
		open=false;
		fire(LineEvent.Type.CLOSE,AudioSystem.NOT_SPECIFIED);
	}
}
