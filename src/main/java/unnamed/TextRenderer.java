/*
 * Draws and measures byte-encoded text with a 12 by 12 bitmap font that loadFont reads once from a
 * resource; drawTextWrapped draws nothing until that has run. A message mixes single-byte
 * characters looked up in charSet, two-byte sequences whose first byte has its top nibble set (a
 * full-width glyph by index), other two-byte sequences with the high bit set (a 9-pixel slot),
 * color-code bytes, and ';' as a forced line break. The drawing loops, fitLength and measureWidth
 * repeat the same width rules, so a change to one must be made in all of them or wrapping and
 * measuring will disagree.
 */
package unnamed;

import java.io.DataInputStream;

public final class TextRenderer {

    /**
     * Set by loadFont; drawTextWrapped returns at once while it is false.
     */
    private static boolean loaded;
    /**
     * When false, color codes are not applied, and in the drawing loops they fall through to be
     * laid out as ordinary characters.
     */
    public  static boolean useColor = true;

    /**
     * Parallel to colorValues: a byte equal to colorCodes[i] switches the pen to colorValues[i]
     * and takes no width.
     */
    private static final byte[] colorCodes  = {'&','|','$','{','}','^','\\'};
    private static final int[]  colorValues = {0xffffff, 0xffff00, 0x18dfff,
        0xff9f3f, 0xdebe7b, 0x00ff00, 0x7f7f7f};

    public  static int   lineHeight;
    private static int   charWidth;
    /**
     * A character's position in this string is also its index into glyphBits, glyphAdvance and
     * glyphOffset.
     */
    private static String charSet;
    private static int   glyphCount;
    /**
     * Holds one unpacked bitmap per glyph as 12 rows of two bytes each. The first byte holds the 8
     * leftmost pixels and the high nibble of the second byte holds the other 4.
     */
    private static byte[][] glyphBits;
    private static int   rowBytes;
    /**
     * A 12 by 12 scratch grid used only by loadFont to find each glyph's inked columns.
     */
    private static int[] pixelBuffer;
    /**
     * Gives the width in pixels of each charSet character; characters not in charSet get
     * charWidth/4, which is 3.
     */
    private static byte[] glyphAdvance;
    /**
     * Holds the first inked column of each charSet glyph, which drawing uses to pick the starting
     * bit.
     */
    private static byte[] glyphOffset;
    private static int   charCount = 0;

    public static void drawLeftAligned(Graphics g, int x1, int y1, byte[] msg, int col) {
        // Draws from x1, left-aligned, with a 1000-pixel width, so lines break only at ';' or past
        // 1000 pixels.
        drawTextRange(g, x1, y1, 1000, col, msg, 0, 0, msg.length);
    }

    public static void drawText(Graphics g, int x1, int y1, int maxWidth, int col, byte[] msg) {
        drawTextRange(g, x1, y1, maxWidth, col, msg, 0, 0, msg.length);
    }

    /**
     * Align 1 centers on x1 and align 4 starts at x1; any other value ends the text at x1 because
     * the full width is subtracted.
     */
    public static void drawAligned(Graphics g, int x1, int y1, byte[] msg, int col, int align) {
        int width = measureWidth(msg, 0, 0);
        switch (align) {
            case 1:
                width /= 2;
                break;
            case 4:
                width = 0;
                break;
        }
        drawTextRange(g, x1 - width, y1, 1000, col, msg, 0, 0, msg.length);
    }

    public static void drawTextRange(Graphics g, int x1, int y1, int maxWidth, int col,
            byte[] msg, int offset, int skip, int count) {
        // Always left-aligned, since align 4 is passed whatever the caller wants.
        drawTextWrapped(g, x1, y1, maxWidth, msg, offset, skip, count, 4);
    }

