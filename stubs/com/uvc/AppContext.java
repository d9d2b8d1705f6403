// Stand-in for the groupware client's application (com.uvc): the services, the other modules and the windows of the host around the calendar module.
package com.uvc;

import com.uvc.core.AbstractApplication;
import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.core.ApplicationInterface.PluggablePanelType;
import com.uvc.core.BrowserHandler;
import com.uvc.core.DesktopExtensions;
import com.uvc.core.MenuBuilder;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.core.ThreadPool;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.host.AddressBookModule;
import com.uvc.host.DetailWindow;
import com.uvc.host.MessengerModule;
import com.uvc.host.NotesModule;
import com.uvc.host.PreferencesDialog;
import com.uvc.host.PrintDialog;
import com.uvc.host.TaskModule;
import com.uvc.module.AbstractDetailPanel;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.module.ModuleActionComponentInterface;
import com.uvc.module.ModuleActionComponentInterface.LoadingPhase;
import com.uvc.module.ModuleActionComponentInterface.ParentType;
import com.uvc.module.ModuleActionComponentLinkInterface;
import com.uvc.module.ModuleItemHandlerInterface;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.server.GroupwareServer;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.PreferenceProperties;

import common.Clock;
import common.UserPreferences;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.undo.UndoManager;

import pool.impl.GlobalPool;

