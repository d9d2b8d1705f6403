// Stand-in for the vendor framework's animation target (com.uvc animation toolkit), under another name.
package com.uvc.anim;

import com.uvc.animation.AnimationListener;

public interface CalendarItem extends AnimationListener
{
}
