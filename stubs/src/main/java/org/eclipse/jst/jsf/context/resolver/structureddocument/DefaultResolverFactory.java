// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context.resolver.structureddocument;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jst.jsf.context.resolver.structureddocument.internal.IStructuredDocumentContextResolverFactory2;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;
import org.eclipse.jst.pagedesigner.utils.JSPUtil;
import org.eclipse.jst.pagedesigner.utils.StructuredModelUtil;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The resolvers of a document context. They find the context's DOM through the model that the
 * model manager holds for the document, and the resource through the model's base location.
 */
public class DefaultResolverFactory implements IStructuredDocumentContextResolverFactory2
{
  /** the shared instance, as the extended factory */
  public static final DefaultResolverFactory INSTANCE2 = new DefaultResolverFactory();

  @Override
  public IDOMContextResolver getDOMContextResolver(IStructuredDocumentContext context)
  {
    return context == null ? null : new DomResolver(context);
  }

  @Override
  public IWorkspaceContextResolver getWorkspaceContextResolver(IStructuredDocumentContext context)
  {
    return context == null ? null : new WorkspaceResolver(context);
  }

  @Override
  public ITaglibContextResolver getTaglibContextResolver(IStructuredDocumentContext context)
  {
    return context == null ? null : new TaglibResolver(context);
  }

  @Override
  public ITaglibContextResolver getTaglibContextResolverFromDelegates(IStructuredDocumentContext context)
  {
    // In this stub no delegates are consulted: the call just returns the default taglib resolver,
    // so any non-null context gets one. The JSF tooling instead asks the resolver factories
    // registered with it as delegates.
    return getTaglibContextResolver(context);
  }

  static IStructuredModel modelOf(IStructuredDocumentContext context)
  {
    return StructuredModelManager.getModelManager().getExistingModelForRead(context.getStructuredDocument());
  }

  private record DomResolver(IStructuredDocumentContext context) implements IDOMContextResolver
  {
    @Override
    public Node getNode()
    {
      IStructuredModel model = modelOf(context);
      if (model == null || context.getDocumentPosition() < 0)
      {
        return null;
      }
      IndexedRegion region = model.getIndexedRegion(context.getDocumentPosition());
      return region instanceof Node node ? node : null;
    }

    @Override
    public Document getDOMDocument()
    {
      IStructuredModel model = modelOf(context);
      return model instanceof IDOMModel domModel ? domModel.getDocument() : null;
    }
  }

  private record WorkspaceResolver(IStructuredDocumentContext context) implements IWorkspaceContextResolver
  {
    @Override
    public IResource getResource()
    {
      IStructuredModel model = modelOf(context);
      return model == null ? null : StructuredModelUtil.getFileFor(model);
    }

    @Override
    public IProject getProject()
    {
      IResource resource = getResource();
      return resource == null ? null : resource.getProject();
    }
  }

  private record TaglibResolver(IStructuredDocumentContext context) implements ITaglibContextResolver
  {
    @Override
    public String getTagURIForNodeName(Node node)
    {
      if (node == null)
      {
        return null;
      }
      if (node.getNamespaceURI() != null)
      {
        return node.getNamespaceURI();
      }
      String prefix = node.getPrefix();
      if (prefix == null && node.getNodeName().indexOf(':') > 0)
      {
        prefix = node.getNodeName().substring(0, node.getNodeName().indexOf(':'));
      }
      return node.lookupNamespaceURI(prefix);
    }

    @Override
    public String getTagPrefixForURI(String uri)
    {
      IStructuredModel model = modelOf(context);
      return model instanceof IDOMModel domModel ? JSPUtil.getPrefix(domModel, uri) : null;
    }
  }
}
