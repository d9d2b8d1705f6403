// Stand-in for the vendor framework's animation curves (com.uvc animation toolkit), under another name.
package com.uvc.anim;

import com.uvc.animation.AnimationCurve;

public class RepaintHandler extends AnimationCurve
{
  protected RepaintHandler(int kind)
  {
    super(kind);
  }
}
