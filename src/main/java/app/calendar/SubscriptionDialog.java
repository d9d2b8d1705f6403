/*
 * Dialog for creating or editing one calendar subscription, with a type list of preset feeds, a
 * URL, a description and optional login credentials. Picking a type fills the URL and description
 * from presetUrls and from the same string array that feeds the type list; Find resets to a custom
 * type and opens a public calendar directory in the browser. save() checks the URL, writes the
 * fields into the held GroupFolderData and marks the dialog accepted. With runInBackground false
 * it just closes and leaves persistence to the caller; otherwise SubscriptionDialogSaveTask stores
 * the subscription on the thread pool and closes the dialog afterwards.
 */
package app.calendar;

import resources.ResourceManager;
import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData;
import com.uvc.ui.ArrayComboModel;
import com.uvc.ui.BaseDialog;
import com.uvc.ui.ColorUtil;
import com.uvc.ui.LimitedDocument;
import com.uvc.ui.MessageDialogs;
import com.uvc.ui.SearchTextField;
import com.uvc.ui.StyledComboBox;
import com.uvc.ui.controls.ButtonStyle;
import com.uvc.ui.StyledButton;
import com.uvc.ui.panels.LoadAttendeesTask;
import com.uvc.utils.LocaleUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class SubscriptionDialog extends BaseDialog implements ActionListener
{
	AbstractApplication application;
	RefreshScreenInterface refreshListener;
	/**
	 * Starts as a blank record so a new subscription can be filled in. setSubscription replaces it
	 * with the caller's object, which save() then changes in place.
	 */
	GroupFolderData subscription = new GroupFolderData( 0, 0, 0, "", 0, GroupFolderData.RecordType.DEFAULT );
    private final ResourceBundle mainBundle = ResourceManager.AppGlobals.getBundle("Resources/MainPackage/LocaleInfo");
  private final ResourceBundle calendarBundle = ResourceManager.AppGlobals.getBundle("Resources/MelreRio/LocaleInfo");

	/**
	 * Both constructors overwrite this through initialize. It decides whether save() stores the
	 * subscription itself or only closes the dialog.
	 */
	private boolean runInBackground = true;

	/**
	 * SubscriptionDialogSaveTask sets this to a subscription it has just created in background
	 * mode. It stays null until the first such creation and is shared by every dialog instance.
	 */
	public static GroupFolderData lastSaved = null;
	
	// Feed URLs matching the entries of the subscription type list; empty means a custom URL
	static final String[] presetUrls = { 
		"",
		"https://www.calendarlabs.com/ical-calendar/ics/41/Christian_Holidays.ics",
		"https://www.calendarlabs.com/ical-calendar/ics/52/Islam_Holidays.ics",
		"https://www.calendarlabs.com/ical-calendar/ics/55/Jewish_Holidays.ics",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=AU",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=AT",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=BR",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=CA",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=CN",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=DK",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=DE",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=FI",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=FR",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=DE",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=HK",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=HK",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=ID",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=IE",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=IT",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=JP",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=MY",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=MX",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=NZ",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=NO",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=PH",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=PT",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=SG",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=ZA",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=KR",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=ES",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=SE",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=TW",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=TH",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=GB",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=US",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=VN",
		"https://www.officeholidays.com/ics/ics_country_code.php?iso=CH",
		"https://www.calendarlabs.com/ical-calendar/ics/38/Buddhist_Holidays.ics",
		""
	};

    /**
     * buildLayout must run before initialize, because initialize installs the combo model and
     * listeners on components that buildLayout creates.
     */
    public SubscriptionDialog(Dialog owner, boolean modal, boolean runInBackground, RefreshScreenInterface rs, AbstractApplication application)
    {
        super(owner, modal);
        buildLayout();
        initialize(runInBackground, rs, application);
    }

    /**
     * Same set-up as the Dialog-owned constructor, for a Frame owner.
     */
    public SubscriptionDialog(Frame owner, boolean modal, boolean runInBackground, RefreshScreenInterface refreshListener, AbstractApplication application)
    {
        super(owner, modal);
        buildLayout();
        initialize(runInBackground, refreshListener, application);
    }

    private void initialize( boolean runInBackground, RefreshScreenInterface refreshListener, AbstractApplication application)
    {
        this.application = application;
        this.refreshListener = refreshListener;
        this.runInBackground = runInBackground;
        // The type list comes from the CalendarSubscriptionTypeText string array. Its indexes must
        // line up with presetUrls, because onTypeChanged uses the selected index for both; a list
        // longer than presetUrls makes choosing a trailing entry throw
        // ArrayIndexOutOfBoundsException.
        ArrayComboModel typeModel = new ArrayComboModel(ResourceManager.AppGlobals.getStringArray("CalendarSubscriptionTypeText"), true);
        typeCombo.setModel(typeModel);
        typeCombo.setActionCommand("SubscriptionAction");
        typeCombo.addActionListener(this);
        findButton.setActionCommand("FindAction");
        findButton.addActionListener(this);
        requiresLoginCheck.setActionCommand("PermissionAction");
        requiresLoginCheck.addActionListener(this);
        // Run once here so the login fields start disabled, matching the checkbox, which starts
        // unticked.
        updateLoginFields();
        getContentPane().add(new LoadAttendeesTask(this, false), "South");
        ColorUtil.applyColors(this);
        ColorUtil.applyWindowColors(this, false, true);
    }

    /**
     * The type is selected first because setSelectedIndex fires an action event that runs
     * onTypeChanged and overwrites the URL and description. The stored values are written
     * afterwards, so they win. A type index beyond the list is skipped and the current selection
     * stays. Login is shown as required whenever the stored user name is non-empty.
     */
    public void setSubscription(GroupFolderData data)
    {
        subscription = data;
        if (subscription.getType() < this.typeCombo.getItemCount())
            this.typeCombo.setSelectedIndex(subscription.getType());
        this.urlField.setText(subscription.getURL());
        this.descriptionField.setText(subscription.getDescription());
        this.userNameField.setText(subscription.getUserName());
        this.passwordField.setText(subscription.getUserPassword());
        this.requiresLoginCheck.setSelected(subscription.getUserName().length() > 0);
        updateLoginFields();
    }

    /**
     * The credential fields are editable only while the checkbox is ticked. Their text is kept
     * when it is unticked, though save() then stores an empty user name.
     */
    private void updateLoginFields()
    {
        this.userNameField.setEnabled(requiresLoginCheck.isSelected());
        this.passwordField.setEnabled(requiresLoginCheck.isSelected());
    }

    /**
     * Builds the grid rows. Row 0 holds the type label, the combo and the Find link; row 1 the
     * URL; row 2 the description; row 3 the login checkbox across all columns; row 4 the user
     * name; row 6 the password. GridBagLayout gives an empty row no height, so the jump from 4 to
     * 6 adds no gap.
     */
    private void buildLayout()
    {
        GridBagConstraints localGridBagConstraints;
    	this.contentPanel = new JPanel();
        this.typeLabel = new JLabel();
        this.typeCombo = new StyledComboBox();
        this.urlLabel = new JLabel();
        this.urlField = new SearchTextField();
        this.descriptionLabel = new JLabel();
        this.descriptionField = new SearchTextField();
        this.findButton = new StyledButton(ButtonStyle.LINK, 16);
        this.loginLabel = new JLabel();
        this.userNameField = new SearchTextField();
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField();
        this.requiresLoginCheck = new JCheckBox();
        setTitle(this.calendarBundle.getString("New_Calendar_Subscription"));
        this.contentPanel.setLayout(new GridBagLayout());
        this.typeLabel.setLabelFor(this.typeCombo);
        this.typeLabel.setText(this.calendarBundle.getString("SubscriptionType:"));
        localGridBagConstraints = new GridBagConstraints();
        localGridBagConstraints.gridx = 0;
        localGridBagConstraints.gridy = 0;
        localGridBagConstraints.anchor = GridBagConstraints.WEST;
        localGridBagConstraints.insets = new Insets(20, 10, 0, 0);
        this.contentPanel.add(this.typeLabel, localGridBagConstraints);
        // Up to 12 types are shown before the popup scrolls.
        this.typeCombo.setMaximumRowCount(12);
        localGridBagConstraints = new GridBagConstraints();
        localGridBagConstraints.gridx = 1;
        localGridBagConstraints.gridy = 0;
        localGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        localGridBagConstraints.anchor = GridBagConstraints.WEST;
        localGridBagConstraints.weightx = 1.0D;
        localGridBagConstraints.insets = new Insets(20, 20, 0, 0);
        this.contentPanel.add(this.typeCombo, localGridBagConstraints);
        this.urlLabel.setLabelFor(this.urlField);
        this.urlLabel.setText(this.calendarBundle.getString("Calendar_URL:"));
        localGridBagConstraints = new GridBagConstraints();
        localGridBagConstraints.gridx = 0;
        localGridBagConstraints.gridy = 1;
        localGridBagConstraints.anchor = GridBagConstraints.WEST;
        localGridBagConstraints.insets = new Insets(10, 10, 0, 0);
        this.contentPanel.add(this.urlLabel, localGridBagConstraints);
        this.urlField.setColumns(30);
        // LimitedDocument caps the URL at 200 characters. The description and user name are capped
        // at 50 further down; the password field gets no such document.
        this.urlField.setDocument(new LimitedDocument(200, false));
        localGridBagConstraints = new GridBagConstraints();
        localGridBagConstraints.gridx = 1;
        localGridBagConstraints.gridy = 1;
        localGridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        localGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        localGridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        localGridBagConstraints.insets = new Insets(10, 20, 0, 10);
        this.contentPanel.add(this.urlField, localGridBagConstraints);
        this.descriptionLabel.setLabelFor(this.descriptionField);
        this.descriptionLabel.setText(this.mainBundle.getString("Description:"));
        localGridBagConstraints = new GridBagConstraints();
        localGridBagConstraints.gridx = 0;
        localGridBagConstraints.gridy = 2;
        localGridBagConstraints.anchor = GridBagConstraints.WEST;
        localGridBagConstraints.insets = new Insets(10, 10, 0, 0);
        this.contentPanel.add(this.descriptionLabel, localGridBagConstraints);
        this.descriptionField.setColumns(20);
        this.descriptionField.setDocument(new LimitedDocument(50, false));
        localGridBagConstraints = new GridBagConstraints();
        localGridBagConstraints.gridx = 1;
        localGridBagConstraints.gridy = 2;
        localGridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        localGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        localGridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        localGridBagConstraints.insets = new Insets(10, 20, 0, 10);
        this.contentPanel.add(this.descriptionField, localGridBagConstraints);
        this.findButton.setForeground(Color.blue);
        this.findButton.setText(this.calendarBundle.getString("Find_Public_Calendars"));
        localGridBagConstraints = new GridBagConstraints();
        // Column 2 of the first row puts the Find link to the right of the type list. The fields
        // below span from column 1 to the end through REMAINDER.
        localGridBagConstraints.gridx = 2;
        localGridBagConstraints.gridy = 0;
        localGridBagConstraints.anchor = GridBagConstraints.EAST;
        localGridBagConstraints.insets = new Insets(20, 20, 0, 10);
        this.contentPanel.add(this.findButton, localGridBagConstraints);
        this.loginLabel.setText(this.calendarBundle.getString("Login:"));
        localGridBagConstraints = new GridBagConstraints();
        localGridBagConstraints.gridx = 0;
        localGridBagConstraints.gridy = 4;
        localGridBagConstraints.anchor = GridBagConstraints.LINE_START;
        localGridBagConstraints.insets = new Insets(10, 20, 0, 0);
        this.contentPanel.add(this.loginLabel, localGridBagConstraints);
        this.userNameField.setColumns(20);
        this.userNameField.setDocument(new LimitedDocument(50, false));
        localGridBagConstraints = new GridBagConstraints();
        localGridBagConstraints.gridx = 1;
        localGridBagConstraints.gridy = 4;
        localGridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        localGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        localGridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        localGridBagConstraints.insets = new Insets(10, 20, 0, 10);
        this.contentPanel.add(this.userNameField, localGridBagConstraints);
        this.passwordLabel.setText(this.calendarBundle.getString("Password:"));
        localGridBagConstraints = new GridBagConstraints();
        localGridBagConstraints.gridx = 0;
        localGridBagConstraints.gridy = 6;
        localGridBagConstraints.anchor = GridBagConstraints.LINE_START;
        localGridBagConstraints.insets = new Insets(10, 20, 10, 0);
        this.contentPanel.add(this.passwordLabel, localGridBagConstraints);
        // One column plus ipadx 220 sizes the password field by padding rather than by character
        // count.
        this.passwordField.setColumns(1);
        localGridBagConstraints = new GridBagConstraints();
        localGridBagConstraints.gridx = 1;
        localGridBagConstraints.gridy = 6;
        localGridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        localGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        localGridBagConstraints.ipadx = 220;
        localGridBagConstraints.anchor = GridBagConstraints.WEST;
        localGridBagConstraints.insets = new Insets(10, 20, 10, 10);
        this.contentPanel.add(this.passwordField, localGridBagConstraints);
        this.requiresLoginCheck.setText(this.calendarBundle.getString("RequiresLogin"));
        localGridBagConstraints = new GridBagConstraints();
        localGridBagConstraints.gridx = 0;
        localGridBagConstraints.gridy = 3;
        localGridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        localGridBagConstraints.anchor = GridBagConstraints.LINE_START;
        localGridBagConstraints.insets = new Insets(10, 10, 0, 0);
        this.contentPanel.add(this.requiresLoginCheck, localGridBagConstraints);
        getContentPane().add(this.contentPanel, "Center");
    }

    /**
     * Fills the URL from presetUrls at the selected index. An empty preset, as at index 0 and at
     * the last entry, means a custom URL and clears the description. Any other preset also copies
     * the type's list label into the description; choosing index 1, for example, fills its feed
     * URL and that entry's label. This also runs on every setSelectedIndex call, including the
     * ones in setSubscription and onFindClicked.
     */
    private void onTypeChanged(ActionEvent event)
    {
    	int i = typeCombo.getSelectedIndex();
    	urlField.setText(presetUrls[i]);
    	if( presetUrls[i].length() == 0)
    		descriptionField.setText("");
    	else
    		descriptionField.setText(ResourceManager.AppGlobals.getStringArray("CalendarSubscriptionTypeText")[i]);
    }

    /**
     * Selecting index 0 first goes through onTypeChanged, clearing the URL and description so the
     * user can paste a feed found in the browser. The message is shown before the browser opens.
     * The URL literal is well formed, so the catch only satisfies the checked exception.
     */
    private void onFindClicked(ActionEvent event)
    {
    	typeCombo.setSelectedIndex( 0 );
    	MessageDialogs.showMessage(this, 
    			calendarBundle.getString("CalendarBrowseICalMessage"), 
    			LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"),
                JOptionPane.INFORMATION_MESSAGE, false );  	
        try 
        {
            application.getBrowserHandler().showDocument(new URL("http://www.icalshare.com"), null);
        } catch(MalformedURLException e1) {  }        
    }

	
	  /**
	   * Returns false without closing the dialog or touching the subscription when the trimmed URL
	   * is empty. setAccepted(true) comes before any close, so a caller that checks isAccepted
	   * after the dialog closes sees the acceptance.
	   */
	  public boolean save() 
	    { 
	    	int type = typeCombo.getSelectedIndex();
	    	String url = urlField.getText().trim();	
	    	String description = descriptionField.getText().trim();
	        if( url.length() == 0 )
	        	return false;
	        subscription.setUserCode(application.getGlobalPool().getUserIDCode());
	        subscription.setDescription( description );
	        // The URL and description are trimmed above, but the user name and password go in as
	        // typed. The user name is kept only when login is ticked, while the password is taken
	        // from its field either way.
	        subscription.setPublishSubscribeDetails(type, url, "", 
	        		requiresLoginCheck.isSelected() ? userNameField.getText() : "", 
	       			new String( passwordField.getPassword()), 0, false, false );

	        setAccepted( true );
    	
	    	// Without background saving the caller owns persistence, as CalendarSubscriptionsPanel
	    	// does by flagging the row and saving in doOk.
	    	if( !runInBackground ) 
	    	{
	    		closeDialog();
	    		return true;
	    	}
	       	
	    	// The wait cursor stays until SubscriptionDialogSaveTask resets it and closes the
	    	// dialog on the Swing thread. save() returns before the write finishes.
	    	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    	application.getThreadPool().invokeInBackground(new SubscriptionDialogSaveTask(this));
	    	return  true;
	    	
	    }
	
    /**
     * Dispatches the combo, Find link and checkbox commands registered in initialize; other
     * commands do nothing.
     */
    public void actionPerformed(ActionEvent event)
    {
        String cmd = event.getActionCommand();
        if (cmd == "SubscriptionAction")
            onTypeChanged(event);
        else if (cmd == "FindAction")
            onFindClicked(event);
        else if (cmd == "PermissionAction")
            updateLoginFields();
    }

    /**
     * These components are created in buildLayout and are null until the constructor has called
     * it.
     */
    private JComboBox typeCombo;
    private JLabel urlLabel;
    private JPasswordField passwordField;
    private JTextField descriptionField;
    private JLabel descriptionLabel;
    private JButton findButton;
    private JLabel passwordLabel;
    private JTextField urlField;
    private JPanel contentPanel;
    private JLabel loginLabel;
    private JTextField userNameField;
    private JCheckBox requiresLoginCheck;
    private JLabel typeLabel;
}
