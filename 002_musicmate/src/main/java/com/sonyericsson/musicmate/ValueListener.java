/*
 * Callback interface that receives a single int value through onValue.
 */
package com.sonyericsson.musicmate;

public abstract interface ValueListener {
	public abstract void onValue( int value );
}
