/*
 * Holds one MIDI channel of a drum pad screen: the instrument assigned to it, that instrument's
 * motion-icon sprite, and a tick counter that sendNote sets to 5 and decrementTicks lowers to 0.
 * sendNote plays a note through MainCanvas.midiControl. Named instruments go out on channel 0x99
 * with their own note. Other instruments first get a program change to their note value, then play
 * a span-based note on 144 plus the channel number.
 */
package com.sonyericsson.musicmate;

import javax.microedition.lcdui.game.Sprite;

final class MidiChannel {
	private int channel;
	private PadEntry instrument;
	private byte ticks;
	private Sprite s;
	private final DrumPadScreen owner;
	
	private MidiChannel(DrumPadScreen owner, int ch, byte t) {
		this.owner=owner;
		ticks=0;
		channel=ch;
		
	}
	/**
	 * Matches by identity, not equals. A missing or null instrument also returns 0, which cannot
	 * be told apart from a match at index 0.
	 */
	public int indexInList() {
		for(int i=0;i<owner.entries.size();i++) {
			if(owner.entries.elementAt(i)==this.instrument) {
				Log.print("found matching instrument at "+i);
				return i;
			}
		}
		return 0;
	}
	public void setInstrument(PadEntry i) {
		instrument=i;
		s=null;

			s=LocalStorage.getInstance().createMotionIcon(owner.bitmapNames[PadEntry.instrumentOf(instrument)-1]);
	}
	public int getChannel() {
		return channel;
	}
	
	public Sprite getSprite() { return s; }
	
	public boolean hasInstrument() {
		if(instrument==null) return false;
		return true;
	}
	
	public boolean isCurrentChannel() {
		if(this.channel==DrumPadScreen.getSelectedPad(owner)) return true;
		return false;
	}
	
	public int getTicks() {
		return ticks;
	}
	
	public void decrementTicks() {
		if(ticks>0) ticks--;
	}
	
	public void clearInstrument() {
		instrument=null;
		System.gc();
	}
	
	public void sendNote(byte val, int span) {
		ticks=5;
		if(instrument==null) return;
		// Default pitch for the span, e.g. span 2 gives 43+12 = 55. Only the named branch replaces
		// it.
		int midiNote=43+span*6;
		try {
			int channel;
			int note;
			if(instrument.isNamed() == true)
			{
				channel=0x99;
				note=instrument.getNote();
				midiNote=note;
			}
			else
			{
				channel=144+this.channel;
				note=instrument.getNote();
				MainCanvas.midiControl.setProgram(this.channel,-1, note);
			}

			MainCanvas.midiControl.shortMidiEvent(channel, midiNote, val);
		} catch(Exception e) {
			System.out.println("midi error");
			e.printStackTrace();
		}
	}

	MidiChannel(DrumPadScreen owner, int ch) {
		this(owner, ch, (byte) 0);
	}

}
