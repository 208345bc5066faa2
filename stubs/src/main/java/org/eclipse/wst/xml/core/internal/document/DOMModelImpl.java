// Stand-in for the Eclipse XML tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.xml.core.internal.document;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.text.BasicStructuredDocument;
import org.eclipse.wst.xml.core.internal.parser.XMLSourceParser;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A standalone DOM model of a structured document. The stand-in reads the document's text once,
 * when the document is set, with the document's parser (an XML parser by default). Its document
 * answers the DOM calls from that parse; of the structured-DOM calls it answers the model, the
 * structured document, the source, the offsets and the adapters, and no others. The nodes below
 * the document are plain DOM nodes. Later changes of the text are not followed.
 */
public class DOMModelImpl implements IDOMModel
{
  private IStructuredDocument structuredDocument;
  private IDOMDocument document;

  public void setStructuredDocument(IStructuredDocument structuredDocument)
  {
    this.structuredDocument = structuredDocument;
    XMLSourceParser parser = structuredDocument instanceof BasicStructuredDocument basic && basic.getParser() != null
        ? basic.getParser() : new XMLSourceParser();
    String text = structuredDocument == null ? "" : structuredDocument.get();
    document = (IDOMDocument) Proxy.newProxyInstance(IDOMDocument.class.getClassLoader(),
        new Class<?>[] {IDOMDocument.class}, new DocumentHandler(parser.parse(text), text));
  }

  @Override
  public IDOMDocument getDocument()
  {
    return document;
  }

  @Override
  public IStructuredDocument getStructuredDocument()
  {
    return structuredDocument;
  }

  @Override
  public String getBaseLocation()
  {
    return null;
  }

  @Override
  public IndexedRegion getIndexedRegion(int offset)
  {
    return null;
  }

  @Override
  public void beginRecording(Object requester)
  {
  }

  @Override
  public void endRecording(Object requester)
  {
  }

  @Override
  public void releaseFromRead()
  {
  }

  @Override
  public void releaseFromEdit()
  {
  }

  private final class DocumentHandler implements InvocationHandler
  {
    private final Document dom;
    private final String source;
    private final List<INodeAdapter> adapters = new ArrayList<>();

    private DocumentHandler(Document dom, String source)
    {
      this.dom = dom;
      this.source = source;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
      Class<?> owner = method.getDeclaringClass();
      if (owner == Object.class)
      {
        return switch (method.getName())
        {
          case "equals" -> proxy == args[0];
          case "hashCode" -> System.identityHashCode(proxy);
          default -> "[structured " + dom + "]";
        };
      }
      if (owner.isAssignableFrom(Document.class) || owner == Node.class)
      {
        try
        {
          return method.invoke(dom, args);
        }
        catch (InvocationTargetException ex)
        {
          throw ex.getCause();
        }
      }
      switch (method.getName())
      {
        case "getModel":
          return DOMModelImpl.this;
        case "getStructuredDocument":
          return structuredDocument;
        case "getSource":
          return source;
        case "getStartOffset":
          return 0;
        case "getEndOffset":
          return source.length();
        case "contains":
          return (Integer) args[0] >= 0 && (Integer) args[0] < source.length();
        case "addAdapter":
          adapters.add((INodeAdapter) args[0]);
          return null;
        case "removeAdapter":
          adapters.remove(args[0]);
          return null;
        case "getAdapterFor":
        case "getExistingAdapter":
          return adapters.stream().filter(adapter -> adapter.isAdapterForType(args[0])).findFirst().orElse(null);
        default:
          throw new UnsupportedOperationException(method.getName() + " is not kept by the stand-in's document");
      }
    }
  }
}
