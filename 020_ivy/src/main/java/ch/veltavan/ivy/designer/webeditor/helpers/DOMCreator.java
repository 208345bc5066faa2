/*
 * Builds detached link and script elements that load a stylesheet or script file; each is created
 * by the given document but not inserted, so the caller must append it where it belongs.
 */
package ch.veltavan.ivy.designer.webeditor.helpers;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class DOMCreator {
  
  private DOMCreator() {
    
  }

  public static Element createStylesheetElement(Document document, String href) {
    
    Element link = document.createElement("link"); //$NON-NLS-1$
    link.setAttribute("href", href); //$NON-NLS-1$
    link.setAttribute("rel", "stylesheet"); //$NON-NLS-1$//$NON-NLS-2$
    link.setAttribute("type", "text/css"); //$NON-NLS-1$//$NON-NLS-2$
    return link;
  }

  public static Element createScriptElement(Document document, String scriptUrl) {
    
    Element script = document.createElement("script"); //$NON-NLS-1$
    script.setAttribute("src", scriptUrl); //$NON-NLS-1$
    script.setAttribute("type", "text/javascript"); //$NON-NLS-1$//$NON-NLS-2$
    return script;
  }

}
