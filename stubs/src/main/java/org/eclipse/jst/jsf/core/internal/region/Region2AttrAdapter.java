// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.core.internal.region;

import org.eclipse.jst.jsf.common.dom.DOMAdapter;

/** An attribute of a start tag of a structured document. */
public class Region2AttrAdapter extends DOMAdapter
{
  private final Region2ElementAdapter owningElement;
  private final String nodeName;
  private final int startOffset;
  private String value;

  public Region2AttrAdapter(Region2ElementAdapter owningElement, String nodeName, int startOffset)
  {
    this.owningElement = owningElement;
    this.nodeName = nodeName;
    this.startOffset = startOffset;
  }

  @Override
  public String getNodeName()
  {
    return nodeName;
  }

  /** the namespace of a prefixed attribute; the owning element's for an unprefixed one */
  @Override
  public String getNamespace()
  {
    return owningElement.getNamespace();
  }

  public Region2ElementAdapter getOwningElement()
  {
    return owningElement;
  }

  /** where the attribute's name starts in the document */
  public int getStartOffset()
  {
    return startOffset;
  }

  public String getValue()
  {
    return value;
  }

  void setValue(String value)
  {
    this.value = value;
  }
}
