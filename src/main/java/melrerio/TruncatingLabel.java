/*
 * Draws a label that, when truncation is on, splits its text into a first line of whole words that
 * fit the width and a second line holding the rest. truncateToWidth picks the first line, using
 * fitsWidth to decide whether the word that overflows moves whole to line two or is cut by
 * characters. paintComponent paints both lines by swapping in each line's text, then restores the
 * full text.
 */
package melrerio;

import com.uvc.ui.widgets.IconLabel;
import com.uvc.utils.StringUtils;

import java.awt.FontMetrics;
import java.awt.Graphics;

class TruncatingLabel extends IconLabel {
    boolean truncate;
    FontMetrics metrics;

    TruncatingLabel() {
        super(true);
        this.truncate = false;
    }

    /**
     * Both values are set together; metrics supplies every width in truncateToWidth and the second
     * line's vertical offset.
     */
    void setTruncation(final boolean truncate, final FontMetrics metrics) {
        this.truncate = truncate;
        this.metrics = metrics;
    }

    // True when the words fit within maxWidth on at most two lines.
    static boolean fitsWidth(final int maxWidth, final String s, final FontMetrics fontMetrics) {
        final String[] words = StringUtils.split(s, ' ');
        int i = 0;
        int lineWidth = 0;
        int wrapped = 0;
        while (i < words.length) {
            final int nextWidth = lineWidth + fontMetrics.stringWidth(words[i]);
            if (nextWidth > maxWidth) {
                // A second overflow means a third line would be needed.
                if (wrapped != 0) {
                    return false;
                }
                wrapped = 1;
                lineWidth = fontMetrics.stringWidth(words[i]) + fontMetrics.charWidth(' ');
            }
            else {
                lineWidth = nextWidth + fontMetrics.charWidth(' ');
            }
            ++i;
        }
        return true;
    }

    String truncateToWidth(final int maxWidth) {
        final boolean fits = fitsWidth(maxWidth, this.getText(), this.metrics);
        int i = 0;
        int lineWidth = 0;
        final StringBuilder sb = new StringBuilder();
        final String[] words = StringUtils.split(this.getText(), ' ');
        while (i < words.length) {
            final int nextWidth = lineWidth + this.metrics.stringWidth(words[i]);
            if (nextWidth > maxWidth) {
                if (!fits) {
                    // When the text cannot fit on two lines anyway, the first line is filled with
                    // as many characters of the overflowing word as still fit.
                    lineWidth = nextWidth - this.metrics.stringWidth(words[i]);
                    for (int j = 0; j < words[i].length(); ++j) {
                        lineWidth += this.metrics.charWidth(words[i].charAt(j));
                        if (lineWidth > maxWidth) {
                            break;
                        }
                        sb.append(words[i].charAt(j));
                    }
                    break;
                }
                // If two lines are enough, the overflowing word starts line two intact. Example:
                // widths alpha 30, beta 25, gamma 40, space 5 and max 70 give "alpha beta " and
                // leave "gamma" for line two.
                break;
            }
            else {
                sb.append(words[i]);
                sb.append(' ');
                lineWidth = nextWidth + this.metrics.charWidth(' ');
                ++i;
            }
        }
        return sb.toString();
    }

    @Override
    public void paintComponent(final Graphics graphics) {
        if (this.truncate) {
            final String text = this.getText();
            // The first-line limit is the label's width less 4.
            final String truncateToWidth = this.truncateToWidth(this.getWidth() - 4);
            this.setText(truncateToWidth);
            graphics.translate(0, 1);
            super.paintComponent(graphics);
            if (text.length() > truncateToWidth.length()) {
                // The text after the first line's characters is painted one font height lower,
                // then the translation is undone.
                graphics.translate(0, this.metrics.getHeight());
                this.setText(text.substring(truncateToWidth.length()));
                super.paintComponent(graphics);
                graphics.translate(0, -this.metrics.getHeight() - 1);
            }
            this.setText(text);
        }
        else {
            super.paintComponent(graphics);
        }
    }
}
