/*
 * Returns the class loader of the version's Java configuration, or null when IJavaConfiguration.of
 * yields no configuration for the version's project.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.loader.PmvClassLoader;
import ch.veltavan.ivy.java.IJavaConfiguration;

/**
 * Java implementation of the SPI for {@link PmvClassLoader}
 */
public class PmvClassLoaderImpl implements PmvClassLoader {

  @Override
  public ClassLoader get(IProcessModelVersion pmv) {
    IJavaConfiguration config = IJavaConfiguration.of(pmv.project());
    if (config == null) {
      return null;
    }
    return config.getClassLoader();
  }

}
