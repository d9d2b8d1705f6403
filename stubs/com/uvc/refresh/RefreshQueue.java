// Stand-in for the vendor framework's animation curves under another name (same as com.uvc.animation.AnimationCurve).
package com.uvc.refresh;

import com.uvc.animation.AnimationCurve;

public class RefreshQueue
  extends AnimationCurve
{
  protected RefreshQueue(int kind)
  {
    super(kind);
  }
}
