/*
 * Writes the decomposition tree of a root node into a caller-supplied StringBuilder, one line per
 * node, with one TAB per depth level. appendTo stores the builder and resets indent before the
 * depth-first visit; topDownAction writes each line and deepens, and bottomUpAction undoes that
 * after the subnodes, so indent ends at zero.
 */
package ch.veltavan.ivy.components.more;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.util.Inspectable;

/**
 * Retrieves the decomposition structure of a ZObject.
 * Retrieved data is appended to a StringBuilder, including tabular structure.
 */
public class ZObjectTreeCollector extends DepthFirstVisitor implements Inspectable
{
  private static final String EOL = System.getProperty("line.separator");

  private int indent;
  private StringBuilder builder;
  private static final String TAB = ".   ";
  private final ZObject rootObject;

  public ZObjectTreeCollector(ZObject rootObject)
  {
    this.rootObject = rootObject;
  }

  @Override
  public String toString()
  {
    // Reports only the builder's length, or 0 before appendTo has run.
    return "ZObjectTreeCollector{" + (builder == null ? 0 : builder.length()) + "}";
  }

  public void appendTo(StringBuilder builder)
  {
    this.builder = builder;
    indent = 0;
    visitZObject(rootObject);
  }

  @Override
  protected boolean topDownAction(ZObject zObj)
  {
    for(int i = 0; i < indent; i++)
    {
      builder.append(TAB);
    }
    zObj.appendTo(builder);
    builder.append(EOL);
    indent++;
    return true;
  }

  @Override
  protected Object bottomUpAction(ZObject zObj)
  {
    indent--;
    return null;
  }

}
