// Stand-in for the DLSC timeline library (obfuscated): the argument type of the scroll-parent callback of Y.
package com.dlsc.djt.a;

public class o_2
{
}
