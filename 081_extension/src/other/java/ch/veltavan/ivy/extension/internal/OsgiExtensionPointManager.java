package ch.veltavan.ivy.extension.internal;

import ch.veltavan.ivy.extension.internal.provider.AbstractExtensionPointProvider;
import ch.veltavan.ivy.extension.internal.provider.EclipseExtensionPointProvider;
import ch.veltavan.ivy.extension.internal.provider.IvyExtensionFileExtensionPointProvider;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The extension point manager to use if system runs in OSGI context.
 * Extensions declared as extension point files and via plugin.xml or eclipse extension point files are supported.
 */
@Singleton
public class OsgiExtensionPointManager extends IvyExtensionPointManager
{
  @Inject
  public OsgiExtensionPointManager(IvyExtensionFileExtensionPointProvider ivyExtensionFileProvider,
          EclipseExtensionPointProvider eclipseProvider)
  {
    // Extension files first, then the Eclipse registry. The file provider is the same one used
    // outside OSGi, so .extensions declarations work in both modes.
    super(Arrays.<AbstractExtensionPointProvider>asList(ivyExtensionFileProvider, eclipseProvider));
  }  
}
