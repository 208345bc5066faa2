/*
 * Looks up web service call libraries registered with the extension point manager and offers list,
 * lookup and authentication-mode views over them. Every public method queries the extensions again
 * through libraries(), so nothing is cached here.
 */
package ch.veltavan.ivy.webservice.exec;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class WebServiceCallLibraryRegistry
{
  public static List<WebServiceCallLibrary> getLibraries()
  {
    return libraries().collect(Collectors.toList());
  }

  public static List<AuthenticationMode> getAuthenticationModes()
  {
    // A mode offered by several libraries appears once, because distinct() removes duplicates by
    // equals.
    return libraries()
            .flatMap(library -> library.getAuthenticationModes().stream())
            .distinct()
            .collect(Collectors.toList());
  }

  public static WebServiceCallLibrary findLibrary(String libraryIdentifier)
  {
    // Returns null when no identifier matches; if two libraries share an identifier, findAny may
    // return either one.
    return libraries()
            .filter(library -> library.getIdentifier().equals(libraryIdentifier))
            .findAny().orElse(null);
  }

  public static WebServiceCallLibrary findLibraryOrThrow(String libraryIdentifier)
  {
    WebServiceCallLibrary library = findLibrary(libraryIdentifier);
    if (library == null)
    {
      throw new RuntimeException("No web service call library found for " + libraryIdentifier + ".");
    }
    return library;
  }

  private static Stream<WebServiceCallLibrary> libraries()
  {
    return IIvyExtensionPointManager.instance().getExtensions(WebServiceCallLibrary.class).stream();
  }
}
