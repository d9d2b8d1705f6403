// Stand-in for the vendor framework's action helper (com.uvc): the editor's action handler only creates one.
package com.uvc;

public class ActionHelper
{
  public ActionHelper()
  {
  }
}
