// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context.resolver.structureddocument;

import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;

/** Makes the resolvers for a document context. */
public interface IStructuredDocumentContextResolverFactory
{
  IStructuredDocumentContextResolverFactory INSTANCE = DefaultResolverFactory.INSTANCE2;

  IDOMContextResolver getDOMContextResolver(IStructuredDocumentContext context);

  IWorkspaceContextResolver getWorkspaceContextResolver(IStructuredDocumentContext context);

  ITaglibContextResolver getTaglibContextResolver(IStructuredDocumentContext context);
}
