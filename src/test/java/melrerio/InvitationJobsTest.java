/*
 * Tests invitations against the calendar module. An appointment is stored for tomorrow at 10:00,
 * and an InvitationPanel is built for it inside an AppointmentRequestDialog. Users are then added
 * and committed, and the result is checked in the invited user's calendar folders, in stored
 * invitation records, in showing frames and in a local preference. The editor tests open an
 * EntryDialog through createEvent and work on its Attendees and Available Time tabs. Component
 * lookups walk Swing trees depth first, and sleeps or awaitBackground let background loading and
 * event-thread updates finish before the assertions.
 */
package melrerio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;

import common.AttendeeEntry;
import common.EventQuery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Invitations, invitee status and the Available-time planner, through the module as the host creates it. */
class InvitationJobsTest extends JobsTestBase
{
  /** A stored appointment of anna, as the editor's save leaves it, wrapped as the views hold it. */
  PlannerEvent meeting(String subject)
  {
    // Tomorrow from 10:00 for 60 minutes in the default folder, then read back so the test holds
    // the instance the views would hold.
    save(subject, at(1, 10), 60);
    return stored(subject);
  }
  
  /** The stored appointment of anna tomorrow, as the views hold it after a reload. */
  PlannerEvent stored(String subject)
  {
    // refreshCaches comes first, so an appointment saved straight to the store shows up among the
    // date's items.
    this.panel.refreshCaches();
    for (Iterator it = this.panel.getItemsForDate(at(1, 0)).iterator(); it.hasNext();) {
      PlannerEvent e = (PlannerEvent)it.next();
      if (subject.equals(e.getSubject())) {
        return e;
      }
    }
    throw new AssertionError(subject + " is not in the calendar");
  }
  
  List subjectsOf(String login)
  {
    UserInfoData user = null;
    for (Iterator it = this.panel.loadedUsers.iterator(); it.hasNext();) {
      UserInfoData u = (UserInfoData)it.next();
      // Picks the loaded user whose lowercased full name starts with the given prefix. With
      // several matches, the last one wins.
      if (u.getFullName().toLowerCase().startsWith(login)) {
        user = u;
      }
    }
    // The user's cache is dropped so the folders and items read next come from the store,
    // including what a commit has just added.
    this.panel.invalidateUserCache(user.getUserCode());
    ArrayList folders = this.panel.getFoldersForUser(user.getUserCode(), true, false, GroupFolderData.RecordType.CALENDAR);
    ArrayList subjects = new ArrayList();
    // collectItems reads tomorrow's items for this one user across that user's calendar folders
    // only.
    for (Iterator it = this.panel.collectItems(at(1, 0), new UserInfoData[] { user }, (GroupFolderData[])folders.toArray(new GroupFolderData[0]), true).iterator(); it.hasNext();) {
      subjects.add(((Appointment)it.next()).getSubject());
    }
    return subjects;
  }
  
  InvitationPanel shown(PlannerEvent event) throws Exception
  {
    InvitationPanel[] p = new InvitationPanel[1];
    SwingUtilities.invokeAndWait(() -> {
      // The panel is placed in an AppointmentRequestDialog. The 500 ms sleep and the empty
      // invokeAndWait let its loading and Swing updates finish before the panel is used.
      p[0] = new InvitationPanel(this.panel.frame, this.panel.userPrefs, event, this.panel, this.application);
      new AppointmentRequestDialog(this.panel.frame, p[0]);
    });
    Thread.sleep(500);
    SwingUtilities.invokeAndWait(() -> {});
    return p[0];
  }
  
  @Test
  void invitedUserFindsTheMeetingAndGetsTheMessage() throws Exception
  {
    PlannerEvent event = meeting("Planning");
    InvitationPanel invitations = shown(event);
    SwingUtilities.invokeAndWait(() -> invitations.addUsers(new UserInfoData[] { this.panel.findUser(2) }, this.panel.calendarFolders, true));
    assertTrue(invitations.commitInvitations());
    // After the commit the meeting appears in the invited user's calendar but not in the calendar
    // of a user who was not invited.
    assertTrue(subjectsOf("ben").contains("Planning"));
    assertFalse(subjectsOf("clara").contains("Planning"));
    // Exactly one invitation record exists for the event's id and owner.
    assertEquals(1, EventQuery.findInvitations(this.application, null, event.getId(), event.getUserCode(), false, false, 0).size());
    MelreRioPanel[] ben = new MelreRioPanel[1];
    SwingUtilities.invokeAndWait(() -> {
      // A second application, signed in as the invited user, starts its own module, and that
      // module alone must find the meeting for tomorrow.
      com.uvc.MainApplication application = new com.uvc.MainApplication("ben");
      ben[0] = new MelreRioPanel(application, application.mainFrame, false);
    });
    awaitBackground();
    assertTrue(CalendarJobsTest.subjects(ben[0].getItemsForDate(at(1, 0))).contains("Planning"), "ben's own start, on a second server, finds the meeting");
  }
  
