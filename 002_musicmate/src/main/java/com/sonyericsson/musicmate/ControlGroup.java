/*
 * Maps key codes to numeric group ids through a static table that setUpGroups builds and
 * findGroupId reads, so setUpGroups must run first because groups stays null until then. Each
 * group gets its codes through addCode, and some codes are added only when MusicMate's numericKeys
 * flag is set. After all eleven groups are added, three of them have every code overwritten with
 * 5953, chosen by the sW argument, so their original codes no longer match. findGroupId scans
 * groups in insertion order and returns the id of the first group holding the code, or 0 if no
 * group holds it.
 */
package com.sonyericsson.musicmate;

public final class ControlGroup {
	private int groupId;

	private int[] codes = new int[0];

	private static ControlGroup[] groups;


	public static void setUpGroups( boolean sW ) {

		groups = new ControlGroup[0];
		ControlGroup cg;

		cg = new ControlGroup( 1 );

		cg.addCode( -5 );
		cg.addCode( -6 );
		cg.addCode( 53 );

		if ( MusicMate.getInstance().numericKeys ) {
			cg.addCode( 49 );
		}

		addGroup( cg );

		cg = new ControlGroup( 2 );

		cg.addCode( -11 );

		if ( MusicMate.getInstance().numericKeys ) {
			cg.addCode( 57 );
		}

		addGroup( cg );

		cg = new ControlGroup( 10 );
		cg.addCode( -1 );
		addGroup( cg );

		cg = new ControlGroup( 11 );
		cg.addCode( -2 );
		addGroup( cg );

		cg = new ControlGroup( 12 );
		cg.addCode( -4 );
		addGroup( cg );

		cg = new ControlGroup( 13 );
		cg.addCode( -3 );
		addGroup( cg );

		cg = new ControlGroup( 4 );
		cg.addCode( -8 );
		addGroup( cg );

		cg = new ControlGroup( 3 );
		cg.addCode( -7 );
		if ( MusicMate.getInstance().numericKeys ) {
			cg.addCode( 51 );
		}
		addGroup( cg );

		cg = new ControlGroup( 20 );
		cg.addCode( -6 );
		if ( MusicMate.getInstance().numericKeys ) {
			cg.addCode( 55 );
		}
		addGroup( cg );

		cg = new ControlGroup( 21 );
		cg.addCode( -5 );
		addGroup( cg );

		cg = new ControlGroup( 22 );
		cg.addCode( -7 );
		if ( MusicMate.getInstance().numericKeys ) {
			cg.addCode( 57 );
		}
		addGroup( cg );

		// Indices follow insertion order: true overwrites groups with ids 20, 21 and 22, false
		// overwrites those with ids 1, 2 and 3.
		if ( sW ) {
			setAllCodes( groups[8] );
			setAllCodes( groups[9] );
			setAllCodes( groups[10] );
		} else {
			setAllCodes( groups[0] );
			setAllCodes( groups[1] );
			setAllCodes( groups[7] );
		}

	}


	/**
	 * Grows the table by one slot, so a group's array index is its position in the setUpGroups
	 * sequence.
	 */
	private static void addGroup( ControlGroup newGroup ) {
		ControlGroup[] a = new ControlGroup[groups.length + 1];
		for ( int i = 0; i < groups.length; ++i ) {
			a[i] = groups[i];
			groups[i] = null;
		}
		a[a.length - 1] = newGroup;
		groups = a;
	}


	private static void setAllCodes( ControlGroup g ) {
		for ( int i = 0; i < g.codes.length; ++i ) {
			g.codes[i] = 5953;
		}
	}


	/**
	 * The first match wins, and that matters because codes repeat across groups: -5 is in group 1
	 * and group 21, so it yields 1 when sW is true but 21 when sW is false, since group 1's codes
	 * were overwritten.
	 */
	public static int findGroupId( int code ) {
		for ( int i = 0; i < groups.length; ++i ) {
			if ( containsCode( code, groups[i] ) ) {
				return groups[i].groupId;
			}
		}
		return 0;
	}


	private static boolean containsCode( int code, ControlGroup group ) {
		for ( int i = 0; i < group.codes.length; ++i ) {
			if ( code == group.codes[i] ) {
				return true;
			}
		}
		return false;
	}


	private ControlGroup( int id ) {
		groupId = id;
	}


	/**
	 * Duplicate codes are ignored; the early return drops the partly copied array and leaves codes
	 * unchanged.
	 */
	private void addCode( int code ) {
		int[] a = new int[codes.length + 1];

		for ( int i = 0; i < codes.length; ++i ) {
			if ( codes[i] == code ) {
				return;
			}

			a[i] = codes[i];
		}

		a[a.length - 1] = code;
		codes = a;
	}

}
