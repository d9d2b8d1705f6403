/*
 * Shows a day or week schedule as a Swing table whose rows are time slots and whose columns are
 * days, or users when multiUser is set, and draws appointment items over the grid rather than
 * inside cells. layoutItems splits overlapping items in each column into side-by-side lanes.
 * getItemBounds turns those lanes into pixel rectangles, and paintComponent stamps each item's
 * renderer component into its rectangle. Mouse handlers track the hovered, pressed and selected
 * item and switch to a resize cursor near an item's edge, and the drag and drop handlers move,
 * copy or resize an item through the controller. setAllDayTable and then applySettings must run
 * before the table is painted.
 */
package melrerio;

import com.uvc.anim.CalendarItem;
import com.uvc.anim.RepaintHandler;
import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.ui.ColorUtil;
import com.uvc.gui.ColumnHeader;
import com.uvc.gui.CustomToolTip;
import com.uvc.gui.EditorTextArea;
import com.uvc.ui.LimitedDocument;
import com.uvc.gui.WindowUtil;
import com.uvc.ui.icons.IconLoader;
import com.uvc.gui.icons.IconScaler;
import com.uvc.gui.image.ComponentSnapshot;
import com.uvc.module.ModuleItemHandlerInterface;
import com.uvc.utils.DateUtils;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.LookUtils;
import com.uvc.utils.SystemUtils;
import com.uvc.utils.TimeZoneUtils;
import com.uvc.utils.UVCLogger;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import common.UserPreferences;
import melrerio.AbstractCalendarView;
import melrerio.Appointment;
import widgets.ui.ToolTipHelper;
import widgets.ui.table.CellAttributeModel;
import table.cell.model.ColoredCell;
import widgets.ui.table.ExtendedTable;
import widgets.ui.table.ResettableAttribute;

/**
 * The table is its own mouse, drag-source and drop-target listener, so every interaction path ends
 * in the shared item and drag fields declared below.
 */
public final class MelreRioTable extends ExtendedTable implements CalendarItem, Autoscroll, DragGestureListener, DropTargetListener, MouseListener, MouseMotionListener {
    private final int dragThreshold = 3;
    /**
     * Pixel margin passed to both ColorUtil autoscroll helpers.
     */
    private final int autoscrollMargin = 12;
    /**
     * Result of the last dragOver check for an item drag, which drop reads. It starts true, so a
     * drop that no dragOver has accepted is refused.
     */
    private boolean dropRejected = true;
    /**
     * Snapshot of the dragged item that paintComponent draws at dragRect. While resizing it is
     * rebuilt at the preview height on each paint, and resetDrag clears it.
     */
    private BufferedImage dragImage;
    private final BufferedImage shadowImage = null;
    /**
     * Drop-target rectangle from before the latest change, kept only so its old area can be
     * repainted away.
     */
    private final Rectangle previousDropRect = new Rectangle();
    /**
     * Cell rectangle of the current drop target; an all-zero rectangle means no target is marked.
     */
    private final Rectangle dropRect = new Rectangle();
    /**
     * Where the drag preview image is painted. A width of zero means no preview, which
     * paintComponent and clearDragPreview both test.
     */
    private final Rectangle dragRect = new Rectangle();
    /**
     * Row and column of the last accepted drop cell, with -1 meaning none; dragOver also compares
     * dropColumn to detect a change of column.
     */
    private int dropRow = -1;
    private int dropColumn;
    /**
     * Row used when dropRect was last rebuilt, -1 after a rejected position, so the marker is only
     * rebuilt when the target moves.
     */
    private int lastDropRow = -1;
    /**
     * Filled by updateUI and returned as is by getSelectionBackground, so it is null until the
     * first updateUI call.
     */
    private Color selectionBackground;
    /**
     * Child renderer pane that paintComponent uses to stamp renderer components at each item's
     * bounds.
     */
    private final ComponentRendererPane overlayPainter = new ComponentRendererPane();
    JTextArea cellEditorArea;
    /**
     * Item under the pointer, chosen by mouseMoved as the covering item with the highest lane.
     */
    AppointmentCell hoveredItem;
    /**
     * Hovered item captured at mouse press; changeSelection turns it into selectedItem and sets
     * this field back to null.
     */
    AppointmentCell pressedItem;
    /**
     * Item that owns the current selection. It is painted last and serves as the default editor
     * and drag source.
     */
    AppointmentCell selectedItem;
    /**
     * When set, prepareEditor opens a blank editor in the current user's colors, and
     * paintComponent places the editor at this item's bounds.
     */
    AppointmentCell editingItem;
    /**
     * Reused buffer that collectItems fills with the items covering the pointer's cell.
     */
    ArrayList itemsUnderMouse = new ArrayList();
    /**
     * Items that keep full opacity while other items are drawn at fadeAlpha.
     */
    ArrayList highlightedItems = new ArrayList();
    /**
     * Opacity for items not in highlightedItems; any value other than 1 makes paintComponent draw
     * them translucent.
     */
    private float fadeAlpha = 1.0F;
    /**
     * Set when startFade begins a fade, or when the last paint drew a faded item; setFadeAlpha
     * ignores new values while it is false.
     */
    private boolean translucent = false;
    /**
     * True between startFade and endFade; scheduleRefresh does nothing while it is set.
     */
    private boolean fading = false;
    ColumnHeader header;
    /**
     * While true, paintComponent draws only the table and grid lines, skipping items, editor
     * placement and the drag preview.
     */
    boolean paintSuspended = false;
    private int autoscrollRow;
    private int autoscrollColumn;
    /**
     * Resize direction set by mouseMoved. It is true when the pointer is near the bottom edge, so
     * a drag moves the end time, and false at the top edge, where the drag moves the start.
     */
    private boolean dropBeforeTarget;
    /**
     * Either 0 for the default cursor or 8, the value of Cursor.N_RESIZE_CURSOR, set when the
     * pointer is at an item's edge. A value of 8 turns a drag into a resize instead of a move.
     */
    int cursorType = 0;
    AppointmentCellRenderer renderer;
    /**
     * First hour shown in row 0; every row calculation subtracts it before multiplying by the
     * slots per hour.
     */
    int startHour = 0;
    int hoursPerDay = 24;
    /**
     * Number of time-slot rows. It sizes the model in rebuildColumns and bounds the lane passes in
     * layoutItems.
     */
    int slotCount = 48;
    /**
     * Minutes covered by one row. It starts at zero here and must be set before rowIndexFor,
     * layoutItems or drop run, because they divide or multiply by it.
     */
    int minutesPerSlot;
    final PlannerController controller;
    private final IconSet iconSet;
    /**
     * When set, columns belong to users rather than dates. The today outline is skipped, the
     * quick-add hint needs the column user's group folder, and drops across users are refused.
     */
    boolean multiUser;
    /**
     * Companion table for all-day items; its fonts, colors and selection are kept in step with
     * this table.
     */
    CalendarTable allDayTable;
    private final AbstractApplication application;
    /**
     * Null until applySettings runs. updateUI checks for null, but painting and layout read it
     * directly.
     */
    private UserPreferences settings;
    /**
     * The accessors below always cast this to DayWeekPanel to get colors, the shared lock and the
     * day data.
     */
    private final Object dataSource;
    private StyleContext styles = new StyleContext();
    private static final Color defaultGridColor = new Color(224, 224, 224);
    /**
     * Fill for rows outside working hours. Unless the renderer is flat, it is the grid color at
     * alpha 144.
     */
    private Color cellShade;
    private AppointmentCell tooltipItem;
    /**
     * Time in milliseconds when the quick-add hint was last postponed; 0 means no postponement is
     * pending.
     */
    private long tooltipShownAt;
    /**
     * Last adjusting selection events. They let the final event skip its repaint when its index
     * range is unchanged.
     */
    private ListSelectionEvent lastColumnEvent;
    private ListSelectionEvent lastRowEvent;

    /**
     * The constructor only builds the table and leaves settings null, so setAllDayTable and
     * applySettings must follow before the table is shown.
     */
    public MelreRioTable(PlannerController controller, IconSet iconSet, boolean multiUser, AbstractApplication application, Object dataSource) {
        this.cellShade = defaultGridColor;
        this.tooltipShownAt = 0L;
        this.controller = controller;
        this.iconSet = iconSet;
        this.multiUser = multiUser;
        this.application = application;
        this.dataSource = dataSource;
        this.setupTable();
    }

    /**
     * Must be called before applySettings, because updateFonts, updateColors and valueChanged use
     * allDayTable without a null check.
     */
    void setAllDayTable(CalendarTable allDayTable) {
        this.allDayTable = allDayTable;
    }

    /**
     * Wires the table to itself as mouse, drag and drop listener and builds the in-place editor.
     * Grid lines are off because paintGridLines draws them. Columns are not created from the model
     * because rebuildColumns supplies its own column model.
     */
    private void setupTable() {
        this.setShowHorizontalLines(false);
        this.setShowVerticalLines(false);
        this.registerDragAndDrop();
        this.add(this.overlayPainter);
        this.addMouseMotionListener(this);
        this.addMouseListener(this);
        // One text area is the editor component for every cell; prepareEditor fills it and returns
        // it in place of the combo box editor installed below.
        this.cellEditorArea = new EditorTextArea();
        this.cellEditorArea.setBorder(new EtchedBorder());
        this.cellEditorArea.setLineWrap(true);
        this.cellEditorArea.setWrapStyleWord(true);
        this.cellEditorArea.setDocument(new LimitedDocument(200, false));
        this.cellEditorArea.addKeyListener(new TableEditKeyAdapter(this));
        this.header = new ColumnHeader(this.getColumnModel());
        this.setTableHeader(this.header);
        this.header.setSortable(false);
        this.header.addMouseListener(new HeaderSortAdapter(this));
        this.renderer = new AppointmentCellRenderer(1);
        this.setDefaultRenderer(Object.class, this.renderer);
        // Single-interval cell selection lets a drag cover a run of slots, and isCellSelected
        // extends that run across several days.
        this.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        this.header.setReorderingAllowed(false);
        this.setCellSelectionEnabled(true);
        // This editor must stay a DefaultCellEditor, because clearSelection casts to that type to
        // cancel editing.
        this.setDefaultEditor(Object.class, new DefaultCellEditor(new JComboBox()));
        this.setAutoCreateColumnsFromModel(false);
    }

