/*
 * Command-line entry point that exports an ivy project into an ivy archive.
 */
package ch.veltavan.ivy.persistence.ivyarchive;

import java.io.IOException;

public class IvyArchiveExporter
{
  public static void main(String[] args) throws IOException
  {
    // Argument order is project location first, then archive location.
    if (args.length != 2)
    {
      throw new IllegalArgumentException("We need two arguments, location of ivy project and ivy archive location.");
    }
    IvyArchiveUtils.exportIvyArchive(args[0], args[1]);
  }
}
