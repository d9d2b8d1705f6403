/*
 * Draws one list row for an appointment, or for any other value as plain text, as a padded panel
 * with a bold title label in the centre and a start-time label at the line end.
 * getListCellRendererComponent fills the labels, picks fonts and colours, and stores the selection
 * state and gradient colour in fields. paintComponent then reads those fields, so each paint uses
 * the state of the most recent render call. setBounds caps the row width to the owner's scroll
 * pane.
 */
package melrerio;

import com.uvc.ui.ColorUtil;
import com.uvc.ui.icons.IconLoader;
import com.uvc.ui.widgets.IconLabel;
import com.uvc.ui.widgets.OpaquePanel;
import com.uvc.utils.DateUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Calendar;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

// Renders a single appointment of the appointment list of the day
class AppointmentListCellRenderer extends OpaquePanel implements ListCellRenderer {

	private final Border padding;
	private final Color grayColor;
	/**
	 * Reset to grayColor on every render, then replaced by the selection or item colour, and
	 * passed to the panel through setBackground.
	 */
	private Color backgroundColor;
	private final Color selectedColor;
	private final Color hoverColor;
	private final Color lightGray;
	/**
	 * Second colour of the highlight gradient; it is reset on every render and read later by
	 * paintComponent.
	 */
	private Color gradientColor;
	/**
	 * Copied from isSelected on each render so that paintGradient, which runs later, knows whether
	 * to draw the rounded highlight.
	 */
	private boolean selected;

	private final IconLabel textLabel;
	private final IconLabel dateLabel;

	private final Border normalBorder;
	private final Border alertBorder;

	private final ImageIcon calendarIcon;
	final AppointmentListPanel owner;

	/**
	 * Creates the renderer for the given list panel
	 */
	AppointmentListCellRenderer(AppointmentListPanel aOwner) {
		super(false, false);
		padding = BorderFactory.createEmptyBorder(4, 8, 4, 4);
		grayColor = new Color(150, 150, 150);
		backgroundColor = grayColor;
		// Derived from the gray base once, so the focused selection is always a darker shade of
		// the default cell background.
		selectedColor = backgroundColor.darker();
		hoverColor = new Color(160, 160, 160);
		lightGray = new Color(192, 192, 192);
		gradientColor = lightGray;
		normalBorder = BorderFactory.createEmptyBorder(1, 4, 1, 6);
		alertBorder = BorderFactory.createEmptyBorder(1, 4, 1, 6);
		calendarIcon = IconLoader.loadIcon(
			"Calendar16",
			true
		);
		textLabel = new IconLabel();
		dateLabel = new IconLabel();
		owner = aOwner;
		setLayout(new BorderLayout());
		add(
			textLabel,
			BorderLayout.CENTER
		);
		add(
			dateLabel,
			BorderLayout.LINE_END
		);
		setForceOpaque(true);
		setOpaque(true);
	}

