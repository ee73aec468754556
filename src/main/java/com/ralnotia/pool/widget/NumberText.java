/*
 * A TextLabel that shows a prefix followed by a fixed-width decimal number. It acts as its own
 * CharSequence, so setText reads the prefix and the digit array directly. setValue rewrites the
 * digits from right to left and re-lays the text. setRawText shows arbitrary text instead, and a
 * later setValue switches back to the number even when the value is the same.
 */
package com.ralnotia.pool.widget;

public class NumberText extends TextLabel implements CharSequence {

    /**
     * The value starts at -1 so that the constructor's setValue(0) always fills the digits.
     */
    private int value = -1;
    private CharSequence displayed;
    private CharSequence prefix;
    private char[] digits;
    private int digitCount;
    private boolean zeroPadded = true;

    public NumberText(CharSequence prefix, BitmapFont font, int digits) {
        super(font);
        this.prefix = prefix;
        this.digits = new char[digits];
        this.digitCount = digits;
        setValue(0);
    }

    public void setValue(int v) {
        if (v != value) {
            value = v;
            int i = 0;
            for (; i < digitCount; ++i) {
                // Digits are written from the right. With 3 digits and padding, 7 gives "007" and
                // 1234 gives "234". Without padding the loop stops after the last significant
                // digit.
                digits[digitCount - 1 - i] = (char)('0' + v % 10);
                v /= 10;
                if (!zeroPadded && v == 0) break;
            }
            // Leading places are blanked. For 7 without padding the loop breaks at i = 0, then
            // positions 1 and 0 become spaces, giving "  7".
            for (++i; i < digitCount; ++i) digits[digitCount - 1 - i] = ' ';
            displayed = this;
            setText(this);
        } else if (displayed != this){
            displayed = this;
            setText(this);
        }
    }

    public void setRawText(CharSequence t) {
        displayed = t;
        setText(t);
    }

    public final int getValue() {
        return value;
    }

    // turns off zero padding and redraws the current value
    public final void disableZeroPadding() {
        if (zeroPadded) {
            zeroPadded = false;
            // Lowering the stored value makes the following setValue see a different number, so it
            // redraws the same number. For example, 5 becomes 4 and then setValue(5) runs.
            value--;
            setValue(value + 1);
        }
    }

    @Override
    public char charAt(int i) {
        if (i < prefix.length()) return prefix.charAt(i);
        // Indices past the prefix read from the digit array.
        return digits[i - prefix.length()];
    }

    @Override
    public int length() {
        return prefix.length() + digitCount;
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        // setText uses only length and charAt.
        throw new UnsupportedOperationException();
    }
}
