/*
 * Models a digitizer that switches between one 8-bit sampler and a pair of 3-bit samplers. The
 * constructor derives the three sampler names from the device name, then selects 8-bit mode. The
 * stored width in configuredForBits decides which samplers runSamplers and
 * executeFromStartOfChainUpTo drive, and which outputs getSignals collects. Input pipes for both
 * modes stay reachable whatever the mode.
 */
package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.electronics.DigitalSignal;
import edu.lorvero.sss.electronics.Digitizer;
import edu.lorvero.sss.electronics.SignalPipe;
import edu.lorvero.sss.electronics.SignalProcessor;
import edu.lorvero.sss.electronics.SignalSampler;
import edu.lorvero.sss.measure.Frequency;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class D301 implements SignalProcessor, Digitizer {
	private static final String DEFAULT_NAME = "[unnamed-D301]";

	private String name;
	private SignalSampler eightBitSampler;
	private SignalSampler threeBitSampler0;
	private SignalSampler threeBitSampler1;
	
	// Other states of interest:
	private int configuredForBits;

	public D301(String deviceName) {
		// A null name falls back to the default label, which then also prefixes every sampler
		// name.
		name = (deviceName == null) ? DEFAULT_NAME : deviceName;
		constructInternalComponents();
		connectInternalComponents();
		setBitsPerSample(8);
	}
	
	private void constructInternalComponents() {
		eightBitSampler = new SignalSampler(name+"-8bit",8,new Frequency("2.048"));
		// Both 3-bit samplers share this one Frequency instance.
		Frequency rate = new Frequency("4.096");
		threeBitSampler0 = new SignalSampler(name+"-3bit-0",3,rate);
		threeBitSampler1 = new SignalSampler(name+"-3bit-1",3,rate);
	}
	
	private void connectInternalComponents() {
	}
	
	public String getName() { return name; }
	
	public SignalPipe getEightBitInputPipe() {
		return eightBitSampler.getInputPipe();
	}
	
	public List<SignalPipe> getThreeBitInputPipes() {
		List<SignalPipe> inputs = new ArrayList<SignalPipe>();
		inputs.add(threeBitSampler0.getInputPipe());
		inputs.add(threeBitSampler1.getInputPipe());
		return inputs;
	}
	
	/* (non-Javadoc)
	 * @see edu.lorvero.sss.electronics.Digitizer#getBitsPerSample()
	 */
	public int getBitsPerSample() { return configuredForBits; }
	
	/* (non-Javadoc)
	 * @see edu.lorvero.sss.electronics.Digitizer#setBitsPerSample(int)
	 */
	public void setBitsPerSample(int numberOfBits) {
		// Snaps any request to an allowed width: 5 or fewer bits gives 3, otherwise 8, so 4
		// becomes 3 and 6 becomes 8.
		configuredForBits = (numberOfBits <= 5) ? 3 : 8;
	}
	
	/* (non-Javadoc)
	 * @see edu.lorvero.sss.electronics.Digitizer#getAllowableBitsPerSample()
	 */
	public SortedSet<Integer> getAllowableBitsPerSample() {
		// These are the only two values setBitsPerSample can store, so the set matches
		// getBitsPerSample's possible results.
		SortedSet<Integer> allowable = new TreeSet<Integer>();
		allowable.add(3);
		allowable.add(8);
		return allowable;
	}
		
	public Collection<DigitalSignal> getSignals() {
		Collection<DigitalSignal> signals = new ArrayList<DigitalSignal>();
		// Only the active mode's samplers contribute, and those with no output yet are skipped, so
		// the collection may be empty.
		if (configuredForBits == 8) {
			DigitalSignal s = eightBitSampler.getMostRecentOutput();
			if (s != null)
				signals.add(s);
		} else {
			DigitalSignal s = threeBitSampler0.getMostRecentOutput();
			if (s != null)
				signals.add(s);
			s = threeBitSampler1.getMostRecentOutput();
			if (s != null)
				signals.add(s);
		}
		return signals;
	}
	
	void setOutputNames(String eightBitOutput,
			String threeBitOutput1, String threeBitOutput2) {
		// Replaces the names derived from the device name at construction.
		eightBitSampler.setName(eightBitOutput);
		threeBitSampler0.setName(threeBitOutput1);
		threeBitSampler1.setName(threeBitOutput2);
	}
	
	public void eraseSignalMemory() {
		eightBitSampler.eraseSignalMemory();
		threeBitSampler0.eraseSignalMemory();
		threeBitSampler1.eraseSignalMemory();
	}
	
	public void execute() { runSamplers(); }
	
	public void executeUpTo(SignalProcessor firstUnexecutedDevice) {
		// Runs nothing when this digitizer is itself the stop point.
		if (firstUnexecutedDevice != this)
			runSamplers();
	}
	
	public void executeFromStartOfChainUpTo(SignalProcessor firstUnexecutedDevice) {
		// Only the active mode's samplers run back to the start of their chain.
		if (configuredForBits == 3) {
			threeBitSampler0.executeFromStartOfChainUpTo(firstUnexecutedDevice);
			threeBitSampler1.executeFromStartOfChainUpTo(firstUnexecutedDevice);
		} else if (configuredForBits == 8) {
			eightBitSampler.executeFromStartOfChainUpTo(firstUnexecutedDevice);
		}
	}
	
	private void runSamplers() {
		if (configuredForBits == 3) {
			// Each sampler runs up to its own output pipe, so every active sampler executes fully.
			threeBitSampler0.executeUpTo(threeBitSampler0.getOutputPipe());
			threeBitSampler1.executeUpTo(threeBitSampler1.getOutputPipe());
		} else if (configuredForBits == 8) {
			eightBitSampler.executeUpTo(eightBitSampler.getOutputPipe());
		}
	}
}
