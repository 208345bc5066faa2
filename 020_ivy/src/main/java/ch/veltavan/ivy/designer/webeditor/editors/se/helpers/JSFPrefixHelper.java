/*
 * Finds or creates the XML namespace prefix that a page uses for a given namespace URI.
 * getOrCreatePrefix first asks JSPUtil. For JSF composite-component namespaces it then scans the
 * root element's xmlns attributes, accepting either of two equivalent URI forms. When nothing is
 * found it picks an unused prefix, declares it as an xmlns attribute on the root element and
 * reformats only that element. All methods are static and change the given model in place.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se.helpers;

import ch.veltavan.ivy.designer.webeditor.editors.se.formatter.RootOnlyElementFormatter;
import ch.veltavan.ivy.pagedesigner.extensions.utils.XMLNamespaceURI;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jst.pagedesigner.dom.EditModelQuery;
import org.eclipse.jst.pagedesigner.utils.JSPUtil;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public final class JSFPrefixHelper
{
  /**
   * Last-resort prefix when the suggestion and each single letter from a to z are already taken.
   */
  private static final String DEFAULT_NAMESPACE_PREFIX = "undefined";
  
  /**
   * Attribute name start that marks a namespace declaration; the prefix is whatever follows it.
   */
  public static final String NAMESPACE_ATTR_PREFIX = "xmlns:";

  private JSFPrefixHelper()
  {
  }

  /**
   * Find the prefix of namespace.
   */
  public static String getOrCreatePrefix(IDOMModel domModel, String uri, String prefixSuggestion)
  {
    String prefix = JSPUtil.getPrefix(domModel, uri);
    if ((prefix == null) && XMLNamespaceURI.isNamespaceOfJSFCompositeComponent(uri))
    {
      prefix = getPrefixOfJSFComponent(domModel, uri);
    }
    if (prefix != null)
    {
      return prefix;
    }

    // A caller's suggestion wins; otherwise the JSF core and HTML namespaces map to f and h, and
    // any other URI gets null, which sends getUnusedPrefix straight to the letter search.
    String suggestion = prefixSuggestion != null ? prefixSuggestion : getPrefixSuggestion(uri);
    prefix = getUnusedPrefix(domModel, suggestion);
    // Side effect: the root element gains the declaration and is reformatted; if the document has
    // no root element nothing is written, yet the prefix is still returned.
    declareNamespace(domModel, uri, prefix);
    return prefix;
  }

  /**
   * Get an unused prefix.
   * Either the prefix candidate if set and not in use in the document,
   * or the first prefix found that is not in use
   */
  private static String getUnusedPrefix(IDOMModel model, String prefixSuggestion)
  {
    // Example: with xmlns:f and xmlns:a declared and suggestion f, the suggestion is taken, so the
    // loop returns b, the first free letter.
    Set<String> usedPrefix = getUsedPrefix(model);

    // First try the prefix suggestion. If it is not used, use it without question
    if ((prefixSuggestion != null) && !usedPrefix.contains(prefixSuggestion))
    {
      return prefixSuggestion;
    }

    // Try all chars 'a' - 'z' as prefix
    for (char prefix = 'a'; prefix <= 'z'; prefix++) 
    {
      String prefixAsString = String.valueOf(prefix);
      if (!usedPrefix.contains(prefixAsString))
      {
        return prefixAsString;
      }
    }

    // In case even this didn't give us a prefix (which isn't likely in the 
    // real world), just return the default prefix.
    return DEFAULT_NAMESPACE_PREFIX;
  }

  /**
   * Get a set of all prefixes that are already in use.
   */
  private static Set<String> getUsedPrefix(IDOMModel model)
  {
    Set<String> usedPrefixs = new HashSet<>();
    Element documentElement = model.getDocument().getDocumentElement();
    // A document without a root element yields an empty set, so the suggestion, or else a, is
    // chosen.
    if (documentElement != null)
    {
      NamedNodeMap attributes = documentElement.getAttributes();
      for (int i = 0; i < attributes.getLength(); i++)
      {
        String attrName = attributes.item(i).getNodeName();
        // Only declarations on the root element count, so prefixes declared on nested elements are
        // not seen; a plain xmlns attribute lacks the colon and is skipped.
        if (StringUtils.startsWith(attrName, NAMESPACE_ATTR_PREFIX))
        {
          usedPrefixs.add(StringUtils.substringAfter(attrName, NAMESPACE_ATTR_PREFIX));
        }
      }
      return usedPrefixs;
    }
    return usedPrefixs;
  }

  private static void declareNamespace(IDOMModel model, String uri, String prefix)
  {
    Element documentElement = model.getDocument().getDocumentElement();
    if (documentElement != null)
    {
      documentElement.setAttribute(NAMESPACE_ATTR_PREFIX + prefix, uri);
      // Only the root's own tag is reformatted after adding the attribute, leaving the layout of
      // its children untouched.
      RootOnlyElementFormatter.formatNode(documentElement);
    }
  }

  private static String getPrefixSuggestion(String uri)
  {
    // A switch on a String throws NullPointerException for a null uri.
    switch(uri)
    {
      case "http://java.sun.com/jsf/core":
      case "http://xmlns.jcp.org/jsf/core":
        return "f";
      case "http://java.sun.com/jsf/html":
      case "http://xmlns.jcp.org/jsf/html":
        return "h";
      default:
        return null;
    }
  }
  
  private static Element getRootElement(IDOMModel model)
  {
    Document docNode = EditModelQuery.getDocumentNode(model.getDocument());
    return docNode.getDocumentElement();
  }

  /**
   * Returns the prefix of the first root attribute that starts with xmlns: and whose value equals
   * uri or its equivalent form, or null if there is none.
   */
  private static String getPrefixOfJSFComponent(IDOMModel model, String uri)
  {
    Element root = getRootElement(model);
    if (root != null)
    {
      NamedNodeMap attrs = root.getAttributes();
      for (int i = 0; i < attrs.getLength(); i++)
      {
        Attr attr = (Attr) attrs.item(i);
        String equivalentURI = getEquivalentUriOfJSFComponent(uri);
        String attrValue = attr.getValue();
        boolean containedUriInAttr = attrValue.equals(uri) || attrValue.equals(equivalentURI);
        if (containedUriInAttr && attr.getName().startsWith(NAMESPACE_ATTR_PREFIX))
        {
          String prefix = attr.getNodeName().substring(NAMESPACE_ATTR_PREFIX.length());
          // An attribute named just xmlns: gives an empty prefix, reported as null so the caller
          // creates a new declaration.
          if ("".equals(prefix))
          {
            prefix = null;
          }
          return prefix;
        }
      }
      return null;
    }
    else
    {
      return null;
    }
  }

  /**
   * Swaps the leading part between the two entries of COMPOSITE_LIB_NS_PREFIXES and keeps the
   * library name, e.g. entry 0 followed by mylib becomes entry 1 followed by mylib. A URI starting
   * with neither is returned unchanged, so the caller then compares it against itself twice.
   */
  private static String getEquivalentUriOfJSFComponent(String uri)
  {
    if (uri.startsWith(XMLNamespaceURI.COMPOSITE_LIB_NS_PREFIXES[0]))
    {
      String libraryName = StringUtils.substringAfter(uri, XMLNamespaceURI.COMPOSITE_LIB_NS_PREFIXES[0]);
      return XMLNamespaceURI.COMPOSITE_LIB_NS_PREFIXES[1] + libraryName;
    }
    else if (uri.startsWith(XMLNamespaceURI.COMPOSITE_LIB_NS_PREFIXES[1]))
    {
      String libraryName = StringUtils.substringAfter(uri, XMLNamespaceURI.COMPOSITE_LIB_NS_PREFIXES[1]);
      return XMLNamespaceURI.COMPOSITE_LIB_NS_PREFIXES[0] + libraryName;
    }
    return uri;
  }
}
