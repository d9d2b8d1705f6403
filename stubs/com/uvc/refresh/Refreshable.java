// Stand-in for the vendor framework's animation target under another name (same as com.uvc.animation.AnimationListener).
package com.uvc.refresh;

import com.uvc.animation.AnimationListener;

public interface Refreshable
  extends AnimationListener
{}
