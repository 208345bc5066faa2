/*
 * Singleton manager for the engine that passes the base manager the Ivy extension file provider
 * and the plain plugin.xml file provider.
 */
package ch.veltavan.ivy.extension.internal;

import ch.veltavan.ivy.extension.internal.provider.IvyExtensionFileExtensionPointProvider;
import ch.veltavan.ivy.extension.internal.provider.PluginXmlFileExtensionProvider;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EngineExtensionPointManager extends IvyExtensionPointManager
{
  @Inject
  public EngineExtensionPointManager(IvyExtensionFileExtensionPointProvider ivyExtensionFileProvider,
          PluginXmlFileExtensionProvider pluginXmlFileExtensionProvider)
  {
    // Both providers are injected, and the Ivy extension file provider is placed first in the
    // fixed-size list.
    super(Arrays.asList(ivyExtensionFileProvider, pluginXmlFileExtensionProvider));
  }
}
