/*
 * Renders calendar table cells in two ways. An appointment value becomes a background panel that
 * holds a time label, a truncating text label and an icon label. Any other value is a day cell,
 * which this text area paints itself with an optional seasonal image. configure must run first to
 * supply fonts, icons and formats, and setCurrentDate must supply the day being drawn.
 * setHighlightMonth, setEditingRow, hoveredCell and markPast further steer colours and styling.
 * One instance serves every cell, so each render call sets the labels' text and icons and the
 * panel's flags again rather than relying on earlier state.
 */
package melrerio;

import com.uvc.data.CategoryData;
import com.uvc.ui.icons.IconLoader;
import com.uvc.gui.icons.IconScaler;
import com.uvc.ui.widgets.IconLabel;
import com.uvc.utils.DateUtils;

import melrerio.Appointment;

import localization.LocaleSettings;

import table.cell.model.AttributiveTableModel;
import table.cell.model.CellAttribute;
import table.cell.model.CellFont;
import table.cell.model.ColoredCell;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

final class CalendarCellRenderer extends JTextArea implements TableCellRenderer {
    private final CellBackgroundPanel panel;
    private final IconLabel leftLabel, rightLabel;
    private final TruncatingLabel textLabel;
    private final BorderLayout layout;
    /**
     * The appointment cell being rendered; buildLabelText reads it, so a render call must set it
     * first.
     */
    private AppointmentCell currentRow;
    /**
     * Mode 2 gives month-style day cells with day numbers and dimmed out-of-month days, and draws
     * the seasonal image at half the cell height instead of three quarters.
     */
    private final int mode;
    /**
     * The component last registered as the layout's CENTER child, so registration is repeated only
     * when it changes.
     */
    private JComponent lastComponent;
    private DateFormat dateFormat, timeFormat;
    private Calendar currentDate;
    /**
     * Compared with Calendar.MONTH of the current date, so it uses Calendar's zero-based month
     * numbers.
     */
    private int highlightMonth;
    private Font baseFont, itemFont, strikeFont, underlineFont, todayFont;
    private FontMetrics metrics, itemMetrics;
    private ImageIcon alertIcon, repeatIcon, priorityIcon, privateIcon, flaggedIcon;
    private ImageIcon[] icons;
    private Color borderColor, fallbackColor;
    /**
     * past is read by configure to pick the alternate repeat and private icons, and by rendering
     * to switch off the panel gradient.
     */
    private boolean noCategories, past = false;
    private ImageIcon seasonalIcon;

    /**
     * When this matches the rendered cell, the panel draws its left edge, and its top edge for
     * lane 0; it is assigned from outside this class.
     */
    AppointmentCell hoveredCell;
    private AppointmentCell editingRow = null;
    private Border border;
    /**
     * Shared by all renderers; an appointment's category links are resolved against this array to
     * find the accent colour.
     */
    static CategoryData[] categories;

