// Stand-in for the vendor framework's drop-down toolbar button (com.uvc UI toolkit): a click runs the action, a press on the arrow at its right shows the popup menu.
package com.uvc.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

public class DropDownButton extends ToolbarButton
{
  private static final int ARROW_WIDTH = 12;
  private JPopupMenu popupMenu;
  private boolean arrowPressed;

  /** popupOnly: the whole button opens the popup (vendor flag, false at the one call site). */
  public DropDownButton(Action action, Icon icon, final boolean popupOnly)
  {
    setAction(action);
    if (icon != null) {
      setIcon(icon);
    }
    addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent event)
      {
        DropDownButton.this.arrowPressed = popupOnly || event.getX() >= getWidth() - ARROW_WIDTH;
        if (DropDownButton.this.arrowPressed && DropDownButton.this.popupMenu != null && isEnabled()) {
          DropDownButton.this.popupMenu.show(DropDownButton.this, 0, getHeight());
        }
      }
    });
  }

  public void setPopupMenu(JPopupMenu popupMenu)
  {
    this.popupMenu = popupMenu;
  }

  protected void fireActionPerformed(ActionEvent event)
  {
    if (!this.arrowPressed) {
      super.fireActionPerformed(event);
    }
    this.arrowPressed = false;
  }

  public Dimension getPreferredSize()
  {
    Dimension size = super.getPreferredSize();
    size.width += ARROW_WIDTH;
    return size;
  }

  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    int x = getWidth() - ARROW_WIDTH + 2;
    int y = getHeight() / 2 - 2;
    g.setColor(isEnabled() ? getForeground() : getBackground().darker());
    g.fillPolygon(new int[] { x, x + 7, x + 3 }, new int[] { y, y, y + 4 }, 3);
  }
}
