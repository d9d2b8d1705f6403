// Stand-in for the vendor framework's menu/toolbar contribution (com.uvc.data): a component a module gives the host for one place.
package com.uvc.data;

import com.uvc.module.ModuleActionComponentInterface.ParentType;
import javax.swing.JComponent;

public class ModuleActionComponentData
{
  private ParentType parentType;
  private int position;
  private JComponent component;

  /** position: the index in the parent, -1 = append. */
  public ModuleActionComponentData(ParentType parentType, int position, JComponent component)
  {
    this.parentType = parentType;
    this.position = position;
    this.component = component;
  }

  public ParentType getParentType()
  {
    return this.parentType;
  }

  public int getPosition()
  {
    return this.position;
  }

  public JComponent getComponent()
  {
    return this.component;
  }
}
