/*
 * Builds the search panel of the appointment view: a date range, a basic text field or an advanced
 * criteria view switched as cards, and a sortable results table with a status line. Enter in the
 * basic field or in the criteria view calls the controller's refreshScreen. onRefresh then copies
 * the on-screen criteria into fromDate, toDate and searchText. If the panel is active and showing,
 * it hands a SearchTask, which reads those fields and fills tableModel, to the host's thread pool;
 * otherwise it sets pendingLoad so that onShown loads later. Selection, the delete key,
 * double-clicks and popups each turn the selected row into its appointment and the day it starts,
 * and pass these to the controller.
 */
package melrerio;

import common.ColumnHeaderManager;
import common.SearchCriteria;
import common.SearchKind;
import common.SearchModeSwitcher;
import common.SearchOptions;
import common.SearchView;
import common.UserPreferences;
import melrerio.Appointment;

import com.uvc.AppContext;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.UserInfoData;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.swingext.SwingPluggableExtensions;
import com.uvc.borders.PartialLineBorder;
import com.uvc.ui.ScrollPaneConfigurer;
import com.uvc.utils.DateUtils;
import com.uvc.utils.LocaleUtils;
import com.uvc.ui.ActionFactory;
import com.uvc.widgets.BaseTable;
import com.uvc.gui.CalendarField;
import com.uvc.ui.ColorUtil;
import com.uvc.ui.LabelField;
import com.uvc.ui.LabelStyle;
import com.uvc.ui.SearchTextField;
import com.uvc.ui.StyledPanel;
import com.uvc.widgets.TableColumnEditor;
import com.uvc.widgets.TableColumnFilter;
import com.uvc.widgets.TableDataRefresher;
import com.uvc.widgets.TableSorter;
import com.uvc.widgets.search.SearchFieldListener;

