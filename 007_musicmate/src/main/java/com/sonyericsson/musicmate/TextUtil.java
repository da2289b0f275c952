package com.sonyericsson.musicmate;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Internally used utility class for text operations.
 */
public final class TextUtil
{

    /**
     * Wraps <CODE>text</CODE> so that it fits on a number of
     * text lines <CODE>width</CODE> pixels wide when rendered in the
     * <CODE>font</CODE> font family. The <CODE>text</CODE> argument
     * is wrapped at word boundaries, or between any two characters
     * when the language is Chinese.<p>
     *
     * The wrapped contents of <CODE>text</CODE> is returned
     * as a String array.
     *
     * @param   text  The text to wrap.
     *
     * @param   width  Maximum line width in pixels.
     *
     * @param   font  The font to wrap with respect to.
     *
     * @return  The wrapped text.
     *
     * @throws  NullPointerException
     *           if <CODE>text</CODE> or <CODE>font</CODE> is
     *           <CODE>null</CODE>.
     */
    public static final String[] wrapText(String text, final int width,
            final Font font)
    {
        // vector holds the tokens to lay out and result collects the finished lines.
        java.util.Vector vector = new java.util.Vector();
        java.util.Vector result = new java.util.Vector();
        String separator = " ";
        String line = "";  // the line being collected
        boolean startOfLine = true;
        boolean isChinese = false;
        int strLength = 0;
        int idx = 0;
        int last = 0;

        // For a language code starting with "zh", every character is its own token, so a line can
        // break between any two characters.
        if (MusicMate.getInstance().language.startsWith("zh")) {
            for (int x = 0; x < text.length(); x += 1) {
                vector.addElement(text.substring(x, x + 1));
            }

            isChinese = true;
        } else {
            // Splits on single spaces, so two spaces in a row give an empty token. The text after
            // the last space, possibly empty, is always added as the final token.
            while (idx != -1) {
                idx = text.indexOf(separator, last);
                if (idx != -1) {
                    vector.addElement(text.substring(last, idx));
                    last = idx + 1;
                } else {
                    vector.addElement(text.substring(last, text.length()));
                }
            }
        }
        for (int x = 0; x < vector.size(); x++) {
            // Width is measured without the space that non-Chinese tokens get appended, so a line
            // may carry one trailing space past the width; trim() below removes it.
            if (font.stringWidth(line + vector.elementAt(x)) <= width) {
                if (isChinese) {
                    line = line + vector.elementAt(x);
                } else {
                    line = line + vector.elementAt(x) + " ";
                }

                startOfLine = false;

            } else {

                // startOfLine means the line is still empty, so this token alone is wider than the
                // line and has to be cut.
                if(startOfLine) {
                    // the word alone is too wide: cut it and carry the rest over
                    String temp = (String) vector.elementAt(x);
                    // Removes characters from the end until the piece fits the width.
                    while (font.stringWidth(temp) > width) {
                        temp = temp.substring(0, temp.length() - 1);
                    }
                    strLength = temp.length();
                    result.addElement(temp);
                    temp = (String) vector.elementAt(x);
                    // The rest of the cut token starts the next line and is not measured here.
                    line = temp.substring(strLength, temp.length()) + " ";
                    startOfLine = false;
                } else {
                    result.addElement(line);
                    line = "";
                    // Stepping x back retries the same token on the new empty line.
                    x--;
                    startOfLine = true;
                }
            }

            // The last token flushes the collected line, so the final line is always added, even
            // when it is empty.
            if( x == vector.size()-1 ) {
                result.addElement(line);
            }
        }

        String[] string = new String[result.size()];

        for (int x = 0; x < result.size(); x += 1) {
            // Trimming drops the separator spaces left at line ends.
            string[x] = ((String) result.elementAt(x)).trim();
        }

        System.gc();
        return string;
    }

