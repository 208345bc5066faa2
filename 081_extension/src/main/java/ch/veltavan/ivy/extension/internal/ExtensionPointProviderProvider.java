/*
 * Supplies the ExtensionPointProvider that Guice injects: a new EclipseExtensionPointProvider
 * while the Eclipse platform is running, otherwise a new PluginXmlFileExtensionProvider, decided
 * again on each get call.
 */
package ch.veltavan.ivy.extension.internal;

import ch.veltavan.ivy.extension.internal.java.PluginXmlFileExtensionProvider;
import ch.veltavan.ivy.extension.internal.osgi.EclipseExtensionPointProvider;

import com.google.inject.Provider;

import org.eclipse.core.runtime.Platform;

public class ExtensionPointProviderProvider implements Provider<ExtensionPointProvider> {

  @Override
  public ExtensionPointProvider get() {
    if (Platform.isRunning()) {
      return new EclipseExtensionPointProvider();
    } else {
      return new PluginXmlFileExtensionProvider();
    }
  }
}
