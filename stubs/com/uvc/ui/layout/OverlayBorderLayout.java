// Stand-in for the vendor framework's overlay layout (com.uvc UI toolkit): a BorderLayout that also takes "overlay" children, kept at their own size, centred on top of the others.
package com.uvc.ui.layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

public class OverlayBorderLayout extends BorderLayout
{
  private final BorderLayout delegate;
  private final List overlays = new ArrayList();

  public OverlayBorderLayout(BorderLayout delegate)
  {
    super(delegate.getHgap(), delegate.getVgap());
    this.delegate = delegate;
  }

  public void addLayoutComponent(Component component, Object constraints)
  {
    if ("overlay".equals(constraints)) {
      this.overlays.add(component);
    } else {
      this.delegate.addLayoutComponent(component, constraints);
    }
  }

  public void addLayoutComponent(String name, Component component)
  {
    addLayoutComponent(component, name);
  }

  public void removeLayoutComponent(Component component)
  {
    if (!this.overlays.remove(component)) {
      this.delegate.removeLayoutComponent(component);
    }
  }

  public Dimension preferredLayoutSize(Container parent)
  {
    return this.delegate.preferredLayoutSize(parent);
  }

  public Dimension minimumLayoutSize(Container parent)
  {
    return this.delegate.minimumLayoutSize(parent);
  }

  public Dimension maximumLayoutSize(Container parent)
  {
    return this.delegate.maximumLayoutSize(parent);
  }

  public void invalidateLayout(Container parent)
  {
    this.delegate.invalidateLayout(parent);
  }

  public void layoutContainer(Container parent)
  {
    this.delegate.layoutContainer(parent);
    for (int i = 0; i < this.overlays.size(); i++) {
      Component overlay = (Component)this.overlays.get(i);
      overlay.setLocation((parent.getWidth() - overlay.getWidth()) / 2, (parent.getHeight() - overlay.getHeight()) / 2);
    }
  }
}
