/*
 * Picks the loader on each get(): bundle-based while the Eclipse platform runs, otherwise plain
 * class path lookup.
 */
package ch.veltavan.ivy.extension.internal.loader;

import com.google.inject.Provider;

import org.eclipse.core.runtime.Platform;

public class ExtensionClassLoaderProvider implements Provider<IExtensionClassLoader>
{

  @Override
  public IExtensionClassLoader get()
  {
    if (Platform.isRunning()) {
      return new EclipseExtensionClassLoader();
    } else {
      return new ClasspathExtensionClassLoader();
    }
  }

}
