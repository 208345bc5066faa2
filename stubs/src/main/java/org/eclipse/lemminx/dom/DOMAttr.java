// Stand-in for org.eclipse.lemminx.dom.DOMAttr of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.dom;

/** An attribute: its name, its unquoted value and the range of the value with its quotes. */
public class DOMAttr extends DOMNode
{
  private final String name;
  private final String value;
  private final DOMRange valueRange;

  DOMAttr(String name, int nameStart, String value, int valueStart, int valueEnd)
  {
    super(nameStart, value == null ? nameStart + name.length() : valueEnd);
    this.name = name;
    this.value = value;
    this.valueRange = value == null ? null : new DOMRange()
      {
        @Override
        public int getStart()
        {
          return valueStart;
        }

        @Override
        public int getEnd()
        {
          return valueEnd;
        }
      };
  }

  public String getName()
  {
    return name;
  }

  @Override
  public String getNodeName()
  {
    return name;
  }

  public String getValue()
  {
    return value;
  }

  /** The range of the value including its quotes, null without a value. */
  public DOMRange getNodeAttrValue()
  {
    return valueRange;
  }
}
