/*
 * Brings part of the rendered page up to date after a model change, then runs component scripts in
 * the web engine. invokeScriptFor resynchronizes the given model node and lets one shared theme
 * helper check each leaf's rendered element, or the engine's document, and insert resources. It
 * then collects scripts for the node's rendered node or, lacking one, for a descendant's owner
 * document. Scripts are gathered on the calling thread and executed later on the JavaFX
 * application thread.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLCompositeNode;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLModelManager;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.helpers.PrimefacesScriptHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.PrimefacesThemeHelper;

import java.util.LinkedHashSet;
import java.util.Set;

import javafx.application.Platform;
import javafx.scene.web.WebEngine;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PrimefacesScriptInvoker {

  private WebEngine fWebEngine;
  private XHTMLModelManager fModelManager;
  /**
   * Created lazily by getThemeHelper and reused for every later call.
   */
  private PrimefacesThemeHelper fThemeHelper;

  public PrimefacesScriptInvoker(XHTMLModelManager modelManager, WebEngine webEngine) {
    this.fModelManager = modelManager;
    this.fWebEngine = webEngine;
  }

  public void invokeScriptFor(XHTMLNode xNode) {
    // The model node is resynchronized first, before resources and scripts read its HTML node.
    fModelManager.reSynchronize(xNode);
    updatePrimefacesResources(xNode);
    if (xNode.getHTMLNode() != null) {
      executePrimefacesComponentJavascript(xNode.getHTMLNode());
    }
    else {
      // If no descendant has an HTML node either, the target is null, and only the branch without
      // jQuery finds scripts, from the whole engine document.
      Node document = getHTMLDocument(xNode);
      executePrimefacesComponentJavascript(document);
    }
  }

  public XHTMLModelManager getModelManager() {
    return fModelManager;
  }

  public WebEngine getWebEngine() {
    return fWebEngine;
  }

  /**
   * Depth-first: when this node has no HTML node, returns the owner document of the first
   * descendant found with one, and null when none has.
   */
  private Node getHTMLDocument(XHTMLNode xNode) {
    if (xNode == null) {
      return null;
    }

    if (xNode.getHTMLNode() == null) {
      for (XHTMLNode child : xNode.getChildren()) {
        Node document = getHTMLDocument(child);
        if (document != null) {
          return document;
        }
      }
    }
    if (xNode.getHTMLNode() != null) {
      return xNode.getHTMLNode().getOwnerDocument();
    }

    return null;
  }

  private void executePrimefacesComponentJavascript(Node target) {
    final Set<String> scripts = findPrimefacesComponentScripts(target);
    // The set is filled before scheduling and is final so the Runnable can capture it.
    Platform.runLater(new Runnable() {

      @Override
      public void run() {
        JSObjectOperator.executeScripts(fWebEngine, scripts);
      }
    });
  }

  private Set<String> findPrimefacesComponentScripts(Node target) {
    // LinkedHashSet keeps the order in which scripts were found and drops duplicates.
    Set<String> scripts = new LinkedHashSet<>();
    if (JSObjectOperator.isJQueryAvailable(fWebEngine)) {
      if (target instanceof Element) {
        scripts.addAll(PrimefacesScriptHelper.findScripts((Element) target));
      }
      else if (target instanceof Document) {
        scripts.addAll(PrimefacesScriptHelper.findScripts(((Document) target).getDocumentElement()));
      }
    }
    else {
      // Without jQuery the target is ignored and the engine's whole document is scanned, if it has
      // one.
      if (fWebEngine.getDocument() != null) {
        scripts.addAll(PrimefacesScriptHelper.findScripts(fWebEngine.getDocument()));
      }
    }

    return scripts;
  }

  private void updatePrimefacesResources(XHTMLNode updatingXRoot) {
    // Composite nodes only recurse; their own HTML node is not checked.
    if (updatingXRoot instanceof XHTMLCompositeNode) {
      for (XHTMLNode child : updatingXRoot.getChildren()) {
        updatePrimefacesResources(child);
      }
    }
    else if (updatingXRoot != null) {
      Node updatingHTMLNode = updatingXRoot.getHTMLNode();
      PrimefacesThemeHelper themeHelper;
      if (updatingHTMLNode != null && updatingHTMLNode.getNodeType() == Node.ELEMENT_NODE) {
        themeHelper = getThemeHelper(updatingXRoot.getJSFNode());
        themeHelper.verifyElement((Element) updatingHTMLNode);
        themeHelper.insertPrimefacesResources(updatingHTMLNode.getOwnerDocument());
      }
      else if (updatingXRoot.getJSFNode().getNodeType() == Node.DOCUMENT_NODE) {
        themeHelper = getThemeHelper(updatingXRoot.getJSFNode());
        themeHelper.verifyDocument(fWebEngine.getDocument());
        themeHelper.insertPrimefacesResources(fWebEngine.getDocument());
      }
    }
  }

  private PrimefacesThemeHelper getThemeHelper(Node jsfNode) {
    // Created once with the JSF node of the first call; later calls reuse it whatever node they
    // pass.
    if (fThemeHelper == null) {
      fThemeHelper = new PrimefacesThemeHelper(jsfNode, null);
    }
    return fThemeHelper;
  }
}