public class AppContext
  extends AbstractApplication
{
  static final String MODULE_CLASS = "melrerio.MelreRioPanel";
  static final String MAIN_BUNDLE = "Resources/MainPackage/LocaleInfo";

  /** The main window of the client. */
  public final JFrame mainFrame = new JFrame();
  private final GroupwareServer server;
  private final GlobalPool globalPool;
  private final ThreadPool threadPool = new ThreadPool();
  private final UndoManager undoManager = new UndoManager();
  private final UserPreferences preferences;
  private final Clock clock;
  private final DesktopExtensions desktopExtensions = new DesktopExtensions(this.mainFrame);
  private final BrowserHandler browserHandler = new BrowserHandler();
  private final MenuBuilder menuBuilder = new MenuBuilder("MelreRio Calendar");
  private final MessengerModule messengerModule;
  private final AddressBookModule addressBookModule;
  private final TaskModule taskModule;
  private final TaskModule projectModule;
  private final NotesModule notesModule;
  private Object dragObject;
  private JComponent modulePanel;
  private JComponent shownPanel;
  private ModuleActionComponentInterface moduleActions;

  /** Connects to a new server stand-in and signs in the user login (null: the first user of the server's users file). */
  public AppContext(String login)
  {
    this.server = new GroupwareServer();
    if (login == null) {
      login = (String)((Object[])this.server.query("SV_SelectUsers", new Object[0], 0).get(0))[9];
    }
    int userCode = this.server.findUserCode(login);
    if (userCode == 0) {
      throw new IllegalArgumentException("No user signs in as " + login + " on the server");
    }
    this.globalPool = new GlobalPool(this.server, userCode);
    this.preferences = new UserPreferences(this.globalPool, createLocalStore(login), createRemoteStore(login));
    this.preferences.mainFrame = this.mainFrame;
    this.clock = new Clock();
    this.messengerModule = new MessengerModule(this);
    this.addressBookModule = new AddressBookModule(this);
    this.taskModule = new TaskModule(this, 2);
    this.projectModule = new TaskModule(this, 5);
    this.notesModule = new NotesModule(this);
  }

  /** The user's settings on this computer: ~/.melrerio/LOGIN.local.properties. */
  private static PreferenceProperties createLocalStore(String login)
  {
    File home = new File(System.getProperty("user.home"), ".melrerio");
    home.mkdirs();
    return new PreferenceProperties(new File(home, login + ".local.properties"));
  }

  /** The user's settings kept by the server: ~/.melrerio/LOGIN.remote.properties, so they outlive a restart as on the real server. */
  private static PreferenceProperties createRemoteStore(String login)
  {
    File home = new File(System.getProperty("user.home"), ".melrerio");
    home.mkdirs();
    return new PreferenceProperties(new File(home, login + ".remote.properties"));
  }

  // ---------------------------------------------------------------- services

  public GlobalPoolInterface getGlobalPool()
  {
    return this.globalPool;
  }

  public ThreadPool getThreadPool()
  {
    return this.threadPool;
  }

  public UserPreferenceDataInterface getUserPreferenceData()
  {
    return this.preferences;
  }

  public UndoManager getUndoManager()
  {
    return this.undoManager;
  }

  public Clock getClock()
  {
    return this.clock;
  }

  public DesktopExtensions getDesktopExtensions()
  {
    return this.desktopExtensions;
  }

  public BrowserHandler getBrowserHandler()
  {
    return this.browserHandler;
  }

  public MenuBuilder getMenuBuilder()
  {
    return this.menuBuilder;
  }

  public Object getDragObject()
  {
    return this.dragObject;
  }

  public void setDragObject(Object dragObject)
  {
    this.dragObject = dragObject;
  }

  /** The spell checker for text editors: none is installed in this client, so editors check nothing. */
  public Object getSpellCheck()
  {
    return null;
  }

  /** The client runs as a desktop program, not in a browser's sandbox: files and mail are allowed. */
  public boolean isSandboxRestricted()
  {
    return false;
  }

  // ---------------------------------------------------------------- the other modules

  /** The handlers of the module moduleId: the task (2), project (5), notes (3) and mail (100) stand-ins; no other module registers one. */
  public ModuleItemHandlerInterface[] getModuleItemHandlers(int moduleId)
  {
    if (moduleId == this.taskModule.getModuleId()) {
      return new ModuleItemHandlerInterface[] { this.taskModule };
    }
    if (moduleId == this.projectModule.getModuleId()) {
      return new ModuleItemHandlerInterface[] { this.projectModule };
    }
    if (moduleId == NotesModule.MODULE_ID) {
      return new ModuleItemHandlerInterface[] { this.notesModule };
    }
    if (moduleId == MessengerModule.MODULE_ID) {
      return new ModuleItemHandlerInterface[] { this.messengerModule };
    }
    return new ModuleItemHandlerInterface[0];
  }

  /** Calendar, tasks and contacts are installed; the dashboard is not. */
  public boolean isModuleActive(ModuleType moduleType)
  {
    if (moduleType == ModuleType.CALENDAR) {
      return this.modulePanel != null;
    }
    return (moduleType == ModuleType.TASK) || (moduleType == ModuleType.CONTACT);
  }

  /** The link by which the module of type owner creates its items from items of type source (tasks from contact-linked items). */
  public ModuleActionComponentLinkInterface getModuleUILink(ModuleType owner, ModuleType source)
  {
    if (owner == ModuleType.TASK) {
      return this.taskModule;
    }
    return null;
  }

  /** The panels other modules plug into windows of type: no installed module plugs any. */
  public PluggablePanelInterface[] getPluggablePanels(PluggablePanelType type)
  {
    return new PluggablePanelInterface[0];
  }

  public MessengerModuleInterface getMessengerModule()
  {
    return this.messengerModule;
  }

  public AddressBookModule getAddressBookModule()
  {
    return this.addressBookModule;
  }

  // ---------------------------------------------------------------- windows

  /** Shows the module name and the signed-in user in the main window's title. */
  public void modulePanelShown(Component panel)
  {
    this.mainFrame.setTitle(LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "Day_Planner") + " - " + this.preferences.findUser(this.globalPool.getUserIDCode(), 0).getFullName());
  }

  public void showWindowDetailPanel(Frame parent, AbstractDetailPanel detailPanel, Hashtable registry)
  {
    new DetailWindow(parent, detailPanel, registry).open();
  }

  /** The print dialog for panels (the first one selected); preview: open the preview at once. */
  public void showPrintDialog(Frame parent, PluggablePanelInterface[] panels, boolean preview, Object restore)
  {
    new PrintDialog(parent, panels, restore).open(preview);
  }

  /** The Preferences dialog for panels, the panel selected first shown. */
  public void showPreferences(Frame parent, PluggablePanelInterface[] panels, int selected)
  {
    new PreferencesDialog(parent, panels).open(selected);
    for (int i = 0; i < panels.length; i++) {
      if ((panels[i] instanceof AbstractPreferencePanel) && (((AbstractPreferencePanel)panels[i]).isModified(1)))
      {
        // the host keeps the changed settings and tells the module to redraw with them
        this.preferences.storeSettings();
        if (this.modulePanel instanceof RefreshScreenInterface) {
          ((RefreshScreenInterface)this.modulePanel).refreshScreen(RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS, null);
        }
        return;
      }
    }
  }

  /** A horizontal swipe (a sideways wheel or touchpad move, shift + wheel) over component tells listener "SwipeLeft" or "SwipeRight". */
  public void addGestureListener(final Component component, final PropertyChangeListener listener)
  {
    component.addMouseWheelListener(new MouseWheelListener()
    {
      private long lastSwipe;

      public void mouseWheelMoved(MouseWheelEvent e)
      {
        if (!e.isShiftDown() || (e.getWhen() - this.lastSwipe < 500L)) {
          return;
        }
        this.lastSwipe = e.getWhen();
        String name = e.getWheelRotation() > 0 ? "SwipeLeft" : "SwipeRight";
        listener.propertyChange(new PropertyChangeEvent(component, name, Boolean.FALSE, Boolean.TRUE));
      }
    });
  }

  // ---------------------------------------------------------------- the main window

  /** Creates the calendar module and shows it in the main window: menus, toolbar, quick links, folder tree and mini calendar, views. */
  void openMainWindow()
  {
    this.mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    this.mainFrame.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        exit();
      }
    });
    this.modulePanel = createModule();
    JMenuBar menuBar = new JMenuBar();
    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);
    // the module's toolbar is wider than the window: its items wrap into as many rows as they need
    toolBar.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0)
    {
      public Dimension preferredLayoutSize(Container target)
      {
        int width = target.getParent() == null ? 0 : target.getParent().getWidth() - target.getInsets().left - target.getInsets().right;
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        for (int i = 0; i < target.getComponentCount(); i++)
        {
          if (!target.getComponent(i).isVisible()) {
            continue;
          }
          Dimension d = target.getComponent(i).getPreferredSize();
          if ((x > 0) && (width > 0) && (x + d.width > width))
          {
            height += rowHeight;
            x = 0;
            rowHeight = 0;
          }
          x += d.width;
          rowHeight = Math.max(rowHeight, d.height);
        }
        return new Dimension(width, height + rowHeight + target.getInsets().top + target.getInsets().bottom);
      }
    });
    JMenu fileMenu = new JMenu(LocaleUtils.getString(MAIN_BUNDLE, "File"));
    JMenu editMenu = createEditMenu();
    final JMenu viewMenu = new JMenu(LocaleUtils.getString(MAIN_BUNDLE, "View"));
    JMenu goMenu = new JMenu(LocaleUtils.getString(MAIN_BUNDLE, "Go"));
    menuBar.add(fileMenu);
    menuBar.add(editMenu);
    menuBar.add(viewMenu);
    menuBar.add(goMenu);
    JPanel quickLinks = new JPanel();
    quickLinks.setLayout(new BoxLayout(quickLinks, BoxLayout.Y_AXIS));
    JPanel left = new JPanel(new BorderLayout());
    JSplitPane sidebar = null;
    if (this.modulePanel == null)
    {
      this.mainFrame.getContentPane().add(new JLabel(MODULE_CLASS + " is missing", SwingConstants.CENTER), BorderLayout.CENTER);
    }
    else
    {
      this.moduleActions = (ModuleActionComponentInterface)callModule("getActionComponent");
      List items = this.moduleActions.setupMainMenuItems(LoadingPhase.PHASE1);
      for (Iterator it = items.iterator(); it.hasNext();)
      {
        ModuleActionComponentData item = (ModuleActionComponentData)it.next();
        JMenu parent = item.getParentType() == ParentType.VIEW ? viewMenu : item.getParentType() == ParentType.GO ? goMenu : null;
        if (parent == null) {
          menuBar.add(item.getComponent());
        } else if (item.getPosition() < 0) {
          parent.add(item.getComponent());
        } else {
          parent.add(item.getComponent(), item.getPosition());
        }
      }
      viewMenu.addMenuListener(new MenuListener()
      {
        public void menuSelected(MenuEvent e)
        {
          AppContext.this.moduleActions.updateUIMainMenu(viewMenu, ParentType.VIEW);
        }

        public void menuDeselected(MenuEvent e)
        {
        }

        public void menuCanceled(MenuEvent e)
        {
        }
      });
      items = this.moduleActions.setupToolbarItems(LoadingPhase.PHASE1);
      for (Iterator it = items.iterator(); it.hasNext();) {
        toolBar.add(((ModuleActionComponentData)it.next()).getComponent());
      }
      this.moduleActions.setupQuickLinks(quickLinks, 4);
      left.add(quickLinks, BorderLayout.NORTH);
      sidebar = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane((JComponent)callModule("getFolderTree")), (JComponent)callModule("getMiniCalendar"));
      sidebar.setResizeWeight(1.0);
      sidebar.setDividerLocation(260);
      left.add(sidebar, BorderLayout.CENTER);
      JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, createUserCalendarPanel());
      split.setDividerLocation(left.getPreferredSize().width);
      // once the module's queued set-up is done (the mini calendar's month names), the left side gets at least its minimum width
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          split.setDividerLocation(Math.max(left.getPreferredSize().width, left.getMinimumSize().width));
        }
      });
      this.mainFrame.getContentPane().add(split, BorderLayout.CENTER);
      this.moduleActions.applyOrientation(LocaleUtils.getOrientation());
      Object[] linkHandlers = (Object[])callModule("getLinkHandlers");
      this.messengerModule.setLinkHandler((ModuleActionComponentLinkInterface)linkHandlers[0]);
      this.taskModule.setLinkHandler((ModuleActionComponentLinkInterface)linkHandlers[1]);
      this.notesModule.setLinkHandler((ModuleActionComponentLinkInterface)linkHandlers[2]);
    }
    menuBar.add(createModulesMenu(), menuBar.getMenuCount());
    addFileItems(fileMenu);
    menuBar.add(this.menuBuilder.getHelpMenu());
    this.mainFrame.setJMenuBar(menuBar);
    this.mainFrame.getContentPane().add(toolBar, BorderLayout.NORTH);
    this.mainFrame.setSize(new Dimension(1200, 880));
    this.mainFrame.setLocationRelativeTo(null);
    modulePanelShown(this.modulePanel);
    this.mainFrame.setVisible(true);
    if (sidebar != null)
    {
      // the mini calendar gets the height of its months (its own preferred size is a fixed minimum), the folder tree the rest
      Container mini = (Container)sidebar.getBottomComponent();
      sidebar.setDividerLocation(sidebar.getHeight() - sidebar.getDividerSize() - mini.getLayout().preferredLayoutSize(mini).height);
    }
    // the host tells the shown module panel that it is shown, so the user picker loads its users
    if (this.shownPanel instanceof java.awt.event.ComponentListener) {
      ((java.awt.event.ComponentListener)this.shownPanel).componentShown(new java.awt.event.ComponentEvent(this.shownPanel, java.awt.event.ComponentEvent.COMPONENT_SHOWN));
    }
  }

  /** The panel the main window shows: the module's calendar with the user picker in its toolbar, melrerio.UserCalendarPanel(frame, pool, calendar, application). */
  private JComponent createUserCalendarPanel()
  {
    try
    {
      Constructor[] constructors = Class.forName("melrerio.UserCalendarPanel").getConstructors();
      for (int i = 0; i < constructors.length; i++) {
        if (constructors[i].getParameterTypes().length == 4) {
          this.shownPanel = (JComponent)constructors[i].newInstance(new Object[] { this.mainFrame, this.globalPool, this.modulePanel, this });
        }
      }
      return this.shownPanel;
    }
    catch (InvocationTargetException e)
    {
      throw new IllegalStateException("the calendar's user picker failed to start", e.getCause());
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("the calendar's user picker cannot be created: " + e, e);
    }
  }

  /** The module's main panel made with its constructor (application, frame, readOnly); null when the module is not installed. */
  private JComponent createModule()
  {
    try
    {
      Constructor[] constructors = Class.forName(MODULE_CLASS).getConstructors();
      for (int i = 0; i < constructors.length; i++)
      {
        Class[] types = constructors[i].getParameterTypes();
        if ((types.length == 3) && (types[0].isInstance(this)) && (types[1] == Frame.class) && (types[2] == Boolean.TYPE)) {
          return (JComponent)constructors[i].newInstance(new Object[] { this, this.mainFrame, Boolean.FALSE });
        }
      }
      throw new IllegalStateException(MODULE_CLASS + " has no constructor (application, Frame, boolean)");
    }
    catch (ClassNotFoundException e)
    {
      return null;
    }
    catch (InvocationTargetException e)
    {
      throw new IllegalStateException("the calendar module failed to start", e.getCause());
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("the calendar module cannot be created: " + e, e);
    }
  }

  /** Calls the module's public no-argument method name (the module's side of the host contract). */
  private Object callModule(String name)
  {
    try
    {
      return this.modulePanel.getClass().getMethod(name, new Class[0]).invoke(this.modulePanel, new Object[0]);
    }
    catch (InvocationTargetException e)
    {
      throw new IllegalStateException(MODULE_CLASS + "." + name + " failed", e.getCause());
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException(MODULE_CLASS + "." + name + " is missing: " + e, e);
    }
  }

  /** The other modules of the client: each opens its window, where the calendar's link items act on the selected item. */
  private JMenu createModulesMenu()
  {
    JMenu menu = new JMenu("Modules");
    JMenuItem mail = new JMenuItem("Mail");
    mail.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        AppContext.this.messengerModule.openWindow();
      }
    });
    JMenuItem tasks = new JMenuItem("Tasks");
    tasks.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        AppContext.this.taskModule.openWindow();
      }
    });
    JMenuItem notes = new JMenuItem("Notes");
    notes.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        AppContext.this.notesModule.openWindow();
      }
    });
    JMenuItem dashboard = new JMenuItem("Dashboard");
    dashboard.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        openDashboard();
      }
    });
    dashboard.setEnabled(this.modulePanel != null);
    menu.add(mail);
    menu.add(tasks);
    menu.add(notes);
    menu.add(dashboard);
    return menu;
  }

  /** The Dashboard window: the module's today's-appointments list, its options in the Preferences dialog. */
  void openDashboard()
  {
    final JFrame frame = new JFrame("Dashboard");
    JButton options = new JButton(LocaleUtils.getString(MAIN_BUNDLE, "Preferences..."));
    options.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        showPreferences(frame, new PluggablePanelInterface[] { (PluggablePanelInterface)callModule("getAppointmentListOptionsPanel") }, 0);
      }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
    buttons.add(options);
    JComponent list = (JComponent)callModule("getAppointmentListPanel");
    frame.getContentPane().add(list, BorderLayout.CENTER);
    frame.getContentPane().add(buttons, BorderLayout.SOUTH);
    frame.setSize(new Dimension(420, 500));
    frame.setLocationRelativeTo(this.mainFrame);
    frame.setVisible(true);
    // the host tells a module panel when it is shown (as its dashboard does), so the list loads
    if (list instanceof java.awt.event.ComponentListener) {
      ((java.awt.event.ComponentListener)list).componentShown(new java.awt.event.ComponentEvent(list, java.awt.event.ComponentEvent.COMPONENT_SHOWN));
    }
  }

  private JMenu createEditMenu()
  {
    JMenu menu = new JMenu(LocaleUtils.getString(MAIN_BUNDLE, "Edit"));
    final JMenuItem undo = new JMenuItem(LocaleUtils.getString(MAIN_BUNDLE, "Undo"));
    undo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
    undo.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (AppContext.this.undoManager.canUndo()) {
          AppContext.this.undoManager.undo();
        }
      }
    });
    menu.addMenuListener(new MenuListener()
    {
      public void menuSelected(MenuEvent e)
      {
        undo.setEnabled(AppContext.this.undoManager.canUndo());
        undo.setText(AppContext.this.undoManager.getUndoPresentationName());
      }

      public void menuDeselected(MenuEvent e)
      {
        // closed: the shortcut works again; the action checks canUndo itself
        undo.setEnabled(true);
      }

      public void menuCanceled(MenuEvent e)
      {
      }
    });
    menu.add(undo);
    return menu;
  }

  private void addFileItems(JMenu fileMenu)
  {
    JMenuItem preferencesItem = new JMenuItem(LocaleUtils.getString(MAIN_BUNDLE, "Preferences..."));
    preferencesItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        showPreferences(AppContext.this.mainFrame, (PluggablePanelInterface[])callModule("getPreferencePanels"), 0);
      }
    });
    preferencesItem.setEnabled(this.modulePanel != null);
    JMenuItem printItem = new JMenuItem(LocaleUtils.getString(MAIN_BUNDLE, "Print..."));
    printItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));
    printItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        ((ActionListener)AppContext.this.modulePanel).actionPerformed(new ActionEvent(AppContext.this.modulePanel, ActionEvent.ACTION_PERFORMED, "PrintAction"));
      }
    });
    printItem.setEnabled(this.modulePanel != null);
    JMenuItem importItem = moduleCommandItem(LocaleUtils.getString(MAIN_BUNDLE, "Import") + "...", "ImportAction");
    JMenuItem exportItem = moduleCommandItem(LocaleUtils.getString(MAIN_BUNDLE, "Export") + "...", "ExportAction");
    JMenuItem exitItem = new JMenuItem(LocaleUtils.getString(MAIN_BUNDLE, "Exit"));
    exitItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        exit();
      }
    });
    fileMenu.add(preferencesItem);
    fileMenu.add(printItem);
    fileMenu.addSeparator();
    fileMenu.add(importItem);
    fileMenu.add(exportItem);
    fileMenu.addSeparator();
    fileMenu.add(exitItem);
  }

  /** A File menu item that hands its command to the module's actionPerformed (the host's Import/Export items). */
  private JMenuItem moduleCommandItem(String text, final String command)
  {
    JMenuItem item = new JMenuItem(text);
    item.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        ((ActionListener)AppContext.this.modulePanel).actionPerformed(new ActionEvent(AppContext.this.modulePanel, ActionEvent.ACTION_PERFORMED, command));
      }
    });
    item.setEnabled(this.modulePanel != null);
    return item;
  }

  /** Closing the main window ends the program. */
  void exit()
  {
    this.globalPool.setFullExitInProgress(true);
    this.mainFrame.dispose();
    System.exit(0);
  }
}
