/*
 * Slides the stack of month rows vertically when the shown months change. startScroll paints the
 * current rows into an image before they are replaced, and startAnimation then drives fraction
 * from 0 to 1. While it runs, paint moves that image away and brings the live rows in from the
 * other side. The order matters: take the snapshot before the content changes, and start the
 * animation after.
 */
package melrerio;

import com.uvc.animation.Animation;
import com.uvc.animation.AnimationTarget;
import com.uvc.animation.Interpolation;
import com.uvc.ui.StyledPanel;
import com.uvc.utils.SystemUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

class AnimatedRowPanel extends StyledPanel implements AnimationTarget {
  private int scrollOffset=0;
  private BufferedImage snapshot=null;
  private float fraction=1f;
  private Animation animation=null;
  final MiniCalendarPanel calendarPanel;
  
  AnimatedRowPanel(MiniCalendarPanel panel) {
    super();
    this.calendarPanel=panel;
  }
  
  @Override
  public void paint(Graphics g) {
    if (fraction!=1f&&snapshot!=null) {
      getInsets();
      // This is the height of one row, the first label panel plus its month view. For example,
      // with a row height of 100, a negative offset of 1 and fraction 0.5, the snapshot is drawn
      // at y 50 and the live rows at -50. A positive offset mirrors this. The last translate
      // cancels the net shift.
      int scrollValue=getComponent(0).getHeight()+getComponent(1).getHeight();

      if (scrollOffset<0) {
        int offset=-scrollOffset;
        if (offset>4) {
          offset=4;
        }
        int yOff=(int)(scrollValue*offset*fraction);
        g.translate(0,yOff);
        g.drawImage(snapshot,0,0,null);
        g.translate(0,-(scrollValue*offset));
        super.paint(g);
        g.translate(0,(scrollValue*offset)-yOff);
      }
      else {
        int offset=scrollOffset;
        if (offset>4) {
          offset=4;
        }
        int yOff=(int)-(scrollValue*offset*fraction);
        g.translate(0,yOff);
        g.drawImage(snapshot,0,0,null);
        g.translate(0,(scrollValue*offset));
        super.paint(g);
        g.translate(0,-yOff-(scrollValue*offset));
      }
    }
    else {
      super.paint(g);
    }
  }
  
  boolean startScroll(int offset) {
    if (animation!=null) {
      animation.stop();
    }
    // Any running slide is stopped first. With a zero-size panel this returns false and leaves the
    // offset unchanged, so the caller skips startAnimation.
    snapshot=createSnapshot();
    if (snapshot==null) {
      return false;
    }
    this.scrollOffset=offset;
    return true;
  }
  
  final void startAnimation() {
    animation=SystemUtils.animate(400,Interpolation.SMOOTH,this,true);
  }
  
  private BufferedImage createSnapshot() {
    Dimension size=getSize();
    if (size.width==0||size.height==0) {
      return null;
    }
    // The image covers four rows measured from the first row, not the full panel height.
    size.height=(getComponent(0).getHeight()+getComponent(1).getHeight())*4;
    BufferedImage snapshot=new BufferedImage((int)size.getWidth(),(int)size.getHeight(),BufferedImage.TYPE_INT_ARGB);
    Graphics2D snapg=snapshot.createGraphics();
    paint(snapg);
    snapg.dispose();
    return snapshot;
  }
  
  public void setAnimationFraction(float fraction) {
    this.fraction=fraction;
    repaint();
  }
  
  public void onAnimationStart() {
    // Starting at 0 makes the first frame show the snapshot in its old place.
    fraction=0f;
  }
  
  public void onAnimationEnd() {
    // Going back to 1 sends paint down the plain path, and clearing the snapshot releases the
    // image.
    fraction=1f;
    animation=null;
    snapshot=null;
  }
  
}
