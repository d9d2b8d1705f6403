/*
 * Shows calendar appointments as cells of a Swing table and paints the appointment items itself
 * over the normal cell grid. It works with either a PlannerPanel, which has many rows, or a
 * DayWeekPanel, where only row 0 carries items. Dates, item lists, item bounds and the lock are
 * taken from that data source by an instanceof check. Mouse moves find the hovered item, and a
 * press stores it as pending. changeSelection turns the pending item into the selected item and
 * reports it through callbacks.moveToDate. Each paint rebuilds the item layout and the "..."
 * marker table that tooltips read. Drag and drop moves or copies the selected appointment to
 * another day, and a dropped file list opens the import dialog.
 */
package melrerio;

import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.ui.ColorUtil;
import com.uvc.ui.DialogUtils;
import com.uvc.ui.LimitedDocument;
import com.uvc.gui.StyledToolTip;
import com.uvc.gui.WrapTextArea;
import com.uvc.gui.graphics.ImageUtils;
import com.uvc.gui.table.HeaderRenderer;
import com.uvc.module.ModuleItemHandlerInterface;
import com.uvc.refresh.RefreshQueue;
import com.uvc.refresh.Refreshable;
import com.uvc.utils.DateUtils;
import com.uvc.utils.SystemUtils;
import com.uvc.utils.UVCLogger;
import melrerio.AbstractCalendarView;
import calendar.records.CalendarItem;
import widgets.ui.ToolTipHelper;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.CellRendererPane;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.plaf.TableUI;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * One instance is its own listener for drag gestures, drops, mouse clicks and mouse motion, and
 * registers itself for each in initialize; as a Refreshable it can be handed to
 * SystemUtils.animate by scheduleRepaint.
 */
