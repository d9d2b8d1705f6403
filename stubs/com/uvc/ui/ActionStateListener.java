// Stand-in for the vendor framework's option-dialog callback (com.uvc UI toolkit): gets the dialog's action code and the chosen option (0 yes, 1 no, 100 done).
package com.uvc.ui;

public interface ActionStateListener
{
  void handleAction(int action, int state);
}
