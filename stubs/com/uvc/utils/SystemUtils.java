// Stand-in for the vendor framework's system helpers (com.uvc.utils): platform queries and the starting of animations.
package com.uvc.utils;

import com.uvc.animation.AnimationCurve;
import com.uvc.animation.AnimationListener;
import com.uvc.animation.Animator;

public final class SystemUtils
{
  private SystemUtils()
  {
  }

  public static boolean isMacOS()
  {
    return System.getProperty("os.name").toLowerCase().startsWith("mac");
  }

  /** Whether menus show unavailable items greyed out (else they hide them): the Swing looks of every platform show them */
  public static boolean showsDisabledMenuItems()
  {
    return true;
  }

  /**
   * An animation of target over duration milliseconds with the curve (on the event thread).
   * @param start start it at once
   */
  public static Animator animate(int duration, AnimationCurve curve, AnimationListener target, boolean start)
  {
    return new Animator(duration, curve, target, start);
  }
}
