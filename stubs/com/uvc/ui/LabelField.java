// Stand-in for the vendor framework's styled, localizable label (com.uvc UI toolkit).
package com.uvc.ui;

import java.awt.Font;
import javax.swing.JLabel;
import javax.swing.UIManager;

public class LabelField extends JLabel
{
  public LabelField()
  {
  }

  public LabelField(LabelStyle style)
  {
    setStyle(style);
  }

  public void setStyle(LabelStyle style)
  {
    Font base = UIManager.getFont("Label.font");
    if (base == null) {
      base = getFont();
    }
    setFont(style.derive(base));
  }

  public void setLocaleText(String bundle, String key)
  {
    setText(key == null ? null : ActionFactory.text(bundle, key));
  }
}
