// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.designtime.symbols;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IStructuredDocumentContextResolverFactory;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IWorkspaceContextResolver;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;

/** Finds the file and project of a document context. */
public final class FileContextUtil
{
  private FileContextUtil()
  {
  }

  public static IFile deriveIFileFromContext(IStructuredDocumentContext context)
  {
    IWorkspaceContextResolver resolver = IStructuredDocumentContextResolverFactory.INSTANCE.getWorkspaceContextResolver(context);
    IResource resource = resolver == null ? null : resolver.getResource();
    return resource instanceof IFile file ? file : null;
  }

  public static IProject getProject(IStructuredDocumentContext context)
  {
    IWorkspaceContextResolver resolver = IStructuredDocumentContextResolverFactory.INSTANCE.getWorkspaceContextResolver(context);
    return resolver == null ? null : resolver.getProject();
  }
}
