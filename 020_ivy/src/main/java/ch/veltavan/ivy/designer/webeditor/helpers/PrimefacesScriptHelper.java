package ch.veltavan.ivy.designer.webeditor.helpers;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helper class for common used PrimeFaces functions
 *
 */
public final class PrimefacesScriptHelper {

  /**
   * Inline scripts qualify only if their id ends with "_s", is longer than that suffix, and their
   * content contains this prefix. For example, "form:dlg_s" qualifies but "_s" alone does not.
   */
  private static final String PRIMEFACES_SCRIPT_NS = "PrimeFaces.";
  private static final String SCRIPT_ID_SUFFIX = "_s"; //$NON-NLS-1$
  /**
   * Appended once after all found scripts, and never to an empty list.
   */
  private static final String JQUERY_READY_FUNCTION = "jQuery.ready()";

  private PrimefacesScriptHelper() {

  }

  /**
   * A simple method to scan all HTML scripts nodes and load all primefaces script code.
   * If any script was found, the returned list ends with a jQuery.ready() call
   * 
   * @param document document to search
   * @return list of primefaces scripts (followed by one jQuery.ready() call if not empty)
   */
  public static List<String> findScripts(Document document) {
    // A document without a root element gives an empty list.
    if (document.getDocumentElement() != null) {
      return findScripts(document.getDocumentElement());
    }
    return new ArrayList<>();
  }

  /**
   * A simple method to scan all HTML scripts nodes and load all primefaces script code. <br/>
   * If any script was found, the returned list ends with a jQuery.ready() call. <br/>
   * The expected return list could look like this:
   * <ul>
   * <li><code>PrimeFaces.get('pf_dialog_id', function(widget) {<br/>
   * .... Code of the Primefaces script
   * <br/>}<br/></code></li>
   * <li><code>jQuery.ready()</code></li>
   * </ul>
   * 
   * @param parent node where to search for primefaces scripts starting at.
   * @return list of primefaces scripts (followed by one jQuery.ready() call if not empty)
   */
  public static List<String> findScripts(Element parent) {

    List<String> primefacesScripts = new ArrayList<>();
    // Matches script elements at any depth, in document order.
    NodeList scriptNodes = parent.getElementsByTagName("script");
    for (int i = 0; i < scriptNodes.getLength(); i++) {
      Element scriptElement = (Element) scriptNodes.item(i);
      String script = getPrimefacesScript(scriptElement);
      // Blank results are dropped, including failed loads, which come back as "".
      if (!StringUtils.isBlank(script)) {
        primefacesScripts.add(script);
      }
    }
    if (!primefacesScripts.isEmpty()) {
      primefacesScripts.add(JQUERY_READY_FUNCTION);
    }
    return primefacesScripts;
  }

  /**
   * get the script code if element is a primefaces script tag (either a file loaded from the primefaces library <br/>
   * or a script which is (typically) inserted by primefaces components -> contains: PrimeFaces.
   * 
   * @param scriptElement
   * @return script code or empty string if the element is not primefaces related
   */
  private static String getPrimefacesScript(Element scriptElement) {

    String srcUrl = scriptElement.getAttribute("src");
    // getAttribute returns "" for an absent attribute, so an element without src is treated as
    // inline.
    if (srcUrl == null || srcUrl.isEmpty()) {
      if (isPrimefacesScriptElement(scriptElement)) {
        return scriptElement.getTextContent();
      }
    }
    else if (isPrimefacesScriptURL(srcUrl)) {
      // The external PrimeFaces resource is fetched synchronously through its URL.
      return loadJavascriptFromUrl(srcUrl);
    }
    return "";
  }

  /**
   * load scripts from primefaces server via URL
   * 
   * @param src URL to load the file from
   * @return loaded script or empty string if not available
   */
  private static String loadJavascriptFromUrl(String src) {

    try {
      if (src == null) {
        return "";
      }
      // A relative src is rejected by URI.toURL with IllegalArgumentException and yields "".
      return IOUtils.toString(URI.create(src));
    }
    catch (IOException | IllegalArgumentException e) {
      return "";
    }
  }

  /**
   * check if src is primefaces script url
   * 
   * @param url URL to check
   * 
   * @return is url primefaces script url
   */
  private static boolean isPrimefacesScriptURL(String url) {
    // Plain substring test. "core.js.xhtml?ln=primefaces" matches, but "?v=1&ln=primefaces" does
    // not.
    return url.contains("?ln=primefaces");
  }

  /**
   * check if script is a primefaces inline script
   * 
   * @param scriptElement
   * @return is inline script
   */
  private static boolean isPrimefacesScriptElement (Element scriptElement) {

    String id = scriptElement.getAttribute("id");
    if (id != null && id.length() > SCRIPT_ID_SUFFIX.length() && id.endsWith(SCRIPT_ID_SUFFIX)) {
      String scriptContent = scriptElement.getTextContent();
      return scriptContent.contains(PRIMEFACES_SCRIPT_NS);
    }
    return false;
  }

}
