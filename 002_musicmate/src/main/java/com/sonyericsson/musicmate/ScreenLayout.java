/*
 * Holds fixed layout numbers and fonts as static finals, set once in the static initializer. final
 * fixes only the array references, so a change to any element is seen by every reader. Fonts are
 * proportional and plain in three sizes, and defaultFont is the large one.
 */
package com.sonyericsson.musicmate;

import javax.microedition.lcdui.Font;

public final class ScreenLayout {
	
	// fonts
	public static final Font fontMedium;
	public static final Font fontLarge;
	public static final Font fontSmall;
	
	public static final int[] dotPosition;
	public static final int[] monkeyCurveX;
	public static final int[] monkeyCurveY;
	
	public static final int[] numberPositions_1_9_x;
	
	public static final int[] topLeftCorner_1_26_x;
	
	public static final int[] currentBeatBox;
	public static final int[][] menuPointsA;
	public static final int[] menuPointsB;
	public static final int[] menuPointsBEnd;
	public static final int[][] menuPointsC;
	public static final int[] menuPointsD;
	public static final int[][] menuPointsDPairs;
	
	public static final int[] originTop;
	public static final int[][] originMiddle;
	public static final int[][] originRight;
	public static final int[][] originLeft;
	public static final int[][] originPath;
	public static final int[][] originZigzag;
	
	public static final int[] firmwareVersionPos;
	public static final int[] infoTextPosition;
	public static final int[] infoIconPosition;
	public static final int[] infoBoxPosition;
	public static final int[] infoBoxSize;
	
	public static final Font defaultFont;
	
	public static final int[] headerPosition;
	public static final int[] rowOffsets;
	public static final int[] columnOffsets;
	public static final int[] centerPosition;
	public static final int[] gridX;
	public static final int[] gridY;
	public static final int[] boxSize;
	public static final int[] boxPosition;
	public static final int[] lowerSlotLimit;
	public static final int[] iconSize;
	public static final int[] squareIconSize;
	public static final int[] zeroOffset;
	public static final int[] leftLabelPosition;
	public static final int[] leftIconPosition;
	public static final int[] titlePosition;
	public static final int[] titleShadowPosition;
	public static final int[][] menuGridPositions;
	public static final int[][] menuGridPositionsAlt;
	public static final int[][] wideGridPositions;
	public static final int[][] shortGridPositions;
	public static final int[][] lowerLeftHeader;

