// Stand-in for the vendor framework's animation (com.uvc animation toolkit), under another name.
package com.uvc.animation;

public class Animator extends Animation
{
  public Animator(int duration, AnimationCurve curve, AnimationListener target, boolean start)
  {
    super(duration, curve, target, start);
  }
}
