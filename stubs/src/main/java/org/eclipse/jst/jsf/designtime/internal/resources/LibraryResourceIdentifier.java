// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.designtime.internal.resources;

import java.util.Objects;

/** Names a JSF resource of a library (resources/library/name). */
public class LibraryResourceIdentifier extends ResourceIdentifier
{
  private final String resourceName;
  private final String libraryName;

  public LibraryResourceIdentifier(String resourceName, String libraryName)
  {
    this.resourceName = resourceName;
    this.libraryName = libraryName;
  }

  @Override
  public String getResourceName()
  {
    return resourceName;
  }

  @Override
  public String getLibraryName()
  {
    return libraryName;
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof LibraryResourceIdentifier other && Objects.equals(resourceName, other.resourceName)
            && Objects.equals(libraryName, other.libraryName);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(resourceName, libraryName);
  }
}