    CalendarCellRenderer(int mode) {
        this.mode = mode;
        panel = new CellBackgroundPanel();
        layout = new BorderLayout(2, 0);
        panel.setLayout(layout);
        leftLabel = new IconLabel(true);
        rightLabel = new IconLabel(true);
        textLabel = new TruncatingLabel();
        // The leading and trailing positions follow component orientation, so the two icon labels
        // swap sides in right-to-left layouts.
        panel.add(leftLabel, BorderLayout.BEFORE_LINE_BEGINS);
        panel.add(rightLabel, BorderLayout.AFTER_LINE_ENDS);
        panel.add(textLabel, BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 1));
        leftLabel.setIconTextGap(2);
        textLabel.setIconTextGap(2);
        rightLabel.setIconTextGap(2);
        leftLabel.setHorizontalTextPosition(SwingConstants.LEADING);
        // Fonts are still null here, so configure falls back to a plain 12-point default until it
        // is called with real fonts.
        applyStyle();
    }

    @Override
    public void updateUI() {
        // Installs the basic text area UI instead of the look and feel's own, then restores the
        // transparent, bordered style.
        setUI(new BasicTextAreaUI());
        applyStyle();
    }

    public void markPast() {
        past = true;
    }

    public boolean isPast() {
        return past;
    }

    @Override
    public void applyComponentOrientation(ComponentOrientation o) {
        super.applyComponentOrientation(o);
        // panel is final but is still null while the JTextArea superclass constructor runs, so the
        // child labels are only updated once they exist.
        if (panel != null) {
            textLabel.applyComponentOrientation(o);
            leftLabel.applyComponentOrientation(o);
            panel.setComponentOrientation(o);
        }
    }

    private void applyStyle() {
        // Left non-opaque so that paintComponent alone decides whether the background gets filled.
        setOpaque(false);
        // Passing null icons keeps whatever icons an earlier configure call installed.
        configure(baseFont, itemFont, null, borderColor,
                fallbackColor, noCategories);
    }

    void configure(Font base, Font item, IconSet icons, Color border,
                   Color back, boolean suppress) {
        baseFont = base;
        itemFont = item;
        noCategories = suppress;
        // The alternate icons depend on past at this moment, so markPast has to be called before
        // configure for them to take effect.
        if (icons != null) {
            alertIcon = icons.alertIcon;
            repeatIcon = past ? icons.repeatIconAlt : icons.repeatIcon;
            priorityIcon = icons.priorityIcons[2];
            privateIcon = past ? icons.privateIconAlt : icons.privateIcon;
            this.icons = icons.categoryIcons;
            flaggedIcon = IconLoader.getIcon("Messenger/Flagged1");
        }
        fallbackColor = back;
        borderColor = border;
        // Without a base font, a plain 12-point default is used for both the metrics and the
        // derived fonts.
        if (base == null) {
            base = new Font("Default", Font.PLAIN, 12);
            item = base;
        }
        metrics = itemMetrics = getFontMetrics(base);
        int itemSize = 10;
        if (item != null) {
            // Strike-through and dotted-underline variants are derived from the item font; its
            // size then drives icon scaling.
            Map attr = item.getAttributes();
            attr.put(TextAttribute.STRIKETHROUGH,
                    TextAttribute.STRIKETHROUGH_ON);
            strikeFont = new Font(attr);
            attr = item.getAttributes();
            attr.put(TextAttribute.UNDERLINE,
                    TextAttribute.UNDERLINE_LOW_DOTTED);
            underlineFont = new Font(attr);
            itemSize = item.getSize();
            itemMetrics = getFontMetrics(item);
        }
        todayFont = UIManager.getFont("Table.font");
        if (todayFont == null) {
            todayFont = new Font("Default", Font.PLAIN, 12);
        }
        // Today's day number uses the table font in bold at 110 percent, so 12 points become 13.2.
        todayFont = todayFont.deriveFont(Font.BOLD, todayFont.getSize() * 1.1f);
        // Icons shrink only for item fonts of 10 points or less. At size 9 each icon becomes 9×9
        // and the priority icon 4×9, because of integer halving.
        if (itemSize <= 10 && icons != null) {
            alertIcon = IconScaler.scale(alertIcon,
                    itemSize, itemSize, true);
            repeatIcon = IconScaler.scale(repeatIcon,
                    itemSize, itemSize, true);
            priorityIcon = IconScaler.scale(priorityIcon,
                    itemSize / 2, itemSize, true);
            privateIcon = IconScaler.scale(privateIcon,
                    itemSize, itemSize, true);
            flaggedIcon = IconScaler.scale(flaggedIcon,
                    itemSize, itemSize, true);
        }
        // The two-pixel edge border is rebuilt from the current border colour on every configure
        // call.
        this.border = new EdgeLineBorder(borderColor, 2);
        setBorder(this.border);
        // Both formats come from LocaleSettings.getTimeFormat. timeFormat (false) is used when the
        // time falls on the drawn day, and dateFormat (true) is used otherwise.
        timeFormat = LocaleSettings.getTimeFormat(false);
        dateFormat = LocaleSettings.getTimeFormat(true);
    }

    int itemFontSize() {
        // Returns 0 until configure has supplied an item font.
        if (itemFont == null) {
            return 0;
        }
        return itemFont.getSize();
    }

    void setEditingRow(AppointmentCell r) {
        // While this is non-null, day cells are drawn without selection colours.
        editingRow = r;
    }

    void setHighlightMonth(int m) {
        highlightMonth = m;
    }

    void setCurrentDate(Calendar cal) {
        this.currentDate = cal;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus, int row,
                                                   int column) {
        Color fg = null, bg = null;
        Font font = null;
        // Nothing is rendered until setCurrentDate has supplied the day being drawn.
        if (currentDate == null || table == null) {
            return null;
        }
        // The model's colours and font only act as defaults; the appointment's own colours and the
        // selection override them below.
        TableModel model = table.getModel();
        if (model instanceof AttributiveTableModel) {
            CellAttribute cellAttribute = ((AttributiveTableModel) model)
                    .getCellAttribute();
            if (cellAttribute instanceof ColoredCell) {
                fg = ((ColoredCell) cellAttribute).getForeground(row,
                        column);
                bg = ((ColoredCell) cellAttribute).getBackground(row,
                        column);
            }
            if (cellAttribute instanceof CellFont) {
                font = ((CellFont) cellAttribute).getFont(row,
                        column);
            }
        }
        if (value instanceof AppointmentCell) {
            currentRow = (AppointmentCell) value;
            JComponent tc = textLabel;
            Appointment rec = currentRow.item;
            leftLabel.setFont(baseFont);
            // The status is the part of accessFlags above the low eight bits. Statuses 3 and 4 get
            // the strike-through font and status 2 the dotted underline, except for free/busy
            // records.
            int status = rec.accessFlags >> 8;
            if (!rec.isFreeBusy()
                    && (status == 3 || status == 4)) {
                tc.setFont(strikeFont);
            } else if (!rec.isFreeBusy() && status == 2) {
                tc.setFont(underlineFont);
            } else {
                tc.setFont(itemFont);
            }
            // For record type 2 the left label shows the end rather than the start. It stays blank
            // without a location, or when the end is midnight on the drawn day.
            if (rec.getRecordType() == 2) {
                if (rec.getLocation() == null
                        || (DateUtils.isMidnight(currentRow.endTime) && DateUtils.isSameDay(currentDate,
                        currentRow.endTime))) {
                    leftLabel.setText("");
                } else {
                    DateFormat formatter;
                    // An end at midnight shows only the locale date, an end later on the drawn day
                    // shows the time, and any other end uses dateFormat.
                    if (DateUtils.isMidnight(currentRow.endTime)) {
                        formatter = LocaleSettings.getDateFormat();
                    } else if (DateUtils.isSameDay(currentDate, currentRow.endTime)
                            && !DateUtils.isMidnight(currentRow.endTime)) {
                        formatter = timeFormat;
                    } else {
                        formatter = dateFormat;
                    }
                    leftLabel.setText(formatter.format(currentRow.endTime
                            .getTime()));
                }
            } else if (!rec.isAllDay()) {
                // A timed record shows its start as a time when its day-of-month matches the drawn
                // day, and with dateFormat otherwise; all-day records show nothing.
                if (currentRow.startTime.get(Calendar.DATE) == currentDate
                        .get(Calendar.DATE)) {
                    leftLabel.setText(timeFormat.format(currentRow.startTime
                            .getTime()));
                } else {
                    leftLabel.setText(dateFormat.format(currentRow.startTime
                            .getTime()));
                }
            } else {
                leftLabel.setText("");
            }
            leftLabel.setForeground(Color.black);
            // Free/busy entries carry no icons at all.
            if (rec.isFreeBusy()) {
                rightLabel.setIcon(null);
                leftLabel.setIcon(null);
                textLabel.setIcon(null);
            } else {
                // Only one leading icon is shown. Priority 2 comes first, then the private icon,
                // then the flag for export records.
                if (rec.priority == 2) {
                    leftLabel.setIcon(priorityIcon);
                } else if (rec.isPrivate()) {
                    leftLabel.setIcon(privateIcon);
                } else if (rec instanceof ExportRecord) {
                    leftLabel.setIcon(flaggedIcon);
                } else {
                    leftLabel.setIcon(null);
                }
                // A reminder takes precedence over recurrence for the trailing icon.
                if (rec.getReminder() > 0) {
                    rightLabel.setIcon(alertIcon);
                } else if (rec.recurrenceType > 0) {
                    rightLabel.setIcon(repeatIcon);
                } else {
                    rightLabel.setIcon(null);
                }
            }
            if (currentRow.backgroundColor != null) {
                bg = currentRow.backgroundColor;
            }
            if (currentRow.textColor != null) {
                fg = currentRow.textColor;
            }
            // Selection colours win over everything. Otherwise a missing background, or bit 0x40
            // in the cell flags, gives white.
            if (isSelected) {
                fg = table.getSelectionForeground();
                bg = table.getSelectionBackground();
            } else if (bg == null
                    || (currentRow.flags & 0x40) > 0) {
                bg = Color.white;
            }
            if (fg == null) {
                fg = table.getForeground();
            }
            tc.setForeground(fg);
            panel.setBackground(bg);
            // Only renderers not marked past paint the gradient.
            if (!past) {
                panel.gradient = true;
            } else {
                panel.gradient = false;
            }
            panel.showTop = (hoveredCell == currentRow);
            // Diagonal stripes mark status 5, except on free/busy records.
            panel.stripes = (currentRow != null
                    && !currentRow.item.isFreeBusy() && (currentRow.item.accessFlags >> 8) == 5);
            panel.accentColor = null;
            // The accent band takes the colour of the first resolved category, if that category
            // has one; it is skipped entirely when noCategories is set.
            if (!noCategories
                    && currentRow != null
                    && currentRow.item.categoryLinks != null
                    && currentRow.item.categoryLinks
                    .length() > 0) {
                CategoryData[] apptc = CategoryData
                        .getCategoriesFromString(categories,
                                currentRow.item.categoryLinks, false);
                if (apptc.length > 0 && apptc[0].color != null) {
                    panel.accentColor = apptc[0].color;
                }
            }
            if (!panel.showTop) {
                if (hoveredCell != null
                        && (hoveredCell.flags & 0xc) > 0) {
                    panel.showTop = hoveredCell.equals(currentRow);
                }
            }
            // showTop can only be true while hoveredCell is non-null. Its lane becomes
            // rowPosition, so the panel draws a top edge only for lane 0.
            panel.rowPosition = panel.showTop ? hoveredCell.lane
                    : 0;
            String text = buildLabelText();
            textLabel.setVisible(true);
            if (lastComponent != tc) {
                lastComponent = tc;
                layout.addLayoutComponent(tc, BorderLayout.CENTER);
            }
            // With flag 0x20 the text sits at the top with truncation on; otherwise it is
            // vertically centred with truncation off.
            if ((currentRow.flags & 0x20) > 0) {
                textLabel.setVerticalAlignment(SwingConstants.TOP);
                textLabel.setText(text);
                textLabel
                        .setTruncation(true, itemMetrics);
            } else {
                textLabel.setVerticalAlignment(SwingConstants.CENTER);
                textLabel.setTruncation(false, itemMetrics);
                textLabel.setText(text);
            }
            return panel;
        } else {
            // The image is reset first so a previous day's image doesn't carry over. Three fixed
            // month-and-day pairs load a picture from the classpath, and a missing resource makes
            // ImageIcon throw, which is caught below.
            seasonalIcon = null;
            Calendar realCal = Calendar.getInstance();
            try {
                if (currentDate.get(Calendar.MONTH) == Calendar.DECEMBER
                        && currentDate.get(Calendar.DATE) == 25) {
                    seasonalIcon = new ImageIcon(getClass().getResource(
                            "/Icons/Calendar/ChristmasTree128.png"));
                } else if (currentDate.get(Calendar.MONTH) == Calendar.OCTOBER
                        && currentDate.get(Calendar.DATE) == 31) {
                    seasonalIcon = new ImageIcon(getClass().getResource(
                            "/Icons/Calendar/Halloween128.png"));
                } else if (currentDate.get(Calendar.MONTH) == Calendar.FEBRUARY
                        && currentDate.get(Calendar.DATE) == 14) {
                    seasonalIcon = new ImageIcon(getClass().getResource(
                            "/Icons/Calendar/Valentine128.png"));
                }
            } catch (Throwable e) {
                // the day is drawn without a seasonal icon
            }
            // Only mode 2 sets the day text and font here.
            if (mode == 2) {
                if (currentDate.get(Calendar.MONTH) != highlightMonth) {
                    bg = fallbackColor;
                    fg = Color.lightGray;
                }
                // Today is found by comparing year, month and date against the system clock, not
                // against the highlighted month.
                if (currentDate.get(Calendar.YEAR) == realCal
                        .get(Calendar.YEAR)
                        && currentDate.get(Calendar.MONTH) == realCal
                        .get(Calendar.MONTH)
                        && currentDate.get(Calendar.DATE) == realCal
                        .get(Calendar.DATE)) {
                    fg = MelreRioPanel.todayColor;
                    setFont(todayFont);
                } else {
                    setFont(font != null ? font : table.getFont());
                }
                if (value != null) {
                    setText(value.toString());
                } else {
                    // Without a value the text is a space plus the day number, for example " 7" on
                    // the seventh.
                    setText(' '
                            + Integer.toString(currentDate
                            .get(Calendar.DATE)));
                }
            }
            // While an appointment row is being edited, day cells are not drawn as selected.
            if (isSelected && (editingRow != null)
                    && !(value instanceof AppointmentCell)) {
                isSelected = false;
            }
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                if (bg == null) {
                    bg = Color.white;
                }
                setForeground(fg != null ? fg : table.getForeground());
                setBackground(bg);
            }
            return this;
        }
    }

    String buildLabelText() {
        // Builds "label: source - subject (location)". For example, label Mon, source label Work,
        // subject Lunch and location Hall give "Mon: Work - Lunch (Hall)"; free/busy records show
        // the localized show-time-as text instead.
        Appointment rec = currentRow.item;
        StringBuilder buf = new StringBuilder();
        if (currentRow.label != null) {
            buf.append(currentRow.label).append(": ");
        }
        if (rec.isFreeBusy()) {
            // getShowTimeAs indexes the localized ShowTimeAsText array.
            buf.append(LocaleSettings.getStringArray("ShowTimeAsText")[rec
                    .getShowTimeAs()]);
        } else {
            if (rec.getSource() != null && rec.getSource().length() > 0) {
                buf.append(rec.getSourceLabel()).append(" - ");
            }
            buf.append(rec.getSubject());
            if (rec.getLocation() != null && rec.getLocation().length() > 0) {
                buf.append(" (").append(rec.getLocation()).append(')');
            }
        }
        return buf.toString();
    }

    @Override
    public void paintComponent(Graphics g) {
        Color bg = getBackground();
        // White is left unpainted. Any other colour is filled by hand because the component is not
        // opaque.
        if ((bg != null) && !bg.equals(Color.white)) {
            g.setColor(bg);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        if (seasonalIcon != null) {
            Graphics2D g2 = (Graphics2D) g;
            int h = getWidth(), v = getHeight();
            float ratio = .75f;
            if (mode == 2) {
                ratio = .5f;
            }
            // The width is scaled to keep the image's aspect ratio. For a 128×128 image in a
            // 100-pixel-high mode 2 cell, h2 = 12800 / 128 × 0.5 = 50, so the image fills the
            // 50×50 bottom-right corner; other modes give 75×75.
            int h2 = (int) (seasonalIcon.getIconWidth() * getHeight() / seasonalIcon
                    .getIconHeight() * ratio);
            h = getWidth() - h2;
            v *= 1f - ratio;
            g2.drawImage(seasonalIcon.getImage(), h, v, h2 + h,
                    v + (int) (ratio * getHeight()), 0, 0,
                    seasonalIcon.getIconWidth(), seasonalIcon.getIconHeight(),
                    null);
        }
        // The text is painted last, over the background and the image.
        super.paintComponent(g);
    }

    /**
     * The component is only used to stamp cells, so property-change notifications, validation and
     * repaint requests are ignored here. This follows the performance approach of Swing's
     * DefaultTableCellRenderer.
     */
    @Override
    public void firePropertyChange(String changeType, boolean o, boolean n) {
        // intentionally empty
    }

    @Override
    public void validate() {
        // intentionally empty
    }

    @Override
    public void revalidate() {
        // intentionally empty
    }

    @Override
    public void repaint(long tm, int x, int y, int width, int height) {
        // intentionally empty
    }

    @Override
    public void repaint(Rectangle r) {
        // intentionally empty
    }
}
