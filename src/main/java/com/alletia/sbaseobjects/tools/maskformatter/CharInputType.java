/*
 * Picks the soft-keyboard input type for the next mask character. Digits and 'd' give a numeric
 * keyboard, '%', 'A' and 'Z' give text in capitals, and any other character gives plain text.
 */
package com.alletia.sbaseobjects.tools.maskformatter;

import android.view.inputmethod.EditorInfo;

public class CharInputType {

    public static int getKeyboardTypeForNextChar(char nextChar) {
        if (Character.isDigit(nextChar)) {
            return EditorInfo.TYPE_CLASS_NUMBER;
        }
        switch (nextChar) {
            case 'd':
                return EditorInfo.TYPE_CLASS_NUMBER;
            case '%':
            case 'A':
            case 'Z':
                return EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_CHARACTERS;
            default:
                return EditorInfo.TYPE_CLASS_TEXT;
        }
    }
}
