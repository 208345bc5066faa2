package ch.veltavan.ivy.designer.webeditor.helpers;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides the style sheets that the preview of a JSF page needs: the PrimeFaces theme and
 * component styles (when the page uses PrimeFaces tags) and the icon libraries. The style sheets
 * are read from the jars on the class path, as the server delivers them.
 */
public class PrimefacesThemeHelper
{
  private static final String PRIMEFACES_NAMESPACE = "http://primefaces.org/ui";
  private static final String THEME = "saga";
  private static final String THEME_CSS = "META-INF/resources/primefaces-" + THEME + "/theme.css";
  private static final String COMPONENTS_CSS = "META-INF/resources/primefaces/components.css";

  /**
   * The icon libraries and the class path location of their style sheet.
   */
  public enum CssLibrary
  {
    FONT_AWESOME("META-INF/resources/webjars/font-awesome/6.1.0/css/all.min.css"),
    PRIME("META-INF/resources/primefaces/primeicons/primeicons.css"),
    STREAMLINE("META-INF/resources/webjars/streamline-icons/10.0.12/StreamlineIcons.css");

    private final String resource;

    private CssLibrary(String resource)
    {
      this.resource = resource;
    }
  }

  private final Node jsfNode;
  private final Node preConvertedNode;

  /**
   * @param jsfNode a node of the JSF page
   * @param preConvertedNode the page before its conversion to the preview, may be null
   */
  public PrimefacesThemeHelper(Node jsfNode, Node preConvertedNode)
  {
    this.jsfNode = jsfNode;
    this.preConvertedNode = preConvertedNode;
  }

  /**
   * The URL of the style sheet of an icon library; null if it is not on the class path.
   */
  public String getCssUrl(CssLibrary library)
  {
    return toUrl(library.resource);
  }

  private static String toUrl(String resource)
  {
    URL url = PrimefacesThemeHelper.class.getClassLoader().getResource(resource);
    return url == null ? null : url.toExternalForm();
  }

  /**
   * The style sheets the preview needs, in the order they must be loaded.
   */
  private Set<String> getStylesheetUrls()
  {
    Set<String> urls = new LinkedHashSet<>();
    if (usesPrimefaces(preConvertedNode) || usesPrimefaces(jsfNode))
    {
      urls.add(toUrl(THEME_CSS));
      urls.add(toUrl(COMPONENTS_CSS));
    }
    for (CssLibrary library : CssLibrary.values())
    {
      urls.add(getCssUrl(library));
    }
    urls.remove(null);
    return urls;
  }

  private static boolean usesPrimefaces(Node node)
  {
    if (node == null)
    {
      return false;
    }
    Document document = node instanceof Document doc ? doc : node.getOwnerDocument();
    Element root = document == null ? null : document.getDocumentElement();
    return root != null && declaresPrimefaces(root);
  }

  private static boolean declaresPrimefaces(Element element)
  {
    if (PRIMEFACES_NAMESPACE.equals(element.getNamespaceURI()))
    {
      return true;
    }
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
    {
      if (PRIMEFACES_NAMESPACE.equals(attributes.item(i).getNodeValue()))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Removes from the document the links to the style sheets this helper inserts into the head, so
   * none of them is loaded twice.
   */
  public void verifyDocument(Document document)
  {
    if (document != null && document.getDocumentElement() != null)
    {
      verifyElement(document.getDocumentElement());
    }
  }

  /**
   * Removes from the element and its children the links to the style sheets this helper inserts
   * into the head.
   */
  public void verifyElement(Element element)
  {
    Set<String> urls = getStylesheetUrls();
    for (Element link : findLinks(element))
    {
      if (urls.contains(link.getAttribute("href")) && !isInHead(link))
      {
        link.getParentNode().removeChild(link);
      }
    }
  }

  /**
   * Adds the links to the style sheets to the head of the document (created if missing); links
   * that it holds already are not added again.
   */
  public void insertPrimefacesResources(Document document)
  {
    if (document == null || document.getDocumentElement() == null)
    {
      return;
    }
    Element head = getOrCreateHead(document);
    Set<String> present = new LinkedHashSet<>();
    for (Element link : findLinks(head))
    {
      present.add(link.getAttribute("href"));
    }
    Node firstChild = head.getFirstChild();
    for (String url : getStylesheetUrls())
    {
      if (!present.contains(url))
      {
        head.insertBefore(DOMCreator.createStylesheetElement(document, url), firstChild);
      }
    }
  }

  private static Element getOrCreateHead(Document document)
  {
    NodeList heads = document.getElementsByTagName("head");
    if (heads.getLength() > 0)
    {
      return (Element) heads.item(0);
    }
    Element root = document.getDocumentElement();
    Element head = document.createElement("head");
    root.insertBefore(head, root.getFirstChild());
    return head;
  }

  private static boolean isInHead(Node node)
  {
    for (Node parent = node.getParentNode(); parent != null; parent = parent.getParentNode())
    {
      if ("head".equalsIgnoreCase(parent.getNodeName()))
      {
        return true;
      }
    }
    return false;
  }

  private static List<Element> findLinks(Element element)
  {
    List<Element> links = new ArrayList<>();
    if ("link".equalsIgnoreCase(element.getNodeName()))
    {
      links.add(element);
    }
    NodeList nodes = element.getElementsByTagName("link");
    for (int i = 0; i < nodes.getLength(); i++)
    {
      links.add((Element) nodes.item(i));
    }
    return links;
  }
}
