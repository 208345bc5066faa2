/*
 * Finds the path of the XML catalog shipped in a separate bundle. Outside a running Eclipse
 * platform the path is relative to the working directory and points at a sibling folder named
 * after the bundle. Inside the platform, the installed bundle's location is looked up through the
 * OSGi bundle context.
 */
package ch.veltavan.ivy.xhtml.lsp.catalog;

import ch.veltavan.eclipse.util.EclipsePlatformUtils;
import ch.veltavan.ivy.extension.internal.ExtensionPlugin;

import java.nio.file.Path;
import java.util.Arrays;

import org.osgi.framework.Bundle;

public class CatalogHelper
{
  private static String BUNDLE_XHTML_LSP_XSD = "ch.veltavan.ivy.xhtml.lsp.xsd";

  public static Path catalog()
  {
    try
    {
      return initCatalogBundle();
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Could not load xhtml lsp catalog", ex);
    }
  }

  private static Path initCatalogBundle()
  {
    if(!EclipsePlatformUtils.isEclipseRunning())
    {
      return Path.of("../"+BUNDLE_XHTML_LSP_XSD+"/xsd/catalog.xml");
    }
    var bundle = getBundle(BUNDLE_XHTML_LSP_XSD);
    return EclipsePlatformUtils.getBundleLocation(bundle).toPath().resolve("xsd").resolve("catalog.xml");
  }

  private static Bundle getBundle(String symbolicName)
  {
    var bundles = ExtensionPlugin.getDefault().getBundleContext().getBundles();
    // Throws NoSuchElementException when no installed bundle has this symbolic name, and catalog
    // wraps it in its RuntimeException.
    return Arrays.stream(bundles)
            .filter(bundle -> bundle.getSymbolicName().equals(symbolicName))
            .findAny().orElseThrow();
  }

}
