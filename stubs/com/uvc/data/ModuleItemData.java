// Stand-in for the vendor framework's item reference (com.uvc.data): names one item of a module for opening or printing.
package com.uvc.data;

public class ModuleItemData
{
  private int itemCode;
  private int userCode;
  private boolean hidden;
  private int ownerCode;
  private int folderCode;
  private int recordCode;

  public ModuleItemData(int itemCode, int userCode, boolean hidden, int ownerCode, int folderCode)
  {
    this.itemCode = itemCode;
    this.userCode = userCode;
    this.hidden = hidden;
    this.ownerCode = ownerCode;
    this.folderCode = folderCode;
  }

  /** recordCode: the record the item belongs to (the linked appointment). */
  public ModuleItemData(int itemCode, int userCode, int ownerCode, int folderCode, int recordCode)
  {
    this(itemCode, userCode, false, ownerCode, folderCode);
    this.recordCode = recordCode;
  }

  public int getItemCode()
  {
    return this.itemCode;
  }

  public int getUserCode()
  {
    return this.userCode;
  }

  public boolean isHidden()
  {
    return this.hidden;
  }

  public int getOwnerCode()
  {
    return this.ownerCode;
  }

  public int getFolderCode()
  {
    return this.folderCode;
  }

  public int getRecordCode()
  {
    return this.recordCode;
  }
}
