// Stand-in helper of the host modules (messages, notes, tasks): saves a module item in the server.
package com.uvc.host;

import com.uvc.services.GlobalPoolInterface;
import com.uvc.database.RemoteProcedureInterface;

import java.util.Date;

final class ModuleItems
{
  private ModuleItems() {}

  /** Saves a new item of module moduleId for user through SV_SaveModuleItem; its id (an IllegalStateException with the message failure when the server keeps none). */
  static int save(GlobalPoolInterface pool, int moduleId, int user, String subject, String text, Date start, Date due, String failure)
  {
    RemoteProcedureInterface rp = pool.getRemoteProcedure("SV_SaveModuleItem", 8, null);
    rp.setParamValue(0, 0);
    rp.setParamValue(1, (short)moduleId);
    rp.setParamValue(2, user);
    rp.setParamValue(3, subject);
    rp.setParamValue(4, text);
    rp.setParamValue(5, start, false);
    rp.setParamValue(6, due, false);
    rp.setParamValue(7, (short)0);
    int id = rp.executeSqlWithPKey();
    rp.close();
    if (id == 0) {
      throw new IllegalStateException(failure);
    }
    return id;
  }
}
