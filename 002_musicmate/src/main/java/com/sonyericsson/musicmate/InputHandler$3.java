/*
 * Declares an empty package-private final class with no members.
 */
package com.sonyericsson.musicmate;

final class InputHandler$3 {}
