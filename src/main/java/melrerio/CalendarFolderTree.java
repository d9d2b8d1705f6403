/*
 * Shows the main panel's calendar folder tree and turns its checked nodes into the panel's module
 * selection. Checking a node fires CheckActionEvent, which goes through propertyChange to
 * refreshModules. That walk gathers the checked users and folders into lists and hands them to a
 * ModuleRefreshTask on the application's thread pool. reloadSelection rebuilds the checks from
 * saved preferences and subscriptions and ends in the same refresh. Drag and drop moves or copies
 * a dragged TransferableSelection item into a folder node: dragOver tracks the highlighted target
 * in dropTargetNode, and drop acts on it.
 */
package melrerio;

import common.GroupFolderTree;
import melrerio.Appointment;

import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.data.UserInfoData;
import com.uvc.ui.ColorUtil;
import com.uvc.ui.TreeContext;
import com.uvc.ui.WindowUtils;
import com.uvc.ui.tree.CheckTreeNode;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.PreferenceProperties;
import com.uvc.utils.UVCLogger;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

final class CalendarFolderTree extends GroupFolderTree implements PropertyChangeListener, TreeSelectionListener {
    /**
     * Owning panel; every refresh, preference and action in this tree goes through it.
     */
    final MelreRioPanel view;

    /**
     * Registers the tree as listener for its own property changes, drag and drop events and
     * selection changes, so propertyChange, dragOver, drop and valueChanged below receive them.
     */
    CalendarFolderTree(MelreRioPanel view, TreeContext context) {
        super("Calendar", context);
        this.view = view;
        addPropertyChangeListener(this);
        new DropTarget(this, this);
        addTreeSelectionListener(this);
    }

