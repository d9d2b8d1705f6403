// Stand-in for the vendor framework's look-and-feel widget factory (com.uvc swing extensions), built from plain Swing.
package com.uvc.swingext;

import com.uvc.utils.LocaleUtils;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

public final class SwingPluggableExtensions
{
  private SwingPluggableExtensions() {}
  
  public static JButton createButton(Action action)
  {
    return new JButton(action);
  }
  
  public static AbstractButton createActionToggleButton(Action action)
  {
    return new JToggleButton(action);
  }
  
  public static JScrollPane createScrollPane()
  {
    return new JScrollPane();
  }
  
  public static void install(JList list)
  {
    list.setSelectionBackground(UIManager.getColor("List.selectionBackground"));
    list.setSelectionForeground(UIManager.getColor("List.selectionForeground"));
    list.setFixedCellHeight(list.getFontMetrics(list.getFont()).getHeight() + 6);
  }
  
  public static ButtonStripHandlerInterface getButtonStripHandler()
  {
    return new StripHandler();
  }
  
  static class StripHandler
    implements ButtonStripHandlerInterface
  {
    private final ButtonGroup group = new ButtonGroup();
    
    public JComponent createButtonStrip()
    {
      JPanel strip = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
      strip.setOpaque(false);
      return strip;
    }
    
    private void setup(AbstractButton button, String bundle, String key, Icon icon, boolean first, boolean last, ActionListener listener)
    {
      if (key != null) {
        button.setText(bundle == null ? key : LocaleUtils.getString(bundle, key));
      }
      button.setIcon(icon);
      button.setMargin(new Insets(2, 6, 2, 6));
      button.putClientProperty("JButton.buttonType", "segmented");
      button.putClientProperty("JButton.segmentPosition", (first) && (last) ? "only" : first ? "first" : last ? "last" : "middle");
      if (listener != null) {
        button.addActionListener(listener);
      }
    }
    
    public AbstractButton createButton(String bundle, String key, Icon icon, boolean first, boolean last, ActionListener listener)
    {
      JButton button = new JButton();
      setup(button, bundle, key, icon, first, last, listener);
      return button;
    }
    
    public JComponent createToggleButton(String bundle, String key, Icon icon, boolean first, boolean last, ActionListener listener, boolean grouped, boolean selected)
    {
      JToggleButton button = new JToggleButton();
      setup(button, bundle, key, icon, first, last, listener);
      if (grouped) {
        this.group.add(button);
      }
      button.setSelected(selected);
      return button;
    }
  }
}
