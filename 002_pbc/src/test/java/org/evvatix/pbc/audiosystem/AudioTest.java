/*
 * Exercises AudioThread queues and Audio playback on two of the game's WAV files. The first test
 * checks that a play-all queue drops a plain audio once it ends while a loop stays, and that a
 * single-play queue still plays after its ticks threw on a missing file. The second test checks
 * the size of one segment, and that a playback thread opens one source line and then closes it.
 */
package org.evvatix.pbc.audiosystem;

import static org.evvatix.pbc.GameHarness.field;
import static org.evvatix.pbc.GameHarness.waitFor;
import static org.junit.Assert.*;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

import org.junit.Test;

/** The sound queues and playbacks on the game's WAV files, through the sound device stand-in. */
public class AudioTest {
	
	/**
	 * The paths are relative to the working directory, so these tests run from the game's folder.
	 */
	private static final String THEME = "assets/audio/theme/theme_tyops.wav", FIRE = "assets/audio/weapons/pistol/fire.wav";
	
	@Test
	public void aQueueDropsTheAudioThatEndedAndOutlivesATickThatThrows() throws Exception {
		AudioThread all = new AudioThread(AudioThread.AUDIO_THREAD_PLAY_ALL);
		Audio loop = new Audio(new File(THEME)), shot = new Audio(new File(FIRE));
		all.addAudio(AudioThread.AUDIO_LOOP, loop);
		all.addAudio(AudioThread.AUDIO_PLAIN, shot);
		waitFor("the shot to end", () -> !all.contains(shot));
		assertTrue("the loop plays on", all.contains(loop));
		// An audio whose file is missing throws at each tick until it is cleared away.
		AudioThread single = new AudioThread(AudioThread.AUDIO_THREAD_PLAY_SINGLE);
		single.addAudio(AudioThread.AUDIO_LOOP, new Audio(new File("assets/audio/none.wav")));
		Thread.sleep(300);
		// Clearing removes the failing loop, so the shot comes next in the single-play queue.
		single.clear();
		single.addAudio(AudioThread.AUDIO_PLAIN, shot);
		waitFor("the shot after the failed ticks", () -> !single.contains(shot));
	}
	
	@Test
	public void segmentsHoldATenthOfASecondAndPlaybacksCloseTheirLines() throws Exception {
		Audio theme = new Audio(new File(THEME));
		AudioInputStream stream = field(theme, "inputStream");
		int before = stream.available();
		theme.playSegment();
		// 4410 frames are a tenth of a second at 44100 Hz. With 16-bit stereo's 4-byte frames,
		// that comes to 17640 bytes.
		assertEquals(stream.getFormat().getFrameSize() * 4410, before - stream.available());
		Audio shot = new Audio(new File(FIRE));
		// Counting before and comparing after keeps lines held elsewhere out of the result.
		int open = openLines();
		shot.newThread();
		waitFor("the playback's line", () -> openLines() == open + 1);
		waitFor("the playback to close its line", () -> openLines() == open);
	}
	
	private static int openLines() {
		int open = 0;
		for(Mixer.Info info : AudioSystem.getMixerInfo()) open += AudioSystem.getMixer(info).getSourceLines().length;
		return open;
	}
}
