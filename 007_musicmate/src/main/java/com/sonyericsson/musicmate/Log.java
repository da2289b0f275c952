package com.sonyericsson.musicmate;

/**
 * Internally used logging facility.
 */
public final class Log
{
    /**
     * A single switch for both print methods; when it is false, nothing is printed.
     */
    private static boolean enabled = true;

    /**
     * Prints a string <CODE>s</CODE> to the debug output.
     *
     * @param  s  The string to print.
     */
    public static void print(String s) {
        if(enabled) System.out.println(s);
    }

    /**
     * Prints an int <CODE>n</CODE> to the debug output.
     *
     * @param  n  The int to print.
     */
    public static void printInt(int n) {
        if(enabled) System.out.println(n);
    }
}
