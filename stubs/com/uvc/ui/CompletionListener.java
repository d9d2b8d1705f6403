// Stand-in for the vendor framework's completion callback (com.uvc UI toolkit): status 0 or 100 means success.
package com.uvc.ui;

public interface CompletionListener
{
  void onComplete(int type, int status);
}