public final class CalendarTable
   extends JTable
   implements Refreshable,
              Autoscroll,
              DragGestureListener,
              DropTargetListener,
              MouseListener,
              MouseMotionListener
{
   /**
    * Taken off the width and height of the drop outline so the red rectangle sits inside the
    * target cell's grid lines.
    */
   private final int cellMargin = 3;
   /**
    * Pixel band handed to the ColorUtil autoscroll helpers for both the insets and the scroll
    * step.
    */
   private final int autoscrollMargin = 12;
   /**
    * Written by every dragOver call and read by drop; starting at true means a drop with no
    * dragOver before it is refused.
    */
   private boolean dropRejected = true;
   /**
    * Keeps the area of the last outline so it can be repainted, which erases it once the target
    * cell changes.
    */
   private final Rectangle previousDropRect = new Rectangle();
   /**
    * Current drop outline, drawn in red at the end of paintComponent; a width of 0 means no
    * outline is shown.
    */
   private final Rectangle dropRect = new Rectangle();
   /**
    * Last accepted drop cell; -1 means none, and clearDropHighlight also sets the column to -1.
    */
   private int dropRow = -1;
   private int dropColumn;
   /**
    * Row whose outline is drawn now, or -1 when the drag is rejected, so dragOver repaints only
    * when the row or column changes.
    */
   private int highlightRow = -1;
   /**
    * Cached selection colour returned by getSelectionBackground and recomputed in updateUI.
    */
   private Color selectionBackground;
   private final CellRendererPane rendererPane = new CellRendererPane();
   /**
    * Item under the mouse, found by mouseMoved; the pending item is captured on press or popup
    * trigger and used up by changeSelection, and the selected item drives the editor, dragging and
    * selected painting.
    */
   AppointmentCell hoveredCell;
   AppointmentCell pendingSelectionCell;
   AppointmentCell selectedCell;
   JTextArea editorArea;
   CalendarCellRenderer cellRenderer;
   /**
    * When set, paintComponent skips the orange gradient on today's cell.
    */
   boolean todayHighlightDisabled;
   final PlannerController callbacks;
   private final AbstractApplication application;
   /**
    * Every helper that delegates to it treats anything that is not a PlannerPanel as a
    * DayWeekPanel and casts it.
    */
   private final Object dataSource; // PlannerPanel or DayWeekPanel
   /**
    * Both formats are created again in updateUI so that they follow the current default locale.
    */
   private SimpleDateFormat shortDayFormat = new SimpleDateFormat("EEE");
   private DateFormat longDayFormat = new SimpleDateFormat("EEEEEEE");
   /**
    * Opacity for painting items; alphaApplied gates setAlpha, and items in fadeExcludedCells are
    * always painted fully opaque.
    */
   private float alpha = 1.0f;
   private boolean alphaApplied = false;
   ArrayList fadeExcludedCells = new ArrayList();
   /**
    * When true, paintComponent paints only the plain table and none of the items, markers or drop
    * outline.
    */
   boolean paintSuppressed = false;

   // cells that show the "..." expand marker, rebuilt on every paint
   public boolean cellHasIcon[][] = null;

   /**
    * Item whose tooltip was last offered, used by getCellTooltip to notice when the mouse has
    * moved to another item.
    */
   private AppointmentCell pressedCell;
   /**
    * Last adjusting selection events, kept so that the final event for the same index range does
    * not repaint a second time.
    */
   private ListSelectionEvent lastColumnSelectionEvent;
   private ListSelectionEvent lastValueChangedEvent;
   /**
    * Blocks scheduleRepaint while a fade is running.
    */
   private boolean scrollingLocked = false;

   public CalendarTable(
      PlannerController callbacks,
      AbstractApplication application,
      Object dataSource)
   {
      this.callbacks = callbacks;
      this.application = application;
      this.dataSource = dataSource;
      // Must run after dataSource is assigned, because the renderer is chosen by the data source
      // type.
      initialize();
   }

   private void initialize()
   {
      installDragAndDrop();

      // The renderer pane is a child of the table so paintComponent can stamp renderer components
      // through it without adding them to the table.
      add(rendererPane);

      addMouseMotionListener(this);
      addMouseListener(this);

      // The renderer gets 2 for a planner and 1 for the day and week view.
      cellRenderer = new CalendarCellRenderer(
         (dataSource instanceof PlannerPanel) ? 2 : 1);

      setDefaultRenderer(Object.class, cellRenderer);

      editorArea = new WrapTextArea();
      editorArea.setBorder(new EtchedBorder());
      editorArea.setLineWrap(true);
      editorArea.setWrapStyleWord(true);
      // The document caps how much text the subject editor accepts.
      editorArea.setDocument(new LimitedDocument(100, false));
      editorArea.addKeyListener(new CellEditorKeyAdapter(this));

      setCellSelectionEnabled(true);
      // The combo-box editor provides the editing lifecycle that clearSelection cancels; the
      // component actually shown comes from prepareEditor.
      setDefaultEditor(Object.class, new DefaultCellEditor(new JComboBox()));
      // Columns are built by hand in buildColumns; without this, setModel would rebuild them and
      // drop the custom header renderers.
      setAutoCreateColumnsFromModel(false);
   }

   @Override
   protected void configureEnclosingScrollPane()
   {
      // Only the planner table installs itself into an enclosing scroll pane, header included; the
      // day and week table skips it.
      if (dataSource instanceof PlannerPanel)
         super.configureEnclosingScrollPane();
   }

   @Override
   protected void unconfigureEnclosingScrollPane()
   {
      if (dataSource instanceof PlannerPanel)
         super.unconfigureEnclosingScrollPane();
   }

   @Override
   public JToolTip createToolTip()
   {
      // Tooltip fading is switched off, and the width limit grows to 800 with large fonts.
      StyledToolTip tip = new StyledToolTip();
      tip.putClientProperty("DisableFade", Boolean.TRUE);
      tip.setComponent(this);
      tip.setMaxWidth(ColorUtil.isLargeFont() ? 800 : 500);
      return tip;
   }

   void buildColumns(int dayCount, int cumulativeDaysInQuarter)
   {
      // A fresh model is set on each call, then a matching column model with one HeaderRenderer
      // for each model column.
      CalendarTableModel model = new CalendarTableModel(this, dayCount, cumulativeDaysInQuarter);
      setModel(model);

      DefaultTableColumnModel cm = new DefaultTableColumnModel();

      for (int col = 0; col < model.getColumnCount(); col++)
      {
         // Columns start 125 wide but may shrink to 5, so many days can fit in narrow space.
         TableColumn column = new TableColumn(col, 125);
         column.setMinWidth(5);
         column.setPreferredWidth(125);
         // The identifier is the model index, which matches the index that setHeaderDate uses to
         // find the column.
         column.setIdentifier(col);
         HeaderRenderer renderer = new HeaderRenderer();
         renderer.applyComponentOrientation(getComponentOrientation());
         column.setHeaderRenderer(renderer);
         cm.addColumn(column);
      }

      cm.setColumnSelectionAllowed(true);
      // Column selection copies the row selection mode so cell selection behaves the same along
      // both axes.
      cm.getSelectionModel().setSelectionMode(getSelectionModel().getSelectionMode());
      // A margin of 0 lets adjacent day cells touch, so item bounds line up with cell edges.
      cm.setColumnMargin(0);
      setColumnModel(cm);
   }

   /**
    * A null date leaves the header unchanged; index must name an existing column built by
    * buildColumns, whose renderer is a HeaderRenderer.
    */
   void setHeaderDate(Calendar date, int index, Color borderColor, Color lowColor)
   {
      if (date == null)
         return;

      HeaderRenderer renderer = (HeaderRenderer)getColumnModel().getColumn(index).getHeaderRenderer();

      // Both the full day name and the short "EEE" name go to the renderer.
      renderer.setDayNames(
         longDayFormat.format(date.getTime()),
         shortDayFormat.format(date.getTime()));

      renderer.setBorderColor(borderColor);
      renderer.setLowColor(lowColor);
   }

   /**
    * With no hovered item, a tooltip is offered only for a cell that shows the "..." marker, or
    * for any cell before the first paint, while cellHasIcon is still null. If the item differs
    * from the last one offered, the first call resets pressedCell, refreshes the helper and
    * returns null, and the next call offers the new tooltip. Example: hover A gives A's tip;
    * moving to B returns null once, then B's tip.
    */
   private String getCellTooltip(int row, int column, MouseEvent e)
   {
      if (hoveredCell == null)
         // is there a marker for it?
         if (cellHasIcon != null && !cellHasIcon[row][column])
            return null;

      if (pressedCell != null && pressedCell != hoveredCell)
      {
         pressedCell = null;
         ToolTipHelper.refresh(e);
         return null;
      }

      pressedCell = hoveredCell;

      // The planner needs both row and column, while the day and week view has one row and needs
      // only the column.
      if (dataSource instanceof PlannerPanel)
         return ((PlannerPanel)dataSource).getTooltipAt(row, column, e);

      return ((DayWeekPanel)dataSource).getTooltip(column, e);
   }

   /**
    * Gives the date a cell stands for; the day and week view ignores the row.
    */
   private Calendar getCellDate(int row, int column)
   {
      if (dataSource instanceof PlannerPanel)
         return ((PlannerPanel)dataSource).getCalendarAt(row, column);

      return ((DayWeekPanel)dataSource).getCalendarForColumn(column);
   }

   /**
    * Row space kept for non-item content in the paint fit test: 35 or 20 in the planner depending
    * on font size, and 5 otherwise.
    */
   int getItemHeight()
   {
      if (dataSource instanceof PlannerPanel)
         return ColorUtil.isLargeFont() ? 35 : 20;

      return 5;
   }

   /**
    * copy is passed through unchanged; painting asks with false, while hit testing and repaint
    * areas ask with true.
    */
   private Rectangle getCellBounds(AppointmentCell cell, boolean copy)
   {
      if (dataSource instanceof PlannerPanel)
         return ((PlannerPanel)dataSource).getEntryBounds(cell, copy);

      return ((DayWeekPanel)dataSource).getEventBounds(cell, copy);
   }

   /**
    * Returns one list of AppointmentCell objects for each column; in the day and week view only
    * row 0 has lists and other rows give null, which every caller checks.
    */
   private ArrayList[] getCellItems(int row)
   {
      if (dataSource instanceof PlannerPanel)
         return ((PlannerPanel)dataSource).getRowLists(row);

      return ((row == 0) ? ((DayWeekPanel)dataSource).getEventLists() : null);
   }

   /**
    * Lock of the data source; paintComponent holds it for the whole item loop so the lists do not
    * change under iteration.
    */
   private Object getSyncLock()
   {
      if (dataSource instanceof PlannerPanel)
         return ((PlannerPanel)dataSource).lock;

      return ((DayWeekPanel)dataSource).lock;
   }

   @Override
   public void setUI(TableUI table)
   {
      // The given UI is ignored and a BasicTableUI is installed whatever the look and feel.
      super.setUI(new BasicTableUI());
   }

   @Override
   public void updateUI()
   {
      // Because getSelectionBackground returns this field, clearing it lets BasicTableUI see null
      // during install and store the look-and-feel colour in JTable, which
      // super.getSelectionBackground reads below.
      selectionBackground = null; // to give us a clean slate
      super.updateUI();
      // Grid lines are turned back on after the new UI installs its defaults.
      setShowGrid(true);

      if (ColorUtil.useCustomSelection())
         selectionBackground = new Color(112, 154, 209);
      else
         selectionBackground = super.getSelectionBackground();

      // JTable's constructor calls updateUI before initialize has created the editor, hence the
      // null check.
      if (editorArea != null)
         SwingUtilities.updateComponentTreeUI(editorArea);

      // update format to reflect the right locale
      shortDayFormat = new SimpleDateFormat("EEE");
      longDayFormat = new SimpleDateFormat("EEEEEEE");
   }

   @Override
   public void applyComponentOrientation(ComponentOrientation o)
   {
      super.applyComponentOrientation(o);

      if (editorArea != null)
         editorArea.applyComponentOrientation(o);
   }

   @Override
   public String getToolTipText(MouseEvent e)
   {
      // Only points inside a row ask for a cell tooltip; others get none.
      Point p = e.getPoint();
      int row = rowAtPoint(p);
      int column = columnAtPoint(p);

      if (row != -1)
         return getCellTooltip(row, column, e);

      return null;
   }

   @Override
   public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
   {
      // Sets the date of each cell before the default cell painting, so the renderer draws that
      // day.
      cellRenderer.setCurrentDate(getCellDate(row, column));
      return super.prepareRenderer(renderer, row, column);
   }

   @Override
   public Component prepareEditor(TableCellEditor editor, int row, int column)
   {
      // Ignores row and column and edits the selected item's subject; with no selected item, no
      // editor component is given.
      if (selectedCell != null)
      {
         editorArea.setText(selectedCell.item.getSubject());
         repaint();
         return editorArea;
      }
      return null;
   }

   private void installDragAndDrop()
   {
      // Registers the default gesture recognizer with this table as the listener for copy and move
      // drags.
      DragGestureRecognizer dgr = DragSource.getDefaultDragSource().
         createDefaultDragGestureRecognizer(this,
         DnDConstants.ACTION_COPY_OR_MOVE,
         this);

      if (dgr != null)
         dgr.setSourceActions(dgr.getSourceActions() & ~4);

      // The DropTarget binds itself to this table, with this table as its listener.
      new DropTarget(this, this);
   }

   @Override
   public void removeEditor()
   {
      // Repaints the whole table so the cell under the removed editor is drawn again.
      super.removeEditor();
      repaint();
   }

   @Override
   public void processMouseEvent(MouseEvent e)
   {
      // The hover lookup and the pending item must be set before super dispatches the press,
      // because the table UI then calls changeSelection, which uses pendingSelectionCell.
      if (e.getID() == MouseEvent.MOUSE_PRESSED)
      {
         mouseMoved(e);
         pendingSelectionCell = hoveredCell;
      }

      super.processMouseEvent(e);
   }

   @Override
   public void clearSelection()
   {
      // Drops the selected item and cancels editing before clearing the row and column selection.
      if (selectedCell != null)
      {
         selectedCell = null;
         refresh();
      }

      if (isEditing())
         ((DefaultCellEditor)getCellEditor()).cancelCellEditing();

      super.clearSelection();
   }

   @Override
   public void columnSelectionChanged(ListSelectionEvent e)
   {
      if (!e.getValueIsAdjusting())
      {
         if (lastColumnSelectionEvent != null && lastColumnSelectionEvent.getFirstIndex() == e.getFirstIndex() && lastColumnSelectionEvent.getLastIndex() == e.getLastIndex())
         {
            lastColumnSelectionEvent = null;
            return;
         }
         else
         {
            lastColumnSelectionEvent = null;
         }
      }
      else
      {
         lastColumnSelectionEvent = e;
      }

      refresh();
   }

   /**
    * Same skipping of duplicate events as columnSelectionChanged.
    */
   @Override
   public void valueChanged(ListSelectionEvent e)
   {
      if (!e.getValueIsAdjusting())
      {
         if (lastValueChangedEvent != null && lastValueChangedEvent.getFirstIndex() == e.getFirstIndex() && lastValueChangedEvent.getLastIndex() == e.getLastIndex())
         {
            lastValueChangedEvent = null;
            return;
         }
         else
         {
            lastValueChangedEvent = null;
         }
      }
      else
      {
         lastValueChangedEvent = e;
      }

      // clear the selection of the day view once a row is selected
      if (getSelectedRow() != -1 && dataSource instanceof DayWeekPanel)
         ((DayWeekPanel)dataSource).clearSelection();

      refresh();
   }

   /**
    * Always repaints the whole table, not just the changed cells.
    */
   private void refresh()
   {
      repaint();
   }

   @Override
   public Color getSelectionForeground()
   {
      // White text is used only with the custom blue selection, and only once a background exists.
      if (ColorUtil.useCustomSelection() && getSelectionBackground() != null)
         return Color.white;

      return super.getSelectionForeground();
   }

   @Override
   public Color getSelectionBackground()
   {
      return selectionBackground;
   }

   /**
    * Does nothing when the selected cell is toggled without extend, or when extending while an
    * item is selected. A pending item selects its own start cell rather than the clicked cell,
    * while a click on an empty spot clears the item and selects the cell normally.
    */
   @Override
   public void changeSelection(int row, int column, boolean toggle, boolean extend)
   {
      if (!toggle || extend || !isCellSelected(row, column))
      {
         if (!extend || selectedCell == null)
         {
            if (pendingSelectionCell != null)
            {
               // did the user click into a collapsed row?
               if (pendingSelectionCell.expandLevel > 0)
               {
                  // Rows without lists, such as day and week rows past 0, skip the handover of the
                  // expand level.
                  ArrayList[] rowLists = getCellItems(row);

                  if (rowLists != null)
                  {
                     Iterator it = rowLists[column].iterator();
                     AppointmentCell cell = null;

                     while (it.hasNext())
                     {
                        cell = (AppointmentCell)it.next();

                        // only process the segments overlapping the collapsed cell
                        if (cell.startRow <= pendingSelectionCell.endRow &&
                            cell.endRow >= pendingSelectionCell.startRow &&
                            cell.expandLevel == 0)
                        {
                           // transfer expanding level from the collapsed cell to the real selection cell
                           cell.expandLevel = pendingSelectionCell.expandLevel;
                        }
                     }
                  }

                  // Level 0 is painted in the last pass of paintComponent, so the clicked item
                  // ends up on top.
                  pendingSelectionCell.expandLevel = 0; // auto-expand the cell on select
               }

               selectedCell = pendingSelectionCell;
               pendingSelectionCell = null;
               // With autoscrolls off, JTable's changeSelection does not scroll the start cell
               // into view.
               setAutoscrolls(false);
               // to support the non cellSelect select model
               final int currentRow = getSelectedRow();
               super.changeSelection(selectedCell.startRow, selectedCell.column, false, false);

               if (selectedCell.startRow == currentRow)
                  refresh();

               // Reports the start time and item of the selection to the controller.
               callbacks.moveToDate(selectedCell.startTime, selectedCell.item, false);
            }
            else
            {
               // Keeps the previous item only to decide whether a repaint is needed after clearing
               // it.
               AppointmentCell change = selectedCell;
               selectedCell = null;
               // clear the last selection
               callbacks.moveToDate(null, null, false);
               // Autoscrolling comes back on for plain cell selection.
               this.setAutoscrolls(true);
               super.changeSelection(row, column, toggle, extend);

               if (change != null)
                  // repaint the previous selected cell
                  refresh();
            }
         }
      }
   }

   private BufferedImage createDragImage(String content, AppointmentCell appt)
   {
      // A null item gives a null image.
      if (appt == null)
         return null;

      // force selection rendering
      final int row = getSelectedRow();
      final int column = getSelectedColumn();
      // The 0x40 bit makes the renderer draw the item as selected, as the code's comment says;
      // paintComponent later clears it with the 0x60 mask.
      appt.flags |= 0x40;
      JComponent lab = (JComponent)cellRenderer.getTableCellRendererComponent(
         this, appt, true, false, row, column);
      // The component is sized to the item's bounds and turned into an image over the selection
      // colour with factor 0.5.
      Rectangle bounds = getCellBounds(appt, true);
      lab.setSize(bounds.width, bounds.height);

      return ImageUtils.createImage(lab, getSelectionBackground(), 0.5f);
   }

   @Override
   public void dragGestureRecognized(DragGestureEvent dge)
   {
      Point dragOrigin = dge.getDragOrigin();
      AppointmentCell appt = selectedCell;

      // Only the selected item can be dragged, whatever lies under the drag origin, and not while
      // the editor is open.
      if (appt == null || isEditing())
         return;

      if (!(appt.item instanceof PlannerEvent))
      {
         boolean calendarsInstalled = false;
         // Items that are not PlannerEvents are dragged only when one handler for their group is
         // an AbstractCalendarView; record types below 5 query group 2 and the rest query group 5.
         ModuleItemHandlerInterface[] handlers =
            (appt.item.getRecordType() < 5) ?
            application.getModuleItemHandlers(2) :
            application.getModuleItemHandlers(5);

         for (int i = 0; i < handlers.length; i++)
         {
            if (handlers[i] instanceof AbstractCalendarView)
            {
               calendarsInstalled = true;
               break;
            }
         }

         // drag other items only when a calendar view handles them
         if (!calendarsInstalled)
            return;
      }

      // no drag for read-only items
      if (appt.item.isReadOnly())
         return;

      String text = appt.item.getSubject();
      BufferedImage di = createDragImage(text, appt);
      // The transferable holds the item, the controller and this table; dragOver and drop compare
      // its table field with this to detect drags within the same table.
      TransferableSelection ts =
         new TransferableSelection(application, appt, callbacks, this);

      ts.startDrag(dge, this, di, dragOrigin, null,
         application.getDesktopExtensions().getGlassPaneParent(this));
   }

   public void repaintRect(Rectangle rect)
   {
      // getBounds copies the rectangle, and growing it by 1 on each side covers the outline's edge
      // pixels: (10,10,20,20) becomes (9,9,22,22).
      Rectangle dirty = rect.getBounds();
      dirty.grow(1, 1);
      repaint(dirty);
   }

   @Override
   public void dragOver(DropTargetDragEvent e)
   {
      Point location = e.getLocation();
      int visRow = rowAtPoint(location);
      int column = columnAtPoint(location);

      // Drags not started by TransferableSelection are accepted only when they carry a file list,
      // which drop sends to import.
      if (!(application.getDragObject() instanceof TransferableSelection))
      {
         if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
            e.acceptDrag(e.getDropAction());
         else
            e.rejectDrag();

         return;
      }

      TransferableSelection sel = (TransferableSelection)application.getDragObject();
      Calendar d = getCellDate(visRow, column);
      // Reset on every call so an accept clears an earlier rejection.
      dropRejected = false;

      // do not allow the user to drop something
      // into the same day again, and provide user
      // feedback
      if (sel.table == this && DateUtils.isSameDay(sel.source.startTime, d))
      {
         e.rejectDrag();
         sel.setDragCursor(DragSource.DefaultCopyNoDrop);
         dropRejected = true;
         visRow = -1;
      }
      else
      {
         e.acceptDrag(e.getDropAction());
         // The cursor follows the action: copy shows the copy cursor and anything else shows the
         // move cursor.
         sel.setDragCursor(
            (e.getDropAction() == DnDConstants.ACTION_COPY) ?
            DragSource.DefaultCopyDrop : DragSource.DefaultMoveDrop);
      }

      // Only a change of row or column repaints, which avoids a repaint on every mouse move.
      if (highlightRow != visRow || dropColumn != column)
      {
         highlightRow = visRow;
         previousDropRect.setRect(dropRect);
         dropRect.setRect(0, 0, 0, 0);

         // erase previous mark
         repaintRect(previousDropRect.getBounds());

         if (visRow != -1)
         {
            // The outline is inset from the cell: (0,40,125,60) becomes (1,41,122,57).
            dropRect.setRect(getCellRect(visRow, column, true));
            dropRect.x += 1;
            dropRect.y += 1;
            dropRect.width -= cellMargin;
            dropRect.height -= cellMargin;
            repaintRect(dropRect.getBounds());
         }
      }

      // When the target cell changes, the old target is cleared and a valid new one recorded; a
      // rejected row leaves none recorded.
      if (dropRow != visRow || dropColumn != column)
      {
         clearDropHighlight();

         if (visRow != -1)
         {
            dropRow = visRow;
            dropColumn = column;
         }
      }
   }

   /**
    * Resets the drop target cell only when one is set.
    */
   private void clearDropHighlight()
   {
      if (dropRow != -1)
      {
         dropRow = -1;
         dropColumn = -1;
      }
   }

   /**
    * Repaints the old outline area and zeroes the rectangle, which paintComponent takes as no
    * outline.
    */
   private void clearDropIndicator()
   {
      if (dropRect.getWidth() != 0)
      {
         repaintRect(dropRect.getBounds());
         dropRect.setRect(0, 0, 0, 0);
      }
   }

   @Override
   public void paintComponent(Graphics g)
   {
      // The selected item goes to the renderer before the standard cell painting.
      cellRenderer.setEditingRow(selectedCell);
      super.paintComponent(g);

      if (paintSuppressed)
         return;

      Graphics2D g2 = (Graphics2D)g;
      Calendar now = Calendar.getInstance();
      Rectangle clipRect = g.getClipBounds();

      // Rebuilt on each paint to match the current row and column counts, so tooltips always read
      // the latest marker layout.
      cellHasIcon = new boolean[getRowCount()][getColumnCount()];

      // The lock is held for every row and column, so list changes wait until painting ends.
      synchronized (getSyncLock())
      {
         for (int row = 0; row < getRowCount(); ++row)
         {
            for (int column = 0; column < getColumnCount(); ++column)
            {
               // paint today's cell with a gradient
               if (!todayHighlightDisabled)
               {
                  Calendar date = getCellDate(row, column);

                  // Today is highlighted only when there is more than one column.
                  if (getColumnCount() > 1 && DateUtils.isSameDay(now, date))
                  {
                     Rectangle cellRect = getCellRect(row, column, false);

                     if (cellRect.intersects(clipRect))
                     {
                        // The gradient runs from transparent at one third of the cell height to
                        // orange at 1.5 times the height, so a 60-high cell is only about 57% of
                        // the way to orange at its bottom.
                        g2.setPaint(new GradientPaint(
                           0, cellRect.y + cellRect.height / 3,
                           new Color(255, 255, 255, 0),
                           0, (int)(cellRect.y + cellRect.height * 1.5f), Color.orange,
                           false));

                        // The fill stops one pixel short on the right and bottom, leaving the grid
                        // lines visible.
                        g2.fillRect(
                           cellRect.x,
                           cellRect.y,
                           cellRect.width - 1,
                           cellRect.height - 1);
                     }
                  }
               }

               // paint icons and scatter busy lists
               ArrayList[] rowLists = getCellItems(row);

               // break ends the column loop for this row, so rows without lists get no more
               // painting.
               if (rowLists == null || rowLists.length <= column)
                  break;

               if (rowLists[column] == null)
                  continue;

               Iterator it;
               AppointmentCell temp;
               // Passes run from the highest expand level down to 0, so lower levels are painted
               // later and on top; levels {0,2} give passes 2, 1 and 0.
               int maxExpandedLevel = 0;

               // paint by expanded levels, highest level first
               for (it = rowLists[column].iterator(); it.hasNext();)
                  if ((temp = (AppointmentCell)it.next()).expandLevel > maxExpandedLevel)
                     maxExpandedLevel = temp.expandLevel;

               // count the virtual row changes
               int virtualChanges = 0;

               while (maxExpandedLevel >= 0)
               {
                  for (it = rowLists[column].iterator(); it.hasNext();)
                  {
                     temp = (AppointmentCell)it.next();

                     if (temp.expandLevel != maxExpandedLevel)
                        continue;

                     Rectangle r = getCellBounds(temp, false);

                     // Bounds at the origin are drawn as a "..." marker at the bottom left of the
                     // item's start cell, recorded in cellHasIcon so the cell offers a tooltip.
                     if (r.x == 0 && r.y == 0)
                     {
                        // paint the expand marker
                        cellHasIcon[row][column] = true;

                        // get real row height
                        Rectangle rh = getCellRect(temp.startRow, temp.column, true);
                        g.setColor(Color.gray);
                        g.drawRect(rh.x + 2, rh.y + rh.height - 10, 20, 7);
                        g.setColor(Color.white);
                        g.fillRect(rh.x + 3, rh.y + rh.height - 9, 19, 6);
                        g.setColor(getForeground());
                        g.drawString("...", rh.x + 6, rh.y + rh.height - 5);
                        continue;
                     }
                     else if (r.width == 0 && r.height == 0)
                        continue;
                     else if (!r.intersects(clipRect))
                     {
                        // count virtual rows outside the clip as well
                        if ((temp.flags & 0x20) > 0)
                           virtualChanges++;

                        continue;
                     }

                     boolean isSelected = false;

                     // Items match by id; for a non-recurring item every segment is selected,
                     // while a recurring item needs isSameAs, so only one occurrence is selected.
                     if (selectedCell != null &&
                         temp.item.getId() == selectedCell.item.getId())
                     {
                        if (temp.item.getRecurrence() == 0)
                           isSelected = true;
                        else
                           isSelected = temp.isSameAs(selectedCell);
                     }

                     // A row doubled by an earlier paint is halved back and the lanes above it
                     // lowered again, so the doubling is worked out afresh on each paint.
                     if ((temp.flags & 0x20) > 0)
                     {
                        // we change the height for this row
                        r.height /= 2;

                        // adjust the next row renderers (in status) as well
                        for (Iterator itRowLists = rowLists[column].iterator(); itRowLists.hasNext();)
                        {
                           AppointmentCell nextRow = (AppointmentCell)itRowLists.next();

                           if (nextRow.lane > temp.lane)
                              --nextRow.lane;
                        }
                     }

                     // clear the helper fields
                     temp.flags &= ~0x60;

                     cellRenderer.setCurrentDate(getCellDate(temp.startRow, column));
                     Component c = cellRenderer.getTableCellRendererComponent(
                        this, temp, isSelected, false, temp.startRow, column);

                     // Enlarge the item to a virtual double row if its text does not fit
                     if ((temp.flags & 0xc) == 0 &&
                         (c.getPreferredSize().getWidth() > r.width + 5) &&
                         // check if the item fits the row bounds
                         5 + getItemHeight() + (rowLists[column].size() + virtualChanges + 1) * r.height < getRowHeight(row))
                     {
                        temp.flags |= 0x20;

                        // The bounds are set before the renderer is fetched again so it lays out
                        // at double height; the lane of each item above this one rises by one.
                        r.height *= 2;
                        ++virtualChanges;
                        c.setBounds(r.x, r.y, r.width, r.height);
                        c = cellRenderer.getTableCellRendererComponent(
                           this, temp, isSelected, false, temp.startRow, column);

                        // adjust the row renderer
                        for (Iterator itRowLists = rowLists[column].iterator(); itRowLists.hasNext();)
                        {
                           AppointmentCell nextRow = (AppointmentCell)itRowLists.next();

                           if (nextRow.lane > temp.lane)
                              ++nextRow.lane;
                        }
                     }

                     // The composite is saved so the alpha applies only to this item.
                     Composite originalComposite = g2.getComposite();

                     if (alpha != 1.0f && !fadeExcludedCells.contains(temp))
                     {
                        g2.setComposite(
                           AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));

                        alphaApplied = true;
                     }

                     // Stamps the renderer component at the item's bounds through the renderer
                     // pane.
                     rendererPane.paintComponent(g, c, this, r.x, r.y, r.width, r.height, true);

                     if (alpha != 1.0f)
                        g2.setComposite(originalComposite);
                  }

                  --maxExpandedLevel;
               }
            }
         }
      }

      // Removes the stamped components from the pane after the item loop.
      rendererPane.removeAll();

      // The drop outline is drawn last so it lies over the items; the -1 keeps it inside dropRect.
      if (dropRect.getWidth() != 0)
      {
         g.setColor(Color.red);
         g.drawRect((int)dropRect.getX(), (int)dropRect.getY(),
            (int)dropRect.getWidth() - 1, (int)dropRect.getHeight() - 1);
      }
   }

   public void dropActionChanged(DropTargetDragEvent e)
   {
      // Enter and action changes share the accept, reject and outline logic of dragOver.
      dragOver(e);
   }

   public void dragEnter(DropTargetDragEvent e)
   {
      dragOver(e);
   }

   public void dragExit(DropTargetEvent e)
   {
      // Leaving the table erases the outline and forgets the target cell.
      clearDropIndicator();
      clearDropHighlight();
   }

   public void drop(DropTargetDropEvent e)
   {
      // The outline is removed before any outcome, since every branch below ends the drag.
      clearDropHighlight();
      clearDropIndicator();

      try
      {
         Transferable t = e.getTransferable();

         if (!t.isDataFlavorSupported(TransferableSelection.localFlavor))
            if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
            {
               // The import dialog is shown before the file list is read, and receives the files
               // afterwards.
               CalendarImportDialog dlg = new CalendarImportDialog(DialogUtils.getFrameForComponent(this), false, application, callbacks);
               dlg.setVisible(true);

               final List list;

               try
               {
                  e.acceptDrop(e.getDropAction());
                  list = (List)t.getTransferData(DataFlavor.javaFileListFlavor);
               }
               catch (Throwable thr)
               {
                  UVCLogger.log(thr, null, true);
                  return;
               }
               finally
               {
                  // In finally, the drop is marked complete even when reading the list fails and
                  // the method returns.
                  e.getDropTargetContext().dropComplete(true);
               }

               if (list != null)
               {
                  File[] files = new File[list.size()];
                  list.toArray(files);
                  dlg.updateSelectedFiles(files);
               }

            }
            else
               ColorUtil.rejectDrop(e);

         else if (!e.isLocalTransfer())
            ColorUtil.rejectDrop(e);
         else
         {
            // Dropped from a drag source on this table
            TransferableSelection src = (TransferableSelection)
               t.getTransferData(TransferableSelection.localFlavor);

            Point p = e.getLocation();
            int row = rowAtPoint(p);
            int column = columnAtPoint(p);

            // Refused when outside any row or when the last dragOver rejected the target.
            if (row == -1 || dropRejected)
               ColorUtil.rejectDrop(e);
            else
            {
               Calendar toDate = getCellDate(row, column);
               Calendar fromDate = (Calendar)src.source.startTime.clone();
               // The original day at midnight, passed to updateTimes for a move.
               GregorianCalendar fromDateOld = new GregorianCalendar(fromDate.get(Calendar.YEAR), fromDate.get(Calendar.MONTH), fromDate.get(Calendar.DAY_OF_MONTH));

               if (src.table == this)
               {
                  // Within one table the time of day is kept and the item moved by whole days; the
                  // new end is the start plus the old duration, and an item with no end keeps
                  // none. Example: 09:30–11:00 dropped on Wednesday gives Wednesday
                  // 09:30:00–11:00.
                  toDate.set(Calendar.HOUR_OF_DAY, fromDate.get(Calendar.HOUR_OF_DAY));
                  toDate.set(Calendar.MINUTE, fromDate.get(Calendar.MINUTE));
                  toDate.set(Calendar.SECOND, 0);

                  if (src.source.item.getEnd() != null)
                  {
                     long duration = (src.source.item.getEnd().getTime() - src.source.item.getStart().getTime());
                     fromDate.setTime(new Date(toDate.getTimeInMillis() + duration));
                  }
                  else
                     fromDate = null;
               }
               else
               {
                  // From another table, the end is set to the target cell's own date and time.
                  fromDate.setTime(toDate.getTime());
               }

               e.acceptDrop(e.getDropAction());
               e.getDropTargetContext().dropComplete(true);

               // A move changes the item's times; any other action copies it through applyRange.
               if (e.getDropAction() == DnDConstants.ACTION_MOVE)
                  callbacks.updateTimes(src.source.item, fromDateOld, toDate, fromDate, src.source.item.getRecurrence());
               else
               {
                  int userCode = callbacks.getCurrentUser().getUserCode();
                  int folderCode = -1;

                  // do we have a preferred group folder, override the user
                  // information and apply this setting
                  GroupFolderData gfd = callbacks.findGroupFolder(userCode, true);

                  if (gfd != null && !gfd.isReadOnly())
                  {
                     folderCode = gfd.getFolderCode();
                  }

                  if (folderCode == -1)
                  {
                     userCode = src.source.item.getUserCode();
                     folderCode = src.source.item.getFolderCode();
                  }

                  callbacks.applyRange(
                     new Appointment[] {
                     src.source.item }, toDate.getTime(), fromDate == null ? null : fromDate.getTime(), userCode, folderCode);
               }
            }
         }
      }
      catch (Throwable t)
      {
         // Any failure is logged and the drop refused.
         UVCLogger.log(t, t.toString(), false);
         ColorUtil.rejectDrop(e);
      }
   }

   void clearDragState()
   {
      // The same reset as dragExit, callable from the package.
      clearDropHighlight();
      clearDropIndicator();
   }

   public Insets getAutoscrollInsets()
   {
      return ColorUtil.getAutoscrollInsets(this, autoscrollMargin);
   }

   public void autoscroll(Point cursorLocn)
   {
      ColorUtil.autoscroll(cursorLocn, this, autoscrollMargin);
   }

   public void mouseDragged(MouseEvent e)
   {
   }

   public void mouseMoved(MouseEvent e)
   {
      // Events from other components, forwarded here, are ignored.
      if (e.getSource() != this)
         return;

      Point p = e.getPoint();
      int row = rowAtPoint(p);
      int col = columnAtPoint(p);

      if (row != -1 && col != -1)
      {
         // Only a point inside a cell resets the hover; the first item whose inclusive bounds
         // contain it wins, so (10,20,50,15) matches x from 10 to 60.
         hoveredCell = null;
         ArrayList[] rowLists = getCellItems(row);

         if (rowLists != null && rowLists[col] != null)
         {
            Iterator it = rowLists[col].iterator();
            AppointmentCell temp;

            while (it.hasNext())
            {
               temp = (AppointmentCell)it.next();
               Rectangle r = getCellBounds(temp, true);

               if (p.x >= r.x && p.x <= r.x + r.width &&
                   p.y >= r.y && p.y <= r.y + r.height)
               {
                  // this is the hovered row
                  hoveredCell = temp;
                  break;
               }
            }
         }
      }

      // On a change, the old and new hover items are repainted; items that span several days
      // repaint the whole table, others only their bounds.
      if (hoveredCell != cellRenderer.hoveredCell)
      {
         if (cellRenderer.hoveredCell != null)
         {
            if (cellRenderer.hoveredCell.spansMultipleDays())
               repaint();
            else
               repaint(getCellBounds(cellRenderer.hoveredCell, true));
         }

         cellRenderer.hoveredCell = hoveredCell;

         if (hoveredCell != null)
         {
            if (hoveredCell.spansMultipleDays())
               repaint();
            else
               repaint(getCellBounds(hoveredCell, true));
         }
      }
   }

   public void scheduleRepaint()
   {
      // While a fade holds scrollingLocked, no delayed repaint is queued.
      if (!scrollingLocked)
      {
         // schedule a delayed repaint of the planner
         SystemUtils.animate(300, RefreshQueue.DEFAULT, this, true);
      }
   }

   public void setAlpha(float alpha)
   {
      // Ignored until alpha has been applied once, by fadeOut or by a paint.
      if (alphaApplied)
      {
         this.alpha = alpha;
         repaint();
      }
   }

   public void fadeOut()
   {
      // Near-transparent painting, with scheduled repaints blocked and any paint suppression
      // lifted; no repaint is requested here.
      alphaApplied = true;
      this.alpha = 0.01f;
      // also block scheduled repaints while fading
      this.scrollingLocked = true;
      this.paintSuppressed = false;
   }

   public void fadeIn()
   {
      // alphaApplied stays true, so later setAlpha calls still take effect.
      this.alpha = 1.0f;
      this.scrollingLocked = false;
   }

   public void mouseClicked(MouseEvent e)
   {
   }

   public void mousePressed(MouseEvent e)
   {
      // Checked on both press and release, since platforms differ on which one is the popup
      // trigger.
      handlePopupTrigger(e);
   }

   public void mouseReleased(MouseEvent e)
   {
      handlePopupTrigger(e);
   }

   private void handlePopupTrigger(MouseEvent e)
   {
      if (e.isPopupTrigger())
      {
         final Point p = e.getPoint();

         // The hover is worked out first; changeSelection then selects the item under the mouse
         // unless it is already selected.
         mouseMoved(e);
         pendingSelectionCell = hoveredCell;

         if (pendingSelectionCell != null)
         {
            final Appointment item = pendingSelectionCell.item;

            if (pendingSelectionCell != selectedCell)
            {
               changeSelection(
                  pendingSelectionCell.startRow,
                  pendingSelectionCell.column, false, false);
               repaint();
            }

            ColorUtil.showPopup(callbacks.createContextMenu(item, false), e.getComponent(), e.getPoint());
         }
         else
         {
            final int row = rowAtPoint(p);
            final int column = columnAtPoint(p);

            // On an empty spot the cell is selected and the menu is built with no item.
            if (row != -1)
            {
               changeSelection(row, column, false, false);
               repaint();
            }

            final Appointment item = null;
            ColorUtil.showPopup(callbacks.createContextMenu(item, false), e.getComponent(), e.getPoint());
         }
      }
   }

   public void mouseEntered(MouseEvent e)
   {
   }

   public void mouseExited(MouseEvent e)
   {
      // notify the hover tracker of the exit
      ToolTipHelper.dismiss();

      if (cellRenderer.hoveredCell != null)
      {
         repaint(getCellBounds(cellRenderer.hoveredCell, true));
         cellRenderer.hoveredCell = null;
      }
   }
}
