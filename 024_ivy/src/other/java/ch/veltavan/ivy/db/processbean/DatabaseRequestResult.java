/*
 * Carries the outcome of one database request: the recordset read, or null when the statement
 * produced no rows, and the last inserted id.
 */
package ch.veltavan.ivy.db.processbean;

import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.scripting.objects.Recordset;

public class DatabaseRequestResult
{
  /**
   * Shared empty result; its id of -1 tells it apart from a null id, which means no id was read.
   */
  public static final DatabaseRequestResult EMPTY = new DatabaseRequestResult();
  private final Recordset recordset;
  private final Long lastInsertedId;

  private DatabaseRequestResult()
  {
    this(null, Long.valueOf(-1L));
  }

  public DatabaseRequestResult(Recordset recordset, Long lastInsertedId)
  {
    this.recordset = recordset;
    this.lastInsertedId = lastInsertedId;
  }

  public Recordset getRecordset()
  {
    return recordset;
  }

  public Long getLastInsertedId()
  {
    return lastInsertedId;
  }

  /**
   * Gives the first row, or null when there is no recordset or it is empty.
   */
  public Record getRecord()
  {
    if ((recordset == null) || (recordset.size() == 0)) {
      return null;
    }
    return recordset.getAt(0);
  }
}
