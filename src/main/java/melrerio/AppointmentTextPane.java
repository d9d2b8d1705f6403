/*
 * Paints one appointment cell in layers. It draws the background with optional gradients and a
 * bottom band, a diagonal hatch for access state 5, a top bar for flagged or assigned items, and a
 * category bar. It then draws the styled text shifted past the bars, a scaled and rotated status
 * caption, a status strip sized to the minutes within the time slot, and an outline or shadow
 * edge. All per-cell state is read from the owning renderer, so the pane is only meaningful when
 * painted right after the renderer's getTableCellRendererComponent. setBackground only records
 * colors for painting, while setForeground recolors the document's "default" style.
 */
package melrerio;

import resources.ResourceManager;
import com.uvc.data.CategoryData;
import com.uvc.ui.ColorUtil;
import com.uvc.ui.WrapEditorKit;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JTextPane;
import javax.swing.plaf.basic.BasicTextPaneUI;
import javax.swing.text.DefaultCaret;
import javax.swing.text.EditorKit;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

class AppointmentTextPane extends JTextPane {

  final AppointmentCellRenderer owner;

  AppointmentTextPane(AppointmentCellRenderer renderer) {
    super();
    owner = renderer;
    EditorKit editorKit = new WrapEditorKit(25, false);
    setEditorKit(editorKit);
    // NEVER_UPDATE stops the caret from moving when document contents change.
    if (getCaret() instanceof DefaultCaret)
      ((DefaultCaret) getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
  }

  @Override
  public void updateUI() {
    // The basic UI with no opacity and no border means only what paintComponent draws is visible.
    setUI(new BasicTextPaneUI());
    setOpaque(false);
    setBorder(null);
  }

  private Color backgroundColor;
  private Color shadowColor;
  private Color foregroundColor;

  /**
   * A gradient is used only when the renderer is not flat and the two colors are different
   * objects; the callers pass the same color twice, so they always get a solid fill. The bar skips
   * the 4 pixels on the leading side, where the status strip goes.
   */
  private void paintBar(Graphics2D g2, Color startColor, Color endColor, int x, int y, int width, int height) {
    if (!owner.flat && startColor != endColor) {
      g2.setPaint(new GradientPaint(x, y, startColor, x, y + height, endColor, false));
    } else {
      g2.setColor(startColor);
    }
    if (getComponentOrientation().isLeftToRight())
      g2.fillRect(x + 4, y, width - 4, height);
    else
      g2.fillRect(x, y, width - 4, height);
  }

  private final GregorianCalendar calendar = new GregorianCalendar();
  private final Font monoFont = new Font("Monospaced", Font.PLAIN, 12);
  private final Color warningColor = new Color(224, 128, 128);

  public void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    int x = 0;
    // For example, a 100 by 41 pane gives w = 105 and h = 40.
    int w = getWidth() - x - 1 + 6;
    int h = getHeight() - 1;

    Color categoryColor = null;

    // The category bar uses only the first category resolved from the item's links, and is skipped
    // when categories are hidden or there are no links.
    if (!owner.hideCategory && owner.appointment != null && owner.appointment.item.categoryLinks != null
        && owner.appointment.item.categoryLinks.length() > 0) {
      int n = 0;
      CategoryData[] cats = CategoryData.getCategoriesFromString(AppointmentCellRenderer.categories,
          owner.appointment.item.categoryLinks, false);
      if (cats.length > n && cats[n].color != null)
        categoryColor = cats[n].color;
    }

    Color b = backgroundColor;

    // The background is skipped when appointment flag 0x40 is set; it is still drawn when there is
    // no appointment.
    if (owner.appointment == null || (owner.appointment.flags & 0x40) == 0) {

      Color startColor = b;
      int shade = owner.shadeAmount;

      if (owner.selected)
        shade = 208;

      boolean same = (owner.lastAppointment == owner.appointment);
      if (!same && owner.lastAppointment != null && owner.appointment != null
          && owner.lastAppointment.item.getOwnerId() == owner.appointment.item.getOwnerId()
          && owner.lastAppointment.isSameAs(owner.appointment))
        same = true;

      if (!owner.flat && !same)
        startColor = ColorUtil.shade(b, shade);

      Color endColor = startColor;

      // The main fill covers rows 1 to h-9 and the band below covers the last 8 rows; with h = 40
      // that is rows 1 to 31, then 32 to 39. The upper gradient runs from a color scaled by 1.2 to
      // startColor at half height.
      if (!owner.flat && owner.shadeLevel > 0) {
        Color c = ColorUtil.scale(b, 1.2f);
        if (!same)
          c = ColorUtil.shade(c, shade);
        GradientPaint p = new GradientPaint(0, 0, c, 0, getHeight() / 2, endColor, false);
        g2.setPaint(p);
        g.fillRect(x, 1, w, h - 9);
      } else {
        g.setColor(startColor);
        g.fillRect(x, 1, w, h - 9);
      }

      int bottomHeight = 8;
      if (owner.shadeLevel > 0) {
        GradientPaint p;
        // shadeLevel 1 fades the band toward white, and any higher level fades it toward a darker
        // startColor.
        if (owner.shadeLevel == 1)
          p = new GradientPaint(0, h - bottomHeight - 1, startColor, 0, h + 3, Color.white, false);
        else
          p = new GradientPaint(0, h - bottomHeight - 1, startColor, 0, h + 4, startColor.darker(), false);
        g2.setPaint(p);
        g.fillRect(x, h - bottomHeight, w, bottomHeight);
      } else {
        g.setColor(startColor);
        g.fillRect(x, h - bottomHeight, w, bottomHeight);
      }
    }

    if (owner.appointment != null && !owner.appointment.item.isBusyBlock()
        && owner.appointment.item.accessFlags >> 8 == 5) {
      // The hatch is drawn darker on light backgrounds, where the RGB sum is above 276, and
      // brighter otherwise. The lines are spaced 8 pixels apart.
      if (b.getRed() + b.getBlue() + b.getGreen() > 276) {
        g.setColor(b.darker());
      } else {
        g.setColor(b.brighter());
      }
      for (int i = x; i < x + w + h; i += 8) {
        g2.draw(new java.awt.geom.Line2D.Float(i, 1, i - h, 1 + h));
        if (i > w + h)
          break;
      }
    }

    // top collects how far the bars push the text down: 4 pixels for each bar drawn.
    int top = 1;

    // top bar
    if (owner.appointment != null && !owner.appointment.item.isTopBarHidden()
        && ((owner.appointment.item.flags & 1) > 0 || owner.appointment.item.getAssignedId() != 0)) {
      Color topBarColor;
      // The bar is red when the assigned id equals the owner id, green for any other non-zero
      // assigned id, and blue otherwise.
      if (owner.appointment.item.getAssignedId() == owner.appointment.item.getOwnerId())
        topBarColor = Color.red.brighter();
      else if (owner.appointment.item.getAssignedId() != 0)
        topBarColor = Color.green.brighter();
      else
        topBarColor = Color.blue.brighter();

      paintBar(g2, topBarColor, topBarColor, 0, 0, w, 4);
      top = 4;
    }

    if (categoryColor != null) {
      paintBar(g2, categoryColor, categoryColor, x, top, w, 4);
      top += 4;
    }

    // The text is offset 6 pixels toward the trailing side and below the bars, and the translation
    // is undone afterward.
    if (getComponentOrientation().isLeftToRight()) {
      g.translate(6, top);
      super.paintComponent(g);
      g.translate(-6, -top);
    } else {
      g.translate(-6, top);
      super.paintComponent(g);
      g.translate(6, -top);
    }

    if (owner.appointment != null && !owner.appointment.item.isBusyBlock()
        && owner.appointment.item.accessFlags >> 8 > 0) {
        // State 5 is already shown by the hatch, so no caption is drawn for it.
        if (owner.appointment.item.accessFlags >> 8 == 5) {
        } else {
          g.setFont(monoFont);

          // The caption comes from a resource array indexed by the low 3 bits of the state; an
          // empty entry draws nothing.
          String statusName = ResourceManager.AppGlobals.getStringArray("AppointmentStatusText")[owner.appointment.item.accessFlags >> 8
              & 0x7];

          if (statusName.length() > 0) {
            Object oldRenderingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            AffineTransform oldAT = g2.getTransform();
            AffineTransform at = new AffineTransform();

            Rectangle bounds = getFontMetrics(monoFont).getStringBounds(statusName, g).getBounds();

            // In a wide cell the caption is centered near the bottom and scaled by height/40,
            // clamped to 1 to 3. For example, a height of 60 gives a scale of 1.5.
            if (getWidth() > getHeight() * 3) {
              double scale = getHeight() / 40.0;
              if (scale < 1.0)
                scale = 1.0;
              else if (scale > 3.0)
                scale = 3.0;
              at.setToTranslation((getWidth() - bounds.width * scale) / 2, getHeight() - 4);
              g2.transform(at);
              at.setToScale(scale, scale);
              g2.transform(at);
            } else {
              // Otherwise the caption is scaled to span half of the larger side, capped at 2.5. It
              // is rotated by -π/(3 + width*2/height) using integer division: width 100 and height
              // 80 give 200/80 = 2, so the angle is -π/5.
              double scale;
              if (getWidth() > getHeight())
                scale = getWidth() / (bounds.width * 2.0);
              else
                scale = getHeight() / (bounds.width * 2.0);
              if (scale > 2.5)
                scale = 2.5;
              int marginBottom = 8;
              int marginLeft = (int) (getWidth() - bounds.getWidth() * scale) / 2;

              if (getWidth() < getHeight() * 2) // *** tall label
              {
                marginBottom = (int) (getHeight() - bounds.getWidth() * scale) / 2;
                marginLeft = getWidth() / 4;
              }

              at.setToTranslation(marginLeft, getHeight() - marginBottom);
              g2.transform(at);
              at.setToScale(scale, scale);
              g2.transform(at);
              at.setToRotation(-Math.PI / (3 + getWidth() * 2 / getHeight()));
              g2.transform(at);
            }
            if (owner.appointment.item.accessFlags >> 8 == 3) {
              g.setColor(warningColor);
            } else {
              g.setColor(foregroundColor.brighter());
            }
            g2.drawString(statusName, 0, 0);
            // The transform and antialiasing hint are restored so the strip and edges below are
            // not rotated.
            g2.setTransform(oldAT);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldRenderingHint);
          }
        }

    }

