/*
 * Picks the resource handler for a path by asking each registered JsonResourceIOFactory extension
 * in turn and keeping the first that answers.
 */
package ch.veltavan.ivy.json.io;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.Optional;
import java.util.stream.Stream;

public class JsonResourceIOFactories
{
  public static Optional<ResourceIO> forResource(String resourcePath)
  {
    // The stream is lazy, so factories after the first match are not asked; an empty Optional
    // comes back when none match.
    return factories().flatMap(io -> io.resourceName(resourcePath).stream())
           .findFirst();
  }

  private static Stream<JsonResourceIOFactory> factories()
  {
    return IIvyExtensionPointManager.instance().getExtensions(JsonResourceIOFactory.class).stream();
  }
}
