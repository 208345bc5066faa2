/*
 * Records each error reported for an event, in order, and exposes them as a read-only view.
 */
package ch.veltavan.bus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base implementation for an IErrorAwareEvent
 *
 */
public class AbstractErrorAwareEvent implements IErrorAwareEvent
{
  private List<Throwable> errors = Collections.emptyList();

  @Override
  public void errorOccured(Throwable throwable)
  {
    // The initial empty list cannot be modified, so the first error replaces it with a mutable
    // list.
    if (errors.isEmpty())
    {
      errors = new ArrayList<>();
    }
    errors.add(throwable);
  }

  @Override
  public List<Throwable> getOccuredErrors()
  {
    return Collections.unmodifiableList(errors);
  }
 
}
