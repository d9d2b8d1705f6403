/*
 * Paints a component as a stamp in a given rectangle, the way cell renderers are drawn, then moves
 * it out of sight. A null component leaves the area filled with the parent's background colour.
 */
package melrerio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;

class ComponentRendererPane extends CellRendererPane {
    public void paintComponent(Graphics g, Component c, Container p, int x, int y, int w, int h, boolean shouldValidate) {
        if(c == null) {
            if(p != null) {
                Color oldColor = g.getColor();
                g.setColor(p.getBackground());
                g.fillRect(x, y, w, h);
                g.setColor(oldColor);
            }

        } else {
            if(c.getParent() != this) {
                this.add(c);
            }

            // The component is drawn 6 pixels narrower than the cell, while the clip still covers
            // the full width.
            c.setBounds(x, y, w - 6, h);
            if(shouldValidate) {
                c.validate();
            }

            // Double buffering is switched off just for this paint and restored afterwards.
            boolean wasDoubleBuffered = false;
            if(c instanceof JComponent && ((JComponent)c).isDoubleBuffered()) {
                wasDoubleBuffered = true;
                ((JComponent)c).setDoubleBuffered(false);
            }

            Graphics cg = g.create(x, y, w, h);

            try {
                c.paint(cg);
            } finally {
                cg.dispose();
            }

            if(wasDoubleBuffered && c instanceof JComponent) {
                ((JComponent)c).setDoubleBuffered(true);
            }

            // Parking the component off-screen with zero size keeps it from showing outside a
            // stamp.
            c.setBounds(-w, -h, 0, 0);
        }
    }
}
