/*
 * Extension point that may supply a ResourceIO for a given resource name.
 */
package ch.veltavan.ivy.json.io;

import java.util.Optional;

public interface JsonResourceIOFactory
{
  public Optional<ResourceIO> resourceName(String resourceName);
}