    int bottomGap = 0;
    int topGap = 0;
    if (owner.appointment != null && !owner.appointment.item.isOutline()) {
      Color statusColor = AppointmentCellRenderer.statusColors[owner.appointment.item.getStatus()];
      int minutesPerSlot = 60 / owner.slotsPerHour;
      // When flag bit 1 is clear, the strip starts at the start minute's offset within its slot.
      // Example: 2 slots per hour gives 30 minutes; a start at 10:40 with rowHeight 20 gives 40 %
      // 30 = 10 and 10*20/30 = 6 pixels.
      if ((owner.appointment.flags & 1) == 0) {
        calendar.setTime(owner.appointment.item.getStart());
        topGap = (calendar.get(Calendar.MINUTE) % minutesPerSlot) * owner.rowHeight / minutesPerSlot;
      }
      // A missing end, or one equal to the start, counts as 5 minutes. Otherwise an end at 11:10
      // gives 10, converted below to (30-10)*20/30 = 13 pixels; a minute of 0 leaves no gap.
      if ((owner.appointment.flags & 2) == 0) {
        if (owner.appointment.item.getEnd() == null
            || owner.appointment.item.getEnd().equals(owner.appointment.item.getStart())) {
          bottomGap = 5;
        } else {
          calendar.setTime(owner.appointment.item.getEnd());
          int minute = calendar.get(Calendar.MINUTE) % minutesPerSlot;
          bottomGap = minute;
        }
      }

      if (bottomGap != 0)
        bottomGap = (minutesPerSlot - bottomGap) * owner.rowHeight / minutesPerSlot;
      int gapHeight = h - (topGap + bottomGap);
      // In non-flat mode the strip is one pixel taller.
      if (!owner.flat)
        gapHeight = gapHeight + 1;

      if (getComponentOrientation().isLeftToRight()) {
        if (owner.flat) {
          g.setColor(statusColor);
        } else {
          g2.setPaint(new GradientPaint(x, 0, Color.white, x + 4, 0, statusColor, false));
        }
        g.fillRect(x, topGap, 4, gapHeight);
      } else {
        if (owner.flat) {
          g.setColor(statusColor);
        } else {
          g2.setPaint(new GradientPaint(x + w - 4, 0, statusColor, x + w, 0, Color.white, false));
        }
        g.fillRect(x + w - 4, topGap, w, h + 1 - (topGap + bottomGap));
      }
    }

