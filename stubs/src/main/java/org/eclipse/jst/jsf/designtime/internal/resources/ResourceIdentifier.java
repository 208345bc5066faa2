// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.designtime.internal.resources;

/** Names a JSF resource: its name and, for library resources, its library. */
public abstract class ResourceIdentifier
{
  public abstract String getResourceName();

  /** the library, or null */
  public abstract String getLibraryName();

  @Override
  public String toString()
  {
    return getLibraryName() == null ? getResourceName() : getLibraryName() + "/" + getResourceName();
  }
}
