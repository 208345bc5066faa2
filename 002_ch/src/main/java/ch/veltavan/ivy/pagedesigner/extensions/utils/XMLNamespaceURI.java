/*
 * Classifies DOM nodes of the page designer's model by XML namespace: JSF core, Facelets, JSF
 * HTML, PrimeFaces, the component namespace in IVY_COMPONENT, and composite component libraries.
 * Each is* check first compares the node's own namespace URI. When that URI is null, most checks
 * fall back to checkNamespaceByPrefix, which asks JSPUtil for the prefix the node's IDOMModel
 * binds to the wanted namespace and compares it with the node's prefix. For JSF namespaces the
 * legacy java.sun.com URI and the xmlns.jcp.org URI count alike, and every Node-taking check
 * returns false for null.
 */
package ch.veltavan.ivy.pagedesigner.extensions.utils;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jst.pagedesigner.utils.JSPUtil;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Node;

public final class XMLNamespaceURI {
  public static final String SLASH = "/";
  public static final String ALL = "*";

  public static final String HTML = "html";
  public static final String JSP = "jsp";
  public static final String IVY_COMPONENT = "http://veltavan.ch/jsf/component";
  
  public static final String PRIMEFACES = "http://primefaces.org/ui";
  public static final String PRIMEFACES_EXTENSIONS = "http://primefaces.org/ui/extensions";
  
  public static final String JSF_FACELETS = "http://java.sun.com/jsf/facelets";
  public static final String JSF_FACELETS_JCP = "http://xmlns.jcp.org/jsf/facelets";
  public static final String JSF_CORE = "http://java.sun.com/jsf/core";
  public static final String JSF_CORE_JCP = "http://xmlns.jcp.org/jsf/core";
  public static final String JSF_HTML = "http://java.sun.com/jsf/html";
  public static final String JSF_HTML_JCP = "http://xmlns.jcp.org/jsf/html";
  public static final String JSF_COMPOSITE = "http://java.sun.com/jsf/composite";
  public static final String JSF_COMPOSITE_JCP = "http://xmlns.jcp.org/jsf/composite";
  public static final String JSF_JSTL_CORE = "http://java.sun.com/jsp/jstl/core";
  public static final String JSF_JSTL_CORE_JCP = "http://xmlns.jcp.org/jsp/jstl/core";
  public static final String JSF_JSTL_FUNCTIONS = "http://java.sun.com/jsp/jstl/functions";
  public static final String JSF_JSTL_FUNCTIONS_JCP = "http://xmlns.jcp.org/jsp/jstl/functions";

  private XMLNamespaceURI() {
    
  }
  
  public static final String[] COMPOSITE_LIB_NS_PREFIXES = new String[] {
    "http://xmlns.jcp.org/jsf/composite/",
    "http://java.sun.com/jsf/composite/" };

  public static boolean isJSFCore(Node node) {
    if (node != null) {
      // With no URI on the node, match by prefix instead, accepting a prefix declared for either
      // the legacy or the jcp URI.
      if (node.getNamespaceURI() == null) {
        return checkNamespaceByPrefix(node,
                JSF_CORE, JSF_CORE_JCP);
      }
      String nsURI = node.getNamespaceURI();
      return JSF_CORE.equals(nsURI) || JSF_CORE_JCP.equals(nsURI);
    }
    return false;
  }
  
  public static boolean isFacelets(Node node) {
    if (node != null) {
      if (node.getNamespaceURI() == null) {
        return checkNamespaceByPrefix(node,
                JSF_FACELETS, JSF_FACELETS_JCP);
      }
      String nsURI = node.getNamespaceURI();
      return JSF_FACELETS.equals(nsURI) || JSF_FACELETS_JCP.equals(nsURI);
    }
    return false;
  }
  
  /**
   * There is no prefix fallback here: a node whose namespace URI is null never counts as a
   * composite component, because StringUtils.startsWith returns false for a null string.
   */
  public static boolean isJSFCompositeComponent(Node node) {
    if (node != null) {
      return isNamespaceOfJSFCompositeComponent(node.getNamespaceURI());
    }
    return false;
  }

  public static boolean isNamespaceOfJSFCompositeComponent(String namespace) {
    return StringUtils.startsWith(namespace, COMPOSITE_LIB_NS_PREFIXES[0]) ||
           StringUtils.startsWith(namespace, COMPOSITE_LIB_NS_PREFIXES[1]);
  }

  public static boolean isNamespaceOfIvyComponent(String namespace) {
    return IVY_COMPONENT.equals(namespace);
  }
  
  /**
   * Only the base PrimeFaces URI matches exactly; nodes in PRIMEFACES_EXTENSIONS give false here.
   */
  public static boolean isPrimefaces(Node node) {
    if (node != null) {
      if (node.getNamespaceURI() == null) {
        return checkNamespaceByPrefix(node, PRIMEFACES);
      }
      return PRIMEFACES.equals(node.getNamespaceURI());
    }
    return false;
  }

  public static boolean isIvyComponent(Node node) {
    if (node != null) {
      if (node.getNamespaceURI() == null) {
        return checkNamespaceByPrefix(node, IVY_COMPONENT);
      }
      return IVY_COMPONENT.equals(node.getNamespaceURI());
    }
    return false;
  }

  /**
   * True for nodes from IVY_COMPONENT or from any composite component library.
   */
  public static boolean isEmbeddedComponent(Node jsfNode) {
    return isIvyComponent(jsfNode) || isJSFCompositeComponent(jsfNode);
  }

  public static boolean isJSFHTML(Node node) {
    if (node != null) {
      if (node.getNamespaceURI() == null) {
        return checkNamespaceByPrefix(node, JSF_HTML, JSF_HTML_JCP);
      }
      return JSF_HTML.equals(node.getNamespaceURI())
              || JSF_HTML_JCP.equals(node.getNamespaceURI());
    }
    return false;
  }
  
  /**
   * Gives false for a node that is not an IDOMNode, since only those carry a model to look
   * prefixes up in, and false when no listed namespace yields a prefix. Example: if JSPUtil
   * reports "f" for JSF_CORE_JCP and nothing for JSF_CORE, then a node with prefix "f" matches and
   * one with prefix "h" does not.
   */
  private static boolean checkNamespaceByPrefix(Node node, String... namespaces) {
    String prefix = null;
    if (node instanceof IDOMNode) {
      IDOMModel model = ((IDOMNode) node).getModel();
      prefix = getPrefix(model, namespaces);
    }

    if (prefix == null) {
      return false;
    }
    return prefix.equals(node.getPrefix());
  }

  /**
   * Namespaces are tried in the given order and the first non-null prefix wins. If a page binds
   * both the legacy and the jcp URI, only the prefix of the earlier one in the list is compared.
   */
  private static String getPrefix(IDOMModel model, String...namespaces) {
    String prefix;
    for (String namespace : namespaces) {
      prefix = JSPUtil.getPrefix(model, namespace);
      if (prefix != null) {
        return prefix;
      }
    }
    return null;
  }
  
}