    /**
     * Draws count bytes from offset, laying out the first skip of them invisibly so the visible
     * part sits where it would in the full text. Each pixel is plotted as a one-point drawLine.
     * offset, skip and count are byte positions, so they must not split a two-byte sequence.
     */
    public static void drawTextWrapped(Graphics g, int x1, int y1, int maxWidth,
            byte[] msg, int offset, int skip, int count, int align) {
        try {
            if (!loaded) return;

            int sx = x1, sy = y1;

            switch (align) {
                case 1:
                    sx -= measureWidth(msg, offset, maxWidth) >> 1;
                    break;
                case 4:
                    sx = x1;
                    break;
            }

            int lineW = 0;

            // apply the color codes that precede the offset
            for (int i = 0; i < offset; i++) {
                // Two-byte sequences are stepped over so their second byte is never read as a
                // color code.
                if ((msg[i] & 0x80) != 0) {
                    i++;
                } else {
                    int c = glyphColor(msg[i]);
                    if (c != -1 && useColor) g.setColor(c);
                }
            }

            // lay out the skipped range without drawing it
            int i;
            for (i = offset; i < offset + skip; ) {
                if ((msg[i] & 0xF0) == 0xF0) {
                    // A full-width glyph takes charWidth+1, that is 13 pixels. When it won't fit,
                    // the line wraps without consuming it, so the next pass places it on the new
                    // line.
                    if (lineW + charWidth > maxWidth) {
                        lineW = 0;
                        sy += lineHeight + 2;
                        switch (align) {
                            case 1:
                                sx = x1 - (measureWidth(msg, i, maxWidth) >> 1);
                                break;
                            case 4:
                                sx = x1;
                                break;
                        }
                    } else {
                        i += 2;
                        lineW += charWidth + 1;
                    }
                } else if ((msg[i] & 0x80) != 0) {
                    // This 9-pixel slot wraps by a fixed 12 rather than by lineHeight+2.
                    if (lineW + 8 > maxWidth) {
                        lineW = 0;
                        sy += 12;
                        switch (align) {
                            case 1:
                                sx = x1 - (measureWidth(msg, i, maxWidth) >> 1);
                                break;
                            case 4:
                                sx = x1;
                                break;
                        }
                    } else {
                        i += 2;
                        lineW += 9;
                    }
                } else {
                    int c = glyphColor(msg[i]);
                    if (c != -1 && useColor) {
                        g.setColor(c);
                        i++;
                    } else if (lineW == 0 && msg[i] == ' ') {
                        i++;
                    } else {
                        int cw = charWidth >> 2;
                        int idx = charSet.indexOf((char) msg[i]);
                        if (idx >= 0 && idx < glyphAdvance.length)
                            cw = glyphAdvance[idx];

                        // A ';' forces a break and is consumed. A character that overflows breaks
                        // the line and is retried on the next one.
                        if (lineW + cw > maxWidth || msg[i] == ';') {
                            lineW = 0;
                            sy += lineHeight + 2;
                            if (msg[i] == ';') i++;
                            switch (align) {
                                case 1:
                                    sx = x1 - (measureWidth(msg, i, maxWidth) >> 1);
                                    break;
                                case 4:
                                    sx = x1;
                                    break;
                            }
                        } else {
                            i++;
                            lineW += cw;
                        }
                    }
                }
            }

            // draw the rest of the range
            sx += lineW;
            // sx was moved by the width already laid out on the current line, because the skip
            // pass advances only lineW. Drawing stops at offset+count or at the end of the
            // message.
            for (; i < msg.length; ) {
                if (i >= offset + count) break;

                if ((msg[i] & 0xF0) == 0xF0) {
                    if (lineW + charWidth > maxWidth) {
                        lineW = 0;
                        sy += lineHeight + 2;
                        switch (align) {
                            case 1:
                                sx = x1 - (measureWidth(msg, i, maxWidth) >> 1);
                                break;
                            case 4:
                                sx = x1;
                                break;
                        }
                        continue;
                    }
                    // The low nibble of the first byte and the whole second byte form a 12-bit
                    // index, so 0xF1 0x02 gives 258. An index at or past glyphCount leaves a blank
                    // 13-pixel gap.
                    int idx = ((msg[i++] & 0x0F) << 8) + (msg[i++] & 0xFF);
                    if (idx < glyphCount) {
                        int row = 0, col = 0;
                        int b = 0;
                        // Each row reads 8 bits from one byte and 4 from the next, the full
                        // 12-pixel cell.
                        while (b < glyphBits[idx].length) {
                            int bit = 7;
                            int w = charWidth;
                            while (w > 0) {
                                if (bit < 0) { b++; bit = 7; }
                                if ((glyphBits[idx][b] & (1 << bit)) != 0)
                                    g.drawLine(sx + col, sy + row, sx + col, sy + row);
                                col++;
                                w--;
                                bit--;
                            }
                            b++;
                            row++;
                            col = 0;
                        }
                    }
                    sx += charWidth + 1;
                    lineW += charWidth + 1;
                } else if ((msg[i] & 0x80) != 0) {
                    // This slot is only advanced over; nothing is drawn for it.
                    if (lineW + 8 > maxWidth) {
                        lineW = 0;
                        sy += 12;
                        switch (align) {
                            case 1:
                                sx = x1 - (measureWidth(msg, i, maxWidth) >> 1);
                                continue;
                            case 4:
                                sx = x1;
                                break;
                        }
                    } else {
                        i += 2;
                        sx += 9;
                        lineW += 9;
                    }
                } else {
                    int c = glyphColor(msg[i]);
                    if (c != -1 && useColor) {
                        g.setColor(c);
                        i++;
                    } else if (lineW == 0 && msg[i] == ' ') {
                        i++;
                    } else {
                        int cw = charWidth >> 2;
                        int idx = charSet.indexOf((char) msg[i]);
                        if (idx >= 0 && idx < glyphAdvance.length)
                            cw = glyphAdvance[idx];

                        if (lineW + cw > maxWidth || msg[i] == ';') {
                            lineW = 0;
                            sy += lineHeight + 2;
                            if (msg[i] == ';') i++;
                            switch (align) {
                                case 1:
                                    sx = x1 - (measureWidth(msg, i, maxWidth) >> 1);
                                    continue;
                                case 4:
                                    sx = x1;
                                    break;
                            }
                        } else {
                            // Only charSet characters are drawn; an unknown byte just advances by
                            // 3 pixels.
                            if (idx >= 0 && idx < charCount) {
                                int row = 0, col = 0;
                                int b = 0;
                                while (b < glyphBits[idx].length) {
                                    // Starting at bit 7 minus the offset skips the glyph's blank
                                    // left columns, and reading only glyphAdvance bits trims its
                                    // right side.
                                    int bit = 7 - glyphOffset[idx];
                                    int w = glyphAdvance[idx];
                                    while (w > 0) {
                                        if (bit < 0) { b++; bit = 7; }
                                        if ((glyphBits[idx][b] & (1 << bit)) != 0)
                                            g.drawLine(sx + col, sy + row, sx + col, sy + row);
                                        col++;
                                        w--;
                                        bit--;
                                    }
                                    // move to the first byte of the next two-byte row
                                    b += (b + 1) & 1;
                                    // If the row ended on the first byte (b=0), the step above
                                    // adds 1 and this gives 2. If it ended on the second (b=1),
                                    // the step adds 0 and this still gives 2.
                                    b++;
                                    row++;
                                    col = 0;
                                }
                            }
                            sx += cw;
                            lineW += cw;
                            i++;
                        }
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Asks fitLength for the bytes that fit in 0, 1, 2 and more lines from the start, until that
     * count covers the message. An empty message gives 0, and one that fits on a single line gives
     * 1.
     */
    public static final int countLines(byte[] msg, int maxWidth) {
        int lines = 0;
        for (int n = fitLength(msg, 0, maxWidth, 0); n < msg.length; n = fitLength(msg, 0, maxWidth, lines)) {
            lines++;
        }
        return lines;
    }

    /**
     * Returns how many bytes from offset fit in maxLines lines of maxWidth, counting each wrap or
     * ';' as one line. It stops at the end of the message, and with maxLines 0 it returns 0.
     */
    public static final int fitLength(byte[] msg, int offset, int maxWidth, int maxLines) {
        int start = offset;
        int lineW = 0;
        int lines = 0;
        int i = offset;

        while (lines < maxLines) {
            if (i < msg.length) {
                // Leading spaces are consumed without width, matching the drawing loops.
                if (msg[i] == ' ' && lineW == 0) {
                    i++;
                } else if ((msg[i] & 0xF0) == 0xF0) {
                    if (lineW + charWidth > maxWidth) {
                        lines++;
                        lineW = 0;
                    } else {
                        lineW += charWidth + 1;
                        i += 2;
                    }
                } else if ((msg[i] & 0x80) != 0) {
                    if (lineW + 8 > maxWidth) {
                        lines++;
                        lineW = 0;
                    } else {
                        lineW += 9;
                        i += 2;
                    }
                } else if (isSeparator(msg[i])) {
                    if (msg[i] == ';') { lines++; lineW = 0; }
                    i++;
                } else {
                    int cw = charWidth >> 2;
                    int idx = charSet.indexOf((char) msg[i]);
                    if (idx >= 0 && idx < glyphAdvance.length)
                        cw = glyphAdvance[idx];
                    if (lineW + cw > maxWidth) { lines++; lineW = 0; }
                    else { lineW += cw; i++; }
                }
            } else { break; }
        }
        return i - start;
    }

    /**
     * Returns the distance from offset to the end of the second visible unit found from
     * offset+skip on, counting the spaces and separators passed over. With fewer than two units it
     * returns the rest of the message.
     */
    public static final int wordLength(byte[] msg, int offset, int skip) {
        int i = offset + skip;
        boolean inWord = false;
        while (i < msg.length) {
            if (msg[i] == ' ' || isSeparator(msg[i])) {
                i++;
            } else if ((msg[i] & 0x80) != 0) {
                if (inWord) return (i + 2) - offset;
                inWord = true;
                i += 2;
            } else {
                if (inWord) return (i + 1) - offset;
                inWord = true;
                i++;
            }
        }
        return msg.length - offset;
    }

    public static final int lineWidth(byte[] msg) {
        return measureWidth(msg, 0, 0);
    }

    /**
     * Sums widths from offset up to a ';' or the end, starting at 1; characters of advance 5 and 6
     * give 12. With maxWidth above 0 it returns the width before the unit that crossed it, and
     * text with no width gives 0 rather than 1.
     */
    public static final int measureWidth(byte[] msg, int offset, int maxWidth) {
        int w = 1;
        int i = offset;
        while (i < msg.length) {
            int prev = w;
            if ((msg[i] & 0xF0) == 0xF0) {
                w += charWidth + 1;
                i += 2;
            } else if ((msg[i] & 0x80) != 0) {
                w += 9;
                i += 2;
            } else if (msg[i] == ';') {
                break;
            } else if (isSeparator(msg[i])) {
                i++;
            } else {
                int cw = charWidth >> 2;
                int idx = charSet.indexOf((char) msg[i]);
                if (idx >= 0 && idx < glyphAdvance.length)
                    cw = glyphAdvance[idx];
                w += cw;
                i++;
            }
            if (maxWidth > 0 && w > maxWidth) return prev;
        }
        if (w == 1) return 0;
        return w;
    }

    private static final boolean isSeparator(byte c) {
        if (c == ';') return true;
        for (int i = 0; i < colorCodes.length; i++) {
            if (c == colorCodes[i]) return true;
        }
        return false;
    }

    /**
     * Returns the color for a code byte, or -1 when the byte is not a code.
     */
    private static final int glyphColor(byte c) {
        for (int i = 0; i < colorCodes.length; i++)
            if (c == colorCodes[i]) return colorValues[i];
        return -1;
    }

    /**
     * The resource holds a short glyph count, a UTF character string, then 18 bytes per glyph. The
     * first glyphs, one per charSet character, are the ones measured below.
     */
    public static final void loadFont() {
        if (loaded) return;
        try {
            DataInputStream in = new DataInputStream(
                TextRenderer.class.getResourceAsStream("/dotFontSmall.dat"));
            glyphCount = in.readShort();
            charSet = in.readUTF();

            charCount = charSet.length();
            glyphAdvance = new byte[charCount];
            glyphOffset  = new byte[charCount];
            // The cell size is fixed at 12 by 12 whatever the resource holds.
            charWidth  = 12;
            lineHeight = 12;
            pixelBuffer = new int[charWidth * lineHeight];
            rowBytes = 0x2;

            glyphBits = new byte[glyphCount][];
            // Each glyph is stored as 12*2*3/4 = 18 packed bytes, which unpackGlyph expands to 24.
            byte[] data = new byte[(lineHeight * rowBytes * 3) / 4];
            for (int i = 0; i < glyphCount; i++) {
                in.readFully(data);
                glyphBits[i] = unpackGlyph(data);
            }
            in.close();

            // Copies each character glyph's pixels into pixelBuffer row by row, then scans columns
            // from each side for the first inked one.
            for (int k = 0; k < charCount; k++) {
                int px = 0;
                for (int bi = 0; bi < glyphBits[k].length; bi++) {
                    int bit = 7;
                    int w = charWidth;
                    while (w > 0) {
                        if (bit < 0) { bi++; bit = 7; }
                        if ((glyphBits[k][bi] & (1 << bit)) != 0)
                            pixelBuffer[px] = 0x1;
                        else
                            pixelBuffer[px] = 0x0;
                        px++;
                        w--;
                        bit--;
                    }
                }

                int left = 0;
                int right = charWidth - 1;
                for (int w = 0; w < charWidth; w++) {
                    boolean foundPixel = false;
                    for (int h = 0; h < pixelBuffer.length; h += charWidth) {
                        if (pixelBuffer[w + h] == 0x1) {
                            foundPixel = true;
                            break;
                        }
                    }
                    if (foundPixel) {
                        left = w;
                        break;
                    }
                }
                for (int w = charWidth - 1; w >= 0; w--) {
                    boolean foundPixel = false;
                    for (int h = 0; h < pixelBuffer.length; h += charWidth) {
                        if (pixelBuffer[w + h] == 0x1) {
                            foundPixel = true;
                            break;
                        }
                    }
                    if (foundPixel) {
                        right = w;
                        break;
                    }
                }

                glyphOffset[k] = (byte)left;
                // Advance is the inked width plus one pixel of spacing. Columns 3 to 7 give offset
                // 3 and advance 6. A glyph with no ink keeps offset 0 and its advance of 13 is
                // capped to 12.
                glyphAdvance[k] = (byte)((right - left) + 2);
                if (glyphOffset[k] + glyphAdvance[k] > charWidth)
                    glyphAdvance[k] = (byte)(charWidth - glyphOffset[k]);
                // The period gets one more column on the left and three extra pixels, and the
                // space gets a fixed blank width of 6.
                if (charSet.substring(k, k + 1).equals(".")) {
                    glyphOffset[k] = (byte)(glyphOffset[k] - 1);
                    glyphAdvance[k] = (byte)(glyphAdvance[k] + 3);
                } else if (charSet.substring(k, k + 1).equals(" ")) {
                    glyphOffset[k] = 0;
                    glyphAdvance[k] = 6;
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
        loaded = true;
    }

    /**
     * Every 3 packed bytes hold two 12-bit rows. The first row is byte 0 plus the high nibble of
     * byte 1, and the second is byte 2 plus the low nibble of byte 1 moved up. The input length
     * must be a multiple of 3, as 18 is.
     */
    private static byte[] unpackGlyph(byte[] src) {
        byte[] out = new byte[(src.length * 4) / 3];
        int si = 0, di = 0;
        while (si < src.length) {
            out[di]     = src[si];
            out[di + 1] = (byte)(src[si + 1] & 0xF0);
            out[di + 2] = src[si + 2];
            out[di + 3] = (byte)((src[si + 1] & 0x0F) << 4);
            si += 3;
            di += 4;
        }
        return out;
    }
}
