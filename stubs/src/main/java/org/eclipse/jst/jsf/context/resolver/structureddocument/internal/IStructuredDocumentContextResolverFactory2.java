// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context.resolver.structureddocument.internal;

import org.eclipse.jst.jsf.context.resolver.structureddocument.DefaultResolverFactory;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IStructuredDocumentContextResolverFactory;
import org.eclipse.jst.jsf.context.resolver.structureddocument.ITaglibContextResolver;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;

/** The resolver factory that also asks the resolvers plugged in as delegates. */
public interface IStructuredDocumentContextResolverFactory2 extends IStructuredDocumentContextResolverFactory
{
  IStructuredDocumentContextResolverFactory2 INSTANCE = DefaultResolverFactory.INSTANCE2;

  ITaglibContextResolver getTaglibContextResolverFromDelegates(IStructuredDocumentContext context);
}
