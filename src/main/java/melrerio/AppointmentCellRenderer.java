/*
 * Swing table cell renderer that picks one of three components for each cell: the owned text pane
 * for appointment values, an icon label for icon values, and itself, a wrapping text area, for any
 * other non-empty value. Colors come from the table model's cell style, are overridden by the
 * appointment's own colors, and give way to the table's selection colors when the cell is
 * selected. The settings stored by configure are passed to the appointment when it builds its
 * styled document. The text pane reads fields such as appointment, selected, focused, flat and
 * shadeAmount while it paints, so getTableCellRendererComponent must run before each paint.
 */
package melrerio;

import com.uvc.data.CategoryData;
import com.uvc.ui.table.IconCellValue;
import com.uvc.ui.widgets.IconLabel;

import grid.table.cell.CellColors;
import grid.table.cell.CellFonts;
import grid.table.cell.CellStyle;
import grid.table.cell.CellStyleTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public final class AppointmentCellRenderer extends JTextArea implements TableCellRenderer {

  /**
   * The text pane is created before refresh runs. The JTextArea constructor already calls the
   * overridden updateUI while textPane is still null, which is why refresh and updateUI guard
   * against null.
   */
  public AppointmentCellRenderer(int mode) {
    this.mode = mode;
    textPane = new AppointmentTextPane(this);
    label = new IconLabel();
    label.setVerticalAlignment(SwingConstants.TOP);
    refresh();
  }

  private final int mode;
  /**
   * The text pane computes 60 / slotsPerHour for the status strip, so this must be a non-zero
   * divisor of 60.
   */
  int slotsPerHour = 2;
  private int timeFormat = 0;
  private int fontSize = 0;
  private int timeZoneIndex = 0;
  int shadeLevel;
  boolean hideCategory;
  private Border border;

  boolean flat = false;

  /**
   * This is the default shade given to ColorUtil.shade by the text pane, which replaces it with
   * 208 for selected cells.
   */
  int shadeAmount = 160;
  boolean selected;
  boolean focused;

  private final Color defaultBackground = Color.white;

  private final AppointmentTextPane textPane;
  private boolean showText;

  private StyleContext styleContext;

  private final IconLabel label;

  /**
   * The text pane compares these two. When they are the same cell, or have the same owner and are
   * isSameAs, the background is left unshaded.
   */
  AppointmentCell appointment;
  AppointmentCell lastAppointment;

  int rowHeight;

  private int borderStyle = 0;
  /**
   * Shared by all renderers; the text pane resolves an appointment's category links against it to
   * find the category bar color.
   */
  static CategoryData[] categories;

  /**
   * While this is non-null, selection coloring is suppressed for cells that do not hold an
   * AppointmentCell.
   */
  private AppointmentCell selectedAppointment = null;

  void setSelectedAppointment(AppointmentCell appointment) {
    selectedAppointment = appointment;
  }

  /**
   * Reapplies the text-area settings and the stored configuration, so a look-and-feel change
   * through updateUI keeps them.
   */
  private void refresh() {
    if (textPane == null)
      return;
    setOpaque(false);
    setBackground(defaultBackground);
    setLineWrap(true);
    setWrapStyleWord(true);
    textPane.setOpaque(false);
    configure(borderStyle, slotsPerHour, timeFormat, shadeLevel, fontSize, timeZoneIndex, borderColor, hideCategory,
        styleContext);
  }

  private Color borderColor;

  /**
   * Add a border to the cell being rendered.
   * 
   * @param borderStyle
   *          0: no border 1: line border, anything else: no border
   */
  public void configure(int borderStyle, int slotsPerHour, int timeFormat, int shadeLevel, int fontSize,
      int timeZoneIndex, Color borderColor, boolean hideCategory, StyleContext styleContext) {
    this.borderStyle = borderStyle;
    this.slotsPerHour = slotsPerHour;
    this.timeFormat = timeFormat;
    this.fontSize = fontSize;
    this.timeZoneIndex = timeZoneIndex;
    this.shadeLevel = shadeLevel;
    this.hideCategory = hideCategory;
    this.borderColor = borderColor;
    // Only style 1 produces a border, a LineBorder in borderColor; for example, 2 behaves like 0.
    if (borderStyle == 0)
      border = null;
    else if (borderStyle == 1)
      border = new LineBorder(borderColor);
    else
      border = null;
    setBorder(border);
    label.setBorder(border);
    this.styleContext = styleContext;
  }

  public void setFlat(boolean flat, int shadeAmount) {
    this.flat = flat;
    this.shadeAmount = shadeAmount;
  }

  public boolean isFlat() {
    return flat;
  }

  /**
   * A null table returns this renderer unchanged, without reading any colors.
   */
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
      int row, int column) {
    if (table == null) {
      return this;
    }

    Color textColor = null;
    Color backgroundColor = null;
    Font gridFont = null;

    // Reset on every call, so paintComponent draws text only for a plain value whose text is
    // non-empty; an empty string paints just the background.
    showText = false;
    rowHeight = table.getRowHeight();
    selected = isSelected;
    focused = hasFocus;

    TableModel m = table.getModel();
    if (m instanceof CellStyleTableModel) {
      CellStyle c = ((CellStyleTableModel) m).getCellStyle();
      if (c instanceof CellColors) {
        textColor = ((CellColors) c).getForeground(row, column);
        backgroundColor = ((CellColors) c).getBackground(row, column);
      }
      if (c instanceof CellFonts) {
        gridFont = ((CellFonts) c).getFont(row, column);
      }
    }

    JComponent component = this;

    if (value instanceof AppointmentCell) {
      appointment = (AppointmentCell) value;
      component = textPane;
      textPane.setFont((gridFont != null) ? gridFont : table.getFont());
      StyledDocument doc = appointment.getDocument(mode, flat, slotsPerHour, timeFormat, fontSize, timeZoneIndex,
          styleContext);
      // The document is replaced only when getDocument returns a different instance from the one
      // already shown.
      if (textPane.getStyledDocument() != doc) {
        textPane.setStyledDocument(doc);
      }

      // An appointment's own colors win over the colors from the model's cell style.
      if (appointment.backgroundColor != null)
        backgroundColor = appointment.backgroundColor;
      if (appointment.textColor != null)
        textColor = appointment.textColor;

    } else if (value instanceof IconCellValue) {
      component = label;
      IconCellValue v = (IconCellValue) value;
      label.setIcon(v.getIcon());
      label.setText(value.toString());
      label.setFont((gridFont != null) ? gridFont : table.getFont());
    } else if (value != null) {
      String s = value.toString();
      if (s.length() > 0) {
        setText(s);
        setFont((gridFont != null) ? gridFont : table.getFont());
        showText = true;
      }
    }

    // Example: with an appointment selected, a selected cell holding a plain string is drawn in
    // normal colors, so only appointment cells show selection.
    if (isSelected && selectedAppointment != null && (value instanceof AppointmentCell == false)) {
      isSelected = false;
    }

    if (isSelected) {
      component.setForeground(table.getSelectionForeground());
      component.setBackground(table.getSelectionBackground());
    } else {
      if (backgroundColor == null)
        backgroundColor = defaultBackground;
      component.setForeground((textColor != null) ? textColor : table.getForeground());
      component.setBackground(backgroundColor);
    }

    return component;
  }

  public JTextPane getTextPane() {
    return textPane;
  }

  /**
   * Indexed by the item's status in the text pane, so the status must be 0 to 5.
   */
  static Color[] statusColors = new Color[] { Color.gray, Color.gray, Color.white, Color.red, Color.blue, Color.green };

  /**
   * The area is non-opaque, so it fills only when the background differs from the white default.
   */
  public void paintComponent(Graphics g) {
    Color b = getBackground();
    if (!b.equals(defaultBackground)) {
      g.setColor(b);
      g.fillRect(0, 0, getWidth(), getHeight());
    }
    if (showText) {
      super.paintComponent(g);
    }
  }

  /**
   * These empty overrides ignore layout, repaint and boolean property-change requests, which a
   * component that is only stamped into table cells does not act on.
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
  public void updateUI() {
    // The basic text-area UI is always used whatever the look and feel, and the text pane is
    // refreshed along with it.
    setUI(new BasicTextAreaUI());
    if (textPane != null)
      textPane.updateUI();
    refresh();
  }

  public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
  }

  @Override
  public void applyComponentOrientation(ComponentOrientation o) {
    // The orientation is forwarded because the text pane's bars, strip and text offset all depend
    // on its own left-to-right setting.
    super.applyComponentOrientation(o);
    if (textPane != null)
      textPane.applyComponentOrientation(o);
  }
}
