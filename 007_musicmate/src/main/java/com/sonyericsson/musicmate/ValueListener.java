/*
 * Callback interface whose one method, onValue, hands an implementer a single int value.
 */
package com.sonyericsson.musicmate;

public interface ValueListener {
    void onValue(int value);
}