    /**
     * Left empty so JTable does not put this table's header into an enclosing scroll pane's column
     * header view.
     */
    @Override
    protected void configureEnclosingScrollPane() {
    }

    /**
     * The order matters. updateFonts hands the styles from rebuildStyles to AppointmentCell, and
     * updateColors reads the all-day font that updateFonts has just set.
     */
    void applySettings(UserPreferences settings) {
        this.settings = settings;
        this.rebuildStyles();
        this.updateFonts();
        this.updateColors();
    }

    /**
     * Builds a fresh StyleContext with one named style per priority and category index, plus fixed
     * styles for the flag icons. A null icon entry still gets a style, just without an icon, so a
     * lookup by index always finds a style. With a flat renderer the icons are scaled, priorities
     * to 7 by 14 and the rest to 14 by 14, and the alternate repeat, private and attachment icons
     * are used.
     */
    void rebuildStyles() {
        this.styles = new StyleContext();

        int i;
        Style style;
        for(i = 0; i < this.iconSet.priorityIcons.length; ++i) {
            style = this.styles.addStyle("PriorityIcon" + Integer.toString(i), null);
            if (this.iconSet.priorityIcons[i] != null) {
                StyleConstants.setIcon(style, this.renderer.isFlat() ? IconScaler.scale(this.iconSet.priorityIcons[i], 7, 14, true) : this.iconSet.priorityIcons[i]);
            }
        }

        for(i = 0; i < this.iconSet.categoryIcons.length; ++i) {
            style = this.styles.addStyle("CategoryIcon" + Integer.toString(i), null);
            if (this.iconSet.categoryIcons[i] != null) {
                StyleConstants.setIcon(style, this.renderer.isFlat() ? IconScaler.scale(this.iconSet.categoryIcons[i], 14, 14, true) : this.iconSet.categoryIcons[i]);
            }
        }

        style = this.styles.addStyle("RepeatIcon", null);
        StyleConstants.setIcon(style, this.renderer.isFlat() ? IconScaler.scale(this.iconSet.repeatIconAlt, 14, 14, true) : this.iconSet.repeatIcon);
        style = this.styles.addStyle("PrivateIcon", null);
        StyleConstants.setIcon(style, this.renderer.isFlat() ? IconScaler.scale(this.iconSet.privateIconAlt, 14, 14, true) : this.iconSet.privateIcon);
        style = this.styles.addStyle("AlertIcon", null);
        StyleConstants.setIcon(style, this.renderer.isFlat() ? IconScaler.scale(this.iconSet.alertIcon, 14, 14, true) : this.iconSet.alertIcon);
        style = this.styles.addStyle("AttachmentIcon", null);
        StyleConstants.setIcon(style, this.renderer.isFlat() ? IconScaler.scale(this.iconSet.attachedIconAlt, 14, 14, true) : this.iconSet.attachedIcon);
        this.styles.addStyle("CategoriesIcon", null);
    }

    /**
     * calendarFontSize selects one of three entries, so it must be 0, 1 or 2. Without a flat
     * renderer the look-and-feel table font is scaled: a 12 point font at index 1 becomes 13.2
     * points, or 11.4 with the compact look, and the editor gets 14.4. A flat renderer uses fixed
     * Dialog sizes one point below the table entry, so index 2 gives 11.
     */
    void updateFonts() {
        float[] scales = new float[]{0.9F, 1.1F, 1.3F};
        if (LookUtils.isCompactLook()) {
            scales = new float[]{0.8F, 0.95F, 1.1F};
        }

        int[] flatSizes = new int[]{9, 10, 12};
        int sizeIndex = this.settings.calendarFontSize;
        Font font;
        if (!this.renderer.isFlat()) {
            font = UIManager.getFont("Table.font");
            // Falls back to the label font, and then to plain 12 point Dialog, when the look and
            // feel defines no table font.
            if (font == null) {
                font = UIManager.getFont("Label.font");
            }

            if (font == null) {
                font = new Font("Dialog", Font.PLAIN, 12);
            }

            this.cellEditorArea.setFont(font.deriveFont(Font.PLAIN, font.getSize() * 1.2F));
            font = font.deriveFont(Font.PLAIN, font.getSize() * scales[sizeIndex]);
        } else {
            font = new Font("Dialog", Font.PLAIN, flatSizes[sizeIndex] - 1);
        }

        this.setFont(font);
        this.allDayTable.setFont(font);
        // This is the same bit 8 of dayWeekCellFlags that updateColors tests to make the all-day
        // font bold.
        AppointmentCell.applyStyles(this.styles, font, (this.settings.dayWeekCellFlags & 8) > 0, this.renderer.isFlat());
    }

    /**
     * Chooses the grid color and pushes it, with the other display settings, into both renderers.
     * A grid color stored in the style settings is used for both tables. Otherwise each table
     * takes its category background shaded by 0.85, or the fallback gray when it has none.
     */
    void updateColors() {
        // Rows get a 1 pixel margin, except with border type 0.
        this.setRowMargin(this.settings.borderType == 0 ? 0 : 1);
        Color gridColor;
        if (!this.renderer.isFlat()) {
            gridColor = UserPreferences.getColor(this.settings.calendarStyleSettings, 6);
            Color allDayGridColor = gridColor;
            if (gridColor == null) {
                Color fallback = UIManager.getColor("Table.gridColor");
                // The look-and-feel grid color is kept only outside the compact and light looks,
                // and only when its packed ARGB value is not below that of gray 200; in every
                // other case gray 228 is used.
                if (fallback != null && !LookUtils.isCompactLook() && !LookUtils.isLightLook()) {
                    if ((new Color(200, 200, 200)).getRGB() > fallback.getRGB()) {
                        fallback = new Color(228, 228, 228);
                    }
                } else {
                    fallback = new Color(228, 228, 228);
                }

                Color background = this.getCategoryColor(false);
                if (background != null) {
                    gridColor = ColorUtil.shade(background, 0.85F);
                } else {
                    gridColor = fallback;
                }

                background = this.getCategoryColor(true);
                if (background != null) {
                    allDayGridColor = ColorUtil.shade(background, 0.85F);
                } else {
                    allDayGridColor = fallback;
                }
            }

            this.cellShade = new Color(gridColor.getRed(), gridColor.getGreen(), gridColor.getBlue(), 144);
            this.renderer.configure(this.settings.borderType, this.settings.timeDivision, 0, this.settings.gradientType, this.settings.calendarFontSize, this.settings.timeZoneIndex, gridColor, this.settings.displayOptions, this.styles);
            Font boldFont = this.allDayTable.getFont();
            // The all-day renderer gets the plain font and a second font that is bold only when
            // bit 8 of dayWeekCellFlags is set.
            if ((this.settings.dayWeekCellFlags & 8) > 0) {
                boldFont = boldFont.deriveFont(Font.BOLD);
            }

            this.allDayTable.cellRenderer.configure(this.allDayTable.getFont(), boldFont, this.iconSet, allDayGridColor, null, this.settings.displayOptions);
        } else {
            // A flat renderer ignores the stored colors and border type and uses fixed grays,
            // border 0 and no gradient.
            this.cellShade = defaultGridColor;
            gridColor = new Color(208, 208, 208);
            this.renderer.configure(0, this.settings.timeDivision, 0, 0, this.settings.calendarFontSize, this.settings.timeZoneIndex, gridColor, this.settings.displayOptions, this.styles);
            this.allDayTable.cellRenderer.configure(this.allDayTable.getFont(), this.allDayTable.getFont(), this.iconSet, gridColor, null, this.settings.displayOptions);
        }

        this.setGridColor(gridColor);
        this.allDayTable.setGridColor(gridColor);
    }

    /**
     * Replaces the model and the column model together, so earlier column widths are lost. Each
     * column gets its own DateHeaderRenderer, which setHeaderInfo later casts to, a preferred
     * width of 125 and its index as identifier. The shared resize listener is attached to every
     * column.
     */
    void rebuildColumns(int dayCount) {
        DateCellEditor model = new DateCellEditor(this, this.slotCount, dayCount);
        this.setModel(model);
        DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
        ColumnResizeListener resizeListener = new ColumnResizeListener(this);

        for(int i = 0; i < model.getColumnCount(); ++i) {
            TableColumn column = new TableColumn(i, 125);
            column.setMinWidth(5);
            column.setPreferredWidth(125);
            column.setIdentifier(i);
            DateHeaderRenderer headerRenderer = new DateHeaderRenderer();
            headerRenderer.applyComponentOrientation(this.getComponentOrientation());
            column.setHeaderRenderer(headerRenderer);
            columnModel.addColumn(column);
            column.addPropertyChangeListener(resizeListener);
        }

        columnModel.setColumnSelectionAllowed(true);
        // The column selection mode copies the row mode, single interval, so a selected range
        // covers adjacent columns only.
        columnModel.getSelectionModel().setSelectionMode(this.getSelectionModel().getSelectionMode());
        columnModel.setColumnMargin(0);
        this.setColumnModel(columnModel);
        // For right-to-left orientation, a revalidate is queued on the event thread after the new
        // columns are installed.
        if (!this.getComponentOrientation().isLeftToRight()) {
            SwingUtilities.invokeLater(() -> {
                this.revalidate();
            });
        }

    }

