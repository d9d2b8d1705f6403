// Stand-in for the groupware client's task (module 2) and project (module 5) modules: their items kept in the server stand-in, shown in plain windows and in the calendar.
package com.uvc.host;

import com.uvc.core.AbstractApplication;
import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.ModuleItemData;
import com.uvc.data.UserInfoData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.module.ModuleActionComponentLinkInterface;
import com.uvc.module.ModuleCacheInterface;
import com.uvc.module.ModuleItemHandlerInterface;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.module.SaveRunnable;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import com.uvc.ui.text.HtmlTextConverter;

import common.entry.EntryValue;

import melrerio.Appointment;

public class TaskModule
  implements ModuleItemHandlerInterface, ModuleCacheInterface, ModuleActionComponentLinkInterface
{
  private final AbstractApplication application;
  private final int moduleId;
  private UserInfoData[] selectedUsers = new UserInfoData[0];
  private ModuleActionComponentLinkInterface linkHandler;
  private RefreshScreenInterface listener;
  private final HashMap itemCache = new HashMap();

  /** The module moduleId: 2 tasks, 5 projects. */
  public TaskModule(AbstractApplication application, int moduleId)
  {
    this.application = application;
    this.moduleId = moduleId;
  }

  public int getModuleId()
  {
    return this.moduleId;
  }

  /** The calendar's link ("New Appointment for Task...") this module offers on its items. */
  public void setLinkHandler(ModuleActionComponentLinkInterface linkHandler)
  {
    this.linkHandler = linkHandler;
  }

  /** Opens the module's window: the signed-in user's items, "New", and the calendar's link on the selected item. */
  public ModuleItemsWindow openWindow()
  {
    ModuleItemsWindow window = new ModuleItemsWindow(this.moduleId == 5 ? "Projects" : "Tasks", this.moduleId == 5 ? "New Project..." : "New Task...", this.linkHandler, this.application.getGlobalPool().getUserIDCode())
    {
      protected List loadItems()
      {
        List rows = selectItems("", null, null, 0);
        ArrayList items = new ArrayList();
        for (int i = 0; i < rows.size(); i++) {
          items.add(toItem((Object[])rows.get(i)));
        }
        return items;
      }

      protected String itemText(Object item)
      {
        Appointment task = (Appointment)item;
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
        return task.getSubject() + "   (" + format.format(task.getStart()) + " - " + format.format(task.getEnd()) + ")";
      }

      protected boolean createItem()
      {
        return editNewItem(TaskModule.this.application.getGlobalPool().getUserIDCode(), "", "", new Date(), new Date()) != 0;
      }
    };
    window.open();
    return window;
  }

  /** The item of row as a calendar item: its status in the access flags (bits 8-10), its notes as field 1; the same object while its row is unchanged, as a module's cache gives it. */
  private synchronized Appointment toItem(Object[] row)
  {
    Object[] cached = (Object[])this.itemCache.get(row[0]);
    if ((cached != null) && (Arrays.equals((Object[])cached[0], row))) {
      return (Appointment)cached[1];
    }
    String notes = (String)row[3];
    Appointment item = new Appointment(((Integer)row[0]).intValue(), ((Integer)row[1]).intValue(), 2, (String)row[2], "", ((Short)row[6]).intValue() << 8, 0, 0, 0, 0, 0, (Date)row[4], (Date)row[5], 0, this.moduleId, 0, 0, 0, null, null, null, (notes != null) && (notes.length() > 0));
    ArrayList values = new ArrayList();
    values.add(new EntryValue(1, notes));
    item.setFieldValues(values);
    this.itemCache.put(row[0], new Object[] { row, item });
    return item;
  }

  // ---------------------------------------------------------------- for the calendar

  /** The users whose items the calendar shows (none: the signed-in user's). */
  public void setModuleSelectedUsers(ModuleType type, UserInfoData[] users, GroupFolderData[] folders)
  {
    this.selectedUsers = users == null ? new UserInfoData[0] : users;
  }

  /** The items of the selected users active on the day of date (every item when date is null), as calendar items; listener is refreshed when an item is added. */
  public List getModuleDataVector(ModuleType type, Calendar date, RefreshScreenInterface listener)
  {
    this.listener = listener;
    StringBuilder users = new StringBuilder();
    for (int i = 0; i < this.selectedUsers.length; i++) {
      users.append(i > 0 ? "," : "").append(this.selectedUsers[i].getUserCode());
    }
    Date from = null;
    Date to = null;
    if (date != null)
    {
      Calendar day = new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
      from = day.getTime();
      day.add(Calendar.DATE, 1);
      to = new Date(day.getTimeInMillis() - 1L);
    }
    List rows = selectItems(users.toString(), from, to, 0);
    ArrayList items = new ArrayList();
    for (int i = 0; i < rows.size(); i++)
    {
      items.add(toItem((Object[])rows.get(i)));
    }
    return items;
  }

  /** Opens the item data names in a window; an item code 0 creates a new item of data's user, due on the day context (a Calendar) names. */
  public boolean openItem(ModuleItemData data, boolean show, Object context)
  {
    if (data.getItemCode() == 0)
    {
      Calendar due = context instanceof Calendar ? (Calendar)context : Calendar.getInstance();
      int id = editNewItem(data.getUserCode() == 0 ? this.application.getGlobalPool().getUserIDCode() : data.getUserCode(), "", "", due.getTime(), due.getTime());
      return id != 0;
    }
    List rows = selectItems("", null, null, data.getItemCode());
    if (rows.isEmpty()) {
      return false;
    }
    showItem((Object[])rows.get(0));
    return true;
  }

  /** The print panels for items: this module prints nothing. */
  public PluggablePanelInterface[] getItemPrintingPreferencePanels(ModuleItemData[] items)
  {
    return new PluggablePanelInterface[0];
  }

  // ---------------------------------------------------------------- the link "new task from ..."

  /** This module gives other modules no menu items. */
  public ModuleActionComponentData[] getModuleUILinkItems(ModuleActionComponentLinkInterface.ItemType itemType, Object callback)
  {
    return new ModuleActionComponentData[0];
  }

  public void releaseModuleUILinkItems(ModuleActionComponentLinkInterface.ItemType itemType, Object callback)
  {
  }

  public void updateModuleUILinkItems(ModuleActionComponentLinkInterface.ItemType itemType, Object callback, int userCode, Object[] selected)
  {
  }

  /** Creates an item of userCode from each selected calendar item (its subject, notes (field 1) and times), then runs onSave with the (last) item saved. */
  public void moduleUILinkActionPerformed(ActionEvent event, int userCode, Object[] selected, SaveRunnable onSave)
  {
    int id = 0;
    for (int i = 0; i < selected.length; i++)
    {
      Appointment source = (Appointment)selected[i];
      EntryValue notes = source.getValue(1);
      id = editNewItem(userCode, source.getSubject(), notes == null ? "" : notes.value, source.getStart(), source.getEnd());
    }
    if ((onSave != null) && (id != 0))
    {
      onSave.setSavedData(new ModuleItemData(id, userCode, userCode, 0, 0));
      onSave.run();
    }
  }

  // ---------------------------------------------------------------- items in the server

  /** Asks for the subject and dates of a new item of userCode, saves it and shows it; its id, 0 when the user cancels. */
  private int editNewItem(int userCode, String subject, String notes, Date start, Date due)
  {
    DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
    JTextField subjectField = new JTextField(subject == null ? "" : subject, 30);
    JTextField startField = new JTextField(format.format(start == null ? new Date() : start));
    JTextField dueField = new JTextField(format.format(due == null ? new Date() : due));
    JPanel form = new JPanel(new GridLayout(0, 2, 6, 6));
    form.add(new JLabel("Subject"));
    form.add(subjectField);
    form.add(new JLabel("Start"));
    form.add(startField);
    form.add(new JLabel("Due"));
    form.add(dueField);
    String title = this.moduleId == 5 ? "New project" : "New task";
    while (JOptionPane.showConfirmDialog(null, form, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
    {
      try
      {
        Date startDate = format.parse(startField.getText());
        Date dueDate = format.parse(dueField.getText());
        int id = ModuleItems.save(this.application.getGlobalPool(), this.moduleId, userCode, subjectField.getText(), notes == null ? "" : notes, startDate, dueDate, "The server did not save the item " + subjectField.getText());
        showItem((Object[])selectItems("", null, null, id).get(0));
        if (this.listener != null) {
          this.listener.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, this);
        }
        return id;
      }
      catch (ParseException e)
      {
        JOptionPane.showMessageDialog(null, e.getMessage(), title, JOptionPane.ERROR_MESSAGE);
      }
    }
    return 0;
  }

  /** Rows 0 id | 1 user | 2 subject | 3 notes | 4 start | 5 due | 6 status of this module's items of users (comma list, empty: the caller's) in [from, to] (null: open), or only the item id (not 0). */
  private List selectItems(String users, Date from, Date to, int id)
  {
    RemoteProcedureInterface rp = this.application.getGlobalPool().getRemoteProcedure("SV_SelectModuleItems", 5, null);
    rp.setParamValue(0, (short)this.moduleId);
    rp.setParamValue(1, users);
    rp.setParamValue(2, from, false);
    rp.setParamValue(3, to, false);
    rp.setParamValue(4, id);
    if (rp.executeQuery(false) == 0) {
      throw new IllegalStateException("The server did not answer SV_SelectModuleItems");
    }
    ArrayList rows = new ArrayList();
    while (rp.moveNext()) {
      rows.add(new Object[] { Integer.valueOf(rp.getLong(0)), Integer.valueOf(rp.getLong(1)), rp.getStringNoNull(2), rp.getStringNoNull(3), rp.getDate(4), rp.getDate(5), Short.valueOf(rp.getShort(6)) });
    }
    rp.close();
    return rows;
  }

  /** Shows the item of row in a plain window. */
  private void showItem(Object[] row)
  {
    DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
    StringBuilder text = new StringBuilder();
    text.append("Subject: ").append(row[2]).append('\n');
    text.append("Start: ").append(row[4] == null ? "" : format.format((Date)row[4])).append('\n');
    text.append("Due: ").append(row[5] == null ? "" : format.format((Date)row[5])).append("\n\n");
    // notes written in the calendar's editor are HTML: shown as their text
    text.append(((String)row[3]).startsWith("<html>") ? new HtmlTextConverter().toPlainText((String)row[3], "", new JTextPane()) : row[3]);
    JTextArea area = new JTextArea(text.toString(), 12, 50);
    area.setEditable(false);
    area.setLineWrap(true);
    JFrame window = new JFrame((this.moduleId == 5 ? "Project: " : "Task: ") + row[2]);
    window.getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
    window.pack();
    window.setLocationByPlatform(true);
    window.setVisible(true);
  }
}