	@Override
	public Component getListCellRendererComponent(
		JList list,
		Object value,
		int index,
		boolean isSelected,
		boolean cellHasFocus
	) {
		// Must be stored before returning, because painting happens after this method and reads
		// the field rather than a parameter.
		selected = isSelected;

		int styleType;
		String dateStr = "";
		Border border = normalBorder;

		textLabel.setOpaque(false);
		textLabel.setFont(list.getFont());

		AppointmentCell item = null;

		if (value instanceof AppointmentCell) {
			item = (AppointmentCell) value;

			// Task text and description
			StringBuilder itemText = new StringBuilder();

			// For private items the text stays empty, so neither the source, title nor location is
			// shown.
			if (!item.item.isPrivate()) {
				if (item.item.getSource() != null && item.item.getSource().length() > 0) {
					itemText
					.append(item.item.getSourceLabel())
					.append(" - ");
				}

				itemText.append(item.item.title);

				if (item.item.getLocation() != null && item.item.getLocation().length() > 0) {
					itemText
					.append(" (")
					.append(item.item.getLocation())
					.append(")");
				}
			}

			textLabel.setText(itemText.toString());

			// Date
			item.flags = 0;

			if (!item.item.isAllDay()) {
				Calendar cal = Calendar.getInstance();

				// The first argument is true when the start and end fall on different days of the
				// month, so the format can differ for items ending on another date.
				dateStr = item.item.getTimeFormat(
					item.startTime.get(Calendar.DATE) != item.endTime.get(Calendar.DATE),
					false
				).format(item.startTime.getTime());

				// Alert when the item starts today and its start hour is within one of the current
				// hour; for example, at 14:40 a 15:00 start gives a difference of 1 and is
				// flagged, but a 16:00 start is not.
				if (
					DateUtils.isSameDay(
						item.startTime,
						owner.clock.now()
					) &&
					Math.abs(cal.get(Calendar.HOUR_OF_DAY) - item.startTime.get(Calendar.HOUR_OF_DAY)) <= 1
				) {
					border = alertBorder;
					item.flags |= 128;
				}
			}
		} else {
			textLabel.setText(value.toString());
		}

		setBorder(padding);

		// Display the time if set, in red if it is within the hour
		if (isSelected) {
			dateLabel.setForeground(Color.white);
		} else {
			dateLabel.setForeground(
				border == alertBorder
				? Color.red
				: Color.darkGray
			);
		}

		dateLabel.setText(dateStr);
		// All-day items and non-appointment values leave dateStr empty, so the date label then
		// gets no border at all.
		dateLabel.setBorder(
			dateStr.length() == 0
			? null
			: border
		);

		// Calendar icon
		textLabel.setIcon(calendarIcon);
		textLabel.setBorder(null);

		Font tempFont = textLabel.getFont();

		if (textLabel.getFont() != null) {
			if (!tempFont.isBold()) // Always make fonts bold
				tempFont = tempFont.deriveFont(Font.BOLD);

			if (item != null) {
				// The style code sits above the low 8 bits; for example, accessFlags 0x300 shifts
				// to 3, which gives strikethrough, while 2 gives a dotted underline and other
				// values leave the font plain.
				styleType = item.item.accessFlags >> 8;

				if (!item.item.isPrivate() && styleType >= 2 && styleType <= 4) { // Style!
					Map map = tempFont.getAttributes();

					if (styleType == 3 || styleType == 4)
							map.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
					else map.put(TextAttribute.UNDERLINE,    TextAttribute.UNDERLINE_LOW_DOTTED);

					tempFont = new Font(map);
				}
			}

			textLabel.setFont(tempFont);
		}

		dateLabel.setFont(textLabel.getFont());
		backgroundColor = grayColor;
		gradientColor = lightGray;

		Color textColor = Color.black;

		if (isSelected) {
			// Selected rows use the darker colour only while the cell has focus and the lighter
			// hover gray otherwise; the gradient end is 30% brighter than either.
			backgroundColor = cellHasFocus? selectedColor : hoverColor;
			gradientColor = ColorUtil.adjustBrightness(backgroundColor, 1.3f);
		} else if (item != null) {
			backgroundColor = gradientColor = item.backgroundColor;
			textColor = item.textColor;

			// Without its own text colour, an item's text is its background darkened twice, so the
			// text stays readable against that fill.
			if (textColor == null)
				textColor = backgroundColor.darker().darker();
		}

		textLabel.setForeground(isSelected? Color.white : textColor);
		setBackground(backgroundColor);

		return this;
	}

	// Keeps the cell no wider than the scroll pane
	@Override
	public void setBounds(int x, int y, int width, int height) {
		// For example, a proposed width of 500 inside a 400-pixel scroll pane becomes 398.
		super.setBounds(
			x,
			y,
			Math.min(
				width,
				owner.scrollPane.getWidth() - 2
			),
			height
		);
	}

	// Rounded gradient fill
	@Override
	public void paintComponent(Graphics graphics) {
		// The 1-pixel shift plus the width and height reduced by 2 leave a 1-pixel margin around
		// the fill; both the shift and the antialiasing hint are restored afterwards.
		graphics.translate(1, 1);
		Graphics2D graphics2d = (Graphics2D) graphics;
		Object tempObject = graphics2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		graphics2d.setRenderingHint(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON
		);

		// Gradient fill
		paintGradient(
			graphics2d,
			getWidth() - 2,
			getHeight() - 2,
			getBackground(),
			gradientColor
		);

		// Clean up
		graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, tempObject);
		graphics.translate(-1, -1);
	}

	// Paints a gradient-filled task cell, with a rounded highlight when selected
	void paintGradient(Graphics2D graphics2d, int wid, int hgt, Color color1, Color color2) {
		// The selection gradient starts halfway down; for a height of 20 it runs from y 11 to 20.
		int i2 = 1 + hgt / 2;
		GradientPaint gp1 = new GradientPaint(
			0, 0,
			color1,
			0, hgt,
			ColorUtil.adjustBrightness(color1, 1.1f),
			true
		);
		GradientPaint gp2 = new GradientPaint(
			0, i2,
			ColorUtil.adjustBrightness(color2, 0.95f),
			0, hgt,
			ColorUtil.adjustBrightness(color2, 0.9f),
			true
		);

		// The base fill goes from color1 at the top to a 10% brighter shade at the bottom and is
		// always drawn, even when unselected.
		graphics2d.setPaint(gp1);
		graphics2d.fillRect(0, 0, wid - 1, hgt);

		if (!selected)
			return;

		// The rounded rectangle minus the large ellipse leaves a curved band, which is filled only
		// for selected rows.
		Area area2 = new Area(
			new RoundRectangle2D.Double(
				1,
				1,
				wid - 2,
				hgt - 2,
				16,
				16
			)
		);
		area2.subtract(
			new Area(
				new Ellipse2D.Double(
					wid * -0.2063492063d,
					hgt * 0.3928571429d,
					wid * 1.4285714286d,
					hgt * 1.9285714286d
				)
			)
		);
		graphics2d.setPaint(gp2);
		graphics2d.fill(area2);
	}

}
