/*
 * Supplies IProcessElement for injection by calling IProcessElement.current() on every get, so
 * this singleton caches nothing.
 */
package ch.veltavan.ivy.bpm.engine.internal.di;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

import com.google.inject.Provider;

import jakarta.inject.Singleton;

@Singleton
public class ProcessElementProvider implements Provider<IProcessElement>
{
  @Override
  public IProcessElement get()
  {
    return IProcessElement.current();
  }
}
