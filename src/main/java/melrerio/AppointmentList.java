/*
 * Shows the day's appointments as an inline-editable list, and paints a centered, shadowed message
 * when its model is empty. It reads the time-zone preference and the scroll pane from the owning
 * panel, so it must be built by that panel once its scroll pane exists. It keeps the selection
 * indices, a zoom factor and an optional fade animation; resetView sets all of them back to their
 * start values and repaints.
 */
package melrerio;

import com.uvc.animation.AnimationCurve;
import com.uvc.animation.AnimationTarget;
import com.uvc.animation.Animator;
import com.uvc.ui.EditableList;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.SystemUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * List of the appointments of the days calendar.
 */
class AppointmentList extends EditableList implements AnimationTarget
{
    private float zoom = 1.0F;
    private Animator fadeAnimation = null;
    /**
     * Index of the selected item; -1 means none, and both resetSelection and resetView set it and
     * anchorIndex back to -1.
     */
    int selectedIndex = -1;
    int anchorIndex = -1;
    private final Color background = new Color(240, 240, 240), shadowColor = new Color(224, 224, 224);
    /**
     * Large bold font used only for the empty-list message, built once so paintEmptyMessage does
     * not create a Font on each paint.
     */
    private final Font emptyFont;
    /**
     * Passed to getSize so each paint fills this object in place instead of allocating a new
     * Dimension.
     */
    private Dimension viewSize = new Dimension();
    final AppointmentListPanel owner;

    AppointmentList(AppointmentListPanel owner)
    {
        this.owner = owner;
        setInlineEditing(true);
        setCellRenderer(new AppointmentListCellRenderer(owner));
        setBackground(background);
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        emptyFont = new Font("Arial", Font.BOLD, 32);
    }

    @Override
    protected String getItemToolTip(int index, Object elemData)
    {
        // Cells that are not AppointmentCell fall back to the list's default tooltip; appointment
        // tooltips use the owner's time-zone preference.
        if (!(elemData instanceof AppointmentCell))
            return super.getItemToolTip(index, elemData);
        return ((AppointmentCell) elemData).getTooltipText(1, owner.preferences.timeZoneIndex, true);
    }

    private void resetSelection()
    {
        // With nothing selected this does nothing, not even a repaint.
        if (selectedIndex != -1)
        {
            anchorIndex = -1;
            selectedIndex = -1;
            // The animation only exists after initAnimation has run, so it is stopped only when
            // set.
            if (fadeAnimation != null)
                fadeAnimation.stop();
            repaint();
        }
    }

    void initAnimation()
    {
        fadeAnimation = SystemUtils.animate(300, AnimationCurve.DEFAULT, this, true);
    }

    public void setZoom(float aValue)
    {
        zoom = aValue;
        repaint();
    }

    public void hideZoom()
    {
        zoom = 0.0f;
    }

    public void resetView()
    {
        zoom = 1.0f;
        fadeAnimation = null;
        anchorIndex = -1;
        selectedIndex = -1;
        repaint();
    }

    /**
     * Paints the component and it's item, redefined to make sure that the background
     * properly resets on paint.
     */
    public void paintComponent(Graphics aGraphics)
    {
        // Fill the whole area first so neither the empty message nor the items are drawn over
        // stale pixels.
        aGraphics.setColor(getBackground());
        aGraphics.fillRect(0, 0, getWidth(), getHeight());

        // If the event list is empty, paint a nice message in place
        if (getModel().getSize() == 0)
        {
            // Drawn before super.paintComponent, so the list's own painting lands on top of the
            // message.
            paintEmptyMessage((Graphics2D) aGraphics);
        }
        super.paintComponent(aGraphics);
    }

    private void paintEmptyMessage(Graphics2D g2d)
    {
        g2d.setFont(emptyFont);
        String message = LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "NoEvents");

        AffineTransform old = g2d.getTransform();
        FontMetrics fm = getFontMetrics(emptyFont);
        Rectangle stringBounds = fm.getStringBounds(message, g2d).getBounds();

        // Centering uses the scroll pane's size rather than the list's, so the message sits in the
        // middle of the visible area whatever height the list has.
        viewSize = owner.scrollPane.getSize(viewSize);

        AffineTransform tx = new AffineTransform();
        // x is half the free width, e.g. a 400-wide view and a 200-wide string give x = 100; y
        // puts the baseline at 60% of the view height.
        tx.setToTranslation((viewSize.width - stringBounds.width) / 2, viewSize.height * 0.6f);
        g2d.transform(tx);

        // A white copy one pixel down and to the right, then the grey text on top, gives an
        // embossed look.
        g2d.setColor(Color.white);
        g2d.drawString(message, 1, 1);
        g2d.setColor(shadowColor);
        g2d.drawString(message, 0, 0);

        // Restore the transform so the translation does not shift what super.paintComponent draws
        // afterwards.
        g2d.setTransform(old);
    }

    @Override
    public Component getEditorComponent(int index)
    {
        Component editorComp = super.getEditorComponent(index);
        // Preloads a text editor with the appointment's title; the cast expects the model to hold
        // an AppointmentCell at that index.
        if (editorComp instanceof JTextField)
        {
            ((JTextField) editorComp).setText(((AppointmentCell) getModel().getElementAt(index)).item.title);
        }
        return editorComp;
    }
}
