/*
 * Toolbar drop-down button that lets the user pick how the owner panel groups its items: None,
 * Groups or Workgroups. Clicking the button itself sends "GroupByAction" and pops the three radio
 * items up just below it. Choosing an item sends "GroupByAction" plus a digit, which becomes the
 * panel's groupingMode before a normal screen refresh. The button listens to itself and to all
 * three items.
 */
package melrerio;

import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.ActionPopupMenu;
import com.uvc.ui.ColorUtil;
import com.uvc.ui.RadioMenuItem;
import com.uvc.ui.icons.ArrowIcon;
import com.uvc.ui.controls.ButtonStyle;
import com.uvc.ui.toolbar.ToolBarButton;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;

class GroupByMenu extends ToolBarButton implements ActionListener
{
    private ActionPopupMenu groupItems;
    final MelreRioPanel owner;

    public GroupByMenu(MelreRioPanel owner) {
        super(ButtonStyle.DROP_DOWN, 0);
        this.owner = owner;
        // 10 is SwingConstants.LEADING, which places the text before the arrow icon.
        this.setHorizontalTextPosition(10);
        this.setIcon(new ArrowIcon());
        this.setLocalizedText("Resources/MainPackage/LocaleInfo", "Group_By");
        this.setActionCommand("GroupByAction");
        this.addActionListener(this);
        // The ButtonGroup keeps only one grouping selected at a time, and "None" starts out
        // selected.
        ButtonGroup bg = new ButtonGroup();
        this.groupItems = new ActionPopupMenu();
        RadioMenuItem rb = new RadioMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "None", "GroupByAction0", this));
        rb.setSelected(true);
        this.groupItems.add(rb);
        bg.add(rb);
        rb = new RadioMenuItem(ActionFactory.createAction((String)null, "Groups", "GroupByAction1", this));
        this.groupItems.add(rb);
        bg.add(rb);
        rb = new RadioMenuItem(ActionFactory.createAction((String)null, "Workgroups", "GroupByAction2", this));
        this.groupItems.add(rb);
        bg.add(rb);
    }

    void updateGroupVisibility() {
        // Index 2 is the Workgroups item, so this depends on the order the constructor adds the
        // items; that item stays hidden while userPrefs.workgroups is null.
        Component workgroups = this.groupItems.getComponent(2);
        workgroups.setVisible(this.owner.userPrefs.workgroups != null);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // also called from the super constructor, before the popup exists
        if(this.groupItems != null) {
            SwingUtilities.updateComponentTreeUI(this.groupItems);
        }

    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if(event.getActionCommand() == "GroupByAction") {
            // The popup is anchored at the button's bottom-left corner, so it drops down under the
            // button.
            ColorUtil.showPopup(this.groupItems, this, new Point(0, this.getHeight()));
        } else {
            // the digit after the command prefix is the grouping mode
            this.owner.groupingMode = event.getActionCommand().charAt("GroupByAction".length()) - 48;
            // The mode comes from the character code of the digit: for "GroupByAction2", '2' is
            // 50, and 50 minus 48 gives 2. Only single-digit modes parse this way. The refresh
            // then redraws with that grouping.
            this.owner.mainPanel.refreshScreen(RefreshType.NORMAL, (Object)null);
        }

    }
}