import gui.scroll.GridScrollPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class SearchPanel
  extends JPanel
  implements ActionListener, KeyListener, ListSelectionListener
{
  /**
   * Shared with the column header, search options, results model and search view; it also supplies
   * the thread pool that runs SearchTask.
   */
  final AppContext host;
  private final Frame ownerFrame;
  final MelreRioPanel controller;
  /**
   * True when a load is owed but was skipped because the panel was inactive or hidden. It starts
   * true so that the first onShown(true) loads, and loadDataInBackground clears it.
   */
  private boolean pendingLoad;
  /**
   * Set by setActive; while it is false, onRefresh neither reads the on-screen criteria nor loads.
   */
  private boolean active;
  final ResultsTable table;
  final AppointmentTableModel tableModel;
  /**
   * Null until setSession is called; getBackgroundColor and updateTableStyle read its color and
   * grid settings, so refreshTable needs it set first.
   */
  UserPreferences session;
  /**
   * Raised only around selectRow's own selection change.
   */
  private boolean updatingSelection = false;
  /**
   * Last applied basic search text, trimmed, and empty in advanced mode; together with fromDate
   * and toDate it is what SearchTask passes to loadItems.
   */
  String searchText = "";
  /**
   * Applied range start, replaced by applySearchCriteria with the field's calendar; SearchTask
   * reads it directly.
   */
  Calendar fromDate;
  Calendar toDate;
  final TableSorter sorter;
  final TableDataRefresher dataRefresher;
  ColumnHeaderManager columnHeader;
  private final CustomFieldList resultsModel;
  private final SearchOptions searchOptions;
  private final SearchView searchView;
  private final SearchCriteria searchCriteria;
  private final SearchFieldListener searchFieldListener;
  private Properties preferences;
  private boolean remoteStore;
  private JPanel advancedPanel;
  private JPanel basicPanel;
  private JButton searchButton;
  private CalendarField fromField;
  private JLabel fromLabel;
  private JLabel toLabel;
  private JPanel southPanel;
  private JPanel northPanel;
  private JPanel contentPanel;
  private JPanel datePanel;
  private JScrollPane scrollPane;
  private JPanel cardPanel;
  private JPanel searchModePanel;
  private JTextField searchField;
  private JLabel statusLabel;
  private CalendarField toField;
  
  public SearchPanel(Frame ownerFrame, MelreRioPanel controller, AppContext host)
  {
    // initComponents must run first, because every widget configured below, including the scroll
    // pane, date fields and mode panel, is created there.
    initComponents();
    
    setBorder(new PartialLineBorder(false, false, true, false, null));
    this.datePanel.setBorder(new TitledBorder(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Date_Range")));
    ((LabelField)this.fromLabel).setLocaleText("Resources/MainPackage/LocaleInfo", "From:");
    ((LabelField)this.toLabel).setLocaleText("Resources/MainPackage/LocaleInfo", "To:");
    
    // Enter in the basic field fires an ActionEvent with this command, which actionPerformed turns
    // into performSearch.
    this.searchField.setActionCommand("FindAction");
    this.searchField.addActionListener(this);
    
    // Look-and-feels that honor this client property, such as the macOS Aqua one, draw the field
    // in search style.
    this.searchField.putClientProperty("JTextField.variant", "search");
    
    this.searchFieldListener = new SearchFieldListener(this);
    
    this.host = host;
    this.controller = controller;
    
    this.ownerFrame = ownerFrame;
    
    // No data has been loaded yet, so the first onShown(true) starts a load.
    this.pendingLoad = true;
    
    this.table = new ResultsTable(this);
    this.tableModel = new AppointmentTableModel(this);
    // The table's columns come from tableModel.columns through columnHeader instead of being
    // regenerated from the model.
    this.table.setAutoCreateColumnsFromModel(false);
    this.table.setModel(this.tableModel);
    this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    
    this.sorter = new TableSorter(this.table);
    TableColumnFilter columnFilter = new TableColumnFilter(this.sorter);
    // Column 0 gets a filter that works through the sorter; columns 1 and 2 below share one editor
    // bound to the refresher.
    this.tableModel.columns[0].handler = columnFilter;
    
    this.dataRefresher = new TableDataRefresher(this.table);
    this.dataRefresher.refresh(true);
    
    TableColumnEditor columnEditor = new TableColumnEditor(this.dataRefresher, true, false);
    this.tableModel.columns[1].handler = columnEditor;
    this.tableModel.columns[2].handler = columnEditor;
    
    this.columnHeader = new ColumnHeaderManager(this.tableModel.columns, this.host, 2);
    this.table.setTableHeader(this.columnHeader);
    
    this.scrollPane.setViewportView(this.table);
    this.columnHeader.attach(this.scrollPane);
    
    ScrollPaneConfigurer.configure(this.scrollPane, true, false, true, false, null, 160);
    
    this.table.installDefaults();
    // The panel listens to the table for the delete key and for selection changes, which it
    // forwards to the controller.
    this.table.addKeyListener(this);
    this.table.getSelectionModel().addListSelectionListener(this);
    
    // Default range: first day of the current month through three months later
    Calendar localCalendar = Calendar.getInstance();
    this.fromDate = new GregorianCalendar(localCalendar.get(Calendar.YEAR), localCalendar.get(Calendar.MONTH), 1);
    this.fromField.setDate(this.fromDate);
    
    // toDate gets its own Calendar set to the same instant, so adding three months leaves fromDate
    // untouched. Calendar.add also rolls the year: a November start gives the 1st of February of
    // the next year.
    this.toDate = Calendar.getInstance();
    this.toDate.setTime(this.fromDate.getTime());
    this.toDate.add(Calendar.MONTH, 3);
    this.toField.setDate(this.toDate);
    
    this.searchOptions = new SearchOptions(this.host, 2);
    
    this.searchCriteria = new SearchCriteria(0, LocaleUtils.getString("Resources/LocaleInfo", "New_Search_View"), SearchKind.STANDARD, null, 0, 1, true);
    
    this.resultsModel = new CustomFieldList(this.host);
    
    this.searchView = new SearchView(this.searchCriteria, this.resultsModel, null, this.searchFieldListener, this.host);
    this.advancedPanel.add(this.searchView, "North");
    this.searchView.setMinimumSize(new Dimension(10, 10));
    this.searchView.setPreferredSize(ColorUtil.isHighDpi() ? new Dimension(300, 160) : new Dimension(300, 120));
    
    AbstractButton basicButton = SwingPluggableExtensions.createButton(null);
    AbstractButton advancedButton = SwingPluggableExtensions.createButton(null);
    // Both buttons act on searchModePanel, whose setup below receives the cards in this order:
    // index 0 is the basic card paired with the search field, and index 1 is the advanced card
    // with no field.
    basicButton.setAction(ActionFactory.create("Resources/MainPackage/LocaleInfo", "BasicSearch", "BasicSearchAction", (SearchModeSwitcher)this.searchModePanel));
    advancedButton.setAction(ActionFactory.create("Resources/MainPackage/LocaleInfo", "AdvancedSearch", "AdvancedSearchAction", (SearchModeSwitcher)this.searchModePanel));
    
    ((SearchModeSwitcher)this.searchModePanel).setup(this.cardPanel, new JPanel[] { this.basicPanel, this.advancedPanel }, new JComponent[] { this.searchField, null }, new AbstractButton[] { basicButton, advancedButton });
    
    // Enter inside the advanced criteria goes through keyPressed to performSearch.
    this.searchView.getCriteria().addKeyListener(this);
  }
  
  /**
   * Reads color slot 2 of the session's calendar style settings. When that slot is unset, it
   * returns white only if defaultToWhite is true, and otherwise null, so callers can pick their
   * own fallback.
   */
  private Color getBackgroundColor(boolean defaultToWhite)
  {
    Color localColor = UserPreferences.getColor(this.session.calendarStyleSettings, 2);
    if ((localColor == null) && (defaultToWhite)) {
      localColor = Color.white;
    }
    return localColor;
  }
  
  public void setPreferences(Properties preferences, boolean remoteStore)
  {
    this.preferences = preferences;
    this.remoteStore = remoteStore;
  }
  
  @Override
  public void updateUI()
  {
    super.updateUI();
  }
  
  private void updateTableStyle()
  {
    // Grid style 1 shows horizontal lines, 2 shows vertical lines, 3 shows both, and any other
    // value shows neither.
    this.table.setHorizontalLinesVisible((this.session.searchListGridStyle == 1) || (this.session.searchListGridStyle == 3));
    this.table.setVerticalLinesVisible((this.session.searchListGridStyle == 2) || (this.session.searchListGridStyle == 3));
    
    // The grid color is slot 7 if set. Otherwise it is the background scaled by 0.85, and with no
    // background either, the look-and-feel's Table.gridColor.
    Color localColor = UserPreferences.getColor(this.session.calendarStyleSettings, 7);
    if (localColor == null)
    {
      Color backgroundColor = getBackgroundColor(false);
      if (backgroundColor != null) {
        localColor = ColorUtil.scale(backgroundColor, 0.85F);
      } else {
        localColor = UIManager.getColor("Table.gridColor");
      }
    }
    this.table.setGridColor(localColor);
    
    // The cast holds because initComponents creates scrollPane as a GridScrollPane; the pane is
    // then given no background image and the background color, white when none is set.
    GridScrollPane gridScrollPane = (GridScrollPane)this.scrollPane;
    gridScrollPane.setBackgroundImage(null, 0, this.table);
    gridScrollPane.setBackgroundColor(getBackgroundColor(true));
  }
  
  /**
   * Repeats the first three steps of setSession without reloading the column settings; session
   * must already be set.
   */
  public void refreshTable()
  {
    this.table.setSortKey(0, 8);
    updateTableStyle();
    this.dataRefresher.refresh(true);
  }
  
  public void setSession(UserPreferences paramUserPreferences)
  {
    this.session = paramUserPreferences;
    
    this.table.setSortKey(0, 8);
    updateTableStyle();
    this.dataRefresher.refresh(true);
    
    // The column layout is loaded from the remote-store properties under CalendarDetailColumns.
    // When that leaves no sort column (-1), column 1 becomes the sort column.
    this.columnHeader.load(paramUserPreferences.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE), "CalendarDetailColumns");
    if (this.columnHeader.getSortColumn() == -1) {
      this.columnHeader.sortBy(1, true);
    }
  }
  
  /**
   * Only remote-store changes are acted on, because the column layout was loaded from that store.
   */
  public void onStoreChanged(UserPreferenceDataInterface.StoreType storeType)
  {
    if (storeType == UserPreferenceDataInterface.StoreType.REMOTESTORE) {
      this.columnHeader.reload();
    }
  }
  
  public void onHidden() {}
  
  BaseTable getTable()
  {
    return this.table;
  }
  
  /**
   * Builds the widget tree: the status line in the south, the date range and the basic/advanced
   * card panel side by side in the north, and the results scroll pane in the center. The
   * constructor fills in texts, the table and the search view afterwards.
   */
  private void initComponents()
  {
    this.contentPanel = new JPanel();
    this.southPanel = new JPanel();
    this.statusLabel = new LabelField(LabelStyle.STATUS);
    this.northPanel = new JPanel();
    this.datePanel = new JPanel();
    this.fromLabel = new LabelField();
    this.fromField = new CalendarField();
    this.toLabel = new LabelField();
    this.toField = new CalendarField();
    this.searchModePanel = new SearchModeSwitcher();
    this.cardPanel = new StyledPanel(true);
    this.basicPanel = new StyledPanel(true);
    this.searchField = new SearchTextField();
    this.searchButton = new SearchFieldListener(this);
    this.advancedPanel = new StyledPanel(true);
    this.scrollPane = new GridScrollPane();
    
    setLayout(new BorderLayout());
    
    this.contentPanel.setLayout(new BorderLayout());
    
    this.southPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));
    
    this.statusLabel.setText(" ");
    this.southPanel.add(this.statusLabel);
    
    this.contentPanel.add(this.southPanel, "South");
    
    this.northPanel.setBorder(BorderFactory.createEmptyBorder(2, 4, 5, 4));
    this.northPanel.setLayout(new GridBagLayout());
    
    this.datePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
    
    this.datePanel.add(this.fromLabel);
    
    this.datePanel.add(this.fromField);
    
    this.datePanel.add(this.toLabel);
    
    this.datePanel.add(this.toField);
    
    GridBagConstraints localGridBagConstraints = new GridBagConstraints();
    localGridBagConstraints.gridx = 0;
    localGridBagConstraints.gridy = 0;
    localGridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
    this.northPanel.add(this.datePanel, localGridBagConstraints);
    
    this.searchModePanel.setLayout(new BorderLayout());
    
    this.cardPanel.setLayout(new CardLayout());
    
    this.basicPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));
    
    this.searchField.setColumns(20);
    
    this.basicPanel.add(this.searchField);
    
    this.basicPanel.add(this.searchButton);
    
    this.cardPanel.add(this.basicPanel, "BasicSearchCard");
    
    this.advancedPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
    this.advancedPanel.setLayout(new BorderLayout());
    
    this.cardPanel.add(this.advancedPanel, "AdvancedSearchCard");
    
    this.searchModePanel.add(this.cardPanel, "Center");
    
    localGridBagConstraints = new GridBagConstraints();
    // The search-mode cell takes all spare width and height, while the date panel keeps its
    // natural size at the top left.
    localGridBagConstraints.gridx = 1;
    localGridBagConstraints.gridy = 0;
    localGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    localGridBagConstraints.anchor = GridBagConstraints.NORTH;
    localGridBagConstraints.weightx = 1.0D;
    localGridBagConstraints.weighty = 1.0D;
    this.northPanel.add(this.searchModePanel, localGridBagConstraints);
    
    this.contentPanel.add(this.northPanel, "North");
    
    this.scrollPane.setPreferredSize(new Dimension(175, 50));
    this.contentPanel.add(this.scrollPane, "Center");
    
    add(this.contentPanel, "Center");
  }
  
  public void actionPerformed(ActionEvent paramActionEvent)
  {
    if (paramActionEvent.getActionCommand().equals("FindAction")) {
      performSearch();
    }
  }
  
  /**
   * In advanced mode the criteria view is updated before the controller is asked to refresh, so
   * the refresh sees its current state.
   */
  private void performSearch()
  {
    if (isAdvancedMode()) {
      this.searchView.update(true);
    }
    this.controller.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
  }
  
  Calendar getFromDate()
  {
    return this.fromDate;
  }
  
  Calendar getToDate()
  {
    return this.toDate;
  }
  
  String getSearchText()
  {
    return this.searchText;
  }
  
  SearchCriteria getSearchCriteria()
  {
    return this.searchView.getCriteria();
  }
  
  SearchOptions getSearchOptions()
  {
    return this.searchOptions;
  }
  
  boolean isAdvancedMode()
  {
    return ((SearchModeSwitcher)this.searchModePanel).getMode() == 1;
  }
  
  /**
   * Copies the on-screen range and text into the fields that SearchTask reads. In advanced mode it
   * always applies the range, clears searchText and refreshes the controller's caches. In basic
   * mode it does so only if either Calendar or the trimmed text differs from what was applied
   * (Calendar.equals compares the time and the calendar settings), so repeating an unchanged
   * search keeps the caches.
   */
  void applySearchCriteria()
  {
    String text = this.searchField.getText().trim();
    
    Calendar fromDate = this.fromField.getCalendar();
    Calendar toDate = this.toField.getCalendar();
    
    if (isAdvancedMode())
    {
      this.fromDate = fromDate;
      this.toDate = toDate;
      this.searchText = "";
      this.controller.refreshCaches();
    } else if ((!fromDate.equals(this.fromDate)) || (!toDate.equals(this.toDate)) || (!text.equals(this.searchText)))
    {
      this.fromDate = fromDate;
      this.toDate = toDate;
      this.searchText = text;
      this.controller.refreshCaches();
    }
  }
  
  /**
   * Each element must be a UserInfoData, or toArray throws ArrayStoreException; the same array
   * goes to both the results model and the column header.
   */
  void setResults(List userList)
  {
    UserInfoData[] users = (UserInfoData[])userList.toArray(new UserInfoData[userList.size()]);
    this.resultsModel.setUsers(users);
    this.columnHeader.setUsers(users);
  }
  
  /**
   * Only activation updates the mode switcher's availability; deactivation just clears the flag,
   * which makes onRefresh skip both the criteria and the load.
   */
  void setActive(boolean active)
  {
    this.active = active;
    if (active) {
      ((SearchModeSwitcher)this.searchModePanel).setAvailable(this.active, false);
    }
  }
  
  // Selects the first row showing the appointment; the day must match too unless its type is 0 or no day is given
  void selectRow(Calendar day, Appointment appointment)
  {
    if (appointment == null)
    {
      this.table.clearSelection();
      return;
    }
    // The current row is read so that a match that is already selected is neither reselected nor
    // scrolled to.
    int i = this.table.getSelectedRow();
    int j = 0;
    
    for (AppointmentCell localRenderer : (List<AppointmentCell>)(List)this.tableModel.getItems())
    {
      // The same item can fill several rows, one per start, and day picks among them: of two rows
      // starting on different days, only the one on day's date matches. The loop stops at the
      // first match; when nothing matches, the selection stays as it was.
      if ((localRenderer.item == appointment) && (
      
        (appointment.recurrenceType == 0) || (day == null) || (DateUtils.isSameDay(day, localRenderer.startTime))))
      {
        if (j != i)
        {
          // The flag keeps valueChanged from echoing this programmatic selection back to
          // controller.selectItem.
          this.updatingSelection = true;
          this.table.setRowSelectionInterval(j, j);
          this.updatingSelection = false;
          
          Rectangle localRectangle = this.table.getCellRect(j, 0, false);
          if (localRectangle != null) {
            this.table.scrollRectToVisible(localRectangle);
          }
        }
        return;
      }
      j++;
    }
  }
  
  /**
   * Deletes, through the controller, the selected row's item for the day its startTime falls on,
   * built at midnight from year, month and day; with no selection nothing happens.
   */
  void openRecord(ActionEvent paramActionEvent)
  {
    int i = this.table.getSelectedRow();
    if (i == -1) {
      return;
    }
    AppointmentCell localRenderer = this.tableModel.getItemAt(i);
    
    GregorianCalendar localGregorianCalendar = new GregorianCalendar(localRenderer.startTime.get(Calendar.YEAR), localRenderer.startTime.get(Calendar.MONTH), localRenderer.startTime.get(Calendar.DAY_OF_MONTH));
    
    this.controller.deleteItemAt(localRenderer.item, localGregorianCalendar, null);
  }
  
  void onDetailsAction(ActionEvent paramActionEvent)
  {
    openRecordDetails(false);
  }
  
  void highlightRecord(Appointment paramAppointment, boolean paramBoolean1, boolean paramBoolean2)
  {
    this.columnHeader.setSelectedItem(paramAppointment);
  }
  
  void showPopupMenu(MouseEvent paramMouseEvent)
  {
    // Press and release both call this; only the event that the platform marks as the popup
    // trigger opens a menu.
    if (paramMouseEvent.isPopupTrigger())
    {
      Point localPoint = paramMouseEvent.getPoint();
      int i;
      if (paramMouseEvent.getComponent() == this.table)
      {
        i = this.table.rowAtPoint(localPoint);
        // A right-click on another row moves the selection there unless several rows are selected,
        // so a multi-row selection survives opening the menu. A click outside any row (-1) leaves
        // the selection alone.
        if ((i != -1) && (i != this.table.getSelectedRow()) && (this.table.getSelectedRowCount() <= 1)) {
          this.table.setRowSelectionInterval(i, i);
        }
      } else {
        // From other components, the menu acts on the current selection.
        i = this.table.getSelectedRow();
      }
      // With no row, the controller builds the menu for a null appointment.
      Appointment localAppointment = null;
      if (i != -1)
      {
        AppointmentCell localRenderer = this.tableModel.getItemAt(i);
        localAppointment = localRenderer.item;
      }
      
      ColorUtil.showPopup(this.controller.createContextMenu(localAppointment, true), paramMouseEvent.getComponent(), paramMouseEvent.getPoint());
    }
  }
  
  /**
   * Reached by a double-click and by onDetailsAction. It passes the selected row's item to
   * controller.createEvent, with the row's start day at midnight as both start and end and the
   * current user's code; with no selection there is no call.
   */
  final void openRecordDetails(boolean paramBoolean)
  {
    int i = this.table.getSelectedRow();
    if (i == -1) {
      return;
    }
    AppointmentCell localRenderer = this.tableModel.getItemAt(i);
    
    GregorianCalendar localGregorianCalendar = new GregorianCalendar(localRenderer.startTime.get(Calendar.YEAR), localRenderer.startTime.get(Calendar.MONTH), localRenderer.startTime.get(Calendar.DAY_OF_MONTH));
    
    this.controller.createEvent(localRenderer.item, localRenderer.item.isNew(), false, false, this.controller.getCurrentUser().getUserCode(), localGregorianCalendar, localGregorianCalendar, null, null, true);
  }
  
  /**
   * The criteria are applied before loading so that SearchTask reads the new range and text. If
   * the panel is inactive or not showing, the load is deferred through pendingLoad until
   * onShown(true).
   */
  public void onRefresh(RefreshScreenInterface.RefreshType paramRefreshType)
  {
    if (this.active) {
      applySearchCriteria();
    }
    if ((isShowing()) && (this.active)) {
      loadDataInBackground();
    } else {
      this.pendingLoad = true;
    }
  }
  
  /**
   * pendingLoad is cleared before the task is queued, so an onShown arriving meanwhile does not
   * queue a second load; SearchTask.runSwingUpdate resets the wait cursor set here.
   */
  private void loadDataInBackground()
  {
    this.pendingLoad = false;
    
    this.table.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    
    this.host.getThreadPool().invokeInBackground(new SearchTask(this));
  }
  
  /**
   * With 12 rows and 3 selected, this builds "12 " plus the found text, ten spaces, then "3 " plus
   * the selected text; with one row or none selected, only the row count is shown.
   */
  final void updateStatus()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append(this.table.getRowCount()).append(' ').append(LocaleUtils.getString("Record(s)_found"));
    int i = this.table.getSelectedRowCount();
    if (i > 1) {
      localStringBuilder.append("          ").append(i).append(' ').append(LocaleUtils.getString("items_selected"));
    }
    this.statusLabel.setText(localStringBuilder.toString());
  }
  
  public void keyPressed(KeyEvent paramKeyEvent)
  {
    int i = paramKeyEvent.getKeyCode();
    // Keys from the advanced criteria view never reach the delete handling below. Only Enter acts
    // there: it starts a search and is consumed.
    if (paramKeyEvent.getSource() == this.searchView.getCriteria())
    {
      if (i == KeyEvent.VK_ENTER)
      {
        performSearch();
        paramKeyEvent.consume();
      }
      return;
    }
    // Delete is ignored while a cell is being edited. Otherwise the selected row's item is deleted
    // for its start day, as in openRecord, and the key is consumed.
    if ((!this.table.isEditing()) && (ColorUtil.isDeleteKey(i)))
    {
      int j = this.table.getSelectedRow();
      if (j == -1) {
        return;
      }
      AppointmentCell localRenderer = this.tableModel.getItemAt(j);
      
      GregorianCalendar localGregorianCalendar = new GregorianCalendar(localRenderer.startTime.get(Calendar.YEAR), localRenderer.startTime.get(Calendar.MONTH), localRenderer.startTime.get(Calendar.DAY_OF_MONTH));
      
      this.controller.deleteItemAt(localRenderer.item, localGregorianCalendar, null);
      paramKeyEvent.consume();
    }
  }
  
  public void keyReleased(KeyEvent paramKeyEvent) {}
  
  public void keyTyped(KeyEvent paramKeyEvent) {}
  
  /**
   * Loads only if a refresh was deferred, or nothing has been loaded yet, and the panel is now
   * shown.
   */
  public void onShown(boolean paramBoolean)
  {
    if ((paramBoolean) && (this.pendingLoad)) {
      loadDataInBackground();
    }
  }
  
  /**
   * Skips selectRow's own changes and the intermediate events of a drag. For a settled change it
   * sends the controller the selected row's start time and item, and it refreshes the status even
   * when nothing is selected.
   */
  public void valueChanged(ListSelectionEvent paramListSelectionEvent)
  {
    if ((!this.updatingSelection) && (!paramListSelectionEvent.getValueIsAdjusting()))
    {
      int i = this.table.getSelectedRow();
      if (i != -1)
      {
        AppointmentCell localRenderer = this.tableModel.getItemAt(i);
        this.controller.selectItem(localRenderer.startTime, localRenderer.item, true);
      }
      updateStatus();
    }
  }
}
