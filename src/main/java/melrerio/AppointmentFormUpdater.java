/*
 * Loads an existing entry's record and attachments into the shared EntryDialog and then builds the
 * editor's tabs and fields from what was loaded. run() fills the dialog's appointment, alert and
 * recurrence data, and for a new entry moves the copied appointment onto the dialog's start date.
 * It keeps the time of day, the reminder offset and the duration. runSwingUpdate() then reads the
 * ids and flags left on the dialog to decide which panels are enabled, which tabs exist and who
 * may own the entry. All state lives on the dialog passed to the constructor.
 */
package melrerio;

import com.uvc.data.UserInfoData;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.ui.StyledComboBox;
import com.uvc.ui.TaskCallback;
import com.uvc.ui.UserListModel;
import com.uvc.utils.LocaleUtils;

import java.awt.Dimension;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.swing.ImageIcon;

import shared.AlertPanel;
import shared.PersistentSplitPane;
import shared.RepeatPanel;

class AppointmentFormUpdater implements TaskCallback
{
  final EntryDialog panel;

  AppointmentFormUpdater(EntryDialog ap)
  {
    panel = ap;
  }

  @Override
  public void run()
  {
    // The event's user code is passed both as the folder code and as the user code argument of
    // loadById.
    panel.dataLoader.loadById(panel.parentEvent.getId(), panel.parentEvent.getUserCode(), panel.parentEvent.getUserCode());
    panel.attachmentPanel.loadAttachments(panel.parentEvent.getId(), panel.parentEvent.getUserCode(), 0, false);
    // Downgrades access when the low four access bits equal 2, the preference is on, and status
    // bits 8 to 10 equal 5; for example status 0x500 gives (0x500 >> 8) & 7 = 5. The whole access
    // value is replaced by 4, including any higher bits.
    if ((panel.parentEvent.userAccess & 0xf) == 2
        && panel.userPrefs.convertAcceptedInvites
        && (((panel.appointment.status >> 8) & 7) == 5))
      panel.parentEvent.userAccess = 4;


    // A new entry reuses the loaded data as a template, so the id is zeroed to make it save as a
    // new record and any recurrence is dropped.
    if( panel.newEntry )
    {
      panel.appointment.flags |= 1;


      panel.appointment.id = 0;
      panel.detailRecord.recurrenceType = 0;

      // Cloned so that setting hours and minutes below does not change the dialog's own start
      // calendar.
      Calendar start = (Calendar) panel.startCalendar.clone();
      Calendar oldStart = new GregorianCalendar();

      oldStart.setTime(panel.appointment.startDate);

      // The date comes from the dialog's start calendar and the time of day from the template. For
      // example, a start of 14 March with a template at 10:30 gives 14 March 10:30:00.
      start.set(Calendar.HOUR_OF_DAY, oldStart.get(Calendar.HOUR_OF_DAY));
      start.set(Calendar.MINUTE, oldStart.get(Calendar.MINUTE));
      start.set(Calendar.SECOND, 0);


      // Keeps the reminder at the same offset from the start: a reminder 15 minutes before the old
      // start ends up 15 minutes before the new one. This is skipped when there is no lead time or
      // no reminder date.
      if( panel.alertInfo.leadTime > 0 && panel.alertInfo.reminderDate != null )
      {
        long reminderTime = panel.alertInfo.reminderDate.getTime();
        long startTime = panel.appointment.startDate.getTime();

        panel.alertInfo.reminderDate = new Date( start.getTimeInMillis() + (reminderTime - startTime) );
      }

      // The duration must be taken before startDate is overwritten on the next line; a 90-minute
      // template stays 90 minutes long at its new start.
      long diff = panel.appointment.endDate.getTime() - panel.appointment.startDate.getTime();

      panel.appointment.startDate = start.getTime();
      panel.appointment.endDate = new Date(start.getTimeInMillis() + diff);

    }

  }

