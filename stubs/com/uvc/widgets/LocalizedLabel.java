// Stand-in for the vendor framework's localized label, com.uvc.ui.LabelField under another name (com.uvc UI toolkit).
package com.uvc.widgets;

import com.uvc.ui.LabelField;

public class LocalizedLabel extends LabelField
{
  public LocalizedLabel(boolean opaque, String bundle, String key)
  {
    setOpaque(opaque);
    setLocaleText(bundle, key);
  }
}
