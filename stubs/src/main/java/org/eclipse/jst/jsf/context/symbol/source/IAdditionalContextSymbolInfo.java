// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context.symbol.source;

/** What a context symbol factory is told beyond the symbol's name and scope. */
public interface IAdditionalContextSymbolInfo
{
  /** the attribute whose value expression gives the symbol its value */
  String getValueExpressionAttributeName();
}
