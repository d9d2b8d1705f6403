// Stand-in for the vendor framework's month-name spinner model that rolls a year model (gui.calendar).
package gui.calendar;

import java.util.Arrays;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerNumberModel;

public class MonthSpinnerModel
  extends SpinnerListModel
{
  private final String[] months;
  private SpinnerNumberModel yearModel;
  
  public MonthSpinnerModel(String[] months)
  {
    super(months);
    this.months = months;
  }
  
  public void setYearModel(SpinnerNumberModel yearModel)
  {
    this.yearModel = yearModel;
  }
  
  private int indexOf(Object value)
  {
    return Arrays.asList(this.months).indexOf(value);
  }
  
  public Object getNextValue()
  {
    int index = indexOf(getValue());
    if (index < this.months.length - 1) {
      return this.months[index + 1];
    }
    if (this.yearModel != null)
    {
      Object year = this.yearModel.getNextValue();
      if (year == null) {
        return null;
      }
      this.yearModel.setValue(year);
    }
    return this.months[0];
  }
  
  public Object getPreviousValue()
  {
    int index = indexOf(getValue());
    if (index > 0) {
      return this.months[index - 1];
    }
    if (this.yearModel != null)
    {
      Object year = this.yearModel.getPreviousValue();
      if (year == null) {
        return null;
      }
      this.yearModel.setValue(year);
    }
    return this.months[this.months.length - 1];
  }
}
