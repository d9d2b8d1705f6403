// Stand-in for the vendor framework's static UI helpers: colour maths, theme checks, popups, key tests, drag and drop, message boxes (com.uvc UI toolkit).
package com.uvc.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.RootPaneContainer;
import javax.swing.UIManager;

public class ColorUtil
{
  private static final int[] FONT_SIZES = { 10, 12, 14 };

  protected ColorUtil()
  {
  }

  public static Color adjustBrightness(Color color, float factor)
  {
    float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
    float brightness = Math.min(1.0F, hsb[2] * factor);
    Color result = Color.getHSBColor(hsb[0], hsb[1], brightness);
    return new Color(result.getRed(), result.getGreen(), result.getBlue(), color.getAlpha());
  }

  public static Color scale(Color color, float factor)
  {
    return new Color(clamp(color.getRed() * factor), clamp(color.getGreen() * factor), clamp(color.getBlue() * factor), color.getAlpha());
  }

  public static Color shade(Color color, float factor)
  {
    return scale(color, factor);
  }

  public static Color shade(Color color, int amount)
  {
    return scale(color, amount / 255.0F);
  }

  private static int clamp(float value)
  {
    return Math.max(0, Math.min(255, Math.round(value)));
  }

  public static Color[] getThemeColors()
  {
    return new Color[] { UIManager.getColor("Panel.background"), UIManager.getColor("controlShadow"), UIManager.getColor("control"), UIManager.getColor("textHighlight") };
  }

  public static boolean isHighDpi()
  {
    return !GraphicsEnvironment.isHeadless() && Toolkit.getDefaultToolkit().getScreenResolution() > 120;
  }

  public static boolean isLargeFont()
  {
    Font font = UIManager.getFont("Label.font");
    return font != null && font.getSize() > 14;
  }

  public static boolean useWideLayout()
  {
    if (GraphicsEnvironment.isHeadless()) {
      return false;
    }
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    return screen.width >= 1600;
  }

  public static boolean useCustomSelection()
  {
    return !UIManager.getLookAndFeel().isNativeLookAndFeel();
  }

  public static boolean useLongTooltipDelay()
  {
    return isLargeFont();
  }

  public static Font getFont(int sizeIndex)
  {
    int size = FONT_SIZES[Math.max(0, Math.min(FONT_SIZES.length - 1, sizeIndex))];
    if (isHighDpi()) {
      size = size * 3 / 2;
    }
    return new Font("Dialog", Font.PLAIN, size);
  }

  public static boolean isDeleteKey(int keyCode)
  {
    return keyCode == KeyEvent.VK_DELETE || keyCode == KeyEvent.VK_BACK_SPACE;
  }

  public static void showPopup(JPopupMenu popup, Component invoker, Point location)
  {
    popup.show(invoker, location.x, location.y);
  }

  public static void rejectDrop(DropTargetDropEvent event)
  {
    event.rejectDrop();
  }

  public static Insets getAutoscrollInsets(JComponent component, int margin)
  {
    Rectangle visible = component.getVisibleRect();
    Dimension size = component.getSize();
    return new Insets(visible.y + margin, visible.x + margin, size.height - visible.y - visible.height + margin, size.width - visible.x - visible.width + margin);
  }

  public static void autoscroll(Point cursor, JComponent component, int margin)
  {
    Rectangle visible = component.getVisibleRect();
    Rectangle target = new Rectangle(cursor.x - margin, cursor.y - margin, 2 * margin, 2 * margin);
    if (visible.contains(target)) {
      return;
    }
    component.scrollRectToVisible(target);
  }

  public static void startDrag(DragGestureEvent event, Cursor cursor, Image image, Point offset, Transferable transferable, DragSourceListener listener)
  {
    if (image != null && DragSource.isDragImageSupported()) {
      event.startDrag(cursor, image, offset, transferable, listener);
    } else {
      event.startDrag(cursor, transferable, listener);
    }
  }

  public static void applyColors(Window window)
  {
    Color background = UIManager.getColor("Panel.background");
    window.setBackground(background);
    if (window instanceof RootPaneContainer) {
      ((RootPaneContainer)window).getContentPane().setBackground(background);
    }
  }

  public static void applyWindowColors(Window window, boolean resizable, boolean center)
  {
    applyColors(window);
    MessageDialog.prepareDialog(window, resizable, center);
  }

  public static Object enableAntialiasing(Graphics g, boolean textOnly)
  {
    Graphics2D g2 = (Graphics2D)g;
    RenderingHints old = (RenderingHints)g2.getRenderingHints().clone();
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    if (!textOnly) {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }
    return old;
  }

  public static void restoreRenderingHints(Graphics g, Object hints)
  {
    ((Graphics2D)g).setRenderingHints((RenderingHints)hints);
  }

  public static void showMessage(Component parent, String message, String title, int type)
  {
    MessageDialog.showMessage(parent, message, title, type, false);
  }

  public static void showMessageDialog(Component parent, String message, String title, int type)
  {
    MessageDialog.showMessage(parent, message, title, type, false);
  }

  public static void showError(Component parent, String message, String title, int type)
  {
    MessageDialog.showMessage(parent, message, title, type, false);
  }
}
