package ch.veltavan.ivy.ulc;

import ch.veltavan.log.Logger;

import java.util.List;

/**
 * Checks that the libraries of the rich dialog client are installed: the main library (the one
 * whose name starts with "ivyUlcExtension-") and a main library for each extension. Missing
 * libraries are logged; rich dialogs can't be started on clients then.
 */
public final class IvyUlcLibraryValidator
{
  private static final Logger LOGGER = Logger.getClassLogger(IvyUlcLibraryValidator.class);

  private IvyUlcLibraryValidator()
  {
  }

  public static void validate()
  {
    List<String> libraries = IvyUlcLibraries.getLibraries(null);
    if (libraries.stream().noneMatch(library -> library.startsWith("ivyUlcExtension-")))
    {
      LOGGER.warn("The rich dialog client libraries are not installed in {0}; rich dialogs can not be started on clients.",
              IvyUlcLibraries.getLibraryFolder());
    }
    for (UlcExtension extension : IvyUlcLibraries.getExtensions())
    {
      if (!IvyUlcLibraries.getLibraries(extension.getName()).contains(extension.getMainJarWithVersion()))
      {
        LOGGER.warn("The main library {0} of the rich dialog client extension {1} is missing.",
                extension.getMainJarWithVersion(), extension.getName());
      }
    }
  }
}
