/*
 * Border that draws a one-pixel line in one color along the bottom and right edges only, while
 * reporting insets of 1 on the left, right and bottom and a caller-chosen top inset.
 */
package melrerio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

class EdgeLineBorder extends AbstractBorder {
	protected Insets insets;
	private final Color lineColor;

	/**
	 * The edge value becomes the top inset; no line is drawn there.
	 */
	EdgeLineBorder(Color color, int edge) {
		this.insets = new Insets(0, 1, 1, 1);
		this.insets.top = edge;
		this.lineColor = color;
	}

	// Draws only the bottom and right edges.
	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		g.translate(x, y);
		g.setColor(this.lineColor);
		g.drawLine(0, height - 1, width - 1, height - 1);
		g.drawLine(width - 1, 0, width - 1, height - 1);
		g.translate(-x, -y);
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return this.insets;
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.bottom = this.insets.bottom;
		insets.right = this.insets.right;
		insets.left = this.insets.left;
		insets.top = this.insets.top;
		return insets;
	}
}
