package itemsadder.packet;

/**
 * Moves text sideways with the space characters of the resource pack's font: character
 * NEGATIVE + i moves back 2^i pixels, POSITIVE + i moves forward 2^i pixels (i from 0 to 7).
 */
public final class PixelOffsets {
    static final char NEGATIVE = '\uF801';
    static final char POSITIVE = '\uF821';
    private static final int LARGEST = 7;

    private PixelOffsets() {
    }

    /**
     * The text preceded by spacing worth the given pixels (back for a negative number).
     */
    public static String applyOffset(String text, int pixels) {
        StringBuilder spacing = new StringBuilder();
        char first = pixels < 0 ? NEGATIVE : POSITIVE;
        int left = Math.abs(pixels);
        for (int bit = LARGEST; bit >= 0; bit--)
            for (; left >= 1 << bit; left -= 1 << bit)
                spacing.append((char) (first + bit));
        return spacing + text;
    }
}
