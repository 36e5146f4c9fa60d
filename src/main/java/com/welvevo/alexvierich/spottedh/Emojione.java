/*
 * Converts emoji shortnames in a string to Unicode characters by passing the text to the
 * emoji-java library's EmojiParser.
 */
package com.welvevo.alexvierich.spottedh;

import com.vdurmont.emoji.EmojiParser;

/**
 * Turns emoji shortnames such as :smile: into their emoji.
 */
public class Emojione {

    /**
     * Other text is left as it is. The second argument is accepted as the callers pass it.
     */
    public static String shortnameToUnicode(String text, boolean unused) {
        return EmojiParser.parseToUnicode(text);
    }
}
