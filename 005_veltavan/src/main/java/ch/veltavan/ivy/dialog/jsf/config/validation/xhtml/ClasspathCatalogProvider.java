/*
 * Locates the XML catalog of XHTML schemas as a URI, trying sources in a fixed order. It first
 * tries a sibling project folder relative to the working directory, then the installed bundle's
 * folder while the Eclipse platform runs, and then each classpath candidate in turn. When none of
 * them applies, catalogUri throws IllegalStateException.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml;

import ch.veltavan.eclipse.util.EclipsePlatformUtils;
import ch.veltavan.ivy.extension.internal.ExtensionPlugin;

import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public final class ClasspathCatalogProvider {

  private static String BUNDLE_XHTML_LSP_XSD = "ch.veltavan.ivy.xhtml.lsp.xsd";
  private static final String[] CATALOG_RESOURCE_CANDIDATES = {
          "xsd/catalog.xml",
          "ch/veltavan/ivy/xhtml/lsp/xsd/catalog.xml"
  };

  private ClasspathCatalogProvider() {
  }

  public static URI catalogUri() {
    // The path is resolved against the process working directory, and when the file exists there
    // it wins over every other source.
    Path devPath = Path.of("../ch.veltavan.ivy.xhtml.lsp.xsd/xsd/catalog.xml");
    if (Files.exists(devPath)) {
      return devPath.toUri();
    }
    if (isEclipseRunning()) {
      Bundle bundle = getBundle(BUNDLE_XHTML_LSP_XSD);
      return ((EclipsePlatformUtils.getBundleLocation(bundle)).toPath().resolve("xsd").resolve("catalog.xml")).toUri();
    }

    for (String resource : CATALOG_RESOURCE_CANDIDATES) {
      URL url = findResource(resource);
      if (url != null) {
        return toUri(url);
      }
    }

    throw new IllegalStateException("Could not find xhtml catalog resource on classpath: xsd/catalog.xml");
  }

  private static boolean isEclipseRunning() {
    try {
      // LinkageError is caught so the lookup still works where the Eclipse runtime classes are not
      // on the classpath; that case counts as not running.
      return Platform.isRunning();
    } catch (LinkageError e) {
      return false;
    }
  }

  private static Bundle getBundle(String symbolicName) {
    Bundle[] bundles = ExtensionPlugin.getDefault().getBundleContext().getBundles();
    // Throws NoSuchElementException when no installed bundle has the requested symbolic name.
    return Arrays.stream(bundles).filter(bundle -> bundle.getSymbolicName().equals(symbolicName)).findAny()
            .orElseThrow();

  }

  private static URL findResource(String resource) {
    // Candidates are tried in array order, and the first resource the class loader finds is used.
    return ClasspathCatalogProvider.class.getClassLoader().getResource(resource);
  }

  private static URI toUri(URL url) {
    try {
      return url.toURI();
    } catch (Exception ex) {
      throw new IllegalStateException("Could not convert xhtml catalog resource URL to URI: " + url, ex);
    }
  }
}
