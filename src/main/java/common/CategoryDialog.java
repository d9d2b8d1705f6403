package common;

import com.uvc.AppContext;
import com.uvc.data.CategoryData;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Picks an item's categories from the user's categories of a module; the result is the names joined by ", ".
 */
public class CategoryDialog
{
  private final Frame owner;
  private final CategoryData[] all;
  private final String[] links;
  private String categories;
  private boolean confirmed;
  
  /** links[0]: the categories the item has now (names separated by ',' or ';'). */
  public CategoryDialog(Frame owner, boolean modal, CategoryData.ViewType viewType, String[] links, AppContext application)
  {
    this.owner = owner;
    this.all = application.getUserPreferenceData().getCategoryData(viewType);
    this.links = links;
    // Until the dialog is confirmed, getCategories answers links[0] as given, or "" when links is
    // empty.
    this.categories = links.length > 0 ? links[0] : "";
  }
  
  public boolean isConfirmed()
  {
    return this.confirmed;
  }
  
  /** The categories chosen (those given until the dialog is confirmed). */
  public String getCategories()
  {
    return this.categories;
  }
  
  /** Shows the categories, those of the item selected; OK or Cancel closes it and then runs callback. */
  public void showDialog(JRootPane parent, Runnable callback, boolean wait)
  {
    CategoryData[] current = CategoryData.getCategoriesFromString(this.all, this.links.length > 0 ? this.links[0] : "", true);
    final DefaultListModel model = new DefaultListModel();
    ArrayList selected = new ArrayList();
    for (int i = 0; i < this.all.length; i++) {
      model.addElement(this.all[i]);
    }
    for (int i = 0; i < current.length; i++)
    {
      // A category of the item that is not found among the user's is appended, so it still shows
      // selected and is kept unless deselected.
      int index = model.indexOf(current[i]);
      if (index < 0)
      {
        model.addElement(current[i]);
        index = model.size() - 1;
      }
      selected.add(Integer.valueOf(index));
    }
    final JList list = selectingList(model, selected);
    Frame frame = this.owner != null ? this.owner : (Frame)SwingUtilities.getAncestorOfClass(Frame.class, parent);
    final JDialog dialog = new JDialog(frame, "Categories", true);
    JButton ok = new JButton("OK");
    JButton cancel = new JButton("Cancel");
    ok.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Selected values come in list order, not in the order of links[0], so a category put
        // first by setDefaultType may move.
        List chosen = list.getSelectedValuesList();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < chosen.size(); i++)
        {
          if (i > 0) {
            s.append(", ");
          }
          s.append(((CategoryData)chosen.get(i)).name);
        }
        CategoryDialog.this.categories = s.toString();
        CategoryDialog.this.confirmed = true;
        dialog.dispose();
      }
    });
    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Cancel leaves categories as they were.
        CategoryDialog.this.confirmed = false;
        dialog.dispose();
      }
    });
    showListDialog(dialog, list, ok, cancel, parent, 280, 340, callback);
  }

  /** A list of model's items, those at the Integer indices of selected selected. */
  static JList selectingList(DefaultListModel model, List selected)
  {
    JList list = new JList(model);
    int[] indices = new int[selected.size()];
    for (int i = 0; i < indices.length; i++) {
      indices[i] = ((Integer)selected.get(i)).intValue();
    }
    list.setSelectedIndices(indices);
    return list;
  }

  /** Lays out list (scrolled) above the OK and Cancel buttons in dialog, sized width x height on parent, shows it and, once it is closed, runs callback (when not null). */
  static void showListDialog(JDialog dialog, JList list, JButton ok, JButton cancel, JRootPane parent, int width, int height, Runnable callback)
  {
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);
    dialog.getContentPane().add(new JScrollPane(list), "Center");
    dialog.getContentPane().add(buttons, "South");
    // A fixed size; the dialog is not packed.
    dialog.setSize(width, height);
    dialog.setLocationRelativeTo(parent);
    // The dialog is modal, so callback runs only after it is closed.
    dialog.setVisible(true);
    if (callback != null) {
      callback.run();
    }
  }
  
  /** The categories with the named one first (it gives the item its colour and type); added when it is not there. */
  public static String setDefaultType(String links, String name)
  {
    // Case is ignored and empty names are dropped: links "Call; work,," with name "Work" gives
    // "Work, Call".
    StringBuilder s = new StringBuilder(name);
    StringTokenizer st = new StringTokenizer(links == null ? "" : links, ",;");
    while (st.hasMoreTokens())
    {
      String token = st.nextToken().trim();
      if ((token.length() > 0) && (!token.equalsIgnoreCase(name))) {
        s.append(", ").append(token);
      }
    }
    return s.toString();
  }
}
