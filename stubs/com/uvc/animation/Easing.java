// Stand-in for the vendor framework's animation curves (com.uvc animation toolkit), under another name.
package com.uvc.animation;

public class Easing extends AnimationCurve
{
  protected Easing(int kind)
  {
    super(kind);
  }
}
