package com.dravatia.spotconnectapp.Utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps only the characters the device can send: printable ASCII, space to tilde. The device
 * frame carries the low byte of each character.
 */
public class AsciiInputFilter implements InputFilter
{
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend)
    {
        StringBuilder kept = new StringBuilder(end - start);

        for(int i = start; i < end; i++)
        {
            char c = source.charAt(i);

            if(c >= ' ' && c <= '~')
                kept.append(c);
        }

        // null keeps the source as it is, spans included.
        return kept.length() == end - start ? null : kept;
    }
}
