// Stand-in for the DLSC timeline library (obfuscated): event of a selected entry (the source is the entry).
package com.dlsc.djt.a;

import java.util.EventObject;

public class B extends EventObject
{
  B(b entry)
  {
    super(entry);
  }
}
