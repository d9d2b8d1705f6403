/*
 * Paints the hour ruler beside a day or week view or, when built with allDay, a short strip with
 * the localized all-day events caption. Its height is the shown hours times subdivisions times
 * slotHeight, and paintComponent draws only rows inside the clip: background, hour ticks, an
 * optional current-time marker, hour labels and AM/PM labels, shifted by the minutes part of the
 * scroll position. Setters store layout or format values, some of them repainting; label strings
 * are built on first use and rebuilt after updateUI.
 */
package melrerio;

import com.uvc.ui.ColorUtil;
import com.uvc.ui.StyledPanel;
import com.uvc.utils.LocaleUtils;
import resources.AppGlobals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JViewport;

public final class TimeRuler extends StyledPanel {

    private static final Color textColor = new Color(32, 32, 32);
    /**
     * First hour shown at the top; label indices and the current-time marker are measured from it.
     */
    private int startHour;
    private int endHour;
    /**
     * Scroll position in minutes; whole hours shift the label text and the remainder shifts the
     * drawing by part of an hour.
     */
    private int scrollOffset;
    private int width;
    /**
     * Pixel height of one subdivision, so one hour is slotHeight * subdivisions pixels.
     */
    private int slotHeight;
    /**
     * Zero keeps the current-time marker hidden whatever setCurrentTimeVisible is given.
     */
    private int highlightCount;
    /**
     * A non-zero value, when not compact, switches the background to a white-to-background
     * gradient.
     */
    private int highlightStart;
    private int subdivisions;
    private final Font hourFont;
    private final Font smallFont;
    private final boolean allDay;
    private boolean compact = false;
    private boolean twelveHourClock = true;
    private boolean showCurrentTime = false;
    /**
     * Built lazily by initLabels; a null hour12Labels means all three arrays must be rebuilt.
     */
    private String hour12Labels[];
    private String hour24Labels[];
    private String amPmLabels[];

    public TimeRuler(int w, int h, boolean allDay, boolean compact) {
        initLayout();
        width = w;
        slotHeight = h;
        this.compact = compact;
        this.allDay = allDay;
        startHour = 0;
        endHour = 24;
        subdivisions = 2;
        hourFont = new Font("Dialog", Font.PLAIN, ColorUtil.isHighDpi() ? 30 : 22);
        if(allDay)
            smallFont = new Font("Dialog", Font.BOLD, ColorUtil.isHighDpi() ? 16 : 11);
        else
            smallFont = new Font("Dialog", Font.PLAIN, ColorUtil.isHighDpi() ? 14 : 10);
    }

    void setWidth(int w) {
        width = w;
    }

    /**
     * Formats hours 0 to 23 with the two-digit 12-hour and 24-hour patterns of the default locale,
     * so index i holds the label for hour i.
     */
    private void initLabels() {
        SimpleDateFormat sdf_12 = new SimpleDateFormat("hh");
        SimpleDateFormat sdf_24 = new SimpleDateFormat("HH");
        hour12Labels = new String[24];
        hour24Labels = new String[24];
        Calendar c = Calendar.getInstance();
        for(int i = 0; i < 24; i++) {
            c.set(Calendar.HOUR_OF_DAY, i);
            hour12Labels[i] = sdf_12.format(c.getTime());
            hour24Labels[i] = sdf_24.format(c.getTime());
        }

        amPmLabels = AppGlobals.getAmPmStrings();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Dropping the cached labels makes the next paint rebuild them with current settings.
        hour12Labels = null;
        setBackground(ColorUtil.adjustBrightness(ColorUtil.getThemeColors()[2], 1.06F));
    }

    void setSubdivisions(int f) {
        subdivisions = f;
    }

    void setSlotHeight(int b) {
        slotHeight = b;
    }

    void updateCurrentTime() {
        if(showCurrentTime)
            repaint();
    }

    void setCurrentTimeVisible(boolean visible) {
        // Repaints only when the effective visibility changes; it is on only with a highlight
        // count set.
        if(showCurrentTime != (highlightCount > 0 && visible)) {
            showCurrentTime = highlightCount > 0 && visible;
            repaint();
        }
    }

    void setTimeFormat(boolean is12Hour, int highlight, int count) {
        twelveHourClock = is12Hour;
        highlightStart = highlight;
        highlightCount = count;
        repaint();
    }

