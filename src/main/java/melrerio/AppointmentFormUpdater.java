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
  final AppointmentPanel panel;

  AppointmentFormUpdater(AppointmentPanel ap)
  {
    panel = ap;
  }

  @Override
  public void run()
  {
    panel.parentData.loadById(panel.item.getRecordId(), panel.item.getOwnerCode(), panel.item.getEntryId());
    panel.attachmentPanel.loadAttachments(panel.item.getRecordId(), panel.item.getOwnerCode(), 0, false);
    if ((panel.item.typeFlags & 0xf) == 2
        && panel.appContext.convertAcceptedInvites
        && (((panel.appointment.flags >> 8) & 7) == 5))
      panel.item.typeFlags = 4;


    if( panel.useCurrentTime )
    {
      panel.appointment.flags |= 1;


      panel.appointment.id = 0;
      panel.repeat.repeatType = 0;

      Calendar now = (Calendar) panel.startCalendar.clone();
      Calendar dueCal = new GregorianCalendar();

      dueCal.setTime(panel.appointment.startTime);

      now.set(Calendar.HOUR_OF_DAY, dueCal.get(Calendar.HOUR_OF_DAY));
      now.set(Calendar.MINUTE, dueCal.get(Calendar.MINUTE));
      now.set(Calendar.SECOND, 0);


      if( panel.alarm.minutesBefore > 0 && panel.alarm.alarmTime != null )
      {
        long m = panel.alarm.alarmTime.getTime();
        long n = panel.appointment.startTime.getTime();

        panel.alarm.alarmTime = new Date( now.getTimeInMillis() + (m - n) );
      }

      long diff = panel.appointment.endTime.getTime() - panel.appointment.startTime.getTime();

      panel.appointment.startTime = now.getTime();
      panel.appointment.endTime = new Date(now.getTimeInMillis() + diff);

    }

  }

  @Override
  public void runSwingUpdate()
  {
    if( panel.item != null && panel.item.isReadOnly() )
      panel.attachmentPanel.setEditable(false, false);
    if( panel.item != null && panel.item.isLocalOnly() )
    {
      panel.parentData.fromPlannerEvent( panel.item );
    }
    else
    {
      if( panel.item == null || panel.appointment.id == 0 )
      {
        panel.newItem = true;
      }
      if( panel.appointment.id == 0 || panel.repeat.id == 0 )
      {
        panel.repeatDisabled = true;
      }
      if( panel.appointment.id == 0 || panel.alarm.id == 0 )
      {
        panel.alarmDisabled = true;
      }
    }

    panel.setupListeners();

    if( !panel.appContext.isSubscribedUser( "CRM01", false, "", null ) || panel.newItem )
    {
      panel.deleteButton.setEnabled( false );
    }
    if( !panel.newItem )
    {
      if( ( panel.appointment.reminderFlags & 0x1c0 ) > 0 )
      {
        panel.templatePanel.setVisible( true );
      }
    }
    else
    {
      panel.recurrenceButton.setEnabled( false );
      panel.templatePanel.setVisible((panel.template != null));
    }

    ArrayList ownerList = new ArrayList();
    Iterator iterator = panel.users.iterator();
    do
    {
      if( !iterator.hasNext() )
      {
        break;
      }
      UserInfoData userInfo = ( UserInfoData )iterator.next();
      if( !panel.newItem || !panel.getAvailableFolders( userInfo ).isEmpty() )
      {
        UserInfoData ownerData = new UserInfoData( userInfo );
        ownerData.setName( ownerData.getFullName() );
        ownerList.add( ownerData );
      }
    } while( true );
    panel.owners = new UserInfoData[ownerList.size()];
    ownerList.toArray( panel.owners );
    panel.ownerComboBox.setModel( new UserListModel( panel.owners, true ) );
    if( panel.item != null && ( panel.appointment.id != 0 || panel.item.isLocalOnly() ) )
    {
      panel.ownerText = panel.parentData.ownerName;
      panel.ownerComboBox.setEnabled( false );
    }


    panel.alertPanel = new AlertPanel( panel.alarmDisabled, panel.alarm, true );
    panel.tabbedPane.addTab( LocaleUtils.getString( "Resources/LocaleInfo", "Alert" ), new ImageIcon( getClass().getResource( "/Icons/alarm.gif" ) ), panel.alertPanel );

    panel.repeatPanel = new RepeatPanel( panel.repeatDisabled, panel.repeat, false );
    panel.tabbedPane.addTab( LocaleUtils.getString( "Resources/LocaleInfo", "Repeat" ), new ImageIcon( getClass().getResource( "/Icons/Repeat.png" ) ), panel.repeatPanel );

    panel.attendeesPanel = new InvitationPanel( panel.parentFrame, panel.appContext, panel.item, panel.calendarData, panel.application );
    if( !panel.application.isSandboxRestricted() )
    {
      panel.parentPanel = new AttendeeTimePanel( panel.parentFrame, panel.globalPool, panel.appContext, panel.attendeesPanel, panel, panel.users, panel.calendarData, panel.application );
    }
    if( ( panel.item == null || !panel.item.isLocalOnly() ) && !panel.globalPool.isWorkingOffline() )
    {
      panel.tabbedPane.addTab( panel.localeBundle.getString( "Attendees" ), new ImageIcon( getClass().getResource( "/Icons/Recipient.png" ) ), panel.attendeesPanel );
      if( panel.parentPanel != null )
      {
        panel.tabbedPane.addTab( panel.localeBundle.getString( "Available_Time" ), null, panel.parentPanel );
      }
    }

    panel.addStartTimeListener();


    for( PluggablePanelInterface pluggable : panel.pluggablePanels )
    {
      if( pluggable != null )
      {
        pluggable.initialize( panel.parentFrame, panel );
        panel.tabbedPane.addTab( pluggable.getTitle(), null, pluggable.getPanel() );
      }
    }


    panel.populateFields();
    panel.currentTab = panel.defaultTab;

    panel.setAllDay( panel.allDayCheckBox.isSelected() );
    if( !panel.showAttendees )
    {
      panel.timePanel.setVisible( false );
    }
    else
    {
      panel.attendeesToggle.setSelected( true );
      panel.timeToggle.setSelected( true );
      panel.refreshAttendees();
    }
    DateFormat dateFormat = LocaleUtils.getDateFormat();
    panel.startLabel.setText( panel.parentData.startDate != null ? dateFormat.format( panel.parentData.startDate ) : "" );
    panel.endLabel.setText( panel.parentData.endDate != null ? dateFormat.format( panel.parentData.endDate ) : "" );
    panel.ownerLabel.setText( panel.ownerText );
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
    panel.refreshTimes( true );
    panel.updatePriorityLabel();
    panel.alertPanel.setDefaults( ( panel.newItem ? panel.appContext.defaultAlertMinutes : 0 ), panel.appContext.defaultAlertPopup, panel.appContext.defaultAlertSound, panel.appContext.defaultAlertSoundFile, panel.appContext.defaultAlertEmail, panel.appContext.defaultAlertPhone, panel.appContext.defaultAlertNote );

    ( ( PersistentSplitPane )panel.splitPane ).restoreLayout( panel.appContext.getUserProperties( StoreType.LOCALSTORE ), "AppointmentFileAttachmentSplitPane", panel.notesEditor, panel.attachmentPanel );
    panel.splitPane.setMinimumSize( new Dimension( 100, 150 ) );
    panel.splitPane.setPreferredSize( new Dimension( 100, 150 ) );

  }
}
