// Stand-in for the vendor framework's animation curves (com.uvc animation toolkit), under another name.
package com.uvc.animation;

public class Interpolation extends AnimationCurve
{
  protected Interpolation(int kind)
  {
    super(kind);
  }
}
