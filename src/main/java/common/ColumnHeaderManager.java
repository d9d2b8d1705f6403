/*
 * Builds the header of a list table whose columns come from an array of definitions, with shown
 * flags and widths kept by definition position. setTable and load rebuild the column model from
 * those arrays. Header clicks and the Sort by menu go through sortBy, which sets the model's sort
 * column and marks a pending order. On the next whole-table change, tableChanged applies that
 * order, reversing the rows for a descending sort. Width drags, show/hide toggles and sorts each
 * call save, which writes the state under the key given to load; nothing is stored before load.
 */
package common;

import com.uvc.core.AbstractApplication;
import com.uvc.data.UserInfoData;
import com.uvc.ui.model.ResourceStrings;
import com.uvc.ui.table.BaseTableModel;
import com.uvc.ui.table.IconCellValue;
import com.uvc.utils.PreferenceProperties;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The header of a list table: builds the table's columns from the column definitions, shows or hides them (Headers
 * menu), sorts by a column (a click on the header, or the Sort by menu) and keeps the shown columns, their widths
 * and the sort in a preference value "shown|widths|sortColumn|ascending".
 */
public class ColumnHeaderManager
  extends JTableHeader
  implements TableModelListener
{
  private static final String SECTION = "Columns";
  private final ResourceStrings[] columns;
  /**
   * Indexed by definition position, which is also the model index buildColumns gives each
   * TableColumn, so a column read from the header maps straight to its entry here.
   */
  private final boolean[] shown;
  private final int[] widths;
  private final AbstractApplication application;
  private final int module;
  private PreferenceProperties prefs;
  private String key;
  /**
   * -1 means unsorted; load reapplies a sort only when this is 0 or more.
   */
  private int sortColumn = -1;
  private boolean ascending = true;
  /**
   * Set before rows are replaced and cleared by the first whole-table change event, which is when
   * tableChanged applies the descending order.
   */
  private boolean orderPending;
  /**
   * True while buildColumns swaps the column model, so margin events raised by the swap neither
   * overwrite nor save widths.
   */
  private boolean building;
  private UserInfoData[] users = new UserInfoData[0];
  private Object selectedItem;
  
  public ColumnHeaderManager(ResourceStrings[] columns, AbstractApplication application, int module)
  {
    this.columns = columns;
    this.application = application;
    this.module = module;
    this.shown = new boolean[columns.length];
    this.widths = new int[columns.length];
    for (int i = 0; i < columns.length; i++)
    {
      this.shown[i] = columns[i].visible;
      this.widths[i] = columns[i].width;
    }
    setReorderingAllowed(false);
    addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        int viewColumn = columnAtPoint(e.getPoint());
        // Only left clicks over a column sort; a click to the right of the last column gives -1.
        if ((e.getButton() != MouseEvent.BUTTON1) || (viewColumn < 0)) {
          return;
        }
        // Converts the view position to the definition index, which differs once earlier columns
        // are hidden.
        int column = getColumnModel().getColumn(viewColumn).getModelIndex();
        // Clicking the current sort column flips the direction, and any other column starts
        // ascending. Clicks on column 2, then 2, then 3 give 2 ascending, 2 descending, then 3
        // ascending.
        sortBy(column, column == ColumnHeaderManager.this.sortColumn ? !ColumnHeaderManager.this.ascending : true);
      }
    });
  }
  
  public void setTable(JTable table)
  {
    JTable old = getTable();
    // Moves this listener from the old table's model to the new one, so events from a detached
    // model are not handled.
    if (old != null) {
      old.getModel().removeTableModelListener(this);
    }
    super.setTable(table);
    // The columns check covers a call made before the constructor body has assigned the
    // definitions.
    if ((table != null) && (this.columns != null))
    {
      table.getModel().addTableModelListener(this);
      buildColumns();
    }
  }
  
  /** Puts this header above the table in the scroll pane. */
  public void attach(JScrollPane scrollPane)
  {
    scrollPane.setColumnHeaderView(this);
  }
  
  void buildColumns()
  {
    JTable table = getTable();
    if (table == null) {
      return;
    }
    this.building = true;
    // A fresh model holds only the shown columns, each keeping its definition index as its model
    // index and sharing one renderer.
    DefaultTableColumnModel model = new DefaultTableColumnModel();
    ValueRenderer renderer = new ValueRenderer();
    for (int i = 0; i < this.columns.length; i++) {
      if (this.shown[i])
      {
        TableColumn column = new TableColumn(i, this.widths[i]);
        column.setHeaderValue(this.columns[i].getText());
        column.setCellRenderer(renderer);
        if (this.columns[i].handler != null) {
          column.setCellEditor(this.columns[i].handler);
        }
        model.addColumn(column);
      }
    }
    table.setColumnModel(model);
    this.building = false;
  }
  
  public void columnMarginChanged(javax.swing.event.ChangeEvent e)
  {
    super.columnMarginChanged(e);
    // Only a user's drag sets a resizing column, so width changes made in code and by the rebuild
    // are ignored.
    if ((this.building) || (getResizingColumn() == null)) {
      return;
    }
    TableColumn column = getResizingColumn();
    this.widths[column.getModelIndex()] = column.getWidth();
    save();
  }
  
  public void load(PreferenceProperties prefs, String key)
  {
    this.prefs = prefs;
    this.key = key;
    String value = prefs.getString(SECTION, key, null);
    if (value != null)
    {
      // Expected form "1,0,1|120,80,60|2|0": columns 0 and 2 shown, widths 120, 80 and 60, sorted
      // by column 2 descending.
      String[] parts = value.split("\\|");
      try
      {
        String[] shownText = parts[0].split(",");
        String[] widthText = parts[1].split(",");
        // A setting with fewer entries than definitions leaves the rest at their defaults. A width
        // list shorter than the shown list, a missing part or a non-number falls to the catch.
        for (int i = 0; (i < this.columns.length) && (i < shownText.length); i++)
        {
          this.shown[i] = shownText[i].equals("1");
          this.widths[i] = Integer.parseInt(widthText[i]);
        }
        this.sortColumn = Integer.parseInt(parts[2]);
        this.ascending = parts[3].equals("1");
      }
      catch (RuntimeException e)
      {
        // Any malformed setting surfaces as an IllegalStateException naming the key and the raw
        // value.
        throw new IllegalStateException("Bad column setting " + key + ": " + value, e);
      }
    }
    // Columns are rebuilt, and a stored sort reapplied, even when no setting exists yet; the
    // definitions' defaults apply in that case.
    buildColumns();
    if (this.sortColumn >= 0) {
      sortBy(this.sortColumn, this.ascending);
    }
  }
  
  /** Reads the setting again (after the store changed). */
  public void reload()
  {
    if (this.prefs != null) {
      load(this.prefs, this.key);
    }
  }
  
  void save()
  {
    // Nothing is written until load has supplied a store and key.
    if (this.prefs == null) {
      return;
    }
    StringBuilder shownText = new StringBuilder();
    StringBuilder widthText = new StringBuilder();
    for (int i = 0; i < this.columns.length; i++)
    {
      if (i > 0)
      {
        shownText.append(',');
        widthText.append(',');
      }
      shownText.append(this.shown[i] ? '1' : '0');
      widthText.append(this.widths[i]);
    }
    // Every definition is written, hidden ones included, so widths survive hiding.
    this.prefs.setString(SECTION, this.key, shownText + "|" + widthText + "|" + this.sortColumn + "|" + (this.ascending ? '1' : '0'));
  }
  
  public int getSortColumn()
  {
    return this.sortColumn;
  }
  
  public void sortBy(int column, boolean ascending)
  {
    this.sortColumn = column;
    this.ascending = ascending;
    JTable table = getTable();
    if ((table != null) && ((table.getModel() instanceof BaseTableModel)))
    {
      BaseTableModel model = (BaseTableModel)table.getModel();
      // Gives the model its own item list back under the new sort column, then fires a whole-table
      // change; orderPending makes tableChanged act on that event.
      model.setSortColumn(column);
      this.orderPending = true;
      model.setItems(model.getItems());
      model.fireTableDataChanged();
    }
    save();
    repaint();
  }
  
  /** The rows are about to be replaced: they come back sorted ascending and get the header's order then. */
  public void reset()
  {
    this.orderPending = true;
    this.selectedItem = null;
  }
  
  public void tableChanged(TableModelEvent e)
  {
    // Acts once per pending order and only on whole-table events. These are a structure change
    // (header row) or a data change covering all rows, whose last row is Integer.MAX_VALUE.
    if ((!this.orderPending) || (e.getFirstRow() != TableModelEvent.HEADER_ROW && e.getLastRow() != Integer.MAX_VALUE)) {
      return;
    }
    this.orderPending = false;
    JTable table = getTable();
    if ((!this.ascending) && (table != null) && ((table.getModel() instanceof BaseTableModel))) {
      // The rows arrive ascending, so reversing the model's list in place gives descending order.
      Collections.reverse(((BaseTableModel)table.getModel()).getItems());
    }
  }
  
  /** The users whose items the list shows (their names are offered by the user columns). */
  public void setUsers(UserInfoData[] users)
  {
    // A null argument becomes an empty array, so readers never need a null check.
    this.users = users == null ? new UserInfoData[0] : users;
  }
  
  /** Selects the row of the item. */
  public void setSelectedItem(Object item)
  {
    this.selectedItem = item;
    JTable table = getTable();
    if ((table == null) || (!(table.getModel() instanceof BaseTableModel))) {
      return;
    }
    List rows = ((BaseTableModel)table.getModel()).getItems();
    for (int i = 0; i < rows.size(); i++)
    {
      Object row = rows.get(i);
      // Matches by identity or by equals in either direction. The first match is selected and
      // scrolled into view; no match, or a null item, clears the selection.
      if ((item != null) && ((row == item) || (row.equals(item)) || (item.equals(row))))
      {
        table.setRowSelectionInterval(i, i);
        table.scrollRectToVisible(table.getCellRect(i, 0, true));
        return;
      }
    }
    table.clearSelection();
  }
  
  /** The value of a column after the defined ones: the item's extra value. */
  public Object getColumnValue(int column, Object item, Object extraData)
  {
    // Null extra data shows as an empty cell.
    return extraData == null ? "" : extraData;
  }
  
  /** Fills the Headers menu: one check item per column, which shows or hides it. */
  public void applyHeadersSelection(JMenu menu)
  {
    menu.removeAll();
    for (int i = 0; i < this.columns.length; i++)
    {
      final int column = i;
      final JCheckBoxMenuItem item = new JCheckBoxMenuItem(this.columns[i].getText(), this.shown[i]);
      item.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Toggling rebuilds the column model, so hidden columns drop out and shown ones return
          // at their stored width.
          ColumnHeaderManager.this.shown[column] = item.isSelected();
          buildColumns();
          save();
        }
      });
      menu.add(item);
    }
  }
  
  /** Fills the Sort by menu: one item per column, then ascending and descending. */
  public void applySortBySelection(JMenu menu)
  {
    menu.removeAll();
    ButtonGroup columnGroup = new ButtonGroup();
    for (int i = 0; i < this.columns.length; i++)
    {
      final int column = i;
      // Checked states reflect the sort as it was when the menu was filled.
      JRadioButtonMenuItem item = new JRadioButtonMenuItem(this.columns[i].getText(), i == this.sortColumn);
      item.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Choosing a column keeps the current direction.
          sortBy(column, ColumnHeaderManager.this.ascending);
        }
      });
      columnGroup.add(item);
      menu.add(item);
    }
    menu.addSeparator();
    ButtonGroup orderGroup = new ButtonGroup();
    for (int i = 0; i < 2; i++)
    {
      final boolean up = i == 0;
      JRadioButtonMenuItem item = new JRadioButtonMenuItem(com.uvc.utils.LocaleUtils.getString("Resources/LocaleInfo", up ? "Ascending" : "Descending"), up == this.ascending);
      item.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // When no column is sorted yet, choosing a direction sorts by the first column.
          sortBy(ColumnHeaderManager.this.sortColumn < 0 ? 0 : ColumnHeaderManager.this.sortColumn, up);
        }
      });
      orderGroup.add(item);
      menu.add(item);
    }
  }
  
  /** Dates as short date and time, decorated values with their icon, the rest as text. */
  static final class ValueRenderer
    extends DefaultTableCellRenderer
  {
    private final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column)
    {
      // Only the display text is formatted; the original value is kept to decide the icon.
      Object text = value instanceof Date ? this.format.format((Date)value) : value;
      super.getTableCellRendererComponent(table, text, selected, focus, row, column);
      // The icon is set for every cell, null when there is none, because the renderer is reused
      // across cells and would otherwise keep the previous cell's icon.
      setIcon(value instanceof IconCellValue ? ((IconCellValue)value).getIcon() : null);
      return this;
    }
  }
}
