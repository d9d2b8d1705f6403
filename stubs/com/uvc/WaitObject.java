// Stand-in for the vendor framework's wait object (com.uvc): the read signal as a one-shot signal, pending from its creation.
package com.uvc;

public class WaitObject
  extends ReadSignal
{
  public WaitObject()
  {
    setReady(false);
  }
}
