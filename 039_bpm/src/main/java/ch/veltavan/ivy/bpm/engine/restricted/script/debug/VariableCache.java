/*
 * Request-scoped single-value cache: get fills it lazily from the supplier, and getAndClear hands
 * the value out and empties it.
 */
package ch.veltavan.ivy.bpm.engine.restricted.script.debug;

import ch.veltavan.di.scope.IvyRequestScoped;

import java.util.function.Supplier;

@IvyRequestScoped
public class VariableCache<T>
{
  private T cache;

  public T get(Supplier<T> supplier)
  {
    // A null result from the supplier is not kept, so the supplier runs again on the next call.
    if (cache == null)
    {
      cache = supplier.get();
    }
    return cache;
  }

  public T getAndClear(Supplier<T> supplier)
  {
    if (cache != null)
    {
      T ret = cache;
      cache = null;
      return ret;
    }
    return supplier.get();
  }
}
