/*
 * Plugs a resolver for one validation event into the shared JSF design-time symbol resolver
 * factory. registerResolver creates a factory for the event and adds it as a delegate of the
 * singleton, and unregisterResolver removes it, so callers must pair the two. The first
 * structured-document context request lazily creates one ValidationContextResolver, which later
 * requests reuse. getResolvedResources then reports the dependencies that resolver collected.
 */
package ch.veltavan.ivy.dialog.jsf.validation.view;

import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jst.jsf.context.IModelContext;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;
import org.eclipse.jst.jsf.designtime.resolver.IStructuredDocumentSymbolResolverFactory;
import org.eclipse.jst.jsf.designtime.resolver.ISymbolContextResolver;
import org.eclipse.jst.jsf.designtime.resolver.StructuredDocumentSymbolResolverFactory;

class ValidationResolverFactory
        implements IStructuredDocumentSymbolResolverFactory, IAdaptable
{

  private final IvyValidationEvent event;
  /**
   * Null until the first structured-document request. After that, one instance serves every such
   * request for this factory.
   */
  private ValidationContextResolver resolver;

  ValidationResolverFactory(IvyValidationEvent event)
  {
    this.event = event;
  }

  /**
   * The returned instance must be kept and passed to unregisterResolver, or it stays a delegate of
   * the global singleton.
   */
  static ValidationResolverFactory registerResolver(IvyValidationEvent event)
  {
    StructuredDocumentSymbolResolverFactory symbolResolverFactory = StructuredDocumentSymbolResolverFactory.getInstance();
    ValidationResolverFactory resolverFactory = new ValidationResolverFactory(event);
    symbolResolverFactory.addFactoryDelegate(resolverFactory);
    return resolverFactory;
  }

  static void unregisterResolver(ValidationResolverFactory resolverFactory)
  {
    StructuredDocumentSymbolResolverFactory symbolResolverFactory = StructuredDocumentSymbolResolverFactory.getInstance();
    symbolResolverFactory.removeFactoryDelegate(resolverFactory);
  }

  @Override
  public ISymbolContextResolver getSymbolContextResolver(IModelContext context)
  {
    // Other context kinds get null.
    if (context instanceof IStructuredDocumentContext)
    {
      if (resolver == null)
      {
        resolver = new ValidationContextResolver(event);
      }
      return resolver;
    }
    return null;
  }

  Collection<IResource> getResolvedResources()
  {
    // No resolver was ever requested, so nothing was resolved; an empty list is returned instead
    // of null.
    if (resolver == null)
    {
      return Collections.emptyList();
    }
    return resolver.getResolvedDependencies();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getAdapter(Class<T> adapter)
  {
    // Only this one adapter type is answered; any other requested type yields null.
    if (adapter == IStructuredDocumentSymbolResolverFactory.class)
    {
      return (T) this;
    }
    return null;
  }

}
