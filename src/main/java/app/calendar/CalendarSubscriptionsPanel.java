/*
 * Preference panel that lists the user's calendar subscriptions in a table and lets them add, edit
 * and delete entries, holding every change in CalendarSubscriptionTableModel until the preferences
 * are confirmed. initializeComponents starts a background load, builds the table and button
 * column, and wires the buttons and the selection listener back to this class. New and Edit open a
 * SubscriptionDialog that does not save on its own; when the user accepts, the row is flagged as
 * modified or appended. doOk later hands the model to SaveSubscriptionsTask, which writes new,
 * modified and removed rows on a worker thread.
 */
package app.calendar;

import resources.ResourceManager;
import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.widgets.BaseTable;
import com.uvc.ui.StyledPanel;
import com.uvc.widgets.TableColumnFilter;
import com.uvc.widgets.TableSorter;
import com.uvc.ui.icons.IconLoader;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.WaitObject;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CalendarSubscriptionsPanel extends AbstractPreferencePanel implements ActionListener, ListSelectionListener
{
	/**
	 * Created in initializeComponents, so it is null until then. SaveSubscriptionsTask reads its
	 * rows and removedRows directly.
	 */
	CalendarSubscriptionTableModel model;
	final GlobalPoolInterface globalPool;
	final AbstractApplication application;
	final RefreshScreenInterface refreshListener;
	final ResourceBundle bundle = ResourceManager.AppGlobals.getBundle("Resources/MelreRio/LocaleInfo");

	
    /**
     * Only stores collaborators. No component exists until initializeComponents runs, so that must
     * happen before any button or selection handler can fire.
     */
    public CalendarSubscriptionsPanel( final RefreshScreenInterface rs, final AbstractApplication app) 
    {
        super();
        refreshListener = rs;
        application = app;
        globalPool = app.getGlobalPool();
    }
    
    private JScrollPane scrollPane;
    private JTable table;
    private JButton editButton;
    private JButton deleteButton;
    private JButton newButton;
    private JPanel buttonPanel;
    private JPanel eastPanel;
    private JPanel mainPanel;
    private JPanel northPanel;

    /**
     * Puts the table in a scroll pane in the centre and a column of buttons (New, Delete, Edit) in
     * the east. Only New gets its text here; Delete and Edit are labelled in initializeComponents.
     */
    private void buildLayout() 
    {
        this.mainPanel = new StyledPanel();
        this.scrollPane = new JScrollPane();
        this.table =  new SubscriptionTable(this);
        this.eastPanel = new StyledPanel();
        this.buttonPanel = new StyledPanel();
        this.newButton = new JButton();
        this.deleteButton = new JButton();
        this.editButton = new JButton();
        this.northPanel = new StyledPanel();

        setLayout(new BorderLayout());

        this.mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.mainPanel.setLayout(new BorderLayout());

        this.scrollPane.setPreferredSize(new Dimension(300, 200));

        this.scrollPane.setViewportView(this.table);

        this.mainPanel.add(this.scrollPane, "Center");

        this.eastPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        this.eastPanel.setLayout(new BorderLayout());

        // A three-row GridLayout gives the buttons equal size. Placing buttonPanel in the North of
        // eastPanel stops them stretching to the table's height.
        this.buttonPanel.setLayout(new GridLayout(3, 1, 0, 5));

        this.newButton.setText(this.bundle.getString("New_Subscription"));
        this.buttonPanel.add(this.newButton);

        this.buttonPanel.add(this.deleteButton);
        this.buttonPanel.add(this.editButton);

        this.eastPanel.add(this.buttonPanel, "North");

        this.mainPanel.add(this.eastPanel, "East");

        this.mainPanel.add(this.northPanel, "North");

        add(this.mainPanel, "Center");
    }
    
   /**
    * Ignores intermediate events while a selection is still being dragged, so button state is
    * recomputed once per finished change.
    */
   public void valueChanged(ListSelectionEvent event)
    {
        if (event.getValueIsAdjusting())
            return;
        updateButtons();
    }

    /**
     * getSelectedRow returns -1 with no selection, so Edit and Delete are enabled only while a row
     * is selected. The call at the end of initializeComponents sets the starting state.
     */
    private void updateButtons()
    {
        int i = this.table.getSelectedRow();
        this.editButton.setEnabled(i >= 0);
        this.deleteButton.setEnabled(i >= 0);
    }

    private void onEdit(ActionEvent event)
    {
    	openEditor( false );
    }

    /**
     * The running cell editor is cancelled rather than stopped, so a pending value is not
     * committed into the row being removed. The panel makes no server call here;
     * SaveSubscriptionsTask later deletes whatever the model lists in removedRows.
     */
    private void onDelete(ActionEvent event)
    {
        int i = this.table.getSelectedRow();
        if (i < 0)
            return;
        if (this.table.isEditing())
            this.table.getCellEditor().cancelCellEditing();
        this.model.removeRow(i);
    }

    private void onNew(ActionEvent event)
    {
    	openEditor( true );
    }
    
    /**
     * Pending cell edits are committed first so the dialog sees current values. The dialog is
     * created with modal and runInBackground both false, so its save() only copies the fields into
     * the subscription object and closes; nothing reaches the server until doOk.
     */
    private void openEditor( final boolean isNew )
    {
        if (this.table.isEditing())
            this.table.getCellEditor().stopCellEditing();
        final SubscriptionDialog localSubscriptionDialog = new SubscriptionDialog((JDialog)this.parentDialog, false, false, this.refreshListener, this.application);
         		
        if( !isNew )
        {
            // Edit with no selected row returns before the dialog is shown.
            int i = this.table.getSelectedRow();
            if( i < 0 )
                	return;
            localSubscriptionDialog.setSubscription(this.model.getRow(i));
        }

        
        // Runs once the editor has been closed
        Runnable okAction = () -> {
            // bModified marks the row for SaveSubscriptionsTask, which saves only rows that are
            // modified or still have folder code 0. A new subscription is appended. For an edit,
            // the dialog has already written into the object it took from getRow, so the model is
            // only told that the selected row changed, which makes it repaint.
            if( localSubscriptionDialog.isAccepted() )
            {
            	localSubscriptionDialog.subscription.bModified = true;
                if (isNew) 
               	{
                    model.addRow(localSubscriptionDialog.subscription);
                }
                else
                {
                    int row = table.getSelectedRow();
                    model.fireTableRowsUpdated(row, row);
                }
            }
        };
        localSubscriptionDialog.showDialog( this.getRootPane(),  okAction, true );
    }

    /**
     * Order matters here. The model must exist before the load task is queued and before setModel,
     * and buildLayout must run before the table, buttons and listeners are configured. The parent
     * dialog is switched to a wait cursor before the load is queued on the thread pool.
     */
    protected void initializeComponents() 
    {
	    model = new CalendarSubscriptionTableModel( this );
	    this.parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    application.getThreadPool().invokeInBackground(new LoadSubscriptionsTask(this));
	    buildLayout();

	    this.table.setModel( model );
	    ((BaseTable) table).setColumnDefinitions( model.columns );

	    TableSorter sorter = new TableSorter(table);
	    TableColumnFilter filter = new TableColumnFilter(sorter);
	    this.table.getColumnModel().getColumn( 0 ).setCellEditor(filter);

	    this.deleteButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete"));
	    this.editButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Edit"));
	    this.newButton.setActionCommand("NewAction");
	    this.newButton.addActionListener(this);
	    this.editButton.setActionCommand("EditAction");
	    this.editButton.addActionListener(this);
	    this.deleteButton.setActionCommand("DeleteAction");
	    this.deleteButton.addActionListener(this);
	    this.table.getSelectionModel().addListSelectionListener(this);

	    // Copies the parent dialog's orientation so that right-to-left locales place the table and
	    // the buttons on matching sides.
	    applyComponentOrientation(this.parentDialog.getComponentOrientation());
	    validate();
	    updateButtons();
    }

    /**
     * If the panel was never initialized, the table and model were never created, so there is
     * nothing to save and the call reports success. Otherwise a pending cell edit is committed and
     * the save is queued; true is returned without waiting for it.
     */
    public boolean doOk( final boolean save ) 
    {
    	if (!this.bInitialized) 
    		return true; 
    	if (this.table.isEditing())
			this.table.getCellEditor().stopCellEditing();
		saveSubscriptions(); // Save changes		
        return true;
    }

    public String getTitle() {
        return bundle.getString("Calendar\\Calendar_Subscriptions");
    }
    
    /**
     * A fresh WaitObject is stored before the task is queued. SaveSubscriptionsTask marks it ready
     * at the end of its run, so anything waiting on saveWaitObj resumes only after all saves and
     * deletes are done.
     */
    private void saveSubscriptions( )
    {
    	saveWaitObj = new WaitObject( );
    	application.getThreadPool().invokeInBackground(new SaveSubscriptionsTask( this ));

    }

    /**
     * Routes the three button commands registered in initializeComponents; any other command is
     * ignored.
     */
    public void actionPerformed(ActionEvent event) 
    {
        String cmd = event.getActionCommand();
        if (cmd == "NewAction") 
        	this.onNew(event);
        else if (cmd == "EditAction") 
        	this.onEdit(event);
        else if (cmd == "DeleteAction") 
        	this.onDelete(event);
    }

    
    /**
     * Only the LARGE icon type has an image; every other type gets null.
     */
    public ImageIcon getIcon(PluggablePanelInterface.IconType type) 
    {
        ImageIcon icon = null;
        if (type == PluggablePanelInterface.IconType.LARGE)
        	icon = IconLoader.getIcon("SpecialViewCalendarIcon");
        return icon;        
    }
}
