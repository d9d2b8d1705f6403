/*
 * Slides from a picture of the panel's previous contents to its current ones. startTransition
 * captures the present look and sets the slide direction; the caller then changes the contents and
 * calls scheduleTransition, which starts a 500 ms animation. setProgress and the start and end
 * callbacks update progress, and paint draws the snapshot and the live contents side by side,
 * shifted by it. animationEnded drops the snapshot and fires transitionEnded.
 */
package melrerio;

import com.uvc.animation.AnimationListener;
import com.uvc.animation.AnimationStyle;
import com.uvc.animation.Animator;
import com.uvc.utils.SystemUtils;
import com.uvc.ui.StyledPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class TransitionPanel extends StyledPanel implements AnimationListener
{
	private BufferedImage snapshot = null;
	private boolean reverse = false;
	private float progress = 1;
	private boolean transitioning = false;
	private Animator transitionTimer = null;

	TransitionPanel()
	{
		super(false);
	}

	@Override
	public void paint(Graphics g)
	{
		int offset;

		// A progress of 1 means no transition is running, so painting is normal.
		if (progress != 1 && snapshot != null)
		{
			getInsets();
			// Width 400 with progress 0.25 gives offset 100: forward draws the snapshot at x 100
			// and the live contents at -300; reverse draws the snapshot at -100 and the live
			// contents at 300. The last translate restores the origin.
			offset = (int) (snapshot.getWidth() * progress);
			if (reverse)
			{
				g.translate(-offset, 0);
				g.drawImage(snapshot, 0, 0, null);
				g.translate(snapshot.getWidth(), 0);
				super.paint(g);
				g.translate(offset - snapshot.getWidth(), 0);
			} else
			{
				g.translate(offset, 0);
				g.drawImage(snapshot, 0, 0, null);
				g.translate(-getWidth(), 0);
				super.paint(g);
				g.translate(-offset + getWidth(), 0);
			}
		} else
		{
			super.paint(g);
		}
	}

	boolean startTransition(boolean direction)
	{
		if (transitionTimer != null)
		{
			// Cleared before stopping, so an end callback from the stopped run does not fire
			// transitionEnded.
			transitioning = false;
			transitionTimer.stop();
		}
		snapshot = createSnapshot();
		if (snapshot == null)
		{
			return false;
		}
		reverse = direction;
		// Right-to-left panels slide the opposite way.
		if (!getComponentOrientation().isLeftToRight())
		{
			reverse = !reverse;
		}
		return true;
	}

	void scheduleTransition()
	{
		transitioning = true;
		transitionTimer = SystemUtils.animate(500,
				AnimationStyle.STANDARD, this, true);
	}

	private BufferedImage createSnapshot()
	{
		BufferedImage image;
		Graphics2D g;
		Dimension size = getSize();
		if (size.width <= 0 || size.height <= 0)
		{
			return null;
		}
		image = new BufferedImage((int) size.getWidth(),
				(int) size.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
		g = image.createGraphics();
		paint(g);
		g.dispose();
		return image;
	}

	public void setProgress(float p)
	{
		progress = p;
		repaint();
	}

	public void animationStarted()
	{
		progress = 0f;
	}

	public void animationEnded()
	{
		progress = 1f;
		transitionTimer = null;
		snapshot = null;
		if (transitioning)
		{
			firePropertyChange("transitionEnded", false, true);
		}
	}
}
