package ch.veltavan.ivy.application.loader;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

/**
 * Service provider interface to create a new PMV classloader
 */
public interface PmvClassLoader
{
  ClassLoader get(IProcessModelVersion pmv);

  /**
   * Create a new classLoad with the given parameters.
   *
   * @param pmv the ProcessModelVersion
   * @return the classloader
   */
  static ClassLoader of(IProcessModelVersion pmv)
  {
    // Uses whichever registered extension the stream yields first. If no extension is registered,
    // or the factory returns null, orElseThrow throws NoSuchElementException.
    return IIvyExtensionPointManager.instance().getExtensions(PmvClassLoader.class).stream()
            .findAny()
            .map(factory -> factory.get(pmv))
            .orElseThrow();
  }
}
