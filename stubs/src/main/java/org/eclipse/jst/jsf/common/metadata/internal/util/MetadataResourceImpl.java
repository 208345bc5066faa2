// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata.internal.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/** XML resource that holds a JSF metadata model; callers tune helper and saver by overriding the XMLResourceImpl hooks. */
public class MetadataResourceImpl extends XMLResourceImpl
{
  public MetadataResourceImpl(URI uri)
  {
    super(uri);
  }
}