    /**
     * Columns past the current count are ignored. markerType goes to the renderer as its badge
     * count, and highlighted decides whether the header labels are visible.
     */
    void setHeaderInfo(String title, Calendar date, boolean highlighted, int column, Color fillColor, Color titleColor, int markerType) {
        if (column < this.getColumnCount()) {
            DateHeaderRenderer headerRenderer = (DateHeaderRenderer)this.getColumnModel().getColumn(column).getHeaderRenderer();
            headerRenderer.setLabelsVisible(highlighted);
            headerRenderer.setTitleText(title);
            headerRenderer.setCalendar(date);
            headerRenderer.setBackgroundColor(fillColor);
            headerRenderer.setForegroundColor(titleColor);
            headerRenderer.setBadgeCount(markerType);
        }
    }

    /**
     * Marks the tip to skip heavyweight fading and sets an 800 or 500 millisecond delay, as
     * ColorUtil decides.
     */
    @Override
    public JToolTip createToolTip() {
        CustomToolTip toolTip = new CustomToolTip();
        toolTip.putClientProperty("DisableHeavyWeightFade", Boolean.TRUE);
        toolTip.setComponent(this);
        toolTip.setDelay(ColorUtil.useLongTooltipDelay() ? 800 : 500);
        return toolTip;
    }

    /**
     * Resets cell attributes, shades off-hours rows, then lays out each column's items in lanes.
     * The forward pass places each item on its first row and raises lastLane across overlaps. When
     * propagate is set, a backward pass spreads the widest lane count through each overlap group.
     */
    void layoutItems(AppointmentRetriever retriever, boolean propagate) {
        ((ResettableAttribute)((CellAttributeModel)this.getModel()).getCellAttribute()).reset();
        ColoredCell cellAttribute = (ColoredCell)((CellAttributeModel)this.getModel()).getCellAttribute();
        if (!this.renderer.isFlat()) {
            // shade the rows outside of working hours
            int workStartRow = (this.settings.activeDayStartHour - this.startHour) * this.settings.timeDivision + this.settings.activeDayStartMinute / this.minutesPerSlot;

            // With startHour 0, timeDivision 2 and minutesPerSlot 30, a working start of 8:30
            // gives 8 * 2 + 30 / 30 = 17, so rows 0 to 16 are shaded.
            for(int row = 0; row < workStartRow; ++row) {
                for(int column = 0; column < retriever.cellsByDay.length; ++column) {
                    cellAttribute.setBackground(this.cellShade, row, column);
                }
            }

            // A working end of 17:00 gives 34, which shades rows 34 to slotCount - 1. An end row
            // of 0 or less shades nothing after working hours.
            int workEndRow = (this.settings.activeDayEndHour - this.startHour) * this.settings.timeDivision + this.settings.activeDayEndMinute / this.minutesPerSlot;
            if (workEndRow > 0) {
                for(int row = workEndRow; row < this.slotCount; ++row) {
                    for(int column = 0; column < retriever.cellsByDay.length; ++column) {
                        cellAttribute.setBackground(this.cellShade, row, column);
                    }
                }
            }
        }

        for (ArrayList items : retriever.cellsByDay) {
            for (Object element : items) {
                AppointmentCell item = (AppointmentCell)element;
                // Both lane fields are cleared first because assignLanes treats -1 as not yet
                // placed.
                item.lastLane = -1;
                item.lane = -1;
            }

            for(int row = 0; row < this.slotCount; ++row) {
                this.assignLanes(row, items, true);
            }

            // Running from the last row up lets a lane count found lower in the day reach items
            // that overlap it higher up.
            if (propagate) {
                for(int row = this.slotCount - 1; row >= 0; --row) {
                    this.propagateLaneOffset(row, items);
                }
            }
        }
    }

    /**
     * Example for one column: A covers rows 0 to 5 and B covers rows 2 to 3. At row 0, A takes
     * lane 0 and lastLane 0. At row 2, lane 0 is already used, so B takes lane 1, the count rises
     * to 1, and both items end with lastLane 1.
     */
    private void assignLanes(int row, ArrayList items, boolean firstPass) {
        ArrayList usedLanes = new ArrayList();
        int laneCount = 0;
        ArrayList overlapping = new ArrayList();

        for (Object element : items) {
            AppointmentCell item = (AppointmentCell)element;
            if (row <= item.endRow && row >= item.startRow) {
                overlapping.add(item);
                if (item.lane != -1) {
                    usedLanes.add(item.lane);
                    // Only items that started at most three rows above this one carry their
                    // lastLane into the count; a lastLane from an item that started earlier does
                    // not raise it.
                    if (item.lastLane > laneCount && item.startRow >= row - 3) {
                        laneCount = item.lastLane;
                    }
                }
            }
        }

        // items without a lane take the lowest free one
        for (Object element : overlapping) {
            AppointmentCell item = (AppointmentCell)element;
            if (item.lane == -1) {
                int lane = 0;
                while (usedLanes.contains(lane)) {
                    if (++lane > laneCount) {
                        laneCount = lane;
                    }
                }

                // expandLevel starts equal to the lane. paintComponent paints higher levels first,
                // so lane 0 items end up on top.
                item.expandLevel = lane;
                item.lane = lane;
                usedLanes.add(item.lane);
            }
        }

        for (Object element : overlapping) {
            AppointmentCell item = (AppointmentCell)element;
            if (item.lastLane < laneCount) {
                item.lastLane = laneCount;
            }
        }
    }

    /**
     * Raises lastLane of every item covering the row to the largest lastLane among them, so
     * overlapping items get the same lane width.
     */
    private void propagateLaneOffset(int row, ArrayList items) {
        int laneCount = 0;
        ArrayList overlapping = new ArrayList();

        for (Object element : items) {
            AppointmentCell item = (AppointmentCell)element;
            if (row <= item.endRow && row >= item.startRow) {
                overlapping.add(item);
                if (item.lastLane > laneCount) {
                    laneCount = item.lastLane;
                }
            }
        }

        for (Object element : overlapping) {
            AppointmentCell item = (AppointmentCell)element;
            if (item.lastLane < laneCount) {
                item.lastLane = laneCount;
            }
        }

    }

    /**
     * Maps a time to its slot row, or -1. When a day is given and the time falls on another date,
     * an earlier time gives -1; a later time gives -1 for a start and the last row for an end.
     * Only the day of month and the month are compared, not the year. Example with startHour 0,
     * timeDivision 2 and minutesPerSlot 30: 9:45 gives 18 + 1 = 19. An end of 10:00 gives 20,
     * reduced to 19 because an end on a slot boundary belongs to the slot before, so an end
     * exactly at the grid start gives -1.
     */
    short rowIndexFor(Calendar day, Calendar time, boolean isEnd) {
        if (day != null) {
            if (time.get(Calendar.DATE) != day.get(Calendar.DATE) || time.get(Calendar.MONTH) != day.get(Calendar.MONTH)) {
                if (time.before(day)) {
                    return -1;
                }

                if (time.after(day)) {
                    return isEnd ? (short)(this.slotCount - 1) : -1;
                }
            }
        }

        int row = (time.get(Calendar.HOUR_OF_DAY) - this.startHour) * this.settings.timeDivision;
        int minute = time.get(Calendar.MINUTE);
        row += minute / this.minutesPerSlot;
        if (row < 0) {
            return -1;
        } else {
            if (isEnd && minute % this.minutesPerSlot == 0) {
                --row;
            }

            return (short)row;
        }
    }

    /**
     * Pixel rectangle for an item: the cell at its start row, stretched over its rows at the
     * table's uniform row height, then cut down to its lane, where lastLane -1 means one
     * full-width lane. For example, a 120 pixel column with lastLane 2 gives 40 pixel lanes. These
     * cascade: lane 0 keeps x with width 100, and lane 1 starts 40 pixels in with width 70. In the
     * side-by-side case lane 1 is 40 wide, starting 40 pixels in.
     */
    private Rectangle getItemBounds(AppointmentCell item) {
        Rectangle bounds = this.getCellRect(item.startRow, item.column, true);
        bounds.height += (item.endRow - item.startRow) * this.getRowHeight();
        int laneWidth = item.lastLane == -1 ? bounds.width : bounds.width / (item.lastLane + 1);
        if (!this.renderer.isFlat() && laneWidth < 75 && this.getColumnCount() > 1 && laneWidth > 25) {
            // narrow lanes overlap instead of being squeezed side by side
            int step = bounds.width / (item.lane + 2);
            bounds.x += item.lane * step;
            bounds.width -= item.lane * step;
            bounds.width -= (item.lastLane - item.lane) * 10;
        } else {
            bounds.width = laneWidth;
            bounds.x += bounds.width * item.lane;
        }

        // Border type 0 moves the box up one pixel and makes it one pixel narrower and one taller;
        // type 1 makes it one pixel shorter.
        if (this.settings.borderType == 0) {
            --bounds.y;
            --bounds.width;
            ++bounds.height;
        } else if (this.settings.borderType == 1) {
            --bounds.height;
        }

        // Never narrower than 10 pixels, however many lanes share a column.
        if (bounds.width < 10) {
            bounds.width = 10;
        }

        return bounds;
    }

    /**
     * Fills result with a column's items that cover a row. With no data, or a column beyond the
     * loaded days, result is left unchanged rather than cleared.
     */
    private void collectItems(ArrayList result, int row, int column) {
        AppointmentRetriever retriever = this.getDayData();
        if (retriever != null && retriever.cellsByDay != null) {
            if (column < retriever.cellsByDay.length) {
                result.clear();
                Iterator iterator = retriever.cellsByDay[column].iterator();

                while(iterator.hasNext()) {
                    AppointmentCell item = (AppointmentCell)iterator.next();
                    if (row >= item.startRow && row <= item.endRow) {
                        result.add(item);
                    }
                }

            }
        }
    }

