/*
 * Holds one selectable drum entry: a note number, an instrument number and the DrumPadScreen used
 * to find the display language.
 */
package com.sonyericsson.musicmate;

final class PadEntry
{
  private int note;
  private int instrument;
  private boolean usesNameTable;
  private final DrumPadScreen owner;
  
  public PadEntry(DrumPadScreen owner, int note, boolean usesNameTable, int instrument)
  {
    this.owner = owner;
    this.note = note;
    // The boolean argument selects whether getName uses soundEffectBanks.
    this.usesNameTable = usesNameTable;
    this.instrument = instrument;
  }
  
  /**
   * Named entries index soundEffectBanks by note - 35, so note 35 reads row 0. DrumPadScreen
   * creates only named entries, with notes 35 to 81, so rows 0 to 46.
   */
  public final String getName() {
    if (this.usesNameTable) {
      return LocalizedStrings.soundEffectBanks[(this.note - 35)][DrumPadScreen.getCanvas(this.owner).languageIndex];
    }
    return LocalizedStrings.instrumentNameBanks[this.note][DrumPadScreen.getCanvas(this.owner).languageIndex];
  }
  
  public final int getNote() {
    return this.note;
  }
  
  public final int getInstrument() {
    return this.instrument;
  }
  
  /**
   * DrumPadScreen.findInstrument skips entries for which this is false.
   */
  public final boolean isNamed() {
    return this.usesNameTable;
  }

  /**
   * Static accessor for the instrument number, matching getInstrument.
   */
  static int instrumentOf(PadEntry entry) {
    return entry.instrument;
  }
}
