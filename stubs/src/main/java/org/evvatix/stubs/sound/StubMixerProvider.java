package org.evvatix.stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound device on machines without one: offers Java Sound one mixer, whose
 * source data lines accept and pace audio like a device but play nothing. Registered through
 * META-INF/services, so AudioSystem finds it whenever this module is on the class path.
 */
public class StubMixerProvider extends MixerProvider {
	
	/**
	 * Shared by every provider instance AudioSystem creates, so all lines belong to one mixer.
	 */
	private static final StubMixer MIXER=new StubMixer();
	
	@Override
	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] {MIXER.getMixerInfo()};
	}
	
	/**
	 * A null info asks for this provider's default mixer, which is its only one.
	 */
	@Override
	public Mixer getMixer(Mixer.Info info) {
		if(info==null || info.equals(MIXER.getMixerInfo())) return MIXER;
		throw new IllegalArgumentException("Mixer not supported: "+info);
	}
}
