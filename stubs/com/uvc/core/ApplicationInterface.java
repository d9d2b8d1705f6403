// Stand-in for the vendor framework's application interface (com.uvc.core): the kinds of modules and pluggable panels of the client.
package com.uvc.core;

public interface ApplicationInterface
{
  public static enum ModuleType
  {
    CALENDAR,  DASHBOARD,  TASK,  CONTACT;
  }

  public static enum PluggablePanelType
  {
    APPOINTMENTFRAME;
  }
}
