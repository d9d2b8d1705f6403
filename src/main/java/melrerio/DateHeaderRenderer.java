/*
 * Paints a table header cell for one calendar day: a large day number beside a title line stacked
 * over a month line, placed by hand with a null layout, plus an optional round count badge.
 * getTableCellRendererComponent sets fonts and colors for each use, setCalendar fills the label
 * texts and lays them out at once, and paintComponent fills the background and draws the badge.
 * Texts come in a long and a short form chosen by wideLayout; paintComponent flips it when the
 * width changes, and setCalendar resets it whenever it receives a different Calendar object.
 */
package melrerio;

import resources.ResourceManager;
import com.uvc.borders.InsetBorder;
import com.uvc.ui.ColorUtil;
import com.uvc.ui.StyledPanel;
import com.uvc.ui.widgets.IconLabel;
import com.uvc.utils.LookUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public final class DateHeaderRenderer extends StyledPanel implements TableCellRenderer {
	/**
	 * Background mode: 0 or less fills flat, 1 shades from lighter at the top, any other positive
	 * value shades from lighter at the bottom.
	 */
	private int style;
	private final JLabel dayLabel;
	private final JLabel titleLabel;
	private final JLabel monthLabel;
	private Calendar calendar;
	private String titleText;
	private Color foregroundColor;
	private Color backgroundColor;
	private SimpleDateFormat weekdayFormat;
	private SimpleDateFormat fullWeekdayFormat;
	private SimpleDateFormat monthFormat;
	/**
	 * True selects the short texts (abbreviated weekday, month name only); false selects the long
	 * ones (full weekday, month with year). The true set in the constructor becomes false as soon
	 * as setCalendar receives its first Calendar.
	 */
	private boolean wideLayout;
	private static final Border cellBorder = new InsetBorder(3,2);
	private int badgeCount;
	private BufferedImage badgeImage;
	/**
	 * Set by doLayout when the badge does not fit; paintComponent then skips drawing it.
	 */
	private boolean badgeOmitted;
	/**
	 * Width seen at the last paint; a different width triggers the short/long text check.
	 */
	private int lastWidth;
	/**
	 * Preferred width plus 6, recorded while the long texts are shown; it is the width the
	 * component must exceed before the short texts switch back to the long ones.
	 */
	private int savedPreferredWidth;
	private static final Color defaultBackground = new Color(0xf0,0xf0,0xf0);

	public DateHeaderRenderer() {
		super(true);
		this.style = 1;
		this.wideLayout = true;
		this.badgeCount = 0;
		this.badgeImage = null;
		this.badgeOmitted = false;
		this.lastWidth = 0;
		this.savedPreferredWidth = 0;

		// With no layout manager, doLayout sets every label's bounds itself.
		this.setLayout(null);
		this.dayLabel = new IconLabel();
		this.titleLabel = new IconLabel();
		this.monthLabel = new IconLabel();
		this.add(this.dayLabel);
		this.add(this.titleLabel);
		this.add(this.monthLabel);

		this.dayLabel.setIconTextGap(2);
		this.dayLabel.setHorizontalTextPosition(SwingConstants.LEADING);
		this.titleLabel.setHorizontalTextPosition(SwingConstants.LEADING);
		this.monthLabel.setHorizontalTextPosition(SwingConstants.LEADING);

		// The formats must exist before setCalendar, which builds the label texts from them; a new
		// Calendar also selects the long texts.
		this.initFormats();
		this.setCalendar(Calendar.getInstance());
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d1 = this.dayLabel.getPreferredSize();
		d1.width += 30;
		Dimension d2 = this.titleLabel.getPreferredSize();
		Dimension d3 = this.monthLabel.getPreferredSize();
		if (d2.width > d3.width) {
			d1.width += d2.width;
		} else {
			d1.width += d3.width;
		}

		return d1;
	}

	@Override
	public void doLayout() {
		Dimension dayPref = this.dayLabel.getPreferredSize();
		Dimension titlePref = this.titleLabel.getPreferredSize();
		Dimension monthPref = this.monthLabel.getPreferredSize();
		this.badgeOmitted = false;
		// Space reserved for the badge: its width plus 8, or 0 when no badge is set.
		int bound0 = 0;
		if (this.badgeImage != null) {
			bound0 = 8 + this.badgeImage.getWidth();
		}

		// Day label hidden: only the title is placed, at x 4 over the full height, and the badge
		// is dropped if title plus badge exceeds the width minus 4.
		if (!this.dayLabel.isVisible()) {
			if (bound0 > 0 && 12 + titlePref.width + bound0 > this.getWidth() - 4) {
				this.badgeOmitted = true;
				bound0 = 0;
			}

			this.titleLabel.setBounds(4, 0, titlePref.width, this.getHeight());
		} else {
			// With short texts the badge is dropped if either text line plus badge would overflow;
			// with long texts the badge is kept and the title is narrowed below instead.
			if (this.wideLayout && bound0 > 0 && (dayPref.width + 12 + titlePref.width + bound0 > this.getWidth() - 4
					|| dayPref.width + 12 + monthPref.width + bound0 > this.getWidth() - 4)) {
				this.badgeOmitted = true;
				bound0 = 0;
			}

			// Shrinks the title to the room left after day number, 12-pixel gap and badge, never
			// below 0. Example: width 140, day 30, title 80, badge 24: 146 exceeds 136, so the
			// title becomes 140-4-30-24-12 = 70.
			if (dayPref.width + 12 + titlePref.width + bound0 > this.getWidth() - 4) {
				titlePref.width = this.getWidth() - 4 - dayPref.width - bound0 - 12;
				if (titlePref.width < 0) {
					titlePref.width = 0;
				}
			}

			// The month line is clipped the same way but without reserving badge space.
			if (dayPref.width + 12 + monthPref.width > this.getWidth() - 4) {
				monthPref.width = this.getWidth() - 4 - dayPref.width - 12;
				if (monthPref.width < 0) {
					monthPref.width = 0;
				}
			}

			// Aligns the baseline of the month label with the baseline of the large day number.
			FontRenderContext frc = new FontRenderContext(null, true, false);
			LineMetrics lm = this.dayLabel.getFont().getLineMetrics(this.dayLabel.getText(), frc);
			float dayFontOffset = lm.getDescent() + lm.getLeading();
			lm = this.monthLabel.getFont().getLineMetrics(this.monthLabel.getText(), frc);
			float monthFontOffset = lm.getDescent() + lm.getLeading();
			if (this.getComponentOrientation().isLeftToRight()) {
				this.dayLabel.setBounds(4, 0, dayPref.width, dayPref.height);
				int y = (int) ((double) dayPref.height - (double) dayFontOffset
						- ((double) monthPref.height - (double) monthFontOffset));
				this.monthLabel.setBounds(12 + dayPref.width, y, monthPref.width, monthPref.height);
				// The title sits directly above the month line, sharing its left edge at day width
				// plus 12.
				y -= monthPref.height;
				this.titleLabel.setBounds(12 + dayPref.width, y, titlePref.width, titlePref.height);
			} else {
				// Right-to-left mirrors the same placement from the right edge, with the texts to
				// the left of the day number.
				this.dayLabel.setBounds(this.getWidth() - dayPref.width - 4, 0, dayPref.width, dayPref.height);
				int y = (int) ((double) dayPref.height - (double) dayFontOffset
						- ((double) monthPref.height - (double) monthFontOffset));
				this.monthLabel.setBounds(this.getWidth() - dayPref.width - monthPref.width - 12, y, monthPref.width,
						monthPref.height);
				y -= monthPref.height;
				this.titleLabel.setBounds(this.getWidth() - dayPref.width - titlePref.width - 12, y, titlePref.width,
						titlePref.height);
			}
		}

	}

	/**
	 * Takes effect at the next paint.
	 */
	public void setStyle(int st) {
		this.style = st;
	}

	@Override
	public void updateUI() {
		super.updateUI();
		this.initFormats();
		this.setCalendar(this.calendar);
	}

	private void initFormats() {
		this.setBorder(cellBorder);
		// The border is set even before the labels are assigned; the formats are built only once
		// they exist.
		if (this.dayLabel == null) {
			return;
		}

		this.weekdayFormat = new SimpleDateFormat("EEE");
		this.fullWeekdayFormat = new SimpleDateFormat("EEEEEEE");
		this.monthFormat = new SimpleDateFormat("MMMM yyyy");
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		if (this.style > 0) {
			ColorUtil.enableAntialiasing(g, false);
			Color b0 = this.getBackground();
			Color b1 = b0.brighter();
			// brighter() leaves white unchanged, so light gray gives the gradient a visible second
			// color.
			if (b0.equals(Color.white)) {
				b1 = Color.lightGray;
			}

			GradientPaint p;
			if (this.style == 1) {
				p = new GradientPaint(0.0f, 0.0f, b1, 0.0f, (float) this.getHeight(), b0, false);
			} else {
				p = new GradientPaint(0.0f, 0.0f, b0, 0.0f, (float) this.getHeight(), b1, false);
			}

			g2.setPaint(p);
		} else {
			g.setColor(this.getBackground());
		}

		// Leaves the bottom pixel row unfilled.
		g.fillRect(0, 0, this.getWidth(), this.getHeight() - 1);
		// Switches between the short and the long date texts when the width changes.
		if (this.lastWidth != this.getWidth()) {
			this.lastWidth = this.getWidth();
			// Preferred width plus a 6-pixel margin. Example: long texts preferring 120 give 126;
			// a width of 110 switches to the short texts, which stay until the width exceeds 126
			// again.
			int pw = (int) this.getPreferredSize().getWidth() + 6;
			if (!this.wideLayout) {
				this.savedPreferredWidth = pw;
			}

			if (!this.wideLayout && this.getWidth() < pw
					|| this.wideLayout && this.getWidth() > this.savedPreferredWidth) {
				this.wideLayout = !this.wideLayout;
				// Rebuilds the texts in the new form and lays them out; passing the same calendar
				// keeps lastWidth and savedPreferredWidth.
				this.setCalendar(this.calendar);
			}
		}

		if (!this.badgeOmitted && this.badgeImage != null) {
			if (this.getComponentOrientation().isLeftToRight()) {
				// Badge 8 pixels in from the right edge and 5 from the top; for right-to-left it
				// moves 8 pixels in from the left.
				g2.drawImage(this.badgeImage, this.getWidth() - this.badgeImage.getWidth() - 8, 5, null);
			} else {
				g2.drawImage(this.badgeImage, 8, 5, null);
			}
		}

	}

	/**
	 * Draws a shaded disc whose diameter is the month font size plus 2, with the count in white
	 * bold text 4 points smaller, centered horizontally with its baseline its descent plus 2 above
	 * the bottom. Counts of 10 or more show as "+". Example: a 12-point font gives a 14-pixel disc
	 * and 10-point text on a 15 by 15 image.
	 */
	private BufferedImage createBadgeImage() {
		Font font = this.monthLabel.getFont();
		// Falls back to the look-and-feel label font when the month label has none.
		if (font == null) {
			font = UIManager.getFont("Label.font");
		}

		int fontSize = font.getSize() + 2;
		font = new Font("Tahoma", Font.BOLD, fontSize - 4);
		int width = fontSize;
		int height = fontSize;
		BufferedImage image = new BufferedImage(width + 1, height + 1, BufferedImage.TYPE_INT_ARGB_PRE);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Paint p = new GradientPaint(0.0f, 0.0f, new Color(0xe0,0x80,0x80), 0.0f, (float) height,
				new Color(0x40,0x20,0x20), false);
		g.setPaint(p);
		g.fillOval(0, 0, width, height);
		g.setFont(font);
		String s = Integer.toString(this.badgeCount);
		if (this.badgeCount >= 10) {
			s = "+";
		}

		FontRenderContext frc = g.getFontRenderContext();
		float sw = (float) font.getStringBounds(s, frc).getWidth();
		LineMetrics lm = font.getLineMetrics(s, frc);
		g.setPaint(Color.white);
		g.drawString(s, ((float) width - sw) / 2.0f, (float) height - lm.getDescent() - 2.0f);
		g.dispose();
		return image;
	}

	/**
	 * Repaint requests are dropped; the table header paints the renderer itself when it draws the
	 * cell.
	 */
	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
	}

	@Override
	public void repaint(Rectangle r) {
	}

	// Only changes of the "text" property are passed on.
	@Override
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if (propertyName == "text") {
			super.firePropertyChange(propertyName, oldValue, newValue);
		}

	}

	/**
	 * All boolean property changes are dropped.
	 */
	@Override
	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Header font of the table, or the look-and-feel label font when there is no table or
		// header.
		Font font = null;
		if (table != null && table.getTableHeader() != null) {
			font = table.getTableHeader().getFont();
		}

		if (font == null) {
			font = UIManager.getFont("Label.font");
		}

		// Fonts are rebuilt when the title is not on this exact font object or the day number
		// still uses it unscaled. The title is bold when a title text is set, the month uses the
		// base font, and the day number is 2.5 times its size: a 12-point font gives 30 points.
		if (this.titleLabel.getFont() != font || this.dayLabel.getFont() == font) {
			if (this.titleText != null) {
				this.titleLabel.setFont(font.deriveFont(Font.BOLD, font.getSize()));
			} else {
				this.titleLabel.setFont(font);
			}

			this.monthLabel.setFont(font);
			this.dayLabel.setFont(font.deriveFont(Font.PLAIN, (float) font.getSize() * 2.5f));
		}

		// Background: the explicit color if set, else a fixed light gray under the Windows look,
		// else the look-and-feel header background.
		Color color = this.backgroundColor;
		if (this.backgroundColor == null) {
			if (LookUtils.isWindowsLook()) {
				color = defaultBackground;
			} else {
				color = UIManager.getColor("TableHeader.background");
			}
		}

		this.setBackground(color);
		color = this.foregroundColor;
		if (this.foregroundColor == null) {
			color = UIManager.getColor("TableHeader.foreground");
		}

		this.dayLabel.setForeground(color);
		this.titleLabel.setForeground(color);
		this.monthLabel.setForeground(color);
		return this;
	}

	/**
	 * Hiding these makes doLayout place only the title.
	 */
	public void setLabelsVisible(boolean show) {
		this.monthLabel.setVisible(show);
		this.dayLabel.setVisible(show);
	}

	/**
	 * Applied at the next setCalendar call; it also makes getTableCellRendererComponent use a bold
	 * title font.
	 */
	public void setTitleText(String text) {
		this.titleText = text;
	}

	public void setCalendar(Calendar cal) {
		// A null calendar leaves everything unchanged.
		if (cal == null) {
			return;
		}

		// A different Calendar object resets the width tracking and selects the long texts;
		// passing the same object, even after changing its date, keeps them.
		if (this.calendar != cal) {
			this.savedPreferredWidth = 0;
			this.lastWidth = 0;
			this.wideLayout = false;
		}

		this.calendar = cal;
		this.dayLabel.setText(Integer.toString(cal.get(Calendar.DATE)));
		// With a title text, the month line shows the month name, ", " and the abbreviated
		// weekday.
		if (this.titleText != null) {
			this.titleLabel.setText(this.titleText);
			this.monthLabel.setText(
					ResourceManager.AppGlobals.getMonthNames(0)[cal.get(Calendar.MONTH)] + ", " + this.weekdayFormat.format(cal.getTime()));
		} else if (this.wideLayout) {
			this.titleLabel.setText(this.weekdayFormat.format(cal.getTime()));
			this.monthLabel.setText(ResourceManager.AppGlobals.getMonthNames(0)[cal.get(Calendar.MONTH)]);
		} else {
			this.titleLabel.setText(this.fullWeekdayFormat.format(cal.getTime()));
			this.monthLabel.setText(this.monthFormat.format(cal.getTime()));
		}

		// Lays out at once so the new texts are placed before the next paint.
		this.doLayout();
	}

	public Calendar getCalendar() {
		return this.calendar;
	}

	/**
	 * Used by the next getTableCellRendererComponent; null means the look-and-feel header
	 * foreground.
	 */
	public void setForegroundColor(Color c) {
		this.foregroundColor = c;
	}

	/**
	 * Used by the next getTableCellRendererComponent; null means the fallback background chosen
	 * there.
	 */
	public void setBackgroundColor(Color c) {
		this.backgroundColor = c;
	}

	/**
	 * Rebuilds the badge image from the current month font; zero or a negative count removes the
	 * badge.
	 */
	public void setBadgeCount(int n) {
		this.badgeCount = n;
		if (this.badgeCount > 0) {
			this.badgeImage = this.createBadgeImage();
		} else {
			this.badgeImage = null;
		}

	}
}
