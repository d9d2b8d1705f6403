// Stand-in for the DLSC timeline library (obfuscated): listener for the chart's scroll parent.
package com.dlsc.djt.a;

public interface Y
{
  void a(o_2 event);
}
