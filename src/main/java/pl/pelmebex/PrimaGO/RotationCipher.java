/*
 * Reversible text scramble that shifts each character of a 63-character alphabet 12 places,
 * wrapping at the ends. Rotating in the opposite direction restores any text made only of alphabet
 * characters.
 */
package pl.pelmebex.PrimaGO;

public class RotationCipher {

    static String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ 0123456789";

    // Shifts each alphabet character 12 places forward or back; characters outside the alphabet are dropped.
    static String rotate(final String plainName, final boolean forward) {
        String resultName = "";
        final int n = RotationCipher.alphabet.length();
        for (int i = 0; i < plainName.length(); ++i) {
            final char c = plainName.charAt(i);
            for (int j = 0; j < RotationCipher.alphabet.length(); ++j) {
                if (c == RotationCipher.alphabet.charAt(j)) {
                    int tabIndex;
                    if (forward) {
                        // Forward example: 'z' at index 25 moves to 37, which is 'L'. 'Z' at index
                        // 51 moves to 63, which wraps to 0, 'a'.
                        tabIndex = j + 12;
                        if (tabIndex >= n) {
                            tabIndex -= n;
                        }
                    }
                    else {
                        // Backward example: 'a' at index 0 gives -12, which wraps to 51, 'Z',
                        // undoing the forward shift.
                        tabIndex = j - 12;
                        if (tabIndex < 0) {
                            tabIndex += n;
                        }
                    }
                    // Each match appends one character, so an empty input returns an empty string.
                    resultName += RotationCipher.alphabet.charAt(tabIndex);
                }
            }
        }
        return resultName;
    }
}