    /**
     * Refreshes the week, month and available-time panels with a normal refresh; called after each
     * selection change and from ModuleRefreshTask once the module selection has been applied.
     */
    final void resetModels() {
        this.view.weekPanel.refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.NORMAL);
        this.view.monthPanel.refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.NORMAL);
        this.view.availablePanel.refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.NORMAL);
    }

    /**
     * Rebuilds the checks from saved state: every node is unchecked, then folders in the saved
     * selection and folders in the panel's subscription list are checked again, and
     * refreshModules(true) pushes the result to the panel.
     */
    protected void reloadSelection() {
        this.view.setFolderSelectMode(this.isSingleSelect());
        // Clearing first keeps checks from an earlier selection out of the result.
        this.setNodeChecked(this.getRootNode(), false);
        GroupFolderData[] selectedFolders = loadSelectedFolders(this.view.defaultFolders[0], this.view.getAllFolders(false), view.localPrefs, this.view.folderTree.isSingleSelect() ? "SelectedCalendarFoldersV2" : "SelectedCalendarFoldersV2_Single");
        GroupFolderData[] subscribedFolders = this.view.getSelectedSubscriptions(!this.isSingleSelect());
        // Depth-first walk over all nodes; only nodes holding a GroupFolderData are compared, so
        // user nodes stay unchecked here.
        Enumeration nodes = this.getRootNode().depthFirstEnumeration();

        while(nodes.hasMoreElements()) {
            CheckTreeNode node = (CheckTreeNode)nodes.nextElement();
            if (node.getUserObject() instanceof GroupFolderData && containsFolder(selectedFolders, (GroupFolderData)node.getUserObject())) {
                node.setChecked(true);
            }
        }

        // Subscription nodes are matched separately against the subscriptions the panel returns
        // for the current select mode; each of them must hold a GroupFolderData or the cast fails.
        for(Object subscription : this.view.subscriptionsNode.getNodes()) {
            if (containsFolder(subscribedFolders, (GroupFolderData)((CheckTreeNode)subscription).getUserObject())) {
                ((CheckTreeNode)subscription).setChecked(true);
            }
        }

        this.refreshModules(true);
        this.repaint();
    }

    /**
     * Runs on each selection change. Selecting a checked calendar folder that belongs to another
     * user first calls selectUserNode(false, false); the views are reset in every case, including
     * when nothing is selected.
     */
    public void valueChanged(TreeSelectionEvent e) {
        CheckTreeNode node = (CheckTreeNode)getLastSelectedPathComponent();
        if(node != null && node.isChecked()) {
            if(node.getUserObject() instanceof GroupFolderData && ((GroupFolderData)node.getUserObject()).getUserCode() != this.view.getCurrentUser().getUserCode() && ((GroupFolderData)node.getUserObject()).getRecordType() == RecordType.CALENDAR) {
                this.view.selectUserNode(false, false);
            }
        }
        this.resetModels();
    }

    /**
     * Builds an HTML tooltip with the folder name and its access level for folder nodes; other
     * nodes and unlisted access values fall back to the tree's default tooltip.
     */
    public String getToolTipText(MouseEvent e) {
        Point p = e.getPoint();
        TreePath path = this.getPathForLocation(p.x, p.y);
        if(path != null) {
            CheckTreeNode node = (CheckTreeNode)path.getLastPathComponent();
            if(node != null && node.getUserObject() instanceof GroupFolderData) {
                GroupFolderData gd = (GroupFolderData)node.getUserObject();
                String accessStr = LocaleUtils.getString("Resources/LocaleInfo", "Access_Level:") + ' ';
                String tip;
                // Only the low four bits hold the access level: for example 0x12 & 15 is 2, giving
                // Full, while 0, 3 and values above 4 take the default tooltip.
                switch(gd.getUserAccess() & 15) {
                    case 1:
                        tip = accessStr + LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "Available_Time");
                        break;
                    case 2:
                        tip = accessStr + LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "Full");
                        break;
                    case 3:
                    default:
                        return super.getToolTipText(e);
                    case 4:
                        tip = accessStr + LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "Read_Only");
                }

                // the folder name is shown as HTML, so markup characters are escaped
                String name = String.valueOf(gd.toString()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                return "<html>" + name + "<br>" + tip;
            }
        }

        return super.getToolTipText(e);
    }

    /**
     * Decides which folder actions the popup offers before showing it. editingFolder is reset on
     * every call and kept only for a folder owned by the signed-in user, so edit and delete are
     * off for other users' folders and for non-folder nodes.
     */
    protected void showContextMenu(Component c, Point pt, Object obj) {
        this.view.editingFolder = null;
        if(obj instanceof GroupFolderData) {
            this.view.editingFolder = (GroupFolderData)obj;
            if(this.view.editingFolder.getUserCode() != this.view.globalPool.getUserIDCode()) {
                this.view.editingFolder = null;
            }
        }

        // Subscribing needs the Gold edition; this check passes false and nulls, while
        // refreshModules passes true with a message and a frame.
        this.view.actionComponents.subscriptionAction.setEnabled(this.view.userPrefs.isSubscribedUser("GOLD1", false, null, null));
        this.view.actionComponents.editFolderAction.setEnabled(this.view.editingFolder != null);
        // A folder with code 0 can be edited but never deleted.
        this.view.actionComponents.deleteFolderAction.setEnabled(this.view.editingFolder != null && this.view.editingFolder.getFolderCode() != 0);
        this.view.actionComponents.updateTaskViewOptions(this.view.actionComponents.taskViewMenu);
        super.showContextMenu(c, pt, obj);
    }

    /**
     * Handles only CheckActionEvent. Nothing happens while the panel is updating categories or
     * when selectUserNode returns false; otherwise the event's new value, which must be a Boolean,
     * becomes the notify flag for refreshModules.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if(evt.getPropertyName().equals("CheckActionEvent")) {
            if(this.view.updatingCategories) {
                return;
            }

            if(!this.view.selectUserNode(false, !this.isSingleSelect())) {
                return;
            }

            this.refreshModules(((Boolean)evt.getNewValue()).booleanValue());
        }

    }

    final boolean isGoldEdition() {
        return this.view.userPrefs.isSubscribedUser("GOLD1", false, null, null);
    }

    /**
     * Walks the tree in preorder and sorts checked nodes into lists: users, DEFAULT folders, other
     * folders, and the users owning checked TASK or PROJECT folders. Without the Gold edition,
     * checked users other than the signed-in one are unchecked. The lists are then handed to the
     * thread pool in a ModuleRefreshTask.
     */
    protected void refreshModules(boolean notify) {
        ArrayList usersList = new ArrayList();
        ArrayList tasksList = new ArrayList();
        ArrayList projectsList = new ArrayList();
        ArrayList usersActionList = new ArrayList();
        ArrayList tasksActionList = new ArrayList();
        boolean disabledChanged = false;
        boolean isGold = this.isGoldEdition();
        Enumeration nodes = this.getRootNode().preorderEnumeration();

        while(nodes.hasMoreElements()) {
            CheckTreeNode node = (CheckTreeNode)nodes.nextElement();
            if(node.isChecked() && node.getUserObject() != null) {
                if(node.getUserObject() instanceof UserInfoData) {
                    // Example: without Gold, a checked colleague node is unchecked and sets
                    // disabledChanged, while the signed-in user's own node is still added.
                    if(((UserInfoData)node.getUserObject()).getUserCode() != this.view.globalPool.getUserIDCode() && !isGold) {
                        disabledChanged = true;
                        node.setChecked(false);
                    } else if(!usersList.contains(node.getUserObject())) {
                        usersList.add((UserInfoData)node.getUserObject());
                    }
                } else if(node.getUserObject() instanceof GroupFolderData) {
                    GroupFolderData gd = (GroupFolderData)node.getUserObject();
                    // DEFAULT folders go to usersActionList without the duplicate check used for
                    // the other folders.
                    if(gd.getRecordType() == RecordType.DEFAULT) {
                        usersActionList.add(gd);
                    } else if(!tasksActionList.contains(gd)) {
                        tasksActionList.add(gd);
                        // For task and project folders, the loaded users whose code matches the
                        // folder's owner are added to the matching list, later passed on as
                        // taskUsers and projectUsers.
                        if(gd.getRecordType() == RecordType.TASK) {
                            MelreRioPanel.addMatchingUsers(tasksList, this.view.getLoadedUsers(), gd.getUserCode());
                        } else if(gd.getRecordType() == RecordType.PROJECT) {
                            MelreRioPanel.addMatchingUsers(projectsList, this.view.getLoadedUsers(), gd.getUserCode());
                        }
                    }
                }
            }
        }

        // Runs once per walk, however many users were unchecked, passing true with the Gold-only
        // message and the panel's frame.
        if(disabledChanged) {
            this.view.userPrefs.isSubscribedUser("GOLD1", true, LocaleUtils.getString("Resources/LocaleInfo", "This_feature_is_only_available_in_the_UVC_Gold_Edition."), WindowUtils.getFrameForComponent(this.view));
        }

        // Argument order follows the ModuleRefreshTask constructor: usersActionList becomes
        // defaultFolders and tasksActionList becomes folders.
        this.view.application.getThreadPool().invokeInBackground(new ModuleRefreshTask(this, usersList, usersActionList, tasksActionList, notify, tasksList, projectsList));
    }

    /**
     * After the saved expansion is restored, the subscriptions node is always expanded, whatever
     * the preferences held.
     */
    public void restoreExpansion(PreferenceProperties prefs, String prefix) {
        super.restoreExpansion(prefs, prefix);
        TreeNode[] path = this.view.subscriptionsNode.getPath();
        this.expandPath(new TreePath(path));
    }

    /**
     * Called repeatedly while a drag moves over the tree. Only a TransferableSelection drag object
     * is accepted; the node on the closest path becomes the target if it holds a folder and, when
     * the selection has a source, canDropOn allows it.
     */
    public void dragOver(DropTargetDragEvent evt) {
        if(!(this.view.application.getDragObject() instanceof TransferableSelection)) {
            evt.rejectDrag();
        } else {
            TransferableSelection selection = (TransferableSelection)this.view.application.getDragObject();
            Point pt = evt.getLocation();
            boolean copy = evt.getDropAction() == DnDConstants.ACTION_COPY;
            // getClosestPathForLocation picks the nearest row even when the pointer is below the
            // last one, so a drop there aims at that row.
            TreePath path = this.getClosestPathForLocation(pt.x, pt.y);
            CheckTreeNode target = null;
            if(path != null) {
                target = (CheckTreeNode)path.getLastPathComponent();
                if(target == null || !(target.getUserObject() instanceof GroupFolderData) || selection.source != null && !this.canDropOn(selection.source.item, (GroupFolderData)target.getUserObject(), copy)) {
                    target = null;
                }
            }

            // The highlight changes only when the target changes, so repeated events over the same
            // node do no repainting; nodeChanged makes the model repaint the new target.
            if(target != this.dropTargetNode) {
                this.clearDropTarget();
                this.dropTargetNode = target;
                if(this.dropTargetNode != null) {
                    this.highlightPath(path);
                    ((DefaultTreeModel)this.getModel()).nodeChanged(this.dropTargetNode);
                }
            }

            // The cursor and the accept or reject answer follow the target; the drop action, copy
            // or move, is passed back unchanged.
            if(target == null) {
                selection.setDragCursor(DragSource.DefaultCopyNoDrop);
                evt.rejectDrag();
            } else {
                selection.setDragCursor(copy ? DragSource.DefaultCopyDrop : DragSource.DefaultMoveDrop);
                evt.acceptDrag(evt.getDropAction());
            }

        }
    }

    /**
     * Maps the item's numeric record type to a folder type: 2 is TASK, 5 is PROJECT, anything else
     * CALENDAR. A move needs the folder to belong to the item's owner, a copy does not; both need
     * a writable item and a writable folder of the same type. Example: moving a task of user 7
     * into user 9's task folder is refused, copying it is allowed.
     */
    boolean canDropOn(Appointment source, GroupFolderData target, boolean copy) {
        RecordType sourceType = RecordType.CALENDAR;
        if(source.getRecordType() == 2) {
            sourceType = RecordType.TASK;
        } else if(source.getRecordType() == 5) {
            sourceType = RecordType.PROJECT;
        }

        return (copy || target.getUserCode() == source.getUserCode()) && !source.isReadOnly() && target.getRecordType() == sourceType && !target.isReadOnly();
    }

    /**
     * Acts on the target last highlighted by dragOver. The highlight is cleared before any check,
     * so it disappears even on rejection; only local transfers with the local flavor and a drag
     * source are accepted, and any error while checking is logged and the drop rejected.
     */
    public void drop(DropTargetDropEvent evt) {
        CheckTreeNode target = this.dropTargetNode;
        Transferable t = null;

        try {
            this.clearDropTarget();
            if(!evt.isLocalTransfer()) {
                ColorUtil.rejectDrop(evt);
                return;
            }

            t = evt.getTransferable();
            if(target == null || !t.isDataFlavorSupported(TransferableSelection.localFlavor) || !(this.view.application.getDragObject() instanceof TransferableSelection) || ((TransferableSelection)this.view.application.getDragObject()).source == null) {
                ColorUtil.rejectDrop(evt);
                return;
            }

            evt.acceptDrop(evt.getDropAction());
            // The drop is reported complete before the item is moved or copied, so failures in
            // moveItems or copyItems fall outside this try block.
            evt.getDropTargetContext().dropComplete(true);
        } catch (Throwable ex) {
            UVCLogger.log(ex, ex.toString(), false);
            ColorUtil.rejectDrop(evt);
            return;
        }

        GroupFolderData gData = (GroupFolderData)target.getUserObject();
        TransferableSelection selection = (TransferableSelection)this.view.application.getDragObject();
        // moveItems gets only the folder code, while copyItems also gets the folder owner's user
        // code, in line with canDropOn letting only copies cross users.
        if(evt.getDropAction() == DnDConstants.ACTION_MOVE) {
            this.view.moveItems(new Appointment[]{selection.source.item}, gData.getFolderCode(), true);
        } else {
            this.view.copyItems(new Appointment[]{selection.source.item}, null, null, gData.getUserCode(), gData.getFolderCode());
        }

    }
}
