// Stand-in for the DLSC timeline library (obfuscated): listener told when the user selects an entry.
package com.dlsc.djt.a;

public interface C
{
  void a(B event);
}
