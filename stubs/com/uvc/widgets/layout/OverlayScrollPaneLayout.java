// Stand-in for the vendor framework's scroll-pane layout with floating overlay children (com.uvc widgets).
package com.uvc.widgets.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ScrollPaneLayout;

public class OverlayScrollPaneLayout
  extends ScrollPaneLayout
{
  private final List overlays = new ArrayList();
  
  public void addLayoutComponent(String name, Component comp)
  {
    if ("overlay".equals(name))
    {
      if (!this.overlays.contains(comp)) {
        this.overlays.add(comp);
      }
      return;
    }
    super.addLayoutComponent(name, comp);
  }
  
  public void removeLayoutComponent(Component comp)
  {
    if (this.overlays.remove(comp)) {
      return;
    }
    super.removeLayoutComponent(comp);
  }
  
  public void layoutContainer(Container parent)
  {
    super.layoutContainer(parent);
    Rectangle view = this.viewport != null ? this.viewport.getBounds() : new Rectangle(0, 0, parent.getWidth(), parent.getHeight());
    for (int i = 0; i < this.overlays.size(); i++)
    {
      Component comp = (Component)this.overlays.get(i);
      Dimension size = comp.getSize();
      if ((size.width <= 0) || (size.height <= 0)) {
        size = comp.getPreferredSize();
      }
      comp.setBounds(view.x + (view.width - size.width) / 2, view.y + (view.height - size.height) / 2, size.width, size.height);
    }
  }
}
