/*
 * Prints strings or ints to standard output, but only while the public static enabled flag is
 * true.
 */
package com.sonyericsson.musicmate;

public final class Log {

	public static boolean enabled = true;


	public static void log( String print_me ) {

		if ( enabled ) {
			System.out.println( print_me );
		}
	}


	public static void log( int print_me ) {

		if ( enabled ) {
			System.out.println( print_me );
		}
	}
}
