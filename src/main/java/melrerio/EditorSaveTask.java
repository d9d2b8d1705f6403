package melrerio;

import com.uvc.ui.TaskCallback;

import melrerio.db.AppointmentQuery;

import javax.swing.JComponent;

/**
 * Save / Save & Close of the appointment editor: stores the appointment the editor holds (its records were filled
 * from the fields by EntryDialog.isModified), sends the attendee changes, then applies the action: 0 keeps the
 * editor open, 1 closes it, 4-7 close it and go on with the follow-up item (EntryDialog.createNextItem).
 */
class EditorSaveTask implements TaskCallback
{
  final TabActionHandler handler;
  final JComponent glassPane;
  final int action;
  private final boolean isNew;
  private final boolean attendeesChanged;
  private boolean saved;
  private PlannerEvent event;

  EditorSaveTask(TabActionHandler handler, JComponent glassPane, int action)
  {
    this.handler = handler;
    this.glassPane = glassPane;
    this.action = action;
    EntryDialog panel = handler.panel;
    // Taken when the task is made, from the loader's record at that time. An id of 0 means the
    // appointment is not stored yet, so the save inserts it.
    this.isNew = panel.dataLoader.data.id == 0;
    // Read here, before run hands the invitation panel the saved event.
    this.attendeesChanged = panel.invitationPanel != null && panel.invitationPanel.hasPendingChanges();
  }

  public void run()
  {
    EntryDialog panel = this.handler.panel;
    EntryDataLoader loader = panel.dataLoader;
    try
    {
      loader.data = panel.appointment;
      loader.details = panel.detailRecord;
      loader.alert = panel.alertInfo;
      loader.data.modifiedBy = panel.globalPool.getUserIDCode();
      if (this.isNew) {
        loader.data.creatorId = loader.data.modifiedBy;
      }
      if (this.isNew && (panel.linkedRecord != null)) {
        // A new appointment made from a linked item is stored with bit 0x40 set in reminderFlags.
        loader.data.reminderFlags |= 0x40;
      }
      this.saved = AppointmentQuery.save(panel.globalPool, loader, this.isNew);
      if (this.saved)
      {
        // Built after the save, so it carries the stored id that saveLink and the invitation panel
        // use.
        this.event = loader.toPlannerEvent(panel.plannerPanel);
        // one occurrence of a series edited on its own ("This instance only") leaves the series, as a moved one does
        if (this.isNew && (panel.parentEvent != null) && (panel.parentEvent.isRepeating())
            && AppointmentQuery.removeAppointment(panel.globalPool, 1, panel.parentEvent.getId(), panel.parentEvent.getUserCode(), panel.startCalendar.getTime(), true)) {
          panel.plannerPanel.moveItem(panel.parentEvent, panel.startCalendar, 1);
        }
        if (this.isNew && (panel.linkedRecord != null)) {
          saveLink(panel, panel.linkedRecord);
        }
        if (panel.invitationPanel != null)
        {
          panel.invitationPanel.setEvent(this.event);
          panel.invitationPanel.setAutoApprovePreference();
          if (this.attendeesChanged) {
            panel.invitationPanel.commitInvitations();
          }
        }
      }
    }
    finally
    {
      // In finally, so the waiting handler always gets a result and is released, even when the
      // save or the link throws.
      this.handler.result = this.saved;
      this.handler.waitLock.markReady();
    }
  }

  /** Stores the link of the new appointment to the mail, task or note it was made from (read back by ItemLinkQuery). */
  private void saveLink(EntryDialog panel, common.EntryRecord link)
  {
    com.uvc.database.RemoteProcedureInterface rp = panel.globalPool.getRemoteProcedure("SV_SaveItemLink", 8, null);
    rp.setParamValue(0, this.event.getId());
    rp.setParamValue(1, this.event.getUserCode());
    rp.setParamValue(2, link.moduleId);
    rp.setParamValue(3, link.itemId);
    rp.setParamValue(4, link.folderId);
    rp.setParamValue(5, 0);
    rp.setParamValue(6, 0);
    rp.setParamValue(7, link.flags);
    int id = rp.executeSqlWithPKey();
    rp.close();
    // 0 means the server stored no link.
    if (id == 0) {
      throw new IllegalStateException("The server did not store the link of " + this.event.getSubject());
    }
  }

  public void runSwingUpdate()
  {
    EntryDialog panel = this.handler.panel;
    // Hidden on failure too; the editor then stays as it was, still modified.
    this.glassPane.setVisible(false);
    if (!this.saved) {
      return;
    }
    // From here the editor holds the stored event, so a later Save updates it.
    panel.parentEvent = this.event;
    panel.newItem = false;
    panel.modified = false;
    panel.plannerPanel.updateItem(this.event, this.isNew, true);
    if (panel.saveRunnable != null)
    {
      panel.saveRunnable.setSavedData(this.event);
      panel.saveRunnable.run();
    }
    if (this.action == TabActionHandler.ACTION_SAVE_CLOSE)
    {
      panel.parentInterface.doClose(false);
    }
    else if (this.action >= TabActionHandler.ACTION_COMPLETE_NEXT_TASK && this.action <= TabActionHandler.ACTION_COMPLETE_NEXT_APPOINTMENT_NOTES)
    {
      // The editor is closed first, then the follow-up item opens for the same action.
      panel.parentInterface.doClose(false);
      panel.createNextItem(this.action);
    }
  }
}
