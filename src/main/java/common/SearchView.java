package common;

import com.uvc.core.AbstractApplication;
import common.items.CustomFieldProvider;
import java.awt.BorderLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * The advanced search form: the field to search in (the module's searchable fields), the criteria text and the
 * search button. update(true) takes the chosen field into the criteria before a search.
 */
public class SearchView
  extends JPanel
{
  private final SearchCriteria criteria;
  private final JComboBox fieldCombo;
  
  public SearchView(SearchCriteria criteria, CustomFieldProvider fields, Object owner, JButton searchButton, AbstractApplication application)
  {
    super(new BorderLayout(5, 0));
    this.criteria = criteria;
    FieldDescriptor[] columns = fields.getColumns();
    this.fieldCombo = new JComboBox();
    for (int i = 0; i < columns.length; i++) {
      // Columns with a negative field id cannot be searched and stay out of the combo.
      if (columns[i].fieldId >= 0) {
        this.fieldCombo.addItem(columns[i]);
        // The criteria's current field is preselected. If none matches, the combo keeps its first
        // added item selected.
        if (columns[i].fieldId == criteria.getField()) {
          this.fieldCombo.setSelectedItem(columns[i]);
        }
      }
    }
    add(this.fieldCombo, BorderLayout.WEST);
    add(criteria, BorderLayout.CENTER);
    if (searchButton != null) {
      add(searchButton, BorderLayout.EAST);
    }
  }
  
  public SearchCriteria getCriteria()
  {
    return this.criteria;
  }
  
  public void update(boolean commit)
  {
    // The selection is null when no column is searchable, and then the field stays as it was.
    FieldDescriptor field = (FieldDescriptor)this.fieldCombo.getSelectedItem();
    if ((commit) && (field != null)) {
      this.criteria.setField(field.fieldId);
    }
    // The text is trimmed even without commit.
    this.criteria.setText(this.criteria.getText().trim());
  }
}
