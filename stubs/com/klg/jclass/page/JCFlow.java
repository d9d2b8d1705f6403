// Stand-in for JClass PageLayout (commercial print layout library): flows text, tables and components into a document, one after the other.
package com.klg.jclass.page;

import javax.swing.JComponent;

public class JCFlow
{
  final JCDocument document;
  private JCTextStyle style = JCTextStyle.NORMAL;

  public JCFlow(JCDocument document)
  {
    this.document = document;
  }

  /**
   * prints the text in the current style
   */
  public void print(String text)
  {
    getCurrentFrame().print(this.style, text);
  }

  /**
   * places the table after what was printed before
   */
  public void print(JCPageTable table)
  {
    this.document.add(table);
  }

  public void setCurrentTextStyle(JCTextStyle style)
  {
    this.style = style;
  }

  public JCTextStyle getCurrentTextStyle()
  {
    return this.style;
  }

  /**
   * @return the frame that text is printed into (a new one after a table, component or page break)
   */
  public JCFrame getCurrentFrame()
  {
    Object last = this.document.lastBlock();
    if (last instanceof JCFrame)
      return (JCFrame)last;
    JCFrame frame = new JCFrame(this.document.width());
    this.document.add(frame);
    return frame;
  }

  /**
   * places the component itself (painted as it is when the page is shown)
   */
  public void embedComponent(JComponent component)
  {
    this.document.add(component);
  }

  public void newLine()
  {
    getCurrentFrame().newLine(this.style);
  }

  public void newParagraph()
  {
    getCurrentFrame().endParagraph(this.style);
  }

  /**
   * what follows starts on a new page
   */
  public void newPage()
  {
    this.document.add(JCDocument.PAGE_BREAK);
  }
}
