// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.designtime.resolver;

import org.eclipse.jst.jsf.context.IModelContext;

/** Makes the symbol resolver for a context. */
public interface IStructuredDocumentSymbolResolverFactory
{
  ISymbolContextResolver getSymbolContextResolver(IModelContext context);
}
