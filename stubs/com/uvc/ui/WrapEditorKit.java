// Stand-in for the vendor framework's wrapping editor kit (com.uvc UI toolkit): a StyledEditorKit whose text views break long words, so text wraps in narrow cells.
package com.uvc.ui;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class WrapEditorKit extends StyledEditorKit
{
  private final ViewFactory factory = new ViewFactory()
  {
    public View create(Element element)
    {
      String kind = element.getName();
      if (AbstractDocument.ContentElementName.equals(kind)) {
        return new LabelView(element)
        {
          public float getMinimumSpan(int axis)
          {
            return axis == View.X_AXIS ? 0 : super.getMinimumSpan(axis);
          }
        };
      }
      if (AbstractDocument.ParagraphElementName.equals(kind)) {
        return new ParagraphView(element);
      }
      if (AbstractDocument.SectionElementName.equals(kind)) {
        return new BoxView(element, View.Y_AXIS);
      }
      if (StyleConstants.ComponentElementName.equals(kind)) {
        return new ComponentView(element);
      }
      if (StyleConstants.IconElementName.equals(kind)) {
        return new IconView(element);
      }
      return new LabelView(element);
    }
  };

  /** The two arguments are the vendor's layout settings (25, false at the one call site); the stand-in always breaks long words. */
  public WrapEditorKit(int setting, boolean flag)
  {
  }

  public ViewFactory getViewFactory()
  {
    return this.factory;
  }
}
