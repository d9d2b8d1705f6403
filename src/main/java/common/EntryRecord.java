package common;

/**
 * The item of another module linked to an appointment being edited: the module (2 task, 3 note, 100 message),
 * the item's id, and who it belongs to.
 */
public class EntryRecord
{
  public final int moduleId;
  public final int itemId;
  public final int folderId;
  public final int ownerCode;
  public final int userCode;
  public final int flags;
  public final String contactLinks;
  
  public EntryRecord(int id, int parentId, int moduleId, int itemId, int type, int folderId, int ownerCode, int userCode, int recordId)
  {
    // recordId plays no part. The item is not private and has no contact links.
    this(id, parentId, moduleId, itemId, type, folderId, ownerCode, userCode, false, "");
  }
  
  /** A message: private ones are flagged (bit 0). */
  public EntryRecord(int id, int parentId, int moduleId, int itemId, int type, int folderId, int ownerCode, int userCode, boolean isPrivate)
  {
    this(id, parentId, moduleId, itemId, type, folderId, ownerCode, userCode, isPrivate, "");
  }
  
  /** A task: it carries its contact links. */
  public EntryRecord(int id, int parentId, int moduleId, int itemId, int type, int folderId, String contactLinks, int userCode, int recordId)
  {
    // The owner is the user, and contactLinks takes the place of ownerCode.
    this(id, parentId, moduleId, itemId, type, folderId, userCode, userCode, false, contactLinks);
  }
  
  private EntryRecord(int id, int parentId, int moduleId, int itemId, int type, int folderId, int ownerCode, int userCode, boolean isPrivate, String contactLinks)
  {
    this.moduleId = moduleId;
    this.itemId = itemId;
    this.folderId = folderId;
    this.ownerCode = ownerCode;
    this.userCode = userCode;
    // Only bit 0 is used.
    this.flags = isPrivate ? 1 : 0;
    // Never null, so callers can parse the links directly.
    this.contactLinks = contactLinks == null ? "" : contactLinks;
  }
}
