// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.designtime.resolver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.eclipse.jst.jsf.context.IModelContext;

/** The symbol resolver factory: asks the delegates plugged in, the last added first. */
public final class StructuredDocumentSymbolResolverFactory implements IStructuredDocumentSymbolResolverFactory
{
  private static final StructuredDocumentSymbolResolverFactory INSTANCE = new StructuredDocumentSymbolResolverFactory();
  private final List<IStructuredDocumentSymbolResolverFactory> delegates = new CopyOnWriteArrayList<>();

  private StructuredDocumentSymbolResolverFactory()
  {
  }

  public static StructuredDocumentSymbolResolverFactory getInstance()
  {
    return INSTANCE;
  }

  public void addFactoryDelegate(IStructuredDocumentSymbolResolverFactory delegate)
  {
    delegates.add(0, delegate);
  }

  public void removeFactoryDelegate(IStructuredDocumentSymbolResolverFactory delegate)
  {
    delegates.remove(delegate);
  }

  @Override
  public ISymbolContextResolver getSymbolContextResolver(IModelContext context)
  {
    for (IStructuredDocumentSymbolResolverFactory delegate : delegates)
    {
      ISymbolContextResolver resolver = delegate.getSymbolContextResolver(context);
      if (resolver != null)
      {
        return resolver;
      }
    }
    return null;
  }
}
