/*
 * Holds the shared fonts and fixed pixel tables that screens read to place text, images and
 * highlights. Only two things happen at run time: the four fonts are loaded and itemPositions is
 * filled in the static block. The tables are plain public arrays, so any code can change an entry,
 * and every screen that reads the table then sees the change. Metronome reads its row positions,
 * scroll steps and image corners from here.
 */
package com.sonyericsson.musicmate;

import javax.microedition.lcdui.Font;

/**
 * Constants used for UI element layout calculation
 */
public final class Layout
{
  /**
   * Fonts are fetched once, at class load; Metronome draws its setting rows in smallFont and its
   * heading in largeFont.
   */
  public static final Font mediumFont = Font.getFont(
      Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  public static final Font largeFont = Font.getFont(
      Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
  public static final Font smallFont = Font.getFont(
      Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static final Font largeBoldFont = Font.getFont(
      Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	
  public static final int[] sliderBounds = new int[]{30, 106};
  public static final int[] xOffsets = new int[]{0, 2, 6, 13, 23, 34, 48, 62, 77, 94, 110,
      126, 143, 158, 172, 186, 197, 207, 214, 218, 220};
  public static final int[] yOffsets = new int[]{25, 44, 62, 79, 95, 110, 124,
      138, 150, 161, 171, 181, 189, 196, 202, 208, 212, 215, 218, 219, 220};
  public static final int[] markerY = new int[]{28, 80, 128, 172, 214};
  /**
   * Metronome's scroll animation doubles the entry for each frame, so the highlight moves 6, 12,
   * 18, 24 and then 30 pixels. That last value is exactly the gap between rows in itemPositions.
   * The length of this array sets the number of frames: five moving frames, then one frame that
   * settles on the row.
   */
  public static final int[] steps = new int[]{0, 3, 6, 9, 12, 15};
  public static final int[] handleRange = new int[] {83, 145};
  public static final int[][] handleCoords = new int[][] {{85, 162}, {124, 162}};
  
  public static final int[] pageRange = new int[] {21, 47};
  
  public static final int[] pageX = new int[]{199, 58};
  /**
   * Left-top corners where Metronome's modern style draws its two flash images; the first one is
   * drawn only on the first beat of a bar.
   */
  public static final int[][] pageCoords = new int[][] {{125, 169}, {159, 175}};
  
  /**
   * Left-top corner of the modern metronome image drawn by Metronome.paint.
   */
  public static final int[] labelPos = new int[] {43, 132};
  public static final int[][] labelCoords = new int[][] {{151, 189}, {116, 180}};
  
  public static final int[] leftRange = new int[]{20, 24};
  public static final int[][] iconCoords = new int[][]{{6, 203}, {18, 187}, {31, 188}, {40, 173}, {53, 173}, {66, 164}, {78, 147}, {91, 149}, {100, 134}, {111, 136}, {120, 121}, {133, 121}};
  public static final int[][] tempoPositions = new int[][]{{79,228},{99,216},{139,189},{160,177},{179,164}};

  public static final int[][] volumePositions = new int[][]{{57,259},{69,251},{91,235},{102,227},{114,219},{136,203},{147,195},{169,179},{180,171},{191,163}};

  public static final int[][] indexPositions = new int[][]{{16,245},{23,236},{29,236},{35,227},{42,226},{50,221},{57,211},{63,212},{69,203},{74,204},{80,195},{87,194},{95,189}
    ,{102,180},{108,180},{114,171},{120,170},{128,165},{135,156},{141,156},{147,147},{152,148},{158,139},{165,138}};

  public static final int[][] brightnessPositions = new int[][]{{96,262},{56,212},{117,248},{82,201},{139,237},{160,224},{119,174},{180,213},{140,161},{199,199},{160,148},{220,186}};

  public static final int[] rangeD = new int[]{66, 69};

  public static final int[] fretRowY = new int[]{0, 127, 158, 189, 220, 251, 282};
  public static final int[] stringX = new int[]{28, 41, 55, 69, 83, 96};

  public static final int[] rangeG = new int[] {120, 144};
  public static final int[] rowsY = new int[] {102, 126, 150, 174, 198};
  public static final int[] rowsX = new int[] {86, 110, 134, 158, 182};

  public static final int[] iconPos = new int[] {108, 74};
  public static final int[] iconRange = new int[] {73, 145};
  public static final int[] labelXs = new int[] {70, 160, 253};
  public static final int[] widths = new int[]{88, 96};
  public static final int[] sizes = new int[] {88, 88};
  public static final int[] zeroPos = new int[] {0, 0};
  public static final int[] posP = new int[] {14, 169};
  public static final int[] posQ = new int[] {15, 151};
  public static final int[] posS = new int[] {120, 24};
  public static final int[] posR = new int[] {119, 21};
  public static final int[] tunerPos = new int[] {9, 63};
  public static final int[] stringNamePos = new int[] {15, 14};
  public static final int[] stringImageX = new int[] {18, 51, 83, 119, 152, 185};

  public static final int[] centerKnobPos = new int[] {104, 27};
  public static final int[][] knobPosLeft = new int[][]{{88, 30}, {74, 32}, {60, 36}, {46, 41}, {35, 48}, {25, 56}, {17 , 66}, {13, 76}, {12, 87}};
  public static final int[][] knobPosRight = new int[][] {{124, 30}, {140, 32}, {154, 36}, {167, 41}, {180, 48}, {190, 56}, {198, 66}, {204, 76}, {204, 87}};

  /**
   * Each y value appears twice, once for each x, so entry i belongs to row i/2. Metronome reads
   * the y of entry 2*row for a row's text and the y of entry i for the left (even i) or right (odd
   * i) arrow. The rows used sit 30 pixels apart: 37, 67 and 97.
   */
  public static final int[][] itemPositions;

	static
	{

  // A blank final static field must be assigned exactly once, and this initializer block is where
  // that happens.
  itemPositions = new int[][] {{60, 37}, {162, 37}, {60, 67}, {162, 67}, {60, 97}, {162, 97}, {60, 127}, {162, 127}, {60, 7}, {162, 7}};
	}

	/**
	 * Holds the same values as itemPositions but is a separate array, so changing an entry in one
	 * leaves the other untouched.
	 */
	public static final int[][] itemPositionsAlt = new int[][] {{60, 37}, {162, 37}, {60, 67}, {162, 67}, {60, 97}, {162, 97}, {60, 127}, {162, 127}, {60, 7}, {162, 7}};
  public static final int[][] buttonPositions = new int[][] {{126, 80}, {230, 80}, {126, 110}, {230, 110}, {126, 140}, {230, 140}};
  public static final int[][] bodyPositions = new int[][] {{60, 37}, {162, 37}, {60, 67}, {162, 67}, {60, 97}, {162, 97}};
  
  public static final int[] yRange = new int[] {74, 237};
  
  public static final int[] xRange = new int[]{110, 212};
  
  public static final int[] hitX = new int[]{0, 128};
  
  public static final int[] zRange = new int[]{170, 175};
  public static final int[] aRange = new int[]{150, 160};
  
  /**
   * Refers to the same Font object as largeFont, not to a separately fetched font.
   */
  public static final Font titleFont = largeFont;
  public static final int[] rangeC = new int[]{120, 170};
  public static final int[][] labelCenters = new int[][]{{60, 54}, {180, 54}};
}
