// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.validation.internal;

import org.eclipse.jst.jsf.common.dom.DOMAdapter;

/** One check that a view validator runs on the elements and attributes of a page. */
public abstract class AbstractXMLViewValidationStrategy
{
  private final String id;
  private final String displayName;

  public AbstractXMLViewValidationStrategy(String id, String displayName)
  {
    this.id = id;
    this.displayName = displayName;
  }

  public String getId()
  {
    return id;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  /** whether the check applies to the node */
  public abstract boolean isInteresting(DOMAdapter domAdapter);

  /** checks the node */
  public abstract void validate(DOMAdapter domAdapter);
}