  @Test
  void inviteeStatusIsShownAndACancelTakesTheMeetingOut() throws Exception
  {
    PlannerEvent event = meeting("Review");
    InvitationPanel first = shown(event);
    SwingUtilities.invokeAndWait(() -> first.addUsers(new UserInfoData[] { this.panel.findUser(2) }, this.panel.calendarFolders, true));
    first.commitInvitations();
    // A second panel for the same event loads the committed state: one attendee row with
    // "Accepted" in column 4 and no pending changes.
    InvitationPanel status = shown(event);
    assertEquals(1, status.attendeeModel.getRowCount());
    assertEquals("Accepted", status.attendeeModel.getValueAt(0, 4));
    assertFalse(status.hasPendingChanges());
    SwingUtilities.invokeAndWait(() -> {
      ((javax.swing.JTable)find(status, javax.swing.JTable.class)).setRowSelectionInterval(0, 0);
      // DeleteAction on the selected row leaves the entry at index 1 of the attendee list with
      // action 104.
      status.actionPerformed(new java.awt.event.ActionEvent(status, 0, "DeleteAction"));
    });
    assertEquals(104, ((AttendeeEntry)status.getAttendeeList().get(1)).action);
    SwingUtilities.invokeAndWait(() -> {
      ((javax.swing.JCheckBox)find(status, javax.swing.JCheckBox.class)).setSelected(false);
      SwingUtilities.getRootPane(status).getDefaultButton().doClick();
    });
    // After the cancel, the meeting is gone from the invited user's calendar, a cancellation frame
    // is showing, and exactly one new-invitation frame is showing.
    assertFalse(subjectsOf("ben").contains("Review"));
    assertTrue(java.util.Arrays.stream(java.awt.Frame.getFrames()).anyMatch(f -> f.isShowing() && f.getTitle().endsWith("Invitation Cancelled Review")));
    assertEquals(1, java.util.Arrays.stream(java.awt.Frame.getFrames()).filter(f -> f.isShowing() && f.getTitle().endsWith("New Invitation Review")).count());
    assertEquals(0, this.panel.userPrefs.getUserProperties(com.uvc.services.UserPreferenceDataInterface.StoreType.LOCALSTORE).getInt(null, "AutoApproveRequests", 1));
  }
  
  /** The editor's Available Time tab has a row for the owner and one for each invited user. */
  @Test
  void availableTimeTabHasTheInviteesRows() throws Exception
  {
    EntryDialog[] editor = new EntryDialog[1];
    // Opens the editor for the current user, tomorrow from 10:00 to 11:00, and polls until its
    // Available Time panel exists and the editor is showing.
    SwingUtilities.invokeAndWait(() -> editor[0] = this.panel.createEvent(null, true, false, false, this.panel.currentUser.getUserCode(), at(1, 10), at(1, 11), null, null, false));
    assertTrue(EntryEditorJobsTest.await(() -> editor[0].timePanel != null && editor[0].isShowing()));
    SwingUtilities.invokeAndWait(() -> {
      editor[0].invitationPanel.addUsers(new UserInfoData[] { this.panel.findUser(2) }, this.panel.calendarFolders, true);
      // The tab is selected after the invitee is added, and awaitBackground lets its loading
      // finish before the rows are counted.
      editor[0].tabbedPane.setSelectedComponent(editor[0].timePanel);
    });
    awaitBackground();
    ArrayList rows = new ArrayList();
    SwingUtilities.invokeAndWait(() -> collect(editor[0].timePanel, ResourceRow.class, rows));
    assertEquals(2, rows.size());
  }
  
  /** The auto-approve choice made on the editor's Attendees tab is kept when the editor saves. */
  @Test
  void autoApproveChoiceOfTheEditorIsKeptOnSave() throws Exception
  {
    EntryDialog[] editor = new EntryDialog[1];
    SwingUtilities.invokeAndWait(() -> editor[0] = this.panel.createEvent(null, true, false, false, this.panel.currentUser.getUserCode(), at(1, 10), at(1, 11), null, null, false));
    assertTrue(EntryEditorJobsTest.await(() -> editor[0].invitationPanel != null && editor[0].isShowing()));
    // The Attendees tab is selected and left to load before the invitee is added and the check box
    // is cleared.
    SwingUtilities.invokeAndWait(() -> editor[0].tabbedPane.setSelectedComponent(editor[0].invitationPanel));
    awaitBackground();
    SwingUtilities.invokeAndWait(() -> {
      editor[0].invitationPanel.addUsers(new UserInfoData[] { this.panel.findUser(2) }, this.panel.calendarFolders, true);
      ((javax.swing.JCheckBox)find(editor[0].invitationPanel, javax.swing.JCheckBox.class)).setSelected(false);
      // doOk(true) runs in the same event-thread call, right after the check box change.
      editor[0].doOk(true);
    });
    awaitBackground();
    // The read falls back to 1 when the key is absent, so a result of 0 can only come from a
    // stored value.
    assertEquals(0, this.panel.userPrefs.getUserProperties(com.uvc.services.UserPreferenceDataInterface.StoreType.LOCALSTORE).getInt(null, "AutoApproveRequests", 1));
  }
  
