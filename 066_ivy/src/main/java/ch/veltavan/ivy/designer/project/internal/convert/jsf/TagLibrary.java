/*
 * Maps a namespace URI to one of the two tag libraries the JSF converter recognises.
 */
package ch.veltavan.ivy.designer.project.internal.convert.jsf;

public enum TagLibrary
{
  PRIMEFACES("http://primefaces.org/ui"),
  IVY_COMPONENTS("http://veltavan.ch/jsf/component");
  
  private String namespace;

  TagLibrary(String namespace)
  {
    this.namespace = namespace;
  }
  
  /**
   * Linear search over both constants; returns null for an unknown or null URI, since equals(null)
   * is false.
   */
  static TagLibrary fromUri(String uri)
  {
    for (TagLibrary lib : values())
    {
      if (lib.namespace.equals(uri))
      {
        return lib;
      }
    }
    return null;
  }
}