  @Override
  public void runSwingUpdate()
  {
    // A read-only parent event leaves its attachments viewable but not editable.
    if( panel.parentEvent != null && panel.parentEvent.isReadOnly() )
      panel.attachmentPanel.setEditable(false, false);
    // A local-only event is copied from the in-memory PlannerEvent. Every other event derives its
    // flags from zero ids: no appointment id means a new item, and no detail or alert record
    // disables the repeat or alarm editor.
    if( panel.parentEvent != null && panel.parentEvent.isLocalOnly() )
    {
      panel.dataLoader.fromPlannerEvent( (PlannerEvent)panel.parentEvent );
    }
    else
    {
      if( panel.parentEvent == null || panel.appointment.id == 0 )
      {
        panel.newItem = true;
      }
      if( panel.appointment.id == 0 || panel.detailRecord.id == 0 )
      {
        panel.repeatDisabled = true;
      }
      if( panel.appointment.id == 0 || panel.alertInfo.id == 0 )
      {
        panel.alarmDisabled = true;
      }
    }

    panel.setupListeners();

    // Deleting needs the "CRM01" subscription and a saved item.
    if( !panel.userPrefs.isSubscribedUser( "CRM01", false, "", null ) || panel.newItem )
    {
      panel.deleteButton.setEnabled( false );
    }
    if( !panel.newItem )
    {
      // Any of bits 6 to 8 in the reminder flags (mask 0x1c0, for example 0x40) shows the
      // linked-messages panel for a saved item.
      if( ( panel.appointment.reminderFlags & 0x1c0 ) > 0 )
      {
        panel.linkedMessagesPanel.setVisible( true );
      }
    }
    else
    {
      panel.forwardItem.setEnabled( false );
      // A new item shows linked messages only when it was created from a linked record.
      panel.linkedMessagesPanel.setVisible((panel.linkedRecord != null));
    }

    // Builds the owner choices from copies of each user, named by full name. For a new item, only
    // users for whom loadFoldersForUser returns a non-empty result are listed.
    ArrayList ownerList = new ArrayList();
    Iterator iterator = java.util.Arrays.asList( panel.allUsers ).iterator();
    do
    {
      if( !iterator.hasNext() )
      {
        break;
      }
      UserInfoData userInfo = ( UserInfoData )iterator.next();
      if( !panel.newItem || !panel.loadFoldersForUser( userInfo ).isEmpty() )
      {
        UserInfoData ownerData = new UserInfoData( userInfo );
        ownerData.setName( ownerData.getFullName() );
        ownerList.add( ownerData );
      }
    } while( true );
    panel.users = new UserInfoData[ownerList.size()];
    ownerList.toArray( panel.users );
    panel.ownerComboBox.setModel( new UserListModel( panel.users, true ) );
    // The owner of a saved or local-only event cannot be changed, so the combo is locked and the
    // creator name comes from the loader.
    if( panel.parentEvent != null && ( panel.appointment.id != 0 || panel.parentEvent.isLocalOnly() ) )
    {
      panel.displayName = panel.dataLoader.ownerName;
      panel.ownerComboBox.setEnabled( false );
    }


    // The alert and repeat editors get the disabled flags computed above. repeatPanel and
    // recurrenceEditor refer to the same panel.
    panel.alertEditor = new AlertPanel( panel.alarmDisabled, panel.alertInfo, true );
    panel.tabbedPane.addTab( LocaleUtils.getString( "Resources/LocaleInfo", "Alert" ), new ImageIcon( getClass().getResource( "/Icons/alarm.gif" ) ), panel.alertEditor );

    panel.repeatPanel = panel.recurrenceEditor = new RepeatPanel( panel.repeatDisabled, panel.detailRecord, false );
    panel.tabbedPane.addTab( LocaleUtils.getString( "Resources/LocaleInfo", "Repeat" ), new ImageIcon( getClass().getResource( "/Icons/Repeat.png" ) ), panel.repeatPanel );

    // The invitation panel is always created, but the availability grid exists only outside the
    // sandbox. Both tabs are added only for events that are not local-only while the pool is
    // online.
    panel.invitationPanel = new InvitationPanel( panel.parentFrame, panel.userPrefs, (PlannerEvent)panel.parentEvent, panel.plannerPanel, panel.application );
    if( !panel.application.isSandboxRestricted() )
    {
      panel.timePanel = new AttendeeTimePanel( panel.parentFrame, panel.globalPool, panel.userPrefs, panel.invitationPanel, panel, panel.items, panel.plannerPanel, panel.application );
    }
    if( ( panel.parentEvent == null || !panel.parentEvent.isLocalOnly() ) && !panel.globalPool.isWorkingOffline() )
    {
      panel.tabbedPane.addTab( panel.localeBundle.getString( "Attendees" ), new ImageIcon( getClass().getResource( "/Icons/Recipient.png" ) ), panel.invitationPanel );
      if( panel.timePanel != null )
      {
        panel.tabbedPane.addTab( panel.localeBundle.getString( "Available_Time" ), null, panel.timePanel );
      }
    }

    panel.addTimeListeners();


    // Pluggable panels are initialized with the dialog and appended after the built-in tabs; null
    // entries are skipped.
    for( PluggablePanelInterface pluggable : panel.pluggablePanels )
    {
      if( pluggable != null )
      {
        pluggable.initialize( panel.parentFrame, panel );
        panel.tabbedPane.addTab( pluggable.getTitle(), null, pluggable.getPanel() );
      }
    }


    // Fields are populated only after all tabs exist, and the first tab is selected afterwards.
    panel.populateFields();
    panel.tabbedPane.setSelectedIndex( 0 );

    // All-day layout follows the checkbox as populateFields left it.
    panel.setAllDay( panel.allDayCheckBox.isSelected() );
    // The auto-send and auto-create checkboxes are hidden unless the dialog came from a group. In
    // that case both are preselected and the attendees are refreshed.
    if( !panel.fromGroup )
    {
      panel.checkBoxPanel.setVisible( false );
    }
    else
    {
      panel.autoSendCheckBox.setSelected( true );
      panel.autoCreateCheckBox.setSelected( true );
      panel.refreshAttendees();
    }
    DateFormat dateFormat = LocaleUtils.getDateFormat();
    panel.createdDateField.setText( panel.dataLoader.created != null ? dateFormat.format( panel.dataLoader.created ) : "" );
    panel.modifiedDateField.setText( panel.dataLoader.lastModified != null ? dateFormat.format( panel.dataLoader.lastModified ) : "" );
    panel.createdByField.setText( panel.displayName );
    // Both combo popups get a width of 250. Both time fields get the start field's preferred width
    // plus 5, so the start and end fields line up.
    int i = 250;
    ( ( StyledComboBox )panel.ownerComboBox ).setPopupWidth( i );
    ( ( StyledComboBox )panel.folderComboBox ).setPopupWidth( i );
    if( panel.startTimePicker.getTimeField() != null )
    {
      i = panel.startTimePicker.getTimeField().getPreferredSize().width + 5;
      panel.startTimePicker.getTimeField().setFieldWidth( i );
      panel.endTimePicker.getTimeField().setFieldWidth( i );
    }


    panel.parentInterface.setupWindowLocation( true, 0 );
    panel.updateAlertEditor( true );
    panel.updatePriorityLabel();
    // The default alert lead time applies only to new items; saved items pass 0 minutes.
    panel.alertEditor.setDefaults( ( panel.newItem ? panel.userPrefs.defaultAlertMinutes : 0 ), panel.userPrefs.defaultAlertPopup, panel.userPrefs.defaultAlertSound, panel.userPrefs.defaultAlertSoundFile, panel.userPrefs.defaultAlertEmail, panel.userPrefs.defaultAlertPhone, panel.userPrefs.defaultAlertNote );

    ( ( PersistentSplitPane )panel.splitPane ).restoreLayout( panel.userPrefs.getUserProperties( StoreType.LOCALSTORE ), "AppointmentFileAttachmentSplitPane", panel.notesEditor, panel.attachmentPanel );
    // Minimum and preferred sizes are set after restoring the split layout.
    panel.splitPane.setMinimumSize( new Dimension( 100, 150 ) );
    panel.splitPane.setPreferredSize( new Dimension( 100, 150 ) );

  }
}
