// Stand-in for the vendor framework's animation target (com.uvc animation toolkit), under another name.
package com.uvc.animation;

public interface AnimationTarget extends AnimationListener
{
}
