// Stand-in for the vendor framework's editable list (com.uvc UI toolkit): a JList whose items show tool tips and can be renamed in place (F2, or a slow second click on the selected item); edits go to the EditableListModel.
package com.uvc.ui;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public class EditableList extends JList implements CellEditorListener
{
  private boolean inlineEditing;
  private TextCellEditor editor;
  private Component editorComponent;
  private int editingIndex = -1;
  private Timer clickTimer;

  public EditableList()
  {
    ToolTipManager.sharedInstance().registerComponent(this);
    addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent event)
      {
        if (event.getKeyCode() == KeyEvent.VK_F2 && getSelectedIndex() >= 0) {
          startEditing(getSelectedIndex());
        }
      }
    });
    addMouseListener(new MouseAdapter()
    {
      private int selectedAtPress = -1;

      public void mousePressed(MouseEvent event)
      {
        this.selectedAtPress = getSelectedIndex();
        stopClickTimer();
      }

      public void mouseClicked(MouseEvent event)
      {
        final int index = locationToIndex(event.getPoint());
        if (event.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(event) && index >= 0 && index == this.selectedAtPress) {
          Object interval = Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");
          EditableList.this.clickTimer = new Timer(interval instanceof Integer ? ((Integer)interval).intValue() + 100 : 600, new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              startEditing(index);
            }
          });
          EditableList.this.clickTimer.setRepeats(false);
          EditableList.this.clickTimer.start();
        }
      }
    });
  }

  private void stopClickTimer()
  {
    if (this.clickTimer != null) {
      this.clickTimer.stop();
      this.clickTimer = null;
    }
  }

  public void setInlineEditing(boolean inlineEditing)
  {
    this.inlineEditing = inlineEditing;
  }

  public void setEditor(TextCellEditor editor)
  {
    if (this.editor != null) {
      this.editor.removeCellEditorListener(this);
    }
    this.editor = editor;
    editor.addCellEditorListener(this);
    final JComponent field = (JComponent)editor.getComponent();
    field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelListEdit");
    field.getActionMap().put("cancelListEdit", new javax.swing.AbstractAction()
    {
      public void actionPerformed(ActionEvent event)
      {
        EditableList.this.editor.cancelCellEditing();
      }
    });
    field.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        if (isEditing()) {
          EditableList.this.editor.stopCellEditing();
        }
      }
    });
  }

  public TextCellEditor getEditor()
  {
    return this.editor;
  }

  public boolean isEditing()
  {
    return this.editorComponent != null;
  }

  protected String getItemToolTip(int index, Object value)
  {
    return value == null ? null : value.toString();
  }

  public String getToolTipText(MouseEvent event)
  {
    int index = locationToIndex(event.getPoint());
    if (index < 0 || !getCellBounds(index, index).contains(event.getPoint())) {
      return null;
    }
    return getItemToolTip(index, getModel().getElementAt(index));
  }

  public Component getEditorComponent(int index)
  {
    Component component = this.editor.getComponent();
    if (component instanceof JTextField) {
      Object value = getModel().getElementAt(index);
      ((JTextField)component).setText(value == null ? "" : value.toString());
    }
    return component;
  }

  private void startEditing(int index)
  {
    stopClickTimer();
    if (!this.inlineEditing || this.editor == null || isEditing() || !(getModel() instanceof EditableListModel)) {
      return;
    }
    if (!((EditableListModel)getModel()).isEditable(index)) {
      return;
    }
    ensureIndexIsVisible(index);
    this.editingIndex = index;
    this.editorComponent = getEditorComponent(index);
    Rectangle bounds = getCellBounds(index, index);
    add(this.editorComponent);
    this.editorComponent.setBounds(bounds);
    this.editorComponent.validate();
    this.editorComponent.requestFocusInWindow();
    if (this.editorComponent instanceof JTextField) {
      ((JTextField)this.editorComponent).selectAll();
    }
    repaint(bounds);
  }

  private void removeEditor()
  {
    if (this.editorComponent != null) {
      Rectangle bounds = this.editorComponent.getBounds();
      boolean hadFocus = this.editorComponent.isFocusOwner();
      remove(this.editorComponent);
      this.editorComponent = null;
      this.editingIndex = -1;
      repaint(bounds);
      if (hadFocus) {
        requestFocusInWindow();
      }
    }
  }

  public void editingStopped(ChangeEvent event)
  {
    int index = this.editingIndex;
    Object value = this.editor.getCellEditorValue();
    removeEditor();
    if (index >= 0 && index < getModel().getSize()) {
      ((EditableListModel)getModel()).setValueAt(value, index);
    }
  }

  public void editingCanceled(ChangeEvent event)
  {
    removeEditor();
  }
}
