package ch.veltavan.ivy.extension.internal;

import ch.veltavan.ivy.extension.internal.provider.AbstractExtensionPointProvider;
import ch.veltavan.ivy.extension.internal.provider.IvyExtensionFileExtensionPointProvider;
import ch.veltavan.ivy.extension.internal.provider.PluginXmlFileExtensionProvider;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The extension point manager to use if system runs outside of OSGI context.
 * Extensions declared as extension point files and via plugin.xml files are supported.
 */
@Singleton
public class JavaExtensionPointManager extends IvyExtensionPointManager
{

  @Inject
  public JavaExtensionPointManager(IvyExtensionFileExtensionPointProvider ivyExtensionFileProvider,
          PluginXmlFileExtensionProvider devPluginXmlFileExtensionProvider)
  {
    // Provider order is extension files first, then plugin.xml files. There is no Eclipse registry
    // provider here, because outside OSGi no registry is running.
    super(Arrays.<AbstractExtensionPointProvider>asList(ivyExtensionFileProvider, devPluginXmlFileExtensionProvider));
  }  
}
