// Stand-in for the vendor framework's save callback (com.uvc.module): run after an item was saved, with the saved item at hand.
package com.uvc.module;

public abstract class SaveRunnable
  implements Runnable
{
  private Object savedData;

  public SaveRunnable()
  {
  }

  /** Called by the saver with the saved item before it runs the callback */
  public void setSavedData(Object savedData)
  {
    this.savedData = savedData;
  }

  /** The item that was saved */
  public Object getSavedData()
  {
    return this.savedData;
  }

  public abstract void run();
}
