// Stand-in for the vendor framework's busy glass pane (com.uvc UI toolkit): a pane that swallows mouse and key input and shows the wait cursor while visible.
package com.uvc.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class GlassPaneFactory
{
  private GlassPaneFactory()
  {
  }

  /** owner: the window the pane is made for; dimmed: grey the window's content while the pane is up. */
  public static JComponent create(Object owner, final boolean dimmed)
  {
    JPanel pane = new JPanel()
    {
      protected void paintComponent(Graphics g)
      {
        if (dimmed) {
          g.setColor(new Color(128, 128, 128, 64));
          g.fillRect(0, 0, getWidth(), getHeight());
        }
      }
    };
    pane.setOpaque(false);
    pane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    pane.addMouseListener(new MouseAdapter()
    {
    });
    pane.addMouseMotionListener(new MouseAdapter()
    {
    });
    pane.addKeyListener(new KeyAdapter()
    {
    });
    pane.setFocusable(true);
    return pane;
  }
}
