/*
 * Read-only localized strings holding one value, returned for every locale and as the current
 * value. It reports no locales, and every mutator throws IllegalStateException.
 */
package ch.veltavan.ivy.workflow.internal.localized;

import ch.veltavan.ivy.workflow.localized.ILocalizedStrings;

import java.util.List;
import java.util.Locale;

/**
 * {@link ILocalizedStrings} with a single value, without any languagues.
 *
 */
public class SimpleLocalizedStrings implements ILocalizedStrings
{
  /**
   * A single shared instance works because no instance can change after construction.
   */
  public static final SimpleLocalizedStrings EMPTY = new SimpleLocalizedStrings("");
  
  private final String value;

  public SimpleLocalizedStrings(String val)
  {
    this.value = val;
  }
  
  @Override
  public Iterable<Locale> locales()
  {
     // Loops over locales visit nothing, yet get still answers for any locale passed in.
     return List.of();
  }

  @Override
  public String get(Locale loc)
  {
    return value;
  }

  @Override
  public void set(Locale loc, String str)
  {
    throwNotModifiable();
  }

  @Override
  public void expandAndSet(String str)
  {
    throwNotModifiable();
  }

  @Override
  public String current()
  {
    return value;
  }

  @Override
  public void current(String str)
  {
    throwNotModifiable();
  }

  @Override
  public String toString()
  {
    return "SimpleLocalizedStrings [value=" + value + "]";
  }

  private void throwNotModifiable()
  {
    throw new IllegalStateException(SimpleLocalizedStrings.class.getSimpleName()+" is not modifiable");    
  }
  
}