    if (owner.appointment != null && owner.appointment.item.isOutline()) {
      // *** "outline" appointment
      g.setColor(Color.white);
      g.drawRect(x, 0, w, h);
    } else {
      // Where the strip reaches the top or bottom edge, the shadow line along that edge starts 4
      // pixels in so it does not cross the strip.
      int xx = x + 1;
      int ww = x + 1;
      if (topGap == 0)
        xx = x + 4;
      if (bottomGap == 0)
        ww = x + 4;

      // A selected cell without focus gets a white edge; every other case uses the shadow color
      // derived from the background.
      if (!owner.focused && owner.selected) {
        g.setColor(Color.WHITE);
      } else {
        g.setColor(shadowColor);
      }
      if (getComponentOrientation().isLeftToRight()) {
        g.drawLine(xx, 0, x + w - 1, 0);
        g.drawLine(x + w, 1, x + w, h - 1);
        g.drawLine(ww, h, x + w - 1, h);
      } else {
        g.drawLine(x + w - xx, 0, 1, 0);
        g.drawLine(x, 1, x, h - 1);
        g.drawLine(x + 1, h, w - ww, h);
      }
    }
  }

  @Override
  public void setBackground(Color c) {
    // The super method is not called, so the pane itself stays uncolored. A null color keeps the
    // previous shadow.
    backgroundColor = c;
    if (c != null) {
      shadowColor = new Color(c.getRed(), c.getGreen(), c.getBlue()).darker();
    }
  }

  @Override
  public void setForeground(Color c) {
    // The text color is carried by the document's "default" style, so it applies to the text
    // already shown. Without a document or that style, nothing is stored.
    StyledDocument styledDoc = getStyledDocument();
    if (styledDoc == null)
      return;
    Style s = styledDoc.getStyle("default");
    if (s == null)
      return;
    if (c == null) {
      s.removeAttribute(StyleConstants.Foreground);
    } else {
      StyleConstants.setForeground(s, c);
    }
    foregroundColor = c;
  }

  /**
   * These empty overrides, like the renderer's, ignore layout, repaint and boolean property-change
   * requests.
   */
  @Override
  public void validate() {
  }

  @Override
  public void revalidate() {
  }

  @Override
  public void repaint(long tm, int x, int y, int width, int height) {
  }

  @Override
  public void repaint(java.awt.Rectangle r) {
  }

  @Override
  public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
  }
}
