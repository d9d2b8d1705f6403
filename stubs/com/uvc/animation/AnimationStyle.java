// Stand-in for the vendor framework's animation curves (com.uvc animation toolkit), under another name.
package com.uvc.animation;

public class AnimationStyle extends AnimationCurve
{
  protected AnimationStyle(int kind)
  {
    super(kind);
  }
}
