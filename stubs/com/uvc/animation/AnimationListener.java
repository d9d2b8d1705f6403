// Stand-in for the vendor framework's animation target (com.uvc animation toolkit): the driver calls every callback name the targets use.
package com.uvc.animation;

public interface AnimationListener
{
  default void animateScroll(float progress) {}
  default void onAnimationStart() {}
  default void onAnimationEnd() {}

  default void setProgress(float progress) {}
  default void animationStarted() {}
  default void animationEnded() {}

  default void setAnimationFraction(float progress) {}

  default void setZoom(float progress) {}
  default void hideZoom() {}
  default void resetView() {}

  default void setFadeAlpha(float progress) {}
  default void startFade() {}
  default void endFade() {}

  default void setAlpha(float progress) {}
  default void fadeOut() {}
  default void fadeIn() {}
}
