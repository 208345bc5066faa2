// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context.symbol.source;

import java.util.List;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jst.jsf.context.symbol.ISymbol;

/** Makes the symbols that tags declare (e.g. a var attribute), for the contexts it supports. */
public abstract class AbstractContextSymbolFactory
{
  /** the symbol, or null when the context isn't supported */
  @SuppressWarnings("rawtypes")
  public final ISymbol create(String symbolName, int scope, IAdaptable context, List problems,
          IAdditionalContextSymbolInfo additionalInfo)
  {
    if (!supports(context))
    {
      return null;
    }
    return internalCreate(symbolName, scope, context, problems, additionalInfo);
  }

  /** the symbol, or null when the context isn't supported */
  @SuppressWarnings("rawtypes")
  public final ISymbol create(String symbolName, int scope, IAdaptable context, List problems)
  {
    return supports(context) ? internalCreate(symbolName, scope, context, problems) : null;
  }

  @SuppressWarnings("rawtypes")
  protected abstract ISymbol internalCreate(String symbolName, int scope, IAdaptable context, List problems);

  /** by default the additional information is not used */
  @SuppressWarnings("rawtypes")
  protected ISymbol internalCreate(String symbolName, int scope, IAdaptable context, List problems,
          IAdditionalContextSymbolInfo additionalInfo)
  {
    return internalCreate(symbolName, scope, context, problems);
  }

  public abstract boolean supports(IAdaptable context);
}