    /**
     * JTable's constructor calls updateUI before this class has settings or an editor, hence both
     * null checks. The selection color is set after super.updateUI, so the look-and-feel value can
     * be read back through super.getSelectionBackground.
     */
    @Override
    public void updateUI() {
        this.selectionBackground = null;
        super.updateUI();
        if (ColorUtil.useCustomSelection()) {
            this.selectionBackground = new Color(112, 154, 209);
        } else {
            this.selectionBackground = super.getSelectionBackground();
        }

        if (this.settings != null) {
            this.updateFonts();
            this.updateColors();
        }

        if (this.cellEditorArea != null) {
            SwingUtilities.updateComponentTreeUI(this.cellEditorArea);
        }

    }

    /**
     * With no hovered item after the quick-add hint has been postponed, the default placement is
     * used. Otherwise the tip sits at the horizontal middle of the selected cell, 5 pixels below
     * its top. It moves 30 pixels lower when the pointer lies inside that 400 by 20 area.
     */
    @Override
    public Point getToolTipLocation(MouseEvent event) {
        if (this.hoveredItem == null) {
            if (this.tooltipShownAt != 0L) {
                return null;
            } else {
                Rectangle cellRect = this.getCellRect(this.getSelectedRow(), this.getSelectedColumn(), true);
                cellRect.setBounds(cellRect.x + cellRect.width / 2, cellRect.y + 5, 400, 20);
                if (cellRect.contains(event.getPoint())) {
                    cellRect.y += 30;
                }

                return new Point(cellRect.x, cellRect.y);
            }
        } else {
            return super.getToolTipLocation(event);
        }
    }

