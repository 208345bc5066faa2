/*
 * Singleton manager for the designer that passes the base extension point manager two injected
 * providers: one for Ivy extension files and one for Eclipse extension points.
 */
package ch.veltavan.ivy.extension.internal;

import ch.veltavan.ivy.extension.internal.provider.EclipseExtensionPointProvider;
import ch.veltavan.ivy.extension.internal.provider.IvyExtensionFileExtensionPointProvider;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DesignerExtensionPointManager extends IvyExtensionPointManager
{
  @Inject
  public DesignerExtensionPointManager(IvyExtensionFileExtensionPointProvider ivyExtensionFileProvider,
                                       EclipseExtensionPointProvider eclipseProvider)
  {
    // Arrays.asList gives a fixed-size list that holds the providers in this order.
    super(Arrays.asList(ivyExtensionFileProvider, eclipseProvider));
  }
}
