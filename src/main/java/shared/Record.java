package shared;

/**
 * The item of another module linked to an appointment, as ItemOpenTask opens it with the module's item handler.
 */
public class Record
{
  public int itemId;
  public int moduleId;
  public int recordId;
  public int folderId;
  public int ownerCode;
  
  /**
   * Only itemId, moduleId, recordId, folderId and ownerCode are kept. The other arguments are not
   * stored.
   */
  public Record(int itemId, int moduleId, int type, int recordId, int flags, int folderId, int ownerCode, int parentId, int entryIndex)
  {
    this.itemId = itemId;
    this.moduleId = moduleId;
    this.recordId = recordId;
    this.folderId = folderId;
    this.ownerCode = ownerCode;
  }
}