    void setScrollPosition(int hour, int minutes) {
        if(startHour != hour || scrollOffset != minutes) {
            startHour = hour;
            scrollOffset = minutes;
            repaint();
        }
    }

    void setEndHour(int hour) {
        endHour = hour;
    }

    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    @Override
    public Dimension getPreferredSize() {
        // slotHeight 20, hours 0 to 24 and 2 subdivisions give 20 * 24 * 2 = 960 pixels; the
        // all-day strip is 10 high.
        return new Dimension(width, allDay ? 10 : slotHeight * (endHour - startHour) * subdivisions);
    }

    private void initLayout() {
        setLayout(new BorderLayout());
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D)g;
        Object renderingHints = ColorUtil.enableAntialiasing(g, false);
        if(allDay) {
            int ascent;
            paintBackground(g2, 0, getHeight());
            g.setFont(smallFont);
            ascent = getFontMetrics(smallFont).getAscent() / 2 - 2;
            g.setColor(textColor);
            String text;
            text = LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "All_Day_Events");
            g.drawString(text, 12, 1 + (getHeight() + ascent) / 2);
        } else {
            Rectangle clipBounds = g.getClipBounds();
            // Rows here are subdivisions; rowEnd adds two hours of rows past the clip so content
            // moved up by the scroll offset still fills it. Clip y 100, height 200, slotHeight 20,
            // subdivisions 2 give rows 5 to 19.
            int rowStart = clipBounds.y / slotHeight;
            int rowEnd = (clipBounds.height + clipBounds.y) / slotHeight + subdivisions * 2;
            paintBackground(g2, rowStart * slotHeight, (rowEnd - rowStart) * slotHeight);
            paintGrid(g2, rowStart, rowEnd);
        }
        ColorUtil.restoreRenderingHints(g, renderingHints);
    }

    private void paintBackground(Graphics2D g2, int startRow, int rowCount) {
        Color bg = getBackground();
        if(!compact && highlightStart != 0) {
            if(getComponentOrientation().isLeftToRight()) {
                g2.setPaint(new GradientPaint(getWidth() / 2, 0.0F, Color.white, getWidth() * 0.75F, 0.0F, bg, false));
                g2.fillRect(0, startRow, width, rowCount);
                g2.setColor(Color.gray);
                g2.drawLine(width - 1, startRow, width - 1, startRow + rowCount);
            } else {
                g2.setPaint(new GradientPaint(getWidth() / 2, 0.0F, Color.white, getWidth() * 0.75F, 0.0F, bg, false));
                g2.fillRect(0, startRow, width, rowCount);
                g2.setColor(Color.gray);
                g2.drawLine(0, startRow, 0, startRow + rowCount);
            }
        } else {
            g2.setColor(Color.white);
            g2.fillRect(0, startRow, width, rowCount);
            g2.setColor(Color.gray);
            int x = getComponentOrientation().isLeftToRight() ? width - 1 : 0;
            g2.drawLine(x, startRow, x, startRow + rowCount);
        }
    }

    private void paintGrid(Graphics2D g2, int startRow, int rowCount) {
        // Pixel shift for the minutes past the hour: scrollOffset 90, slotHeight 20 and 2
        // subdivisions give 30 / 60 * 40 = 20 pixels upward.
        int offset = (int)((float)(scrollOffset % 60) / 60F * (float)slotHeight * (float)subdivisions);
        g2.translate(0, -offset);
        g2.setFont(hourFont);
        FontMetrics hourFontMetrics = getFontMetrics(hourFont);
        int hourLabelAscent = hourFontMetrics.getAscent() / 2 - 2;
        int hourLabelWidth = hourFontMetrics.charWidth('0');
        FontMetrics smallFontMetrics = getFontMetrics(smallFont);
        int smallFontAscent = smallFontMetrics.getAscent();
        int smallFontWidth = smallFontMetrics.charWidth('M');
        // when a slot is too small for the hour label, only every other hour is labelled
        boolean tooSmall = slotHeight * subdivisions < hourLabelAscent;
        // Ticks go on the first row of each hour, or of every second hour when labels are thinned.
        int modulo = subdivisions;
        if(tooSmall)
            modulo *= 2;
        for(int row = startRow; row < rowCount; row++)
            if(row % modulo == 0) {
                if(getComponentOrientation().isLeftToRight())
                    g2.drawLine(width - 3 - smallFontWidth * 2, row * slotHeight - 1, width - 2, row * slotHeight - 1);
                else
                    g2.drawLine(0, row * slotHeight - 1, 3 + smallFontWidth * 2, row * slotHeight - 1);
            }

        if(showCurrentTime) {
            Calendar c = Calendar.getInstance();
            // The marker's y is hours since startHour times the hour height plus the minute share:
            // 10:30 with startHour 8 and 40-pixel hours gives 80 + 20 = 100, where a 10-pixel
            // orange fade ends.
            int yy = (c.get(Calendar.HOUR_OF_DAY) - startHour) * slotHeight * subdivisions + (c.get(Calendar.MINUTE) * slotHeight * subdivisions) / 60;
            g2.setPaint(new GradientPaint(0.0F, yy - 10, new Color(255, 255, 255, 0), 0.0F, yy, Color.orange, false));
            g2.fillRect(1, yy - 10, width - 2, 10);
            g2.setPaint(null);
        }
        // Hour labels sit left of the AM/PM column in left-to-right layout and right of it
        // otherwise.
        int x = width - hourLabelWidth * 2 - smallFontWidth * 2 - 8;
        if(!getComponentOrientation().isLeftToRight())
            x = smallFontWidth * 2 + 8;
        g2.setColor(textColor);
        // startRow and rowCount now count hours instead of subdivision rows.
        startRow /= subdivisions;
        rowCount /= subdivisions;
        for(int j = startRow; j < rowCount; j++)
            if(!tooSmall || j % 2 == 0) {
                String s = getHourLabel(j + startHour);
                // A one-character label is moved right by one digit width to line up with
                // two-digit labels.
                g2.drawString(s, x + (s.length() != 1 ? 0 : hourLabelWidth), j * slotHeight * subdivisions + hourLabelAscent);
            }

        g2.setFont(smallFont);
        x = width - 2 - smallFontWidth * 2;
        if(!getComponentOrientation().isLeftToRight())
            x = 2;
        for(int i = startRow; i < rowCount; i++)
            if(!tooSmall || i % 2 == 0)
                g2.drawString(getAmPmLabel(i + startHour), x, i * slotHeight * subdivisions + smallFontAscent);

        // Undoes the scroll shift so the fade bands use the viewport's own coordinates.
        g2.translate(0, offset);
        // Inside a scroll pane, 5-pixel white fades are drawn at the top and bottom of the visible
        // area.
        if(!compact && getParent() != null && getParent().getParent() instanceof JViewport) {
            int blurSize = 5;
            Rectangle viewRect = ((JViewport)getParent().getParent()).getViewRect();
            g2.setPaint(new GradientPaint(0.0F, viewRect.y, new Color(255, 255, 255, 223), 0.0F, viewRect.y + blurSize, new Color(255, 255, 255, 0), false));
            g2.fillRect(0, viewRect.y, width - 1, blurSize);
            g2.setPaint(new GradientPaint(0.0F, (viewRect.y + viewRect.height) - blurSize, new Color(255, 255, 255, 0), 0.0F, viewRect.y + viewRect.height, new Color(255, 255, 255, 223), false));
            g2.fillRect(0, (viewRect.y + viewRect.height) - blurSize, width - 1, blurSize);
        }
    }

    /**
     * Adds the whole hours of scrollOffset and wraps once into 0 to 23: hour 23 with scrollOffset
     * 120 gives 25, shown as the label for hour 1. An index of 48 or more gives an empty string.
     */
    private String getHourLabel(int hour) {
        if(hour12Labels == null)
            initLabels();
        String styles[] = hour12Labels;
        if(!twelveHourClock)
            styles = hour24Labels;
        int style = hour + scrollOffset / 60;
        if(style < 0)
            style += styles.length;
        else
            if(style >= styles.length)
                style -= styles.length;
        if(style < styles.length)
            return styles[style];
        else
            return "";
    }

    /**
     * Picks the first string for shifted hours 0 to 11 and the second for 12 to 23, repeating
     * every 24; the added 24 keeps the dividend non-negative down to hour -24. Hour 13 gives 37 /
     * 12 = 3, odd, so the second string; the 24-hour clock shows no label.
     */
    private String getAmPmLabel(int hour) {
        if(hour12Labels == null)
            initLabels();
        if(twelveHourClock) {
            if((hour + scrollOffset / 60 + 24) / 12 % 2 == 0)
                return amPmLabels[0];
            else
                return amPmLabels[1];
        } else {
            return "";
        }
    }
}
