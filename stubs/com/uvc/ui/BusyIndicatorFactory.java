// Stand-in for the vendor framework's busy indicator (com.uvc UI toolkit): a spinning wheel that turns while it is visible.
package com.uvc.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import javax.swing.JComponent;
import javax.swing.Timer;

public class BusyIndicatorFactory
{
  protected BusyIndicatorFactory()
  {
  }

  /** visible: whether the indicator starts shown. */
  public static JComponent create(IndicatorStyle style, boolean visible)
  {
    JComponent indicator = new Wheel(style.size);
    indicator.setVisible(visible);
    return indicator;
  }

  private static class Wheel extends JComponent implements ActionListener, HierarchyListener
  {
    private final Timer timer = new Timer(100, this);
    private int step;

    Wheel(int size)
    {
      setPreferredSize(new Dimension(size, size));
      setSize(size, size);
      setOpaque(false);
      addHierarchyListener(this);
    }

    public void actionPerformed(ActionEvent event)
    {
      this.step = (this.step + 1) % 12;
      repaint();
    }

    public void hierarchyChanged(HierarchyEvent event)
    {
      if (isShowing()) {
        this.timer.start();
      } else {
        this.timer.stop();
      }
    }

    protected void paintComponent(Graphics g)
    {
      Graphics2D g2 = (Graphics2D)g.create();
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      int size = Math.min(getWidth(), getHeight());
      g2.translate(getWidth() / 2, getHeight() / 2);
      for (int i = 0; i < 12; i++) {
        int alpha = 255 - ((i - this.step + 12) % 12) * 18;
        g2.setColor(new Color(90, 90, 90, Math.max(30, alpha)));
        g2.fillRoundRect(size / 5, -size / 24 - 1, size / 4, size / 12 + 2, 3, 3);
        g2.rotate(Math.PI / 6);
      }
      g2.dispose();
    }
  }
}
