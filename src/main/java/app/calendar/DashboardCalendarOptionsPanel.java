/*
 * Lets the user choose which calendar folders feed the dashboard, shown as a checkbox tree with
 * one bold node per user loaded in the host panel and that user's calendar folders beneath it.
 * initializeComponents lays out the page, puts a GroupFolderTree into the scroll pane and calls
 * loadCalendarTree. That method checks the folders stored under the
 * SelectedDashboardCalendarFolders remote preference. doOk collects the checked folders from the
 * same tree, saves them under that key and asks the appointment list to refresh its preferred
 * folders.
 */
package app.calendar;

import resources.AppGlobals;
import common.UserPreferences;
import common.GroupFolderTree;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.DefaultGroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.data.UserInfoData;
import com.uvc.gui.AppPanel;
import com.uvc.gui.LocalizedTitledBorder;
import com.uvc.gui.tree.FolderTreeNode;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.module.PluggablePanelInterface.IconType;
import com.uvc.services.UserPreferenceDataInterface.StoreType;

import melrerio.AppointmentListPanel;
import melrerio.MelreRioPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultTreeModel;

public class DashboardCalendarOptionsPanel extends AbstractPreferencePanel
		implements ActionListener{
	private boolean modified=false;
private final MelreRioPanel host;
private final AppointmentListPanel refreshTarget;
private final UserPreferences userProperties;
private final AbstractApplication application;
private GroupFolderTree calendarTree;
private final int userId;
private final ResourceBundle bundle=AppGlobals.getBundle("Resources/MelreRio/LocaleInfo");
private JScrollPane scrollPane;
private JPanel treePanel;

public DashboardCalendarOptionsPanel(MelreRioPanel host,AppointmentListPanel refreshTarget,
		UserPreferences localPrefs,AbstractApplication app){
	super();

	this.host=host;
	this.refreshTarget=refreshTarget;

	userProperties=localPrefs;
	application=app;
	userId=application.getGlobalPool().getUserIDCode();
}

/**
 * The scroll pane sits in grid row 8 with weight in both directions, so it takes all spare space;
 * the tree panel in row 1 spans the full width above it and only stretches horizontally.
 */
private void buildLayout(){
	scrollPane=new JScrollPane();
	treePanel=new AppPanel();

	setLayout(new GridBagLayout());

	GridBagConstraints gridBagConstraints0=new GridBagConstraints();
	gridBagConstraints0.gridx=0;
	gridBagConstraints0.gridy=8;
	gridBagConstraints0.fill=GridBagConstraints.BOTH;
	gridBagConstraints0.weightx=1.0;
	gridBagConstraints0.weighty=1.0;
	gridBagConstraints0.insets=new Insets(10,10,10,10);
	add(scrollPane,gridBagConstraints0);

	treePanel.setLayout(new BorderLayout());
	GridBagConstraints gridBagConstraints1=new GridBagConstraints();
	gridBagConstraints1.gridx=0;
	gridBagConstraints1.gridy=1;
	gridBagConstraints1.gridwidth=GridBagConstraints.REMAINDER;
	gridBagConstraints1.fill=GridBagConstraints.HORIZONTAL;
	gridBagConstraints1.weightx=1.0;
	gridBagConstraints1.insets=new Insets(10,10,0,10);
	add(treePanel,gridBagConstraints1);
}

@Override
protected void initializeComponents(){
	// Must run first: the border, the tree and setViewportView below all use the scroll pane it
	// creates.
	buildLayout();

	new LocalizedTitledBorder(false,"Resources/MelreRio/LocaleInfo",
			"Show_Live_Calendars_for").applyTo(scrollPane);
	calendarTree=new GroupFolderTree("Calendar",scrollPane);
	scrollPane.setViewportView(calendarTree);
	calendarTree.setApplication(application);
	loadCalendarTree();

	applyComponentOrientation(parentDialog.getComponentOrientation());

	this.validate();
}

/**
 * Rebuilds the tree from scratch. The first entry of host.getAllFolders(false) is passed as the
 * active folder to loadSelectedFolders, so the list must not be empty or get(0) throws
 * IndexOutOfBoundsException.
 */
void loadCalendarTree(){
	UserInfoData[] userlist=new UserInfoData[host.getLoadedUsers().size()];
	host.getLoadedUsers().toArray(userlist);
	List folders=host.getAllFolders(false);
	GroupFolderData activeFolder=(GroupFolderData) folders.get(0);
	GroupFolderData[] activeList=GroupFolderTree.loadSelectedFolders(activeFolder,folders,
			userProperties.getUserProperties(StoreType.REMOTESTORE),
			"SelectedDashboardCalendarFolders");
	FolderTreeNode cRoot=calendarTree.getRootNode();
	// Clearing the root first lets this method run again without duplicating user nodes; the model
	// is handed to the tree only after every user has been processed.
	cRoot.removeAllChildren();
	DefaultTreeModel model=new DefaultTreeModel(cRoot);

	for(UserInfoData user:userlist){
		FolderTreeNode userNode=new FolderTreeNode(user,
				user.getColor(),user.getTextColor(),
				user.getIcon());
		userNode.setBold(true);
		userNode.setHighlightColor(null);
		ArrayList tree_fchild=new ArrayList();
		ArrayList index_of_record=new ArrayList();
		for(Object element : folders){
			GroupFolderData currentFolder=(GroupFolderData) element;
			FolderTreeNode folderNode=null;
			if(currentFolder.getUserCode()!=user.getUserCode())
				continue;
			// Default folders go straight under the user node and only when they are calendars;
			// they are never nested or deferred.
			if(currentFolder instanceof DefaultGroupFolderData){
				FolderTreeNode uncat_node=null;
				if(currentFolder.getRecordType()==RecordType.CALENDAR){
					uncat_node=new FolderTreeNode(currentFolder,
							currentFolder.getColor(),null,currentFolder.getIcon());
					userNode.add(uncat_node);
				}
				if(uncat_node!=null){
					uncat_node.setCheckBoxMode(0);
					index_of_record.add(uncat_node);
				}
				continue;
			}else if(currentFolder.getRecordType()!=RecordType.CALENDAR)
				continue;
			folderNode=new FolderTreeNode(currentFolder,
					currentFolder.getColor(),null,currentFolder.getIcon());
			folderNode.setCheckBoxMode(0);
			index_of_record.add(folderNode);
			// Top-level folders (parent code 0) attach to the user node now; children wait in
			// tree_fchild, so their parent node exists whatever order the folders arrive in.
			if(currentFolder.getParentCode()==0)
				userNode.add(folderNode);
			else
				tree_fchild.add(folderNode);
		}
		for(final Object obj:tree_fchild){
			final FolderTreeNode node=(FolderTreeNode) obj;
			// index_of_record holds every folder node of this user, so attachToParent can find the
			// parent among them.
			GroupFolderTree.attachToParent(node,index_of_record,userNode,null,null);
		}
		for(final Object obj:index_of_record){
			final FolderTreeNode node=(FolderTreeNode) obj;
			if(GroupFolderTree.containsFolder(activeList,
					(GroupFolderData) node.getUserObject()))
				node.setChecked(true);
		}
		FolderTreeNode.sortChildren(userNode);
		// A user with no calendar folders ends up as a leaf and is left out of the tree.
		if(!userNode.isLeaf()){
			cRoot.add(userNode);
		}
	}
	calendarTree.setModel(model);
	calendarTree.expandAll();
}

@Override
public boolean doOk(boolean isValid){
	// If the page was never initialized there is no tree to read, so nothing is saved.
	if(!bInitialized)
		return true;
	ArrayList activeList=new ArrayList();
	Enumeration e=calendarTree.getRootNode().depthFirstEnumeration();
	while(e.hasMoreElements()){
		FolderTreeNode node=(FolderTreeNode) e.nextElement();
		// The walk also visits the root and the user nodes; only nodes whose user object is a
		// GroupFolderData are collected.
		if(node.isChecked()&&(node.getUserObject() instanceof GroupFolderData))
			activeList.add(node.getUserObject());
	}

	// Overwrites the stored selection under the same key that loadCalendarTree reads, then the
	// refresh lets the appointment list pick up the change.
	calendarTree.saveSelectedFolders(
			(GroupFolderData[]) activeList.toArray(
					new GroupFolderData[activeList.size()]),
			userProperties.getUserProperties(StoreType.REMOTESTORE),
			"SelectedDashboardCalendarFolders");
	refreshTarget.refreshScreen(RefreshType.UPDATEPREFFOLDERS,null);

	return true;
}

@Override
public String getTitle(){
	return bundle.getString("Dashboard\\Calendar_Options");
}

@Override
public boolean isModified(int status){
	if(status==1)
		return modified;
	return false;
}

@Override
public void actionPerformed(ActionEvent e){
	e.getActionCommand();
}

@Override
public ImageIcon getIcon(IconType iconType){
	// Only the large icon exists, loaded from the classpath; other sizes get null.
	if(iconType==IconType.LARGE){
		return new ImageIcon(
				getClass().getResource("/Icons/Preferences32.png"));
	}
	return null;
}
}
