package ch.veltavan.ivy.persistence;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Binds the persistency manager. Modules that need it install this module; installing it twice
 * binds it once.
 */
public class PersistencyModule extends AbstractModule
{
  @Override
  protected void configure()
  {
    bind(IPersistencyManager.class).to(PersistencyManager.class).in(Singleton.class);
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof PersistencyModule;
  }

  @Override
  public int hashCode()
  {
    return PersistencyModule.class.hashCode();
  }
}
