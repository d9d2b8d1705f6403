/*
 * Paints an appointment cell's background, either as a flat fill or as a top-down gradient. It
 * adds optional diagonal stripes, a category accent band and edge lines in a darkened background
 * colour. The renderer sets the package-visible flags and fields before each paint.
 */
package melrerio;

import com.uvc.ui.ColorUtil;
import com.uvc.gui.widgets.BasePanel;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

class CellBackgroundPanel extends BasePanel {
    boolean gradient = true, showTop = true, stripes = false;
    int rowPosition;
    Color accentColor = null;
    private Color borderColor;

    CellBackgroundPanel() {
        super(false, false);
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        Color c = getBackground();
        if (!gradient) {
            g.setColor(c);
        } else {
            // Non-top cells are first brightened by 5 percent. The gradient then runs from 20
            // percent brighter at the top to the base colour at half height.
            if (!showTop) {
                c = ColorUtil.adjustBrightness(c, 1.05f);
            }
            Color c2 = ColorUtil.adjustBrightness(c, 1.2f);
            GradientPaint gp = new GradientPaint(0, 0, c2, 0, getHeight() / 2,
                    c, false);
            g2.setPaint(gp);
        }
        g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
        if (stripes) {
            // Stripes are drawn every 8 pixels: darker on light backgrounds, where the RGB sum is
            // over 276, and brighter on dark ones.
            if (c.getRed() + c.getBlue() + c.getGreen() > 276) {
                g.setColor(c.darker());
            } else {
                g.setColor(c.brighter());
            }
            for (int i = 0; i < getWidth() + getHeight(); i += 8) {
                g2.draw(new Line2D.Float(i, 1, i - getHeight(), 1 + getHeight()));
                if (i > getWidth() + getHeight()) {
                    break;
                }
            }
        }
        if (accentColor != null) {
            g.setColor(accentColor);
            // The accent colour fills a 3-pixel band along the top.
            g.fillRect(0, 0, getWidth() - 1, 3);
        }
        g.setColor(borderColor);
        // The left edge is drawn only with showTop, and the top edge only when rowPosition is also
        // 0; right and bottom edges are always drawn.
        if (showTop) {
            if (rowPosition == 0) {
                g.drawLine(0, 0, getWidth() - 1, 0);
            }
            g.drawLine(0, 0, 0, getHeight() - 1);
        }
        g.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1);
        g.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1);
    }

    @Override
    public void setBackground(Color c) {
        super.setBackground(c);
        // The border colour comes from an opaque copy, so alpha is dropped; setBackground has to
        // run before painting for borderColor to be set.
        borderColor = new Color(c.getRed(), c.getGreen(), c.getBlue())
                .darker();
    }
}
