/*
 * A list change listener that passes each ListChangedEvent straight to fireEvent without caching
 * it; subclasses supply fireEvent.
 */
package ch.veltavan.ivy.richdialog.widgets.components.models;

import ch.veltavan.ivy.scripting.objects.util.IListChangeListener;
import ch.veltavan.ivy.scripting.objects.util.ListChangedEvent;

public abstract class AbstractListChangeListener extends
    AbstractCachingChangeListener<ListChangedEvent, ListChangedEvent> implements IListChangeListener
{

  @Override
  public void changed(ListChangedEvent event)
  {
    fireEvent(event);
  }

}
