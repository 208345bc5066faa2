/*
 * Guice provider that obtains the Java configuration by calling IJavaConfiguration.of with the
 * project of the injected process model version on each get.
 */
package ch.veltavan.ivy.java.internal.di;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.java.IJavaConfiguration;

import com.google.inject.Provider;

import jakarta.inject.Inject;

public final class JavaConfigurationProvider implements Provider<IJavaConfiguration>
{
  @Inject
  private IProcessModelVersion pmv;

  @Override
  public IJavaConfiguration get()
  {
    return IJavaConfiguration.of(pmv.project());
  }
}
