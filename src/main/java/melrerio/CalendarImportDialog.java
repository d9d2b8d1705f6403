package melrerio;

import resources.ResourceManager;
import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.ui.BaseDialog;
import com.uvc.ui.ColorUtil;
import com.uvc.ui.MessageDialog;
import com.uvc.ui.StyledSeparator;
import com.uvc.ui.UVCFileChooser;
import com.uvc.utils.LocaleUtils;

import common.filter.ExtensionFileFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class CalendarImportDialog extends BaseDialog implements ActionListener {
    private final GlobalPoolInterface globalPool;
    private final AbstractApplication application;
    private final RefreshScreenInterface refreshScreen;

    private final Frame parentFrame;
    private File[] selectedFiles = null;
    private boolean importStopped = false;
    private final ResourceBundle mainBundle = ResourceManager.AppGlobals.getBundle("Resources/MainPackage/LocaleInfo");
    private final ResourceBundle melreRioBundle = ResourceManager.AppGlobals.getBundle("Resources/MelreRio/LocaleInfo");
    // Index 0 holds the user's configured date format
    String[] dateFormats = new String[]{"", "M/d/yyyy", "d/M/yyyy", "yyyy/M/d", "M-d-yyyy", "d-M-yyyy", "yyyy-M-d", "M.d.yyyy", "d.M.yyyy", "yyyy.M.d"};
    private JButton browseButton;
    private JButton closeButton;
    private JComboBox dateFormatCombo;
    private JLabel selectedFilesLabel;
    private JComboBox folderCombo;
    private JLabel dateFormatLabel;
    private JLabel filesToImportLabel;
    private JLabel importSettingsLabel;
    private JLabel folderGroupLabel;
    private JTextArea messageArea;
    private JPanel mainPanel;
    private JPanel settingsPanel;
    private JPanel messagePanel;
    private JPanel buttonPanel;
    private JProgressBar progressBar;
    private JLabel statusLabel;
    private JScrollPane messageScroll;
    private JSeparator separator1;
    private JSeparator separator2;
    private JButton startButton;
    private JButton stopButton;

    public CalendarImportDialog(Frame frame, boolean modal, AbstractApplication abstractApplication, RefreshScreenInterface refreshScreenInterface) {
        super(frame, modal);
        initComponents();
        this.parentFrame = frame;
        this.application = abstractApplication;
        this.refreshScreen = refreshScreenInterface;
        this.globalPool = abstractApplication.getGlobalPool();
        String localDateFormat = ResourceManager.AppGlobals.getSetting(3);
        if (localDateFormat != null) {
            this.dateFormats[0] = localDateFormat;
        } else {
            this.dateFormats[0] = this.dateFormats[1];
        }
        this.dateFormatCombo.setModel(new com.uvc.ui.ListComboBoxModel(ResourceManager.AppGlobals.getList("DateFormatString"), true));
        this.progressBar.setVisible(false);
        this.browseButton.setText(LocaleUtils.getString("Resources/LocaleInfo", "Select"));
        this.startButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Start_Import"));
        this.stopButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Stop_Import"));
        this.closeButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Close"));
        GroupFolderData[] calendarFolderGroups = abstractApplication.getUserPreferenceData().getGroupFolderData(GroupFolderData.RecordType.CALENDAR, false);
        Arrays.sort(calendarFolderGroups);
        ArrayList folderList = new ArrayList();
        folderList.add(abstractApplication.getUserPreferenceData().getDefaultFolder(GroupFolderData.RecordType.CALENDAR, this.globalPool.getUserIDCode(), 130));
        for (GroupFolderData folderData : calendarFolderGroups) {
            if (folderData.getUserCode() == this.globalPool.getUserIDCode()) {
                folderList.add(folderData);
            }
        }
        this.folderCombo.setModel(new com.uvc.ui.ListComboBoxModel(folderList));
        this.browseButton.setActionCommand("BrowseAction");
        this.browseButton.addActionListener(this);
        this.startButton.setActionCommand("StartAction");
        this.startButton.addActionListener(this);
        this.stopButton.setActionCommand("StopAction");
        this.stopButton.addActionListener(this);
        this.closeButton.setActionCommand("CloseAction");
        this.closeButton.addActionListener(this);
        getContentPane().add(new com.uvc.ui.panels.HeaderPanel(null, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "This_wizard_allows_you_to_import_data_into_UVC."), null), "North");
        this.messageArea.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "StartImportTextAreaMessage"));
        ColorUtil.applyWindowColors(this, true, true);
    }

    void updateSelectedFiles(File[] files) {
        this.selectedFiles = files;
        String string = this.selectedFiles.length + " " + this.mainBundle.getString("File(s)_Selected");
        if (this.selectedFiles.length > 0) {
            string = string + ": ";
        }
        for (int i = 0; i < this.selectedFiles.length; i++) {
            if (i == 2) {
                string = string + ",...";
                break;
            } else {
                if (i > 0) {
                    string = string + ",";
                }
                string = string + this.selectedFiles[i].getName();
            }
        }
        this.selectedFilesLabel.setText(string);
    }

    private void initComponents() {
        this.mainPanel = new JPanel();
        this.settingsPanel = new JPanel();
        this.browseButton = new JButton();
        this.importSettingsLabel = new JLabel();
        this.separator1 = new StyledSeparator();
        this.dateFormatLabel = new JLabel();
        this.dateFormatCombo = new com.uvc.ui.StyledComboBox();
        this.separator2 = new StyledSeparator();
        this.progressBar = new JProgressBar();
        this.startButton = new JButton();
        this.stopButton = new JButton();
        this.folderGroupLabel = new JLabel();
        this.folderCombo = new com.uvc.ui.StyledComboBox();
        this.filesToImportLabel = new JLabel();
        this.selectedFilesLabel = new JLabel();
        this.messagePanel = new JPanel();
        this.messageScroll = new JScrollPane();
        this.messageArea = new JTextArea();
        this.statusLabel = new JLabel();
        this.buttonPanel = new JPanel();
        this.closeButton = new JButton();
        setDefaultCloseOperation(0);
        setTitle(this.mainBundle.getString("Import"));
        this.mainPanel.setLayout(new BorderLayout());
        this.settingsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
        this.settingsPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 5);
        this.settingsPanel.add(this.browseButton, gridBagConstraints);
        this.importSettingsLabel.setText(this.mainBundle.getString("Import_settings"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 5, 0, 0);
        this.settingsPanel.add(this.importSettingsLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 10, 0, 5);
        this.settingsPanel.add(this.separator1, gridBagConstraints);
        this.dateFormatLabel.setLabelFor(this.dateFormatCombo);
        this.dateFormatLabel.setText(this.mainBundle.getString("Date_format:"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        this.settingsPanel.add(this.dateFormatLabel, gridBagConstraints);
        this.dateFormatCombo.setMaximumRowCount(10);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0d;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        this.settingsPanel.add(this.dateFormatCombo, gridBagConstraints);
        this.separator2.setOrientation(JSeparator.VERTICAL);
        this.separator2.setPreferredSize(new Dimension(2, 15));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        this.settingsPanel.add(this.separator2, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.ipadx = 200;
        gridBagConstraints.insets = new Insets(10, 10, 0, 5);
        this.settingsPanel.add(this.progressBar, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        this.settingsPanel.add(this.startButton, gridBagConstraints);
        this.stopButton.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 5, 0, 5);
        this.settingsPanel.add(this.stopButton, gridBagConstraints);
        this.folderGroupLabel.setText(this.melreRioBundle.getString("Folder_Group:"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 9, 0, 0);
        this.settingsPanel.add(this.folderGroupLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0d;
        gridBagConstraints.insets = new Insets(10, 10, 0, 5);
        this.settingsPanel.add(this.folderCombo, gridBagConstraints);
        this.filesToImportLabel.setText(this.mainBundle.getString("Files_to_Import:"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        this.settingsPanel.add(this.filesToImportLabel, gridBagConstraints);
        this.selectedFilesLabel.setText(" ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 5, 0, 0);
        this.settingsPanel.add(this.selectedFilesLabel, gridBagConstraints);
        this.mainPanel.add(this.settingsPanel, "North");
        this.messagePanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
        this.messagePanel.setLayout(new BorderLayout());
        this.messageScroll.setHorizontalScrollBarPolicy(31);
        this.messageScroll.setVerticalScrollBarPolicy(22);
        this.messageScroll.setPreferredSize(new Dimension(600, 250));
        this.messageArea.setEditable(false);
        this.messageArea.setLineWrap(true);
        this.messageArea.setWrapStyleWord(true);
        this.messageScroll.setViewportView(this.messageArea);
        this.messagePanel.add(this.messageScroll, "Center");
        this.messagePanel.add(this.statusLabel, "South");
        this.mainPanel.add(this.messagePanel, "Center");
        getContentPane().add(this.mainPanel, "Center");
        this.buttonPanel.setLayout(new FlowLayout(2, 10, 10));
        this.buttonPanel.add(this.closeButton);
        getContentPane().add(this.buttonPanel, "South");
    }

    private void browseFiles(ActionEvent actionEvent) {
        UVCFileChooser fileChooser = UVCFileChooser.getInstance(this, true);
        String defaultImportFormats = "All_Supported_Formats_(*.ics;*.vcs;*.csv)";
        ExtensionFileFilter allFormatsFilter = new ExtensionFileFilter(".ics;.vcs;.csv", LocaleUtils.getString("Resources/MelreRio/LocaleInfo", defaultImportFormats));
        fileChooser.addChoosableFileFilter(allFormatsFilter);
        fileChooser.addChoosableFileFilter(new ExtensionFileFilter(".ics", LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "iCalendar_Files_(*.ics)")));
        fileChooser.addChoosableFileFilter(new ExtensionFileFilter(".vcs;.ics", LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "vCalendar_Files_(*.vcs)")));
        fileChooser.addChoosableFileFilter(new ExtensionFileFilter(".csv", LocaleUtils.getString("Resources/LocaleInfo", "Comma_separated_file_(*.csv)")));
        fileChooser.setFileFilter(allFormatsFilter);
        if (this.selectedFiles != null && this.selectedFiles.length > 0) {
            fileChooser.setSelectedFiles(this.selectedFiles);
        }
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.addActionListener(this);
        fileChooser.showUVCOpenDialog(getRootPane());
    }

    @Override
    public void closeDialog() {
        if (this.closeButton.isEnabled()) {
            super.closeDialog();
        }
    }

    public void startImport() {
        if (selectedFiles == null || selectedFiles.length == 0) {
            MessageDialog.showMessage(this, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "You_must_select_a_target_filename..."), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), 1, true);
            return;
        }
        int folderCodeValue = 0;
        GroupFolderData selectedFolder = (GroupFolderData) this.folderCombo.getSelectedItem();
        if (selectedFolder != null) {
            folderCodeValue = selectedFolder.getFolderCode();
        }
        this.importStopped = false;
        final CalendarTransfer importHelper = new CalendarTransfer();
        importHelper.importCsvFiles(this.globalPool, this.globalPool.getUserIDCode(), folderCodeValue, this.selectedFiles, this, this.dateFormats[this.dateFormatCombo.getSelectedIndex()], this.application, this.refreshScreen);
    }

    void setImportRunning(boolean running, int maximum) {
        this.startButton.setEnabled(!running);
        this.browseButton.setEnabled(!running);
        this.closeButton.setEnabled(!running);
        this.stopButton.setEnabled(running);
        this.progressBar.setVisible(running);
        this.progressBar.setMaximum(maximum);
        if (running) {
            this.messageArea.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Import_initiated_at") + ' ' + LocaleUtils.getDateTimeFormat().format(Calendar.getInstance().getTime()) + '\n');
            this.messageArea.append(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Date_format:") + ' ' + this.dateFormats[this.dateFormatCombo.getSelectedIndex()] + '\n');
        } else {
            this.messageArea.append(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Import_stopped_at") + ' ' + LocaleUtils.getDateTimeFormat().format(Calendar.getInstance().getTime()) + '\n');
        }
    }

    void showImportProgress(final String message, final int progress, final int recordCount) {
        SwingUtilities.invokeLater(() -> {
            if (message != null) {
                messageArea.append(message + '\n');
            }
            progressBar.setValue(progress);
            statusLabel.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Records_processed:") + ' ' + recordCount);
        });
    }

    boolean isStopRequested() {
        return this.importStopped;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        String actionCommand = actionEvent.getActionCommand();
        if ((actionEvent.getSource() instanceof UVCFileChooser) && actionCommand.equals("ApproveSelection")) {
            updateSelectedFiles(((UVCFileChooser) actionEvent.getSource()).getSelectedFiles());
            return;
        }
        if (actionCommand == "StartAction") {
            startImport();
        } else if (actionCommand == "CloseAction") {
            closeDialog();
        } else if (actionCommand == "BrowseAction") {
            browseFiles(actionEvent);
        } else if (actionCommand == "StopAction") {
            this.importStopped = true;
        }
    }
}
