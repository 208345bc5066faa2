/*
 * Returns the absolute demo-applications directory under the work directory, used as install root
 * in demo mode.
 */
package ch.veltavan.ivy.application.app.path;

import ch.veltavan.ivy.config.IFileAccess;

import java.nio.file.Path;

public class DefaultDemoAppDirectory
{
  public static Path get() {
    return IFileAccess.instance().work().resolve("demo-applications").toAbsolutePath();
  }
}