    /**
     * Splits a string <CODE>str</CODE> into an array using
     * substrings <CODE>delimiter</CODE> as the delimiter(s).<p>
     *
     * The delimiter is not included in any of the resulting
     * substrings.
     *
     * @param   str  The string to split.
     *
     * @param   delimiter  The string to use as delimiter.
     *
     * @return  The resulting array.
     *
     * @throws  NullPointerException
     *           if <CODE>str</CODE> or <CODE>delimiter</CODE>
     *           is <CODE>null</CODE>.
     */
    public static final String[] split(String str, String delimiter)
    {
        // One array slot per delimiter plus one, so "a,b," split on "," gives ["a", "b", ""], and
        // an empty str gives [""].
        int count = 0;

        int ub = str.length();
        for (int i = 0; i < ub; i += 1) {
            if (str.startsWith(delimiter, i)) {
                count++;
                i += Math.max(delimiter.length() - 1, 0);
            }
        }

        String[] parts = new String[count+1];

        // Each pass takes the text up to the first delimiter and drops that delimiter from the
        // front of str.
        for (int i = 0; i < parts.length; i++) {
            int pos = str.indexOf(delimiter);
            if (pos != -1) {
                parts[i] = str.substring(0, pos);
                str = str.substring(pos + delimiter.length(), str.length());
            } else {
                parts[i] = str;
            }
        }
        return parts;
    }

    /**
     * Parses a string <CODE>str</CODE> as a map (optionally
     * nested) and returns it as a <CODE>Hashtable</CODE>.<p>
     *
     * Keys and values are separated by an equal sign <CODE>=</CODE>.
     *
     * @param   str  The string that will be parsed.
     *
     * @return  The <CODE>Hashtable</CODE> representation of str, or
     *          <CODE>null</CODE> if <CODE>str</CODE> is
     *          <CODE>null</CODE> or blank.
     */
    public static final Hashtable parseMap(String str)
    {
        // Created at the first '{'. Nested maps come from recursive calls and are stored as
        // Hashtable values; plain values are Strings.
        Hashtable table = null;

        String temp = null;
        String lastKey = null;

        if (str == null) {
            return null;
        }

        str = str.trim();

        if (str.length() == 0) {
            return null;
        }

        // Example: "{a=1, b={c=2}}" gives {a="1", b={c="2"}}.
        for (int i = 0; i < str.length(); i++) {
            temp = str.charAt(i)+"";

            if (temp.equals("{")) {
                if (table == null) {
                    table = new Hashtable();
                }
                continue;
            }

            if (temp.equals("=")) {
                // A value that starts with '{' is parsed recursively up to its matching brace, and
                // i moves past that brace.
                if ((str.charAt(i+1)+"").equals("{")) {
                    int found = findClosingBrace(str, "{", "}", i+1);
                    table.put(lastKey, parseMap(str.substring(i+1, found+1)));
                    i = found + 1;
                } else {
                    // A plain value runs to the next comma or to the end. Any '}' in it becomes a
                    // space and is trimmed, so "2}}" becomes "2".
                    int found = str.indexOf(",", i);

                    if (found == -1) {
                        found = str.length();
                    }
                    temp = str.substring(i+1, found);
                    // i is left on the comma, and the loop increment steps past it.
                    i = found;
                    Object value = null;

                    if ((temp.charAt(0)+"").equals("{")) {
                        value = parseMap(temp);
                    } else {
                        value = temp.replace(('}'), ' ').trim();
                    }

                    lastKey = lastKey.trim();
                    // A repeated key replaces the earlier value.
                    table.put(lastKey, value);
                }

                continue;
            }

            if (temp.equals(",")) {
                lastKey = null;

                i++;

                while ((str.charAt(i)+"").equals(" ")) {
                    i++;
                }

                continue;
            }

            // Any other character starts a key that runs to the next '='. i is set so that the
            // loop increment lands on that '='.
            int equals = str.indexOf("=", i);
            String key = str.substring(i, equals);
            i = equals - 1;
            lastKey = key.trim();
        }

        return table;
    }

    /**
     * Returns the index where nesting from n drops back to zero, or -1 if it never does. If str[n]
     * is not openChar, n itself is returned.
     */
    private static final int findClosingBrace(
                String str,
                String openChar,
                String closeChar,
                int n)
    {
        int nest = 0;
        String temp = null;
        for (int i = n; i < str.length(); i++) {
            temp = str.charAt(i)+"";

            if (temp.equals(openChar)) {
                nest += 1;
            } else if (temp.equals(closeChar)) {
                nest -= 1;
            }

            if (nest == 0) {
                return i;
            }
        }
        return -1;
    }
}
