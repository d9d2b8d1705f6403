package melrerio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.uvc.MainApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.database.RemoteProcedureInterface;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.SwingUtilities;

import melrerio.db.AppointmentQuery;

import org.junit.jupiter.api.BeforeEach;

/** What the *JobsTest classes share: anna's module started on the event thread, dates of today, and storing an appointment as the editor's save does. */
abstract class JobsTestBase
{
  /**
   * Both are set on the event thread by start().
   */
  MainApplication application;
  MelreRioPanel panel;
  
  /** Each test starts from a fresh store of the server stand-in. */
  JobsTestBase()
  {
    // JUnit Jupiter makes a new instance per test method by default, so each test starts on an
    // empty server store; subclasses that replace start() still get this.
    freshStore();
  }
  
  static void freshStore()
  {
    // File.delete returns false when the file is absent, which is fine on a first run.
    new java.io.File(System.getProperty("user.home"), ".melrerio/server.ser").delete();
  }
  
  /** Starts from an empty local store; a class that needs more keeps its own @BeforeEach start(). */
  @BeforeEach
  void start() throws Exception
  {
    // Anna's local properties go too, so values such as AutoApproveRequests read their defaults.
    new java.io.File(System.getProperty("user.home"), ".melrerio/anna.local.properties").delete();
    // Swing components are built on the event thread.
    SwingUtilities.invokeAndWait(() -> {
      this.application = signIn();
      this.panel = new MelreRioPanel(this.application, this.application.mainFrame, false);
    });
    awaitBackground();
  }
  
  /** Signs in anna with all seven days as her work week, so the week view shows today on a weekend too. */
  static MainApplication signIn()
  {
    MainApplication application = new MainApplication("anna");
    ((common.UserPreferences)application.getUserPreferenceData()).workWeekDays = 0x7F;
    return application;
  }
  
  /** Waits until the module's background tasks (such as the folder tree's start-up selection) have run, and their Swing updates. */
  static void awaitBackground() throws Exception
  {
    // Polls up to 5 s (100 × 50 ms) while any "ThreadPool worker" thread is RUNNABLE; a blocked or
    // waiting worker does not count.
    for (int i = 0; i < 100 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("ThreadPool worker") && t.getState() == Thread.State.RUNNABLE); i++) {
      Thread.sleep(50);
    }
    // Drains the Swing updates those tasks queued.
    SwingUtilities.invokeAndWait(() -> {});
  }
  
  /** The hour of the day that is day days after today. */
  static Calendar at(int day, int hour)
  {
    Calendar now = Calendar.getInstance();
    // Minutes, seconds and milliseconds are 0; at(1, 10) is tomorrow 10:00.
    Calendar c = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), hour, 0);
    // add rolls over month and year ends, e.g. 31 December + 1 is 1 January.
    c.add(Calendar.DAY_OF_MONTH, day);
    return c;
  }
  
  static Calendar todayAt(int hour)
  {
    return at(0, hour);
  }
  
  /** Stores an appointment of the signed-in user in the default folder, as the editor's save does. */
  EntryDataLoader save(String subject, Calendar start, int minutes)
  {
    return save(subject, start, minutes, this.panel.defaultFolders[0]);
  }
  
  EntryDataLoader save(String subject, Calendar start, int minutes, GroupFolderData folder)
  {
    return save(subject, null, null, start, minutes, folder);
  }
  
  /** Stores an appointment in the folder (and of its user); location and notes are left as they are when null. */
  EntryDataLoader save(String subject, String location, String notes, Calendar start, int minutes, GroupFolderData folder)
  {
    return save(new EntryDataLoader(this.application), subject, location, notes, start, minutes, folder);
  }
  
  /** Stores a series of the signed-in user from start on: kind 1 weekly on the weekdays of days (bit 0 Sunday), 5 every day. */
  EntryDataLoader saveSeries(String subject, Calendar start, int minutes, int kind, int days)
  {
    EntryDataLoader loader = new EntryDataLoader(this.application);
    loader.details.recurrenceType = (short)kind;
    loader.details.interval = 1;
    // Example: Monday and Friday are bits 1 and 5, so days is 2 + 32 = 34.
    loader.details.dayOfWeek = (short)days;
    loader.details.repeatStart = start.getTime();
    return save(loader, subject, null, null, start, minutes, this.panel.defaultFolders[0]);
  }
  
  EntryDataLoader save(EntryDataLoader loader, String subject, String location, String notes, Calendar start, int minutes, GroupFolderData folder)
  {
    loader.data.subject = subject;
    if (location != null) {
      loader.data.location = location;
    }
    if (notes != null) {
      loader.data.notes = notes;
    }
    // The appointment belongs to the folder's user, not necessarily the signed-in one.
    loader.data.userCode = folder.getUserCode();
    loader.data.folderCode = folder.getFolderCode();
    loader.data.startDate = start.getTime();
    // Long arithmetic: 60 minutes is 3,600,000 ms.
    loader.data.endDate = new java.util.Date(start.getTimeInMillis() + minutes * 60000L);
    assertTrue(AppointmentQuery.save(this.panel.globalPool, loader, true));
    return loader;
  }
  
  /** Stores an item of the task module (2) as that module saves it. */
  int saveTask(String subject, Date start, Date due, int status)
  {
    // Eight parameters, set by index 0 to 7.
    RemoteProcedureInterface rp = this.panel.globalPool.getRemoteProcedure("SV_SaveModuleItem", 8, null);
    rp.setParamValue(0, 0);
    rp.setParamValue(1, (short)2);
    rp.setParamValue(2, this.panel.currentUser.getUserCode());
    rp.setParamValue(3, subject);
    rp.setParamValue(4, "notes of " + subject);
    rp.setParamValue(5, start, false);
    rp.setParamValue(6, due, false);
    rp.setParamValue(7, (short)status);
    // The returned key is the new item's id.
    int id = rp.executeSqlWithPKey();
    rp.close();
    return id;
  }
}