    /**
     * Serves two tips. Over empty slots it returns the quick-add hint only when the table has
     * focus, a selected row, no editor and no active item, and only 2 seconds after the last
     * postponement; each failed check restarts that wait. Over an item it returns HTML built from
     * the item's tooltip text. When the pointer has moved to another item, it first returns null
     * once and refreshes, so the tip is rebuilt for the new item.
     */
    @Override
    public String getToolTipText(MouseEvent event) {
        if (this.hoveredItem == null) {
            this.controller.showPopup(null, this, event);
            if (this.tooltipItem == null && this.isFocusOwner() && this.getSelectedRow() != -1 && !this.isEditing() && this.controller.getActiveItem() == null) {
                if (this.multiUser) {
                    UserInfoData user = this.getUserInfoAt(this.getSelectedColumn());
                    // In multi-user mode the hint is held back for a column whose user is unknown
                    // or has no group folder.
                    if (user == null || this.controller.findGroupFolder(user.getUserCode(), true) == null) {
                        this.tooltipShownAt = System.currentTimeMillis();
                        return null;
                    }
                }

                if (System.currentTimeMillis() - this.tooltipShownAt < 2000L) {
                    return null;
                } else {
                    this.tooltipShownAt = 0L;
                    return LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "QuickAddEntryTooltip");
                }
            } else {
                this.tooltipItem = null;
                this.tooltipShownAt = System.currentTimeMillis();
                return null;
            }
        } else if (this.tooltipItem != null && this.tooltipItem != this.hoveredItem) {
            this.tooltipItem = null;
            ToolTipHelper.refresh(event);
            return null;
        } else {
            this.tooltipShownAt = 0L;
            this.tooltipItem = this.hoveredItem;
            // The item's text is wrapped in HTML with a black font; a null text leaves only the
            // wrapper.
            StringBuilder builder = new StringBuilder("<html><font color=black>");
            this.controller.showPopup(this.hoveredItem.item, this, event);
            String text = this.hoveredItem.getTooltipText(1, this.settings.timeZoneIndex, false);
            if (text != null) {
                builder.append(text);
            }

            builder.append("</font></html>");
            return builder.toString();
        }
    }

    @Override
    public void editingCanceled(ChangeEvent event) {
        super.editingCanceled(event);
        this.editingItem = null;
    }

    /**
     * A completed edit of an editingItem also clears the selection; editingItem is reset in every
     * case.
     */
    @Override
    public void editingStopped(ChangeEvent event) {
        super.editingStopped(event);
        if (this.editingItem != null) {
            this.clearSelection();
        }

        this.editingItem = null;
    }

    /**
     * Returns no editor unless an item is selected or being added. A selected item is edited
     * showing its subject on its own colors, rebuilt with full alpha, or on the current user's
     * colors when the item has none. An editingItem starts blank on the user's colors. Turning the
     * tooltip manager off and on again hides any visible tip.
     */
    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        if (this.editingItem == null && this.selectedItem == null) {
            return null;
        } else {
            if (this.editingItem == null) {
                Color background = this.selectedItem.backgroundColor;
                Color foreground = this.selectedItem.textColor;
                if (background == null) {
                    background = this.controller.getCurrentUser().getColor();
                    foreground = this.controller.getCurrentUser().getTextColor();
                } else {
                    background = new Color(background.getRed(), background.getGreen(), background.getBlue());
                }

                this.cellEditorArea.setBackground(background);
                this.cellEditorArea.setForeground(foreground);
                this.cellEditorArea.setText(this.selectedItem.item.getSubject());
            } else {
                this.cellEditorArea.setBackground(this.controller.getCurrentUser().getColor());
                this.cellEditorArea.setForeground(this.controller.getCurrentUser().getTextColor());
                this.cellEditorArea.setText("");
            }

            ToolTipManager.sharedInstance().setEnabled(false);
            ToolTipManager.sharedInstance().setEnabled(true);
            this.repaint();
            return this.cellEditorArea;
        }
    }

    /**
     * Registers the table as a drag source for copy or move and as a drop target for itself. The
     * bit of value 4 is masked out of the recognizer's source actions.
     */
    private void registerDragAndDrop() {
        DragGestureRecognizer recognizer = DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
        if (recognizer != null) {
            recognizer.setSourceActions(recognizer.getSourceActions() & -5);
        }

        new DropTarget(this, this);
    }

    @Override
    public void removeEditor() {
        super.removeEditor();
        this.repaint();
    }

    /**
     * On a press, hoveredItem is refreshed and kept in pressedItem before JTable's own handling.
     * That handling calls changeSelection, which reads pressedItem to select the item instead of a
     * cell.
     */
    @Override
    public void processMouseEvent(MouseEvent event) {
        if (event.getID() == MouseEvent.MOUSE_PRESSED) {
            this.mouseMoved(event);
            this.pressedItem = this.hoveredItem;
        }

        super.processMouseEvent(event);
    }

    /**
     * Treats a multi-column selection as one continuous time span rather than a rectangle.
     * Example: with the anchor in column 1 at row 10 and the lead in column 3 at row 4, rows 10
     * and below of column 1, all of column 2 and rows 0 to 4 of column 3 are selected. When the
     * anchor sits in the last column, for a selection made backwards, the two rows swap roles.
     */
    @Override
    public boolean isCellSelected(int row, int column) {
        if (!this.isColumnSelected(column)) {
            return false;
        } else {
            int minColumn = this.getColumnModel().getSelectionModel().getMinSelectionIndex();
            int maxColumn = this.getColumnModel().getSelectionModel().getMaxSelectionIndex();
            if (minColumn == maxColumn) {
                return this.isRowSelected(row);
            } else {
                int anchorColumn = this.getColumnModel().getSelectionModel().getAnchorSelectionIndex();
                int firstRow = this.getSelectionModel().getAnchorSelectionIndex();
                int lastRow = this.getSelectionModel().getLeadSelectionIndex();
                if (anchorColumn == maxColumn) {
                    firstRow = lastRow;
                    lastRow = this.getSelectionModel().getAnchorSelectionIndex();
                }

                if (column == minColumn) {
                    return row >= firstRow;
                } else {
                    return column < maxColumn ? true : row <= lastRow;
                }
            }
        }
    }

    /**
     * Clears the selected item and cancels any running edit before clearing the table selection;
     * the cast relies on the DefaultCellEditor installed in setupTable.
     */
    @Override
    public void clearSelection() {
        if (this.selectedItem != null) {
            this.selectedItem = null;
            this.repaintSelection();
        }

        if (this.isEditing()) {
            ((DefaultCellEditor)this.getCellEditor()).cancelCellEditing();
        }

        super.clearSelection();
    }

    /**
     * JTable's own handler is not called, and repaintSelection repaints the table instead. A final
     * event whose index range equals that of the last adjusting event is skipped, because that
     * range was already painted.
     */
    @Override
    public void columnSelectionChanged(ListSelectionEvent event) {
        if (!event.getValueIsAdjusting()) {
            if (this.lastColumnEvent != null && this.lastColumnEvent.getFirstIndex() == event.getFirstIndex() && this.lastColumnEvent.getLastIndex() == event.getLastIndex()) {
                this.lastColumnEvent = null;
                return;
            }

            this.lastColumnEvent = null;
        } else {
            this.lastColumnEvent = event;
        }

        this.repaintSelection();
    }

    /**
     * Follows the same skipping rule as columnSelectionChanged. A time-slot selection clears any
     * all-day selection, so at most one of the two tables holds a selection.
     */
    @Override
    public void valueChanged(ListSelectionEvent event) {
        if (!event.getValueIsAdjusting()) {
            if (this.lastRowEvent != null && this.lastRowEvent.getFirstIndex() == event.getFirstIndex() && this.lastRowEvent.getLastIndex() == event.getLastIndex()) {
                this.lastRowEvent = null;
                return;
            }

            this.lastRowEvent = null;
        } else {
            this.lastRowEvent = event;
        }

        if (this.getSelectedRow() != -1 && this.allDayTable.getSelectedRow() != -1) {
            this.allDayTable.clearSelection();
        }

        this.repaintSelection();
    }

    private void repaintSelection() {
        this.repaint();
    }

    /**
     * White text goes with the custom selection color set in updateUI.
     */
    @Override
    public Color getSelectionForeground() {
        if (ColorUtil.useCustomSelection() && this.getSelectionBackground() != null) {
            return Color.white;
        } else {
            return super.getSelectionForeground();
        }
    }

    @Override
    public Color getSelectionBackground() {
        return this.selectionBackground;
    }

    /**
     * Clicking an item selects the item instead of a cell. A toggle click on an already selected
     * cell, or an extend while an item is selected, changes nothing. A pressed item moves to
     * expand level 0, handing its old level to overlapping level-0 items in its column, so it
     * paints on top. The selection then snaps to its start cell, and the controller moves to its
     * start time. Without a pressed item the cell is selected normally, and the controller is told
     * there is no item.
     */
    @Override
    public void changeSelection(int row, int column, boolean toggle, boolean extend) {
        if (!toggle || extend || !this.isCellSelected(row, column)) {
            if (!extend || this.selectedItem == null) {
                if (this.pressedItem != null) {
                    if (this.pressedItem.expandLevel > 0) {
                        Iterator iterator = this.getDayData().cellsByDay[column].iterator();

                        while(iterator.hasNext()) {
                            AppointmentCell item = (AppointmentCell)iterator.next();
                            if (item.startRow <= this.pressedItem.endRow && item.endRow >= this.pressedItem.startRow && item.expandLevel == 0) {
                                item.expandLevel = this.pressedItem.expandLevel;
                            }
                        }

                        this.pressedItem.expandLevel = 0;
                    }

                    this.selectedItem = this.pressedItem;
                    this.pressedItem = null;
                    // Autoscrolling is off while an item is selected and back on for plain cell
                    // selection.
                    this.setAutoscrolls(false);
                    int previousRow = this.getSelectedRow();
                    super.changeSelection(this.selectedItem.startRow, this.selectedItem.column, false, false);
                    // When the start row was already the selected row, the row selection does not
                    // change, so the table is repainted here for the new item.
                    if (this.selectedItem.startRow == previousRow) {
                        this.repaintSelection();
                    }

                    this.controller.moveToDate(this.selectedItem.startTime, this.selectedItem.item, false);
                } else {
                    this.selectedItem = null;
                    this.controller.moveToDate(null, null, false);
                    this.setAutoscrolls(true);
                    super.changeSelection(row, column, toggle, extend);
                }

            }
        }
    }

    /**
     * Renders the item as selected and focused, sized to its bounds or to the given height, and
     * stores a full-opacity snapshot in dragImage.
     */
    private void createDragImage(String title, AppointmentCell item, int height) {
        if (item != null) {
            int selectedRow = this.getSelectedRow();
            int selectedColumn = this.getSelectedColumn();
            JComponent component = (JComponent)this.renderer.getTableCellRendererComponent(this, item, true, true, selectedRow, selectedColumn);
            Rectangle bounds = this.getItemBounds(item);
            if (height == -1) {
                component.setSize(bounds.width, bounds.height);
            } else {
                component.setSize(bounds.width, height);
            }

            this.dragImage = ComponentSnapshot.capture(component, null, 1.0F);
        }
    }

    /**
     * In resize mode the hovered item is dragged; otherwise the selected item is dragged, and only
     * when no edit is running. Read-only items never drag. Items that are not PlannerEvent also
     * need an AbstractCalendarView among the module handlers of type 2 for record types below 5,
     * or of type 5 otherwise. The selection records the item's row span and the columns of its
     * start and end days for dragOver, drop and paintComponent.
     */
    @Override
    public void dragGestureRecognized(DragGestureEvent event) {
        AppointmentCell item;
        if (this.cursorType == 8) {
            item = this.hoveredItem;
        } else {
            item = this.selectedItem;
            if (item == null || this.isEditing()) {
                return;
            }
        }

        if (item.item.isReadOnly()) {
            return;
        }

        if (!(item.item instanceof PlannerEvent)) {
            ModuleItemHandlerInterface[] handlers;
            if (item.item.getRecordType() < 5) {
                handlers = this.application.getModuleItemHandlers(2);
            } else {
                handlers = this.application.getModuleItemHandlers(5);
            }

            boolean hasCalendarView = false;

            for (ModuleItemHandlerInterface handler : handlers) {
                if (handler instanceof AbstractCalendarView) {
                    hasCalendarView = true;
                    break;
                }
            }

            if (!hasCalendarView) {
                return;
            }
        }

        this.createDragImage(item.item.getSubject(), item, -1);
        TransferableSelection selection = new TransferableSelection(this.application, item, this.controller, this);
        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        // The item's range is computed for its column's day. rowIndexFor runs with no day, so the
        // rows come from the clock times alone even when the item spans several days.
        AppointmentRetriever.applyRange(selection.source.item, this.getDayCalendar(selection.source.column), start, end, this.settings);
        selection.startRow = this.rowIndexFor(null, start, false);
        selection.endRow = this.rowIndexFor(null, end, true);
        Calendar startDay = new GregorianCalendar(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        startDay.setFirstDayOfWeek(this.settings.weekStartDay + 1);
        Calendar endDay = new GregorianCalendar(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        endDay.setFirstDayOfWeek(this.settings.weekStartDay + 1);
        selection.endColumn = -1;
        selection.startColumn = -1;
        // Walks the visible dates. startColumn and endColumn become the columns showing the start
        // and end days, or stay -1. firstColumn and lastColumn take the same matches, and are
        // otherwise set by the date comparisons below.
        int index = 0;

        for(Iterator iterator = this.getDayData().dates.iterator(); iterator.hasNext(); ++index) {
            Calendar date = (Calendar)iterator.next();
            if (selection.startColumn == -1 && DateUtils.isSameDay(startDay, date)) {
                selection.startColumn = index;
                selection.firstColumn = index;
            } else if (selection.firstColumn == -1 && startDay.after(date)) {
                selection.firstColumn = index;
            }

            if (selection.endColumn == -1 && DateUtils.isSameDay(endDay, date)) {
                selection.endColumn = index;
                selection.lastColumn = index;
            } else if (selection.firstColumn != -1 && endDay.after(date)) {
                selection.lastColumn = index;
            }
        }

        // A custom cursor is passed only in resize mode. The drag image shows the item's subject
        // and icon on the selection color at half opacity, offset 5 pixels up and left. The
        // selection is also stored on the application, where dragOver, drop and paintComponent
        // read it.
        Cursor cursor = null;
        if (this.cursorType == 8) {
            cursor = Cursor.getPredefinedCursor(this.cursorType);
        }

        JLabel label = new JLabel();
        label.setText(item.item.getSubject());
        label.setIcon(IconLoader.getIcon("Calendar/New.LARGE"));
        label.setSize(label.getPreferredSize());
        ColorUtil.startDrag(event, cursor, ComponentSnapshot.capture(label, UIManager.getColor("Table.selectionBackground"), 0.5F), new Point(-5, -5), selection, selection);
        this.application.setDragObject(selection);
    }

    /**
     * Decides whether the pointer's cell is a valid target, then updates the drop marker and
     * preview. Drags not started here are accepted only for file lists. For an item drag,
     * dropRejected records the decision for drop, and a rejected position is handled as row -1.
     */
    @Override
    public void dragOver(DropTargetDragEvent event) {
        Point location = event.getLocation();
        int row = this.rowAtPoint(location);
        int column = this.columnAtPoint(location);
        int pointerRow = row;
        if (!(this.application.getDragObject() instanceof TransferableSelection)) {
            if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                event.acceptDrag(event.getDropAction());
                return;
            } else {
                event.rejectDrag();
                return;
            }
        } else {
            TransferableSelection selection = (TransferableSelection)this.application.getDragObject();
            this.dropRejected = false;
            // Bottom-edge resize: the new end must lie after the start. That means a later column,
            // the first column when the start day is not shown, or the start column at or below
            // the start row.
            if (this.cursorType == 8 && this.dropBeforeTarget && (column > selection.firstColumn || column == selection.firstColumn && selection.startColumn == -1 || column == selection.startColumn && row >= selection.startRow)) {
                event.acceptDrag(event.getDropAction());
            } else if (this.cursorType == 8 && !this.dropBeforeTarget && (column < selection.lastColumn || column == selection.lastColumn && selection.endColumn == -1 || column == selection.endColumn && row <= selection.endRow)) {
                // Top-edge resize mirrors this rule: the new start must lie before the end.
                event.acceptDrag(event.getDropAction());
            } else if (this.cursorType != 8 && (selection.table == this && (selection.startRow != row || selection.startColumn != column) || selection.table == this.allDayTable)) {
                // A move is accepted for any cell of this table other than the start cell, or
                // anywhere when the item comes from the all-day table.
                event.acceptDrag(event.getDropAction());
            } else {
                event.rejectDrag();
                this.dropRejected = true;
                row = -1;
            }

            // In multi-user mode an item may not land in another user's column; the users are
            // compared by reference.
            if (!this.dropRejected && column != selection.firstColumn && this.multiUser && this.getUserInfoAt(column) != this.getUserInfoAt(selection.firstColumn)) {
                event.rejectDrag();
                this.dropRejected = true;
                row = -1;
            }

            if (this.lastDropRow != row || this.dropColumn != column) {
                this.lastDropRow = row;
                this.previousDropRect.setRect(this.dropRect);
                this.dropRect.setRect(0.0D, 0.0D, 0.0D, 0.0D);
                this.repaint(this.previousDropRect.getBounds());
                if (row != -1) {
                    this.dropRect.setRect(this.getCellRect(row, column, true));
                    this.repaint(this.dropRect.getBounds());
                }
            }

            // Move preview: dragRect follows the pointer, starting 10 pixels above it and 10
            // pixels larger than the image, so comparing location.y with dragRect.y + 10 detects
            // pointer movement. The old area is repainted first, or the whole table when no
            // preview existed yet.
            if (this.dragImage != null && this.cursorType != 8 && (this.dropColumn != column || location.y != this.dragRect.y + 10)) {
                if (this.dragRect.getWidth() == 0.0D) {
                    this.repaint();
                } else {
                    this.repaint(this.dragRect.getBounds());
                }

                this.dragRect.setRect(this.getCellRect(pointerRow, column, true));
                this.dragRect.y = location.y;
                this.dragRect.width = this.dragImage.getWidth() + 10;
                this.dragRect.height = this.dragImage.getHeight() + 10;
                this.dragRect.translate(0, -10);
                this.repaint(this.dragRect.getBounds());
            } else if (this.dragImage != null && this.cursorType == 8 && (this.dropColumn != column || this.dropRow != row)) {
                // resizing: stretch the preview from the fixed edge to the pointer
                if (this.dragRect.getWidth() != 0.0D && this.dropColumn == column) {
                    this.repaint(this.dragRect.getBounds());
                } else {
                    this.repaint();
                }

                if (row == -1) {
                    this.dragRect.setRect(0.0D, 0.0D, 0.0D, 0.0D);
                } else {
                    // top stays 0 unless the item starts in its first visible column, where it is
                    // the top of the start cell.
                    int top = 0;
                    if (selection.firstColumn == selection.startColumn) {
                        top = this.getCellRect(selection.startRow, selection.startColumn, true).y;
                    }

                    int left = (int)this.dropRect.getX();
                    int height;
                    // Bottom edge: the preview runs from the item's top, or from the table top
                    // past the start column, down to the bottom of the target row.
                    if (this.dropBeforeTarget) {
                        if (column > selection.startColumn) {
                            top = 0;
                            height = (int)this.dropRect.getY() + this.getRowHeight();
                        } else {
                            height = (int)(this.dropRect.getY() + (double)this.getRowHeight() - (double)top);
                        }
                    } else if (column < selection.endColumn) {
                        // Top edge before the end column: the preview runs from the target row to
                        // the table bottom.
                        top = (int)this.dropRect.getY();
                        height = (int)((double)this.getHeight() - this.dropRect.getY());
                    } else if (column > selection.startColumn) {
                        // Top edge past the start column: the preview runs from the target row
                        // down to the bottom of the end cell.
                        top = (int)this.dropRect.getY();
                        height = this.getCellRect(selection.endRow, selection.endColumn, true).y + this.getRowHeight() - top;
                    } else {
                        // Top edge in the start column: the preview runs from the target row to
                        // the item's original bottom. Example: an item with top 200 and height 60
                        // and a target row at 150 gives top 150 and height 110.
                        height = (int)((double)top - this.dropRect.getY()) + this.getItemBounds(selection.source).height;
                        top = (int)this.dropRect.getY();
                    }

                    // A zero or negative height keeps the previous preview.
                    if (height > 0) {
                        this.dragRect.setRect((double)left, (double)top, (double)this.dragImage.getWidth(), (double)height);
                        if (column != selection.startColumn) {
                            this.repaint();
                        } else {
                            this.repaint(this.dragRect.getBounds());
                        }
                    }
                }
            }

            // dropRow and dropColumn take a new position only when it is valid; a rejected
            // position just clears them.
            if (this.dropRow != row || this.dropColumn != column) {
                this.clearDropTarget();
                if (row != -1) {
                    this.dropRow = row;
                    this.dropColumn = column;
                }
            }

        }
    }

    /**
     * The column is reset only when a row is set.
     */
    private void clearDropTarget() {
        if (this.dropRow != -1) {
            this.dropRow = -1;
            this.dropColumn = -1;
        }

    }

    /**
     * The preview may span several columns, so removing it repaints the whole table, while the
     * marker repaints only its own rectangle.
     */
    private void clearDragPreview() {
        if (this.dragRect.getWidth() != 0.0D) {
            this.repaint();
            this.dragRect.setRect(0.0D, 0.0D, 0.0D, 0.0D);
        }

        if (this.dropRect.getWidth() != 0.0D) {
            this.repaint(this.dropRect.getBounds());
            this.dropRect.setRect(0.0D, 0.0D, 0.0D, 0.0D);
        }

    }

    /**
     * Draws the grid only over the clip area, since JTable's own lines are off. A clip corner
     * outside the table falls back to the first or last row or column.
     */
    private void paintGridLines(Graphics graphics) {
        Rectangle clipBounds = graphics.getClipBounds();
        Point upperLeft = clipBounds.getLocation();
        Point lowerRight = new Point(clipBounds.x + clipBounds.width - 1, clipBounds.y + clipBounds.height - 1);
        int firstRow = this.rowAtPoint(upperLeft);
        int lastRow = this.rowAtPoint(lowerRight);
        if (firstRow == -1) {
            firstRow = 0;
        }

        if (lastRow == -1) {
            lastRow = this.getRowCount() - 1;
        }

        boolean leftToRight = this.getComponentOrientation().isLeftToRight();
        int firstColumn = this.columnAtPoint(leftToRight ? upperLeft : lowerRight);
        int lastColumn = this.columnAtPoint(leftToRight ? lowerRight : upperLeft);
        if (firstColumn == -1) {
            firstColumn = 0;
        }

        if (lastColumn == -1) {
            lastColumn = this.getColumnCount() - 1;
        }

        Graphics2D graphics2d = (Graphics2D)graphics;
        Rectangle area = this.getCellRect(firstRow, firstColumn, true).union(this.getCellRect(lastRow, lastColumn, true));
        Color hourLineColor = ColorUtil.shade(this.getGridColor(), 0.9F);
        Stroke stroke = graphics2d.getStroke();
        int right = area.x + area.width;
        int y = area.y;

        for(int row = firstRow; row <= lastRow; ++row) {
            // Every timeDivision-th row ends an hour and gets the shaded hour color; with 4 slots
            // per hour these are rows 3, 7 and 11.
            if ((row + 1) % this.settings.timeDivision == 0) {
                graphics.setColor(hourLineColor);
            } else {
                graphics.setColor(this.getGridColor());
            }

            y += this.getRowHeight(row);
            // Each horizontal line lies on the last pixel row of its table row.
            graphics.drawLine(area.x, y - 1, right - 1, y - 1);
        }

        graphics2d.setStroke(stroke);
        graphics.setColor(this.getGridColor());
        TableColumnModel columnModel = this.getColumnModel();
        int bottom = area.y + area.height;
        int x;
        // Vertical lines run from the top of the table, not of the clip, down to the area bottom,
        // on each column's last pixel. In right-to-left order, columns are walked leftward, and a
        // final line marks the left edge of the last column.
        if (this.getComponentOrientation().isLeftToRight()) {
            x = area.x;

            for(int column = firstColumn; column <= lastColumn; ++column) {
                x += columnModel.getColumn(column).getWidth();
                graphics.drawLine(x - 1, 0, x - 1, bottom - 1);
            }
        } else {
            x = area.x + area.width;

            for(int column = firstColumn; column < lastColumn; ++column) {
                x -= columnModel.getColumn(column).getWidth();
                graphics.drawLine(x - 1, 0, x - 1, bottom - 1);
            }

            int lastX = x - columnModel.getColumn(lastColumn).getWidth();
            graphics.drawLine(lastX, 0, lastX, bottom - 1);
        }

    }

    /**
     * These accessors cast dataSource to DayWeekPanel, so any other source throws
     * ClassCastException.
     */
    private Color getCategoryColor(boolean allDay) {
        return ((DayWeekPanel)this.dataSource).getBackgroundColor(allDay, false);
    }

    /**
     * Lock that paintComponent holds while it reads the day data.
     */
    private Object getDataHolder() {
        return ((DayWeekPanel)this.dataSource).lock;
    }

    private AppointmentRetriever getDayData() {
        return ((DayWeekPanel)this.dataSource).getDayData();
    }

    /**
     * Date shown by a column, or null when no day data exists.
     */
    final Calendar getDayCalendar(int column) {
        AppointmentRetriever retriever = this.getDayData();
        if (retriever == null) {
            return null;
        } else {
            return retriever.getDate(column);
        }
    }

    /**
     * User of a column, or null without day data; dragOver compares these by reference.
     */
    private UserInfoData getUserInfoAt(int column) {
        AppointmentRetriever retriever = this.getDayData();
        if (retriever == null) {
            return null;
        } else {
            return retriever.getUser(column);
        }
    }

    /**
     * Paints the table, grid lines, items, editor position and drag preview, in that order. A flat
     * renderer skips JTable's own painting and relies on paintGridLines. Other renderers add these
     * grid lines only with border type 0.
     */
    @Override
    public void paintComponent(Graphics graphics) {
        this.renderer.setSelectedAppointment(this.selectedItem);
        if (!this.renderer.isFlat()) {
            super.paintComponent(graphics);
        }

        if (this.settings.borderType == 0 || this.renderer.isFlat()) {
            this.paintGridLines(graphics);
        }

        if (!this.paintSuspended) {
            TransferableSelection selection = null;
            if (this.application.getDragObject() instanceof TransferableSelection) {
                selection = (TransferableSelection)this.application.getDragObject();
            }

            Calendar today = Calendar.getInstance();
            Rectangle clipBounds = graphics.getClipBounds();
            // Holding the panel's lock keeps the day data steady while the items are iterated.
            // With no data the method returns here, which also skips the editor and drag steps
            // below.
            synchronized(this.getDataHolder()) {
                AppointmentRetriever retriever = this.getDayData();
                if (retriever == null || retriever.cellsByDay == null) {
                    return;
                }

                this.translucent = false;
                Graphics2D graphics2d = (Graphics2D)graphics;

                for(int column = 0; column < retriever.cellsByDay.length; ++column) {
                    Calendar day = this.getDayCalendar(column);
                    // Today's column gets a 2 pixel orange outline over the visible height, but
                    // only in single-user views with more than one column.
                    if (!this.multiUser && retriever.cellsByDay.length > 1 && DateUtils.isSameDay(today, day)) {
                        graphics2d.setColor(MelreRioPanel.orangeColor);
                        Stroke stroke = graphics2d.getStroke();
                        graphics2d.setStroke(new BasicStroke(2.0F));
                        Rectangle visibleRect = this.getVisibleRect();
                        Rectangle cellRect = this.getCellRect(0, column, false);
                        graphics.drawRect(cellRect.x, visibleRect.y, cellRect.width - 1, visibleRect.height);
                        graphics2d.setStroke(stroke);
                    }

                    // Finds the highest expand level in the column, where the back-to-front pass
                    // starts.
                    int layer = -1;

                    for(Iterator iterator = retriever.cellsByDay[column].iterator(); iterator.hasNext(); ) {
                        AppointmentCell item = (AppointmentCell)iterator.next();
                        if (item.expandLevel > layer) {
                            layer = item.expandLevel;
                        }
                    }

                    // paint from the top layer down; the selected item is painted last
                    for(; layer >= -1 && (layer != -1 || this.selectedItem != null); --layer) {
                        Iterator iterator = retriever.cellsByDay[column].iterator();

                        while(iterator.hasNext()) {
                            AppointmentCell item = (AppointmentCell)iterator.next();
                            boolean selected = false;
                            // Every item sharing the selected item's id is held back for the final
                            // -1 pass, which runs only when an item is selected. Only a
                            // non-recurring match, or the same occurrence, is drawn as selected.
                            if (this.selectedItem != null && item.item.getId() == this.selectedItem.item.getId()) {
                                if (item.item.getRecurrence() == 0 || item.isSameAs(this.selectedItem)) {
                                    selected = true;
                                }

                                if (layer != -1) {
                                    continue;
                                }
                            } else if (item.expandLevel != layer) {
                                continue;
                            }

                            // Items outside the clip are skipped.
                            Rectangle bounds = this.getItemBounds(item);
                            if (bounds.intersects(clipBounds)) {
                                item.flags &= ~0x40;
                                Component component = this.renderer.getTableCellRendererComponent(this, item, selected, selected, item.startRow, column);
                                Composite composite = graphics2d.getComposite();
                                // While fading, items not in highlightedItems are drawn at
                                // fadeAlpha and mark the table translucent; the dragged source
                                // item is drawn at 0.6 instead.
                                if (this.fadeAlpha != 1.0F && !this.highlightedItems.contains(item)) {
                                    graphics2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.fadeAlpha));
                                    this.translucent = true;
                                } else if (selection != null && selection.source.item.getId() == item.item.getId() && this.dragImage != null) {
                                    graphics2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6F));
                                    // During a resize that reaches other columns, a yellow
                                    // gradient fading out over three item widths runs either from
                                    // the item down to the table bottom or from the table top to
                                    // the item's bottom.
                                    if (this.cursorType == 8 && item.column == selection.startColumn && this.dragRect.getWidth() != 0.0D) {
                                        GradientPaint paint;
                                        if (this.dropBeforeTarget && this.dropColumn > item.column) {
                                            paint = new GradientPaint((float)bounds.x, (float)bounds.y, Color.yellow, (float)(bounds.x + bounds.width * 3), (float)bounds.y, new Color(255, 255, 255, 0));
                                            graphics2d.setPaint(paint);
                                            graphics2d.fillRect(bounds.x, bounds.y, bounds.width, this.getHeight() - bounds.y);
                                        } else if (!this.dropBeforeTarget && this.dropColumn < item.column) {
                                            paint = new GradientPaint((float)bounds.x, 0.0F, Color.yellow, (float)(bounds.x + bounds.width * 3), 0.0F, new Color(255, 255, 255, 0));
                                            graphics2d.setPaint(paint);
                                            graphics2d.fillRect(bounds.x, 0, bounds.width, bounds.y + bounds.height);
                                        }
                                    }
                                }

                                this.overlayPainter.paintComponent(graphics, component, this, bounds.x, bounds.y, bounds.width, bounds.height, false);
                                // The composite is restored after each item, so one item's alpha
                                // never carries over to the next.
                                graphics2d.setComposite(composite);
                            }
                        }
                    }
                }
            }

            // The editor is moved to its item's bounds on every paint, so it follows layout
            // changes.
            if (this.isEditing() && (this.editingItem != null || this.selectedItem != null)) {
                Component editorComponent = this.getEditorComponent();
                if (this.editingItem != null) {
                    editorComponent.setBounds(this.getItemBounds(this.editingItem));
                } else {
                    editorComponent.setBounds(this.getItemBounds(this.selectedItem));
                }

                editorComponent.validate();
            }

            if (this.dragImage != null && this.dragRect.getWidth() != 0.0D) {
                if (this.shadowImage != null) {
                    ((Graphics2D)graphics).drawImage(this.shadowImage, null, (int)this.dragRect.getX() + 5, (int)this.dragRect.getY() + 5);
                }

                // A move draws the fixed snapshot, while a resize re-renders the item at the
                // preview height on every paint.
                if (this.cursorType != 8) {
                    ((Graphics2D)graphics).drawImage(this.dragImage, null, (int)this.dragRect.getX(), (int)this.dragRect.getY());
                } else if (selection != null && this.dragRect.height > 0) {
                    this.createDragImage(selection.source.item.getSubject(), selection.source, this.dragRect.height);
                    ((Graphics2D)graphics).drawImage(this.dragImage, null, this.dragRect.x, this.dragRect.y);
                }
            }
        }
    }

    /**
     * A change of drop action is checked exactly like pointer movement.
     */
    @Override
    public void dropActionChanged(DropTargetDragEvent event) {
        this.dragOver(event);
    }

    /**
     * Entering runs the same check, so the marker appears at once.
     */
    @Override
    public void dragEnter(DropTargetDragEvent event) {
        this.dragOver(event);
    }

    /**
     * Leaving removes the preview and drop cell but keeps dragImage, which dragOver uses again
     * when the pointer comes back.
     */
    @Override
    public void dragExit(DropTargetEvent event) {
        this.clearDragPreview();
        this.clearDropTarget();
    }

    /**
     * Clears the marker and preview first, then handles three cases: an item from this table or
     * the all-day table, a file list, or anything else, which is refused. Any exception is logged
     * and the drop refused.
     */
    @Override
    public void drop(DropTargetDropEvent event) {
        this.clearDropTarget();
        this.clearDragPreview();

        try {
            Transferable transferable = event.getTransferable();
            if (transferable.isDataFlavorSupported(TransferableSelection.localFlavor)) {
                // Items are accepted only from a drag in the same JVM, and only from one of the
                // two tables.
                if (!event.isLocalTransfer()) {
                    ColorUtil.rejectDrop(event);
                    return;
                }

                TransferableSelection selection = (TransferableSelection)transferable.getTransferData(TransferableSelection.localFlavor);
                if (selection.table != this && selection.table != this.allDayTable) {
                    ColorUtil.rejectDrop(event);
                    return;
                }

                Point location = event.getLocation();
                int row = this.rowAtPoint(location);
                int column = this.columnAtPoint(location);
                // The dropRejected result of the last dragOver applies here as well.
                if (row == -1 || this.dropRejected) {
                    ColorUtil.rejectDrop(event);
                    return;
                }

                Calendar start = new GregorianCalendar();
                Calendar end = new GregorianCalendar();
                // The original range is computed for the day of the start column.
                Calendar sourceDay = this.getDayCalendar(selection.startColumn);
                AppointmentRetriever.applyRange(selection.source.item, sourceDay, start, end, this.settings);
                if (this.cursorType == 8) {
                    // Bottom-edge resize: the end becomes the bottom of the target slot, hence row
                    // + 1. With startHour 0, timeDivision 2 and minutesPerSlot 30, row 19 becomes
                    // 20, giving an end of 10:00.
                    if (this.dropBeforeTarget) {
                        ++row;
                        end = this.getDayCalendar(column);
                        end.set(Calendar.HOUR_OF_DAY, this.startHour + row / this.settings.timeDivision);
                        end.set(Calendar.MINUTE, this.minutesPerSlot * (row % this.settings.timeDivision));
                        end.set(Calendar.SECOND, 0);
                    } else {
                        // Top-edge resize: the start becomes the top of the target slot.
                        start = this.getDayCalendar(column);
                        start.set(Calendar.HOUR_OF_DAY, this.startHour + row / this.settings.timeDivision);
                        start.set(Calendar.MINUTE, this.minutesPerSlot * (row % this.settings.timeDivision));
                        start.set(Calendar.SECOND, 0);
                    }

                    // A resize that would end at or before its start is refused.
                    if (!end.after(start)) {
                        ColorUtil.rejectDrop(event);
                        return;
                    }
                } else {
                    // For a move, the start is the target slot. The end keeps the original
                    // duration, or falls 30 minutes later for an item from the all-day table.
                    start = this.getDayCalendar(column);
                    start.set(Calendar.HOUR_OF_DAY, this.startHour + row / this.settings.timeDivision);
                    start.set(Calendar.MINUTE, this.minutesPerSlot * (row % this.settings.timeDivision));
                    start.set(Calendar.SECOND, 0);
                    if (selection.table != this.allDayTable) {
                        long duration = selection.source.item.getEnd().getTime() - selection.source.item.getStart().getTime();
                        end.setTime(new Date(start.getTimeInMillis() + duration));
                    } else {
                        end.setTime(start.getTime());
                        end.add(Calendar.MINUTE, 30);
                    }
                }

                // An item stored in its own time zone, different from the displayed one, is
                // shifted by the offset between the two zones at the new start; a display index of
                // 0 means the default zone.
                if (selection.source.item.getTimeZoneIndex() != 0 && selection.source.item.getTimeZoneIndex() != this.settings.timeZoneIndex) {
                    String zoneId;
                    if (this.settings.timeZoneIndex == 0) {
                        zoneId = TimeZone.getDefault().getID();
                    } else {
                        zoneId = TimeZoneUtils.TIME_ZONE_IDS[this.settings.timeZoneIndex];
                    }

                    int offset = TimeZoneUtils.getOffsetMinutes(TimeZoneUtils.TIME_ZONE_IDS[selection.source.item.getTimeZoneIndex()], zoneId, start);
                    start.add(Calendar.MINUTE, offset);
                    end.add(Calendar.MINUTE, offset);
                }

                event.acceptDrop(event.getDropAction());
                event.getDropTargetContext().dropComplete(true);
                // A move updates the item's times. Any other action copies the item into the
                // current user's group folder when it is writable, otherwise into the item's own
                // user and folder.
                if (event.getDropAction() == DnDConstants.ACTION_MOVE) {
                    this.controller.updateTimes(selection.source.item, sourceDay, start, end, selection.source.item.getTimeZoneIndex());
                } else {
                    int userCode = this.controller.getCurrentUser().getUserCode();
                    int folderCode = -1;
                    GroupFolderData folder = this.controller.findGroupFolder(userCode, true);
                    if (folder != null && !folder.isReadOnly()) {
                        folderCode = folder.getFolderCode();
                    }

                    if (folderCode == -1) {
                        userCode = selection.source.item.getUserCode();
                        folderCode = selection.source.item.getFolderCode();
                    }

                    this.controller.applyRange(new Appointment[]{selection.source.item}, start.getTime(), end.getTime(), userCode, folderCode);
                }

                return;
            }

            // The import dialog is shown first, and the dropped files are handed to it afterwards.
            // A failure reading them is logged, and the drop is still completed.
            if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                CalendarImportDialog dialog = new CalendarImportDialog(WindowUtil.getFrameForComponent(this), false, this.application, this.controller);
                dialog.setVisible(true);
                List fileList = null;

                try {
                    event.acceptDrop(event.getDropAction());
                    fileList = (List)transferable.getTransferData(DataFlavor.javaFileListFlavor);
                } catch (Throwable e) {
                    UVCLogger.log(e, null, true);
                }

                event.getDropTargetContext().dropComplete(true);
                if (fileList != null) {
                    File[] files = new File[fileList.size()];
                    fileList.toArray(files);
                    dialog.updateSelectedFiles(files);
                }

                return;
            }

            ColorUtil.rejectDrop(event);
        } catch (Throwable e) {
            UVCLogger.log(e, e.toString(), false);
            ColorUtil.rejectDrop(event);
        }

    }

    /**
     * Drops all drag state, including the snapshot, and repaints.
     */
    public void resetDrag() {
        this.clearDropTarget();
        this.clearDragPreview();
        this.dragImage = null;
        this.repaint();
    }

    /**
     * Both autoscroll methods delegate to ColorUtil with the 12 pixel margin.
     */
    @Override
    public Insets getAutoscrollInsets() {
        return ColorUtil.getAutoscrollInsets(this, this.autoscrollMargin);
    }

    @Override
    public void autoscroll(Point point) {
        ColorUtil.autoscroll(point, this, this.autoscrollMargin);
    }

    @Override
    public void mouseDragged(MouseEvent event) {
    }

    /**
     * Chooses hoveredItem and the cursor. Among the items covering the pointer's cell, the one
     * whose bounds contain x and whose lane is highest wins, the later one on a tie. An editable
     * item, when no edit is running, switches to resize mode within 5 pixels of its top or bottom
     * and sets dropBeforeTarget. Outside any cell, the previous hoveredItem and cursor are kept.
     */
    @Override
    public void mouseMoved(MouseEvent event) {
        int cursor = 0;
        Point point = event.getPoint();
        int row = this.rowAtPoint(point);
        int column = this.columnAtPoint(point);
        if (row != -1 && column != -1) {
            this.collectItems(this.itemsUnderMouse, row, column);
            this.hoveredItem = null;
            if (this.itemsUnderMouse.size() > 0) {
                int topLane = 0;

                for(Iterator iterator = this.itemsUnderMouse.iterator(); iterator.hasNext(); ) {
                    AppointmentCell item = (AppointmentCell)iterator.next();
                    Rectangle bounds = this.getItemBounds(item);
                    if (point.x >= bounds.x && point.x <= bounds.x + bounds.width && topLane <= item.lane) {
                        topLane = item.lane;
                        this.hoveredItem = item;
                    }
                }
            }

            if (!this.isEditing() && this.hoveredItem != null && !this.hoveredItem.item.isReadOnly()) {
                Rectangle bounds = this.getItemBounds(this.hoveredItem);
                Rectangle visibleRect = ((JViewport)this.getParent()).getVisibleRect();
                // near the top or bottom edge of an item: offer resizing
                if (point.y - bounds.y - visibleRect.y < 5 || point.y - (bounds.y + bounds.height) - visibleRect.y > -5) {
                    this.autoscrollRow = row;
                    this.autoscrollColumn = column;
                    this.dropBeforeTarget = false;
                    if (point.y - bounds.y - visibleRect.y >= 5) {
                        this.dropBeforeTarget = true;
                    }

                    cursor = 8;
                }
            }

            if (cursor != this.cursorType) {
                this.cursorType = cursor;
                if (this.cursorType == 0) {
                    this.setCursor(null);
                } else {
                    this.setCursor(Cursor.getPredefinedCursor(this.cursorType));
                }
            }
        }

        // The renderer's lastAppointment is the item drawn as hovered. The old and new items are
        // both repainted, the whole table for items spanning several days, since those cover
        // several columns.
        if (this.hoveredItem != this.renderer.lastAppointment) {
            if (this.renderer.lastAppointment != null) {
                if (this.renderer.lastAppointment.spansMultipleDays()) {
                    this.repaint();
                } else {
                    this.repaint(this.getItemBounds(this.renderer.lastAppointment));
                }
            }

            this.renderer.lastAppointment = this.hoveredItem;
            if (this.hoveredItem != null) {
                if (this.hoveredItem.spansMultipleDays()) {
                    this.repaint();
                } else {
                    this.repaint(this.getItemBounds(this.hoveredItem));
                }
            }
        }

    }

    /**
     * Starts a 300 ms fade animation through SystemUtils unless the fading flag shows one is
     * already running.
     */
    public void scheduleRefresh() {
        if (!this.fading) {
            SystemUtils.animate(300, RepaintHandler.FADE, this, true);
        }

    }

    /**
     * A new alpha takes effect only while translucent is set.
     */
    public void setFadeAlpha(float alpha) {
        if (this.translucent) {
            this.fadeAlpha = alpha;
            this.repaint();
        }

    }

    /**
     * Begins a fade: items start almost invisible, painting resumes, and translucent is set so
     * setFadeAlpha takes effect before the next paint.
     */
    public void startFade() {
        this.translucent = true;
        this.fadeAlpha = 0.01F;
        this.fading = true;
        this.paintSuspended = false;
    }

    /**
     * Returns items to full opacity; translucent keeps its value until the next paint resets it.
     */
    public void endFade() {
        this.fadeAlpha = 1.0F;
        this.fading = false;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
    }

    @Override
    public void mousePressed(MouseEvent event) {
        this.showPopupIfTriggered(event);
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        this.showPopupIfTriggered(event);
    }

    /**
     * Popup triggers come on press on some platforms and on release on others, so both handlers
     * call this. An empty slot selects the clicked cell unless more than one row or column is
     * already selected, so an existing range is kept for the menu. An item is selected if it is
     * not already. The menu is built for the item's entry, or for null on an empty slot.
     */
    private void showPopupIfTriggered(MouseEvent event) {
        if (event.isPopupTrigger()) {
            Point point = event.getPoint();
            this.mouseMoved(event);
            this.pressedItem = this.hoveredItem;
            Appointment entry = null;
            if (this.pressedItem == null) {
                int row = this.rowAtPoint(point);
                int column = this.columnAtPoint(point);
                if (this.getSelectedRowCount() < 2 && this.getSelectedColumnCount() < 2 && row != -1) {
                    this.changeSelection(row, column, false, false);
                    this.repaint();
                }
            } else {
                entry = this.pressedItem.item;
                if (this.pressedItem != this.selectedItem) {
                    this.changeSelection(this.pressedItem.startRow, this.pressedItem.column, false, false);
                    this.repaint();
                }
            }

            ColorUtil.showPopup(this.controller.createContextMenu(entry, false), event.getComponent(), point);
        }

    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    /**
     * Hides the tooltip, repaints the last hovered item to remove its hover look, and forgets it
     * in the renderer.
     */
    @Override
    public void mouseExited(MouseEvent event) {
        ToolTipHelper.dismiss();
        if (this.renderer.lastAppointment != null) {
            this.repaint(this.getItemBounds(this.renderer.lastAppointment));
            this.renderer.lastAppointment = null;
        }

    }
}
