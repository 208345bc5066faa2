// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata.traittypes.traittypes;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/** A trait value that is a list of entries (the callers put in XML "any" values). */
public class ListOfValues
{
  @SuppressWarnings("rawtypes")
  private final EList entries = new BasicEList<>();

  @SuppressWarnings("rawtypes")
  public EList getEntries()
  {
    return entries;
  }
}
