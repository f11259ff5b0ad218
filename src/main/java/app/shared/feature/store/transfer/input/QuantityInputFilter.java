package app.shared.feature.store.transfer.input;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a number field take at most the given digits before the point (null for any) and the given
 * decimals after it; with no decimals, no point.
 */
public class QuantityInputFilter implements InputFilter {
    private final Integer maxDigits;
    private final int decimals;

    public QuantityInputFilter(Integer maxDigits, int decimals) {
        this.maxDigits = maxDigits;
        this.decimals = decimals;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
        String pattern = "\\d" + (maxDigits == null ? "*" : "{0," + maxDigits + "}")
                + (decimals > 0 ? "(\\.\\d{0," + decimals + "})?" : "");
        return result.matches(pattern) ? null : "";
    }
}
