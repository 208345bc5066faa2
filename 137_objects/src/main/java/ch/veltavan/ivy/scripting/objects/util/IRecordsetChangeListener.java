/*
 * Callback interface that receives one RecordsetChangedEvent for each reported recordset change.
 */
package ch.veltavan.ivy.scripting.objects.util;

public interface IRecordsetChangeListener
{
  void changed(RecordsetChangedEvent e);
}
