package common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Custom fields of appointments. A template (one string of getModuleCustomFieldsTemplates) is
 * {@code <UVCTemplate1.0><Field name="..." label="..." hidden="true|false"/>...</UVCTemplate1.0>}; the values of an
 * appointment are {@code <UVCFields1.0><Field name="...">value</Field>...</UVCFields1.0>}.
 * An instance edits the fields of one appointment in a panel of the editor.
 */
public class CustomFieldUtils
{
  public static final String VALUES_ROOT = "UVCFields1.0";
  /**
   * Shared by all instances and filled by every parseTemplates. A later template's label for a
   * name replaces an earlier one. getAttribute gives "" rather than null, which Hashtable would
   * refuse.
   */
  private static final Hashtable labels = new Hashtable();
  private JTabbedPane tabs;
  private JPanel panel;
  private List fields = new ArrayList();
  private List editors = new ArrayList();
  private String loadedValues = "";
  
  /** The fields of the templates (the hidden ones only with includeHidden), without values. */
  public static ArrayList parseTemplates(String[] templates, boolean includeHidden)
  {
    ArrayList result = new ArrayList();
    if (templates == null) {
      return result;
    }
    for (int t = 0; t < templates.length; t++)
    {
      Document doc = parseDocument(templates[t]);
      if (doc == null) {
        continue;
      }
      NodeList list = doc.getElementsByTagName("Field");
      for (int i = 0; i < list.getLength(); i++)
      {
        Element e = (Element)list.item(i);
        String name = e.getAttribute("name");
        // An empty or missing label falls back to the name.
        String label = e.getAttribute("label").length() > 0 ? e.getAttribute("label") : name;
        boolean hidden = "true".equalsIgnoreCase(e.getAttribute("hidden"));
        // Labels are kept for hidden fields too, so getLabel can name them.
        labels.put(name, label);
        // A Field without a name is never listed.
        if ((name.length() > 0) && ((includeHidden) || (!hidden))) {
          result.add(new CustomField(name, label, hidden));
        }
      }
    }
    return result;
  }
  
  /** The XML document of the text, or null when the text is empty or no XML. */
  public static Document parseDocument(String xml)
  {
    if ((xml == null) || (xml.trim().length() == 0)) {
      return null;
    }
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // A document with a DOCTYPE fails to parse and so gives null, like any other text that is
      // not XML.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }
    catch (Exception e) {}
    return null;
  }
  
  /** The element of that name: the document's root or the first one below it; null when there is none. */
  public static Element findRoot(Document doc, String name)
  {
    if (doc == null) {
      return null;
    }
    Element root = doc.getDocumentElement();
    if (root.getTagName().equals(name)) {
      return root;
    }
    // getElementsByTagName searches all descendants in document order, so the first match at any
    // depth is taken.
    NodeList list = root.getElementsByTagName(name);
    return list.getLength() > 0 ? (Element)list.item(0) : null;
  }
  
  /** Sets each field's value from the Field elements below the element (fields without one keep theirs). */
  public static void loadValues(List fields, Element parent)
  {
    // Only direct children count; Field elements deeper down are ignored.
    NodeList list = parent.getChildNodes();
    for (int i = 0; i < list.getLength(); i++)
    {
      Node n = list.item(i);
      if ((n.getNodeType() != Node.ELEMENT_NODE) || (!"Field".equals(n.getNodeName()))) {
        continue;
      }
      String name = ((Element)n).getAttribute("name");
      for (Iterator it = fields.iterator(); it.hasNext();)
      {
        CustomField f = (CustomField)it.next();
        // Every field of that name takes the value, and a later element of the same name
        // overwrites an earlier one.
        if (f.name.equals(name)) {
          f.setValue(n.getTextContent());
        }
      }
    }
  }
  
  /** The label of the field of that name in the templates read so far (the name when none is known). */
  public static String getLabel(String name)
  {
    String label = (String)labels.get(name);
    return label == null ? name : label;
  }
  
  /** The values XML of the fields (those with a value). */
  private static String toXml(List fields)
  {
    try
    {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element root = doc.createElement(VALUES_ROOT);
      doc.appendChild(root);
      for (Iterator it = fields.iterator(); it.hasNext();)
      {
        CustomField f = (CustomField)it.next();
        // A null value is left out, but "" is written as an empty element.
        if (f.getValue() == null) {
          continue;
        }
        Element e = doc.createElement("Field");
        e.setAttribute("name", f.name);
        e.setTextContent(f.getValue());
        root.appendChild(e);
      }
      javax.xml.transform.Transformer tr = TransformerFactory.newInstance().newTransformer();
      // Without the declaration, the output is exactly what getValues and isModified compare.
      tr.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter w = new StringWriter();
      tr.transform(new DOMSource(doc), new StreamResult(w));
      return w.toString();
    }
    catch (Exception e)
    {
      throw new IllegalStateException("The custom field values could not be written: " + e, e);
    }
  }
  
  /** An editor of the custom fields in the panel of the entry dialog (whose tabs are laid out again when it changes). */
  public CustomFieldUtils(JTabbedPane tabs, JPanel panel)
  {
    this.tabs = tabs;
    this.panel = panel;
  }
  
  /** Shows a text field for each visible field of the templates, filled from the values XML. */
  public void setTemplates(String[] templates, String values)
  {
    // The rows of the previous templates are removed first, or they would stay in the panel.
    clear();
    // Hidden fields are kept so their values are read and written back unchanged, though they get
    // no editor.
    this.fields = parseTemplates(templates, true);
    Element root = findRoot(parseDocument(values), VALUES_ROOT);
    if (root != null) {
      loadValues(this.fields, root);
    }
    for (Iterator it = this.fields.iterator(); it.hasNext();)
    {
      CustomField f = (CustomField)it.next();
      if (f.hidden) {
        continue;
      }
      JPanel row = new JPanel(new BorderLayout(6, 0));
      row.setOpaque(false);
      JLabel label = new JLabel(f.label);
      label.setPreferredSize(new Dimension(110, label.getPreferredSize().height));
      JTextField text = new JTextField(f.getValue() == null ? "" : f.getValue());
      // getValues finds each field through its text field.
      text.putClientProperty(CustomField.class, f);
      row.add(label, "West");
      row.add(text, "Center");
      this.panel.add(row);
      this.editors.add(text);
    }
    // The baseline is taken after the editors exist. A visible field without a value is already ""
    // here, so an untouched panel compares equal even when values lacked that field.
    this.loadedValues = getValues();
    this.panel.revalidate();
    this.tabs.revalidate();
  }
  
  /** The values XML of the fields as edited. */
  public String getValues()
  {
    for (Iterator it = this.editors.iterator(); it.hasNext();)
    {
      JTextField text = (JTextField)it.next();
      ((CustomField)text.getClientProperty(CustomField.class)).setValue(text.getText());
    }
    return toXml(this.fields);
  }
  
  /** True when a value was changed since setTemplates. */
  public boolean isModified()
  {
    // getValues also copies the editors' text into the fields.
    return !getValues().equals(this.loadedValues);
  }
  
  /** Removes the fields from the panel. */
  public void clear()
  {
    for (Iterator it = this.editors.iterator(); it.hasNext();) {
      // Each row is the parent of its text field, so removing it drops the label too.
      this.panel.remove(((JTextField)it.next()).getParent());
    }
    this.editors.clear();
    this.fields = new ArrayList();
    this.panel.revalidate();
    this.tabs.revalidate();
  }
}
