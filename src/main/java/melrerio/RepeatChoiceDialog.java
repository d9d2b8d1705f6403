package melrerio;

import resources.ResourceManager;
import com.uvc.ui.BaseDialog;
import com.uvc.ui.ColorUtil;
import com.uvc.ui.StyledPanel;
import com.uvc.ui.StyledRadioButton;
import com.uvc.ui.panels.ButtonPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

class RepeatChoiceDialog extends BaseDialog {
    private final ResourceBundle bundle = ResourceManager.AppGlobals.getBundle("Resources/MelreRio/LocaleInfo");
    int selectedChoice = 0;
    private ButtonGroup buttonGroup;
    private JRadioButton allInstancesButton;
    private JRadioButton thisInstanceButton;
    private JLabel infoLabel;
    private JPanel contentPanel;
    private JPanel choicePanel;

    RepeatChoiceDialog(Frame frame, boolean modal, int mode) {
        super(frame, modal);
        initComponents();
        this.choicePanel.setBorder(new TitledBorder(mode == 0 ? this.bundle.getString("I_would_like_to_delete") : this.bundle.getString("I_would_like_to_modify")));
        getContentPane().add(new ButtonPanel(this, false), "South");
        ColorUtil.applyColors(this);
        ColorUtil.applyWindowColors(this, true, true);
    }

    private void initComponents() {
        this.buttonGroup = new ButtonGroup();
        this.contentPanel = new StyledPanel();
        this.infoLabel = new JLabel();
        this.choicePanel = new StyledPanel();
        this.thisInstanceButton = new StyledRadioButton();
        this.allInstancesButton = new StyledRadioButton();
        setTitle(this.bundle.getString("Repeat_Appointment/Event"));
        this.contentPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        this.contentPanel.setLayout(new BorderLayout(0, 10));
        this.infoLabel.setText(this.bundle.getString("This_is_a_repeat_Appointment/Event"));
        this.contentPanel.add(this.infoLabel, "North");
        this.choicePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        this.buttonGroup.add(this.thisInstanceButton);
        this.thisInstanceButton.setSelected(true);
        this.thisInstanceButton.setText(this.bundle.getString("this_instance_only"));
        this.choicePanel.add(this.thisInstanceButton);
        this.buttonGroup.add(this.allInstancesButton);
        this.allInstancesButton.setText(this.bundle.getString("all_instances"));
        this.choicePanel.add(this.allInstancesButton);
        this.contentPanel.add(this.choicePanel, "Center");
        getContentPane().add(this.contentPanel, "Center");
    }

    public boolean confirm() {
        setAccepted(true);
        this.selectedChoice = 0;
        if (this.thisInstanceButton.isSelected()) {
            this.selectedChoice = 1;
        }
        closeDialog();
        return true;
    }
}
