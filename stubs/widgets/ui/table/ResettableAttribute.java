// Stand-in for the grid library's resettable cell attribute (table cell attributes of the calendar grid).
package widgets.ui.table;

public interface ResettableAttribute
{
  void reset();
}
