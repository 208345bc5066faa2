/*
 * A recordset change listener that passes each RecordsetChangedEvent directly to fireEvent and
 * never queues it; subclasses implement fireEvent.
 */
package ch.veltavan.ivy.richdialog.widgets.components.models;

import ch.veltavan.ivy.scripting.objects.util.IRecordsetChangeListener;
import ch.veltavan.ivy.scripting.objects.util.RecordsetChangedEvent;

public abstract class AbstractRecordsetChangeListener extends
    AbstractCachingChangeListener<RecordsetChangedEvent, RecordsetChangedEvent> implements
    IRecordsetChangeListener
{

  @Override
  public void changed(RecordsetChangedEvent event)
  {
    fireEvent(event);
  }

}
