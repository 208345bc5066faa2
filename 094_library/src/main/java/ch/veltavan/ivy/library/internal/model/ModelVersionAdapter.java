/*
 * Wraps the raw version string of a Library or of one range bound in a Version; a null bound
 * yields null rather than a Version.
 */
package ch.veltavan.ivy.library.internal.model;

import ch.veltavan.ivy.library.Version;

public class ModelVersionAdapter
{
  public static Version adapt(Library libModel)
  {
    var version = libModel.getVersion();
    return new Version(version);
  }

  public static Version adapt(LibraryVersionSpecification libSpec)
  {
    if (libSpec == null)
    {
      return null;
    }
    var version = libSpec.getVersion();
    return new Version(version);
  }
}
