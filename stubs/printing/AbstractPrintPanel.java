// Stand-in for the host's print framework: the print panel base under another name.
package printing;

public abstract class AbstractPrintPanel extends BasePanel
{
  public AbstractPrintPanel()
  {
    super();
  }
}
