// Stand-in for the vendor framework's background task interface (com.uvc UI toolkit): the host's thread pool calls run() off the event thread, then runSwingUpdate() on it.
package com.uvc.ui;

public interface TaskCallback
{
  void run();

  void runSwingUpdate();
}
