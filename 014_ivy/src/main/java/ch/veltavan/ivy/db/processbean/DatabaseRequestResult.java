/*
 * Pairs the rows read by a request with the last inserted id. EMPTY carries a null recordset and
 * -1.
 */
package ch.veltavan.ivy.db.processbean;

import ch.veltavan.ivy.scripting.objects.Recordset;

public record DatabaseRequestResult(Recordset recordset, Long lastInsertedId)
{
  public static final DatabaseRequestResult EMPTY = new DatabaseRequestResult(null, -1L);

  public ch.veltavan.ivy.scripting.objects.Record record()
  {
    // A null or empty recordset both yield null. Otherwise the first row is returned.
    if (recordset == null || recordset.size() == 0)
    {
      return null;
    }
    return recordset.getAt(0);
  }
}
