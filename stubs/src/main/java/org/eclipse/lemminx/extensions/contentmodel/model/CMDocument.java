// Stand-in for org.eclipse.lemminx.extensions.contentmodel.model.CMDocument of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.extensions.contentmodel.model;

import java.util.Collection;
import java.util.List;

/** A grammar: the global elements that it declares. */
public class CMDocument
{
  private final List<CMElementDeclaration> elements;

  public CMDocument(List<CMElementDeclaration> elements)
  {
    this.elements = List.copyOf(elements);
  }

  public Collection<CMElementDeclaration> getElements()
  {
    return elements;
  }
}
