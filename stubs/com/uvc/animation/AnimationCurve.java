// Stand-in for the vendor framework's animation curves (com.uvc animation toolkit).
package com.uvc.animation;

public class AnimationCurve
{
  /** linear */
  public static final AnimationCurve DEFAULT = new AnimationCurve(0);
  /** slow start and end (smoothstep) */
  public static final AnimationCurve SMOOTH = new AnimationCurve(1);
  /** fast start, slow end */
  public static final AnimationCurve STANDARD = new AnimationCurve(2);
  /** slow start (for fading in) */
  public static final AnimationCurve FADE = new AnimationCurve(3);

  private final int kind;

  protected AnimationCurve(int kind)
  {
    this.kind = kind;
  }

  /**
   * @return the eased progress for the elapsed fraction t (0..1)
   */
  float map(float t)
  {
    switch (this.kind)
    {
      case 1: return t * t * (3 - 2 * t);
      case 2: return 1 - (1 - t) * (1 - t);
      case 3: return t * t;
      default: return t;
    }
  }
}
