// Stand-in for the vendor framework's animation (com.uvc animation toolkit): a Swing Timer drives the target's callbacks from 0 to 1 over the duration.
package com.uvc.animation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class Animation implements ActionListener
{
  private final int duration;
  private final AnimationCurve curve;
  private final AnimationListener target;
  private final Timer timer;
  private long startTime;
  private boolean running;

  /**
   * @param duration milliseconds
   * @param start true to start at once
   */
  public Animation(int duration, AnimationCurve curve, AnimationListener target, boolean start)
  {
    this.duration = Math.max(1, duration);
    this.curve = curve == null ? AnimationCurve.DEFAULT : curve;
    this.target = target;
    this.timer = new Timer(15, this);
    if (start)
    {
      if (SwingUtilities.isEventDispatchThread())
        begin();
      else
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            begin();
          }
        });
    }
  }

  private void begin()
  {
    this.running = true;
    this.startTime = System.currentTimeMillis();
    this.target.onAnimationStart();
    this.target.animationStarted();
    this.target.hideZoom();
    this.target.startFade();
    this.target.fadeOut();
    this.timer.start();
  }

  public void actionPerformed(ActionEvent e)
  {
    if (!this.running)
      return;
    float t = Math.min(1f, (System.currentTimeMillis() - this.startTime) / (float)this.duration);
    float p = this.curve.map(t);
    this.target.animateScroll(p);
    this.target.setProgress(p);
    this.target.setAnimationFraction(p);
    this.target.setZoom(p);
    this.target.setFadeAlpha(p);
    this.target.setAlpha(p);
    if (t >= 1f)
      stop();
  }

  /**
   * ends the animation at once: the target gets its end callback
   */
  public void stop()
  {
    if (!this.running)
      return;
    this.running = false;
    this.timer.stop();
    this.target.onAnimationEnd();
    this.target.animationEnded();
    this.target.resetView();
    this.target.endFade();
    this.target.fadeIn();
  }

  /**
   * abandons the animation where it is: no further callback
   */
  public void cancel()
  {
    this.running = false;
    this.timer.stop();
  }
}
