// Stand-in for the vendor framework's map class (com.uvc.utils): a plain hash map of menu items by key.
package com.uvc.utils;

import java.util.HashMap;

public class ArrayMap
  extends HashMap
{
  public ArrayMap()
  {
  }
}
