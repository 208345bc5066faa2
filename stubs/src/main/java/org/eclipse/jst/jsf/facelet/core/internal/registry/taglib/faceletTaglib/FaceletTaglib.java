// Stand-in for the Eclipse JSF tooling facelet support (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/** A facelet tag library: its namespace URI and its tags. */
public class FaceletTaglib
{
  private String namespaceUri;
  private final EList<FaceletTaglibTag> tag = new BasicEList<>();

  public String getNamespaceUri()
  {
    return namespaceUri;
  }

  public void setNamespaceUri(String namespaceUri)
  {
    this.namespaceUri = namespaceUri;
  }

  public EList<FaceletTaglibTag> getTag()
  {
    return tag;
  }
}
