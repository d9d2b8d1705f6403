package melrerio;

import com.uvc.animation.Animation;
import com.uvc.animation.AnimationListener;
import com.uvc.animation.Easing;
import com.uvc.utils.SystemUtils;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

// Keeps task rows aligned with the calendar grid
class ScrollSync implements AnimationListener, AdjustmentListener {

	final DayWeekPanel panel;

	private int offset;
	private int lastValue;
	private Animation scrollAnimation;
	private boolean animating;
	private boolean userDragging;

	ScrollSync(DayWeekPanel aPanel) {
		panel = aPanel;
		offset = 0;
		lastValue = -1;
		animating = false;
		userDragging = false;
	}

	// Scrolls to the nearest row when user releases the scrollbar
	@Override
	public void adjustmentValueChanged(AdjustmentEvent event) {
		// Animation has started; ignore changes until it ends
		if (animating && scrollAnimation != null) {
			// Stop the animation if the value moved outside its range
			if (event.getValue() >= lastValue - offset && event.getValue() <= lastValue)
				return;
			// A value outside lastValue - offset to lastValue was not made by the animation, so
			// the snap is dropped.
			scrollAnimation.cancel();
		}

		// Wait for user to finish dragging
		if (event.getValueIsAdjusting()) {
			// Only the release after a drag snaps. Changes made by setValue arrive with
			// userDragging false and are ignored.
			userDragging = true;
			return;
		} else if (!userDragging)
			return;

		userDragging = false;
		lastValue = event.getValue();
		// Example: row height 20 and value 47 give offset 7, which snaps up to 40.
		offset = event.getValue() % panel.dayTable.getRowHeight();

		int scrollMax = panel.gridScrollPane.getVerticalScrollBar().getMaximum() - panel.gridScrollPane.getVerticalScrollBar().getVisibleAmount();

		// Ignore change if already aligned or near bottom
		if (this.offset == 0 || lastValue - this.offset >= scrollMax - panel.dayTable.getRowHeight())
			return;

		// Smooth scroll to the nearest row when released
		if (this.offset <= 3) // Within 3 pixels of the row
			panel.gridScrollPane.getVerticalScrollBar().setValue(lastValue - this.offset);
		else {
			// Larger offsets animate. animating is set only if an animation was returned.
			scrollAnimation = SystemUtils.animate(
				400,
				Easing.SMOOTH,
				this,
				true
			);
			animating = scrollAnimation != null;
		}
	}

	// Animation callbacks
	@Override
	public void animateScroll(float progress) {
		// Progress 0 to 1 moves the value from lastValue to lastValue - offset.
		panel.gridScrollPane.getVerticalScrollBar().setValue(lastValue - (int) (offset * progress));
	}

	@Override
	public void onAnimationStart() {
	}

	@Override
	public void onAnimationEnd() {
		// The exact target is set at the end in case the last progress step fell short of 1.
		panel.gridScrollPane.getVerticalScrollBar().setValue(lastValue - offset);
		animating = false;
		scrollAnimation = null;
	}

}
