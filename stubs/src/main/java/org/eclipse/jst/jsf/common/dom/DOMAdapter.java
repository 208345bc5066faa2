// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.dom;

/** A DOM-like view (element or attribute) of some markup, for validators. */
public abstract class DOMAdapter
{
  /** the name as written (with prefix) */
  public abstract String getNodeName();

  /** the name without prefix */
  public String getLocalName()
  {
    String name = getNodeName();
    int colon = name == null ? -1 : name.indexOf(':');
    return colon < 0 ? name : name.substring(colon + 1);
  }

  /** the prefix, or null */
  public String getPrefix()
  {
    String name = getNodeName();
    int colon = name == null ? -1 : name.indexOf(':');
    return colon < 0 ? null : name.substring(0, colon);
  }

  /** the namespace URI, or null */
  public abstract String getNamespace();
}
