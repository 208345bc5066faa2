/*
 * Creates the IFileAccess variant for each runtime: designer, standalone engine or testing. The
 * overloads that take a File pass an installation directory to the designer and test
 * implementations instead of using their no-argument constructors.
 */
package ch.veltavan.ivy.config;

import ch.veltavan.ivy.config.internal.DesignerFileAccess;
import ch.veltavan.ivy.config.internal.StandaloneServerFileAccess;
import ch.veltavan.ivy.config.restricted.TstFileAccess;

import java.io.File;

/**
 * IFileAccess factory class.
 * 
 */
public class FileAccessFactory
{
  public static IFileAccess createForDesigner(File installationDirectory)
  {
    return new DesignerFileAccess(installationDirectory);
  }

  public static IFileAccess createForDesigner()
  {
    return new DesignerFileAccess();
  }

  public static IFileAccess createForEngine()
  {
    return new StandaloneServerFileAccess();
  }

  public static IFileAccess createForTesting()
  {
    return new TstFileAccess();
  }

  public static IFileAccess createForTesting(File installationDirectory)
  {
    return new TstFileAccess(installationDirectory);
  }
}