	static {
		// Font.getFont returns the closest font the device offers, so font metrics can vary by
		// device while these coordinates stay fixed.
		fontMedium = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		fontLarge = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		fontSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		
		dotPosition = new int[] {30, 106};
		// monkeyCurveX and monkeyCurveY each have 21 entries, so one index reads both. X rises
		// from 0 to 220 and Y from 25 to 220.
		monkeyCurveX = new int[] {0,2,6,13,23,34,48,62,77,94,110,126,143,158,172,186,197,207,214,218,220};
		monkeyCurveY = new int[] {25,44,62,79,95,110,124,138,150,161,171,181,189,196,202,208,212,215,218,219,220};
		
		// Four entries.
		numberPositions_1_9_x = new int[] {27, 86, 155, 213};
		
		// Six entries, stepping by 3 from 0 to 15.
		topLeftCorner_1_26_x = new int[] {0, 3, 6, 9, 12, 15};
		
		currentBeatBox = new int[] {83, 145};
		menuPointsA = new int[][] {{85, 162}, {124, 162}};
		menuPointsB = new int[] {21, 47};
		menuPointsBEnd = new int[] {199, 58};
		menuPointsC = new int[][] {{125, 169}, {159, 175}};
		menuPointsD = new int[] {43, 132};
		menuPointsDPairs = new int[][] {{151, 189}, {116, 180}};
		
		originTop = new int[] {20, 24};
		// Twelve pairs.
		originMiddle = new int[][] {{6, 203}, {18, 187}, {31, 188}, {40, 173}, {53, 173}, {66, 164}, {78, 147}, {91, 149}, {100, 134}, {111, 136}, {120, 121}, {133, 121}};
		int[][] originBottom = new int[][] {{20, 218}, {36, 204}, {46, 208}, {54, 196}, {66, 196}, {78, 189}, {95, 176}, {104, 179}, {114, 166}, {124, 170}, {133, 157}, {144, 158}};
		// originRight has five pairs and originLeft has ten.
		originRight = new int[][] {{79, 228}, {99, 216}, {139, 189}, {160, 177}, {179, 164}};
		originLeft = new int[][] {{57, 259}, {69, 251}, {91, 235}, {102, 227}, {114, 219}, {136, 203}, {147, 195}, {169, 179}, {180, 171}, {191, 163}};
		// 24 pairs.
		originPath = new int[][] {{16, 245}, {23, 236}, {29, 236}, {35, 227}, {42, 226}, {50, 221}, {57, 211}, {63, 212},
				{69, 203}, {74, 204}, {80, 195}, {87, 194}, {95, 189}, {102, 180}, {108, 180}, {114, 171}, {120, 170},
				{128, 165}, {135, 156}, {141, 156}, {147, 147}, {152, 148}, {158, 139}, {165, 138}};
		int[] originMarker = new int[] {32, 167};
		// Twelve pairs.
		originZigzag = new int[][] {{96, 262}, {56, 212}, {117, 248}, {82, 201}, {139, 237}, {160, 224}, {119, 174}, {180, 213},
				{140, 161}, {199, 199}, {160, 148}, {220, 186}};
		
		firmwareVersionPos = new int[] {0, 128};
		infoTextPosition = new int[] {110, 212};
		infoIconPosition = new int[] {74, 237};
		infoBoxPosition = new int[] {170, 175};
		infoBoxSize = new int[] {150, 160};
		
		// Same Font object as fontLarge, which must be assigned first.
		defaultFont = fontLarge;
		
		headerPosition = new int[] {66, 69};
		// Seven entries. After the leading 0, each step adds 31: 127, 158, and so on up to 282.
		rowOffsets = new int[] {0, 127, 158, 189, 220, 251, 282};
		// Six entries, stepping by 13 or 14.
		columnOffsets = new int[] {28, 41, 55, 69, 83, 96};
		centerPosition = new int[] {120, 144};
		// gridX and gridY each have five entries spaced 24 apart: 102 to 198 and 86 to 182.
		gridX = new int[] {102, 126, 150, 174, 198};
		gridY = new int[] {86, 110, 134, 158, 182};
		boxSize = new int[] {108, 74};
		boxPosition = new int[] {73, 145};
		lowerSlotLimit = new int[] {70, 160, 253};
		iconSize = new int[] {88, 96};
		squareIconSize = new int[] {88, 88};
		zeroOffset = new int[] {0, 0};
		leftLabelPosition = new int[] {14, 169};
		leftIconPosition = new int[] {15, 151};
		titlePosition = new int[] {120, 24};
		titleShadowPosition = new int[] {119, 21};
		// Ten pairs. The first value alternates 60 and 162, and the second runs 37, 67, 97, 127,
		// then 7.
		menuGridPositions = new int[][] {{60, 37}, {162, 37}, {60, 67}, {162, 67}, {60, 97}, {162, 97}, {60, 127}, {162, 127}, {60, 7}, {162, 7}};
		// Same values as menuGridPositions but a separate array, so changing one leaves the other
		// unchanged.
		menuGridPositionsAlt = new int[][] {{60, 37}, {162, 37}, {60, 67}, {162, 67}, {60, 97}, {162, 97}, {60, 127}, {162, 127}, {60, 7}, {162, 7}};
		// Six pairs. The first value alternates 126 and 230, and the second runs 80, 110, 140.
		wideGridPositions = new int[][] {{126, 80}, {230, 80}, {126, 110}, {230, 110}, {126, 140}, {230, 140}};
		// Matches the first six pairs of menuGridPositions, in a separate array.
		shortGridPositions = new int[][] {{60, 37}, {162, 37}, {60, 67}, {162, 67}, {60, 97}, {162, 97}};
		// Two pairs with the same second value, 54.
		lowerLeftHeader = new int[][] {{60, 54}, {180, 54}};
	}
	
}
