// Stand-in for the Eclipse XML tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.xml.core.internal.document;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.text.BasicStructuredDocument;
import org.eclipse.wst.xml.core.internal.parser.XMLSourceParser;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMText;
import org.eclipse.wst.xml.core.internal.regions.DOMRegionContext;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A standalone DOM model of a structured document. The stand-in reads the document's text once,
 * when the document is set, with the document's parser (an XML parser by default), and places each
 * node on the structured regions of the text: an element from its start tag to its end tag, a text
 * from its first to its last run of text or reference, an attribute from its name to its value.
 * Its nodes answer the DOM calls from that parse; of the structured-DOM calls they answer the
 * model, the structured document, the source, the offsets, the structured regions and the
 * adapters, and no others. Later changes of the text are not followed.
 */
public class DOMModelImpl implements IDOMModel
{
  private final Map<Node, IDOMNode> nodes = new IdentityHashMap<>();
  private final Map<Object, Object> doms = new IdentityHashMap<>();
  private final Map<Node, int[]> offsets = new IdentityHashMap<>();
  private IStructuredDocument structuredDocument;
  private IDOMDocument document;
  private String source;

  public void setStructuredDocument(IStructuredDocument structuredDocument)
  {
    this.structuredDocument = structuredDocument;
    XMLSourceParser parser = structuredDocument instanceof BasicStructuredDocument basic && basic.getParser() != null
        ? basic.getParser() : new XMLSourceParser();
    source = structuredDocument == null ? "" : structuredDocument.get();
    Node dom = parser.parse(source);
    offsets.put(dom, new int[] {0, source.length()});
    if (structuredDocument != null)
    {
      place(dom, structuredDocument.getStructuredDocumentRegions(), 0);
    }
    document = (IDOMDocument) wrap(dom, IDOMDocument.class);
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

  /** the innermost node below the document whose text holds the offset, or null */
  @Override
  public IndexedRegion getIndexedRegion(int offset)
  {
    IDOMNode found = null;
    for (Node node = document; node != null;)
    {
      Node parent = node;
      node = null;
      for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
      {
        if (((IDOMNode) child).contains(offset))
        {
          found = (IDOMNode) child;
          node = child;
          break;
        }
      }
    }
    return found;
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

  /**
   * Places the children of the node on the regions from the index on, in the order they stand in
   * the text; gives the index of the first region after them.
   */
  private int place(Node parent, IStructuredDocumentRegion[] regions, int index)
  {
    for (Node child = parent.getFirstChild(); child != null && index < regions.length; child = child.getNextSibling())
    {
      int start;
      int end;
      switch (child.getNodeType())
      {
        case Node.ELEMENT_NODE:
          index = next(regions, index, DOMRegionContext.XML_TAG_OPEN);
          start = at(regions, index).getStartOffset();
          end = at(regions, index).getEndOffset();
          if (index < regions.length)
          {
            placeAttributes((Element) child, regions[index]);
            if (!DOMRegionContext.XML_EMPTY_TAG_CLOSE.equals(last(regions[index])))
            {
              index = next(regions, place(child, regions, index + 1), DOMRegionContext.XML_END_TAG_OPEN);
              end = at(regions, index).getEndOffset();
            }
          }
          break;
        case Node.TEXT_NODE:
          start = regions[index].getStartOffset();
          while (index < regions.length && List.of(DOMRegionContext.XML_CONTENT, "XML_ENTITY_REFERENCE", "XML_CHAR_REFERENCE").contains(regions[index].getType()))
          {
            index++;
          }
          end = regions[Math.max(index - 1, 0)].getEndOffset();
          index--;
          break;
        case Node.COMMENT_NODE:
          index = next(regions, index, DOMRegionContext.XML_COMMENT_TEXT);
          start = at(regions, index).getStartOffset();
          end = at(regions, index).getEndOffset();
          break;
        default:
          String type = switch (child.getNodeType())
          {
            case Node.CDATA_SECTION_NODE -> "XML_CDATA_TEXT";
            case Node.PROCESSING_INSTRUCTION_NODE -> "XML_PI_OPEN";
            default -> "XML_DOCTYPE_DECLARATION";
          };
          index = next(regions, index, type);
          start = at(regions, index).getStartOffset();
          end = at(regions, index).getEndOffset();
      }
      offsets.put(child, new int[] {start, end});
      index++;
    }
    return index;
  }

  /** places each attribute of the element from its name to the end of its value in the start tag */
  private void placeAttributes(Element element, IStructuredDocumentRegion tag)
  {
    for (int i = 0; i < tag.getRegions().size(); i++)
    {
      if (DOMRegionContext.XML_TAG_ATTRIBUTE_NAME.equals(tag.getRegions().get(i).getType()))
      {
        Attr attr = element.getAttributeNode(tag.getText(tag.getRegions().get(i)));
        int last = Math.min(i + 2, tag.getRegions().size() - 1);
        if (attr != null)
        {
          offsets.put(attr, new int[] {tag.getStartOffset(tag.getRegions().get(i)),
              tag.getStartOffset(tag.getRegions().get(last)) + tag.getRegions().get(last).getTextLength()});
        }
      }
    }
  }

  private static int next(IStructuredDocumentRegion[] regions, int index, String type)
  {
    while (index < regions.length && !type.equals(regions[index].getType()))
    {
      index++;
    }
    return index;
  }

  /** the region at the index, or the last one when the index is past the end */
  private static IStructuredDocumentRegion at(IStructuredDocumentRegion[] regions, int index)
  {
    return regions[Math.min(index, regions.length - 1)];
  }

  private static String last(IStructuredDocumentRegion region)
  {
    return region.getRegions().get(region.getRegions().size() - 1).getType();
  }

  /** the structured node of a DOM node (made once), or the value itself if it is no DOM value */
  private Object wrap(Object value, Class<?> type)
  {
    if (value == null || type == void.class)
    {
      return value;
    }
    if (type == NodeList.class || type == NamedNodeMap.class)
    {
      return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new DomHandler(value));
    }
    if (value instanceof Node node)
    {
      return nodes.computeIfAbsent(node, dom -> {
        Class<?> kind = switch (dom.getNodeType())
        {
          case Node.DOCUMENT_NODE -> IDOMDocument.class;
          case Node.ELEMENT_NODE -> IDOMElement.class;
          case Node.ATTRIBUTE_NODE -> IDOMAttr.class;
          case Node.TEXT_NODE, Node.CDATA_SECTION_NODE -> IDOMText.class;
          default -> IDOMNode.class;
        };
        Object proxy = Proxy.newProxyInstance(kind.getClassLoader(), new Class<?>[] {kind}, new DomHandler(dom));
        doms.put(proxy, dom);
        return (IDOMNode) proxy;
      });
    }
    return value;
  }

  private final class DomHandler implements InvocationHandler
  {
    private final Object dom;
    private final List<INodeAdapter> adapters = new ArrayList<>();

    private DomHandler(Object dom)
    {
      this.dom = dom;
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
      if (owner.getName().startsWith("org.w3c.dom."))
      {
        Object[] domArgs = args == null ? null : args.clone();
        for (int i = 0; domArgs != null && i < domArgs.length; i++)
        {
          domArgs[i] = doms.getOrDefault(domArgs[i], domArgs[i]);
        }
        try
        {
          return wrap(method.invoke(dom, domArgs), method.getReturnType());
        }
        catch (InvocationTargetException ex)
        {
          throw ex.getCause();
        }
      }
      int[] place = offsets.getOrDefault(dom, new int[] {0, 0});
      switch (method.getName())
      {
        case "getModel":
          return DOMModelImpl.this;
        case "getStructuredDocument":
          return structuredDocument;
        case "getSource":
          return source.substring(place[0], place[1]);
        case "getStartOffset":
          return place[0];
        case "getEndOffset":
          return place[1];
        case "contains":
          return (Integer) args[0] >= place[0] && (Integer) args[0] < place[1];
        case "getFirstStructuredDocumentRegion":
        case "getStartStructuredDocumentRegion":
          return structuredDocument.getRegionAtCharacterOffset(place[0]);
        case "getLastStructuredDocumentRegion":
          return structuredDocument.getRegionAtCharacterOffset(place[1] - 1);
        case "getValueRegionStartOffset":
          return place[1] - structuredDocument.getRegionAtCharacterOffset(place[1] - 1).getRegionAtCharacterOffset(place[1] - 1).getTextLength();
        case "addAdapter":
          adapters.add((INodeAdapter) args[0]);
          return null;
        case "removeAdapter":
          adapters.remove(args[0]);
          return null;
        case "getAdapters":
          return adapters;
        case "getAdapterFor":
        case "getExistingAdapter":
          return adapters.stream().filter(adapter -> adapter.isAdapterForType(args[0])).findFirst().orElse(null);
        default:
          throw new UnsupportedOperationException(method.getName() + " is not kept by the stand-in's nodes");
      }
    }
  }
}
