package com.calteza.electriccontrol;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    private int min, max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // The candidate value is the current text with the typed text in place of the
            // replaced range. For example, "12" plus "3" typed at the end gives 123.
            String new_value = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend);
            int input = Integer.parseInt(new_value);
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) { }

        // Returning "" rejects the typed text, and null keeps it. Anything that does not parse as
        // an int is rejected, including an empty result.
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // The bounds may be given in either order, and both ends are inclusive.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
