// Stand-in for the vendor framework's icon button (com.uvc UI toolkit): a styled JButton whose icon and text are given by name and bundle key.
package com.uvc.ui;

import com.uvc.ui.controls.ButtonStyle;
import com.uvc.ui.icons.IconLoader;

public class IconButton extends StyledButton
{
  public IconButton()
  {
  }

  public IconButton(ButtonStyle style, int iconSize)
  {
    super(style, iconSize);
  }

  public void setIconName(String iconName)
  {
    setIcon(IconLoader.getIcon(iconName));
  }

  public void setLocalizedText(String bundle, String key)
  {
    setText(ActionFactory.text(bundle, key));
  }
}