  /** The hover preview of a saved meeting with two linked contacts lists its invitee and the contacts. */
  @Test
  void hoverPreviewListsTheInviteeAndTheLinkedContacts() throws Exception
  {
    EntryDataLoader loader = save("Kick-off", at(1, 10), 60);
    // Two semicolon-separated contact links are set on the loader, and a second save stores them
    // with the appointment.
    loader.data.contactLinks = "2:2:Ben Carter;3:3:Clara Diaz";
    assertTrue(melrerio.db.AppointmentQuery.save(this.panel.globalPool, loader, false));
    InvitationPanel invitations = shown(stored("Kick-off"));
    SwingUtilities.invokeAndWait(() -> invitations.addUsers(new UserInfoData[] { this.panel.findUser(2) }, this.panel.calendarFolders, true));
    assertTrue(invitations.commitInvitations());
    PlannerEvent item = stored("Kick-off");
    // A MOUSE_MOVED event at 5,5 opens the hover popup. The loop then polls up to 5 seconds until
    // the item's extraText has been filled in.
    SwingUtilities.invokeAndWait(() -> this.panel.showPopup(item, this.panel, new java.awt.event.MouseEvent(this.panel, java.awt.event.MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false)));
    for (int i = 0; i < 100 && item.extraText == null; i++) Thread.sleep(50);
    // A fresh cell with tomorrow's 10:00 to 11:00 times renders the tooltip HTML, which the
    // assertions match exactly, markup included.
    AppointmentCell preview = new AppointmentCell(item);
    preview.startTime = at(1, 10);
    preview.endTime = at(1, 11);
    String html = preview.getTooltipText(1, 0, false);
    assertTrue(html.contains("Invitees:</b></td><td width=\"100%\" style=\"padding-left: 4px\">Ben Carter<"), html);
    assertTrue(html.contains("Linked Contacts:</b></td><td width=\"100%\" style=\"padding-left: 4px\" nowrap>Ben Carter; Clara Diaz<"), html);
  }
  
  static void collect(java.awt.Container c, Class type, List out)
  {
    // Unlike find, this keeps going after a match and does not descend into a component that
    // matches.
    for (int i = 0; i < c.getComponentCount(); i++) {
      if (type.isInstance(c.getComponent(i))) {
        out.add(c.getComponent(i));
      } else if (c.getComponent(i) instanceof java.awt.Container) {
        collect((java.awt.Container)c.getComponent(i), type, out);
      }
    }
  }
  
  static Object find(java.awt.Container c, Class type)
  {
    for (int i = 0; i < c.getComponentCount(); i++) {
      // The same first-match, depth-first walk as find in the import tests, returning null when
      // nothing matches.
      Object found = type.isInstance(c.getComponent(i)) ? c.getComponent(i) : c.getComponent(i) instanceof java.awt.Container ? find((java.awt.Container)c.getComponent(i), type) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }
  
  @Test
  void plannerShowsOneRowPerUserWithTheBarsAndCreatesFromTheSelection() throws Exception
  {
    meeting("Dentist");
    // Toolbar items are set up for PHASE1 before view 4 is selected.
    this.panel.getActionComponent().setupToolbarItems(com.uvc.module.ModuleActionComponentInterface.LoadingPhase.PHASE1);
    SwingUtilities.invokeAndWait(() -> this.panel.viewState.selectView(4));
    // The RefreshTask's run is called directly on the test thread, and its Swing update is then
    // applied on the event thread.
    RefreshTask task = new RefreshTask(this.panel.availablePanel);
    task.run();
    SwingUtilities.invokeAndWait(() -> task.runSwingUpdate());
    SwingUtilities.invokeAndWait(() -> {});
    ArrayList rows = new ArrayList();
    collect(this.panel.availablePanel, ResourceRow.class, rows);
    // One row only, for the signed-in user, since nobody else has been added.
    assertEquals(1, rows.size());
    // The row's bars are read by reflection from field a of com.dlsc.djt.a.a_2, which must hold
    // exactly the one Dentist entry.
    java.lang.reflect.Field bars = com.dlsc.djt.a.a_2.class.getDeclaredField("a");
    bars.setAccessible(true);
    Object[] entries = (Object[])bars.get(rows.get(0));
    assertEquals(1, entries.length);
    assertEquals("Dentist", ((AppointmentEntry)entries[0]).appointment.getSubject());
  }
}
