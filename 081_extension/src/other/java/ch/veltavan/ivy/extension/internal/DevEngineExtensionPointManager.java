/*
 * Singleton manager for the development engine that combines the Ivy extension file provider with
 * a plugin.xml provider. That provider also scans local workspace or extensions project
 * directories.
 */
package ch.veltavan.ivy.extension.internal;

import ch.veltavan.ivy.extension.internal.provider.DevPluginXmlFileExtensionProvider;
import ch.veltavan.ivy.extension.internal.provider.IvyExtensionFileExtensionPointProvider;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DevEngineExtensionPointManager extends IvyExtensionPointManager
{
  @Inject
  public DevEngineExtensionPointManager(IvyExtensionFileExtensionPointProvider ivyExtensionFileProvider,
          DevPluginXmlFileExtensionProvider devPluginXmlFileExtensionProvider)
  {
    // Both providers come from the injector, and the Ivy extension file provider is listed first.
    super(Arrays.asList(ivyExtensionFileProvider, devPluginXmlFileExtensionProvider));
  }
}
