package ch.veltavan.ivy.designer.webeditor.editors.ge.commands;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.ConvertedTemplateInfo;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.ResourcesHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.gef.commands.Command;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This command is responsible for reloading web content
 *
 */
public class ReloadWebEditorCommand extends Command {

  private XHTMLNode fTargetNode;
  private Element fOldElement;
  private GEController fGEController;

  /**
   * Shared by every instance. Each entry maps a JSF element to a root-only clone of that element
   * as it was at the last command. The key is weak so a discarded element can still be collected;
   * cleanGarbageCollectedElementsInCache drops such entries.
   */
  private static final Map<WeakReference<Element>, Element> ELEMENT_CACHE = new HashMap<>();

  public ReloadWebEditorCommand(XHTMLNode targetNode, GEController geController) {
    this.fTargetNode = targetNode;
    this.fGEController = geController;

    // Drop cache entries whose elements were garbage collected
    cleanGarbageCollectedElementsInCache();

    // The order matters: remove the previous snapshot before storing the new one. WeakReference
    // keys use identity equality, so each put adds a separate entry, and a later lookup could
    // otherwise find a stale clone.
    fOldElement = getOldElementFromCache(targetNode.getJSFNode());
    putNewElementIntoCache(fTargetNode.getJSFNode());
  }

  /**
   * Remove all garbage collected values from the cache
   */
  private void cleanGarbageCollectedElementsInCache() {
    Iterator<Map.Entry<WeakReference<Element>, Element>> iterator = ELEMENT_CACHE.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<WeakReference<Element>, Element> entry = iterator.next();
      if (entry.getKey().get() == null) {
        iterator.remove();
      }
    }
  }

  /**
   * Get the old element information (the clone cached for this node last time)
   * and remove it from the cache.
   *
   * @param jsfNode
   * @return <code>null</code> or old element information.
   */
  private Element getOldElementFromCache(Node jsfNode) {
    if (jsfNode instanceof Element) {
      Iterator<Map.Entry<WeakReference<Element>, Element>> iterator = ELEMENT_CACHE.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<WeakReference<Element>, Element> entry = iterator.next();
        // This is an identity match on the referent. map.get cannot be used, because a new
        // WeakReference never equals the stored key.
        if (entry.getKey().get() == jsfNode) {
          iterator.remove();
          return entry.getValue();
        }
      }
    }
    return null;
  }

  /**
   * Put a clone of the root element into the cache, keyed by a weak reference to the node,
   * so it can be compared as the old element next time.
   *
   * @param jsfNode
   */
  private void putNewElementIntoCache(Node jsfNode) {
    if (!(jsfNode instanceof Element)) {
      return;
    }
    Element cloneElement = DOMHelper.cloneOnlyRootElement(jsfNode, jsfNode.getOwnerDocument());
    // jsfNode is an Element here, so the cast holds.
    ELEMENT_CACHE.put(new WeakReference<Element>((Element) jsfNode), cloneElement);
  }

  /**
   * Determine if this command can be executed.
   * If the command require the reload (reconvert) the content of the WebEditor (and native browser can not do this
   * without effect the whole DOM as <code>node.removeChild(node)</code> and <code>node.appendChild(node)</code>),
   * we should return <code>true</code>.
   *
   * @return <code>true</code> if it can be executed, <code>false</code> if can not be executed.
   */
  @Override
  public boolean canExecute() {
    if (fTargetNode == null) {
      return false;
    }
    // With no earlier snapshot of this node there is nothing to compare, so a reload is always
    // done.
    if (fOldElement == null) {
      return true;
    }

    // The cast holds here because fOldElement is only non-null when the JSF node was an Element.
    Element jsfNode = (Element) fTargetNode.getJSFNode();
    String localName = jsfNode.getLocalName();
    switch (localName) {
      case "layout":
        return canExecuteTagLayout(jsfNode);
      case "decorate":
      case "composition":
        return canExecuteTagCompositionOrDecorate(jsfNode);
      case "define":
        return canExecuteTagDefine(jsfNode);
      default:
        return true;
    }

  }

  private boolean canExecuteTagLayout(Element layoutElement) {
    boolean hasFullPageOnOldLayout = fOldElement.hasAttribute("fullPage");
    boolean hasFullPageOnNewLayout = layoutElement.hasAttribute("fullPage");
    String fullPageValueOnNewLayout = layoutElement.getAttribute("fullPage");
    String fullPageValueOnOldLayout = fOldElement.getAttribute("fullPage");
    // fullPage was added or removed. Reload only if the value that exists is "true" or "false",
    // ignoring case. Example: old fullPage="yes" and new has none gives false.
    if (hasFullPageOnOldLayout ^ hasFullPageOnNewLayout) {
      if (hasFullPageOnOldLayout) {
        return validateBooleanValue(fullPageValueOnOldLayout);
      } else if (hasFullPageOnNewLayout) {
        return validateBooleanValue(fullPageValueOnNewLayout);
      }
    }
    // fullPage is on both layouts. The new value alone decides, even if it is unchanged. DOM
    // getAttribute returns "" for an absent attribute.
    if (hasFullPageOnNewLayout) {
      return validateBooleanValue(fullPageValueOnNewLayout);
    }
    // no <code>fullPage</code> attribute on either layout, so no reload is needed
    return false;
  }

  private boolean canExecuteTagCompositionOrDecorate(Element compositionOrDecorateElement) {
    Element oldCompositionElement = fOldElement;
    String newTemplate = compositionOrDecorateElement.getAttribute("template");
    String oldTemplate = oldCompositionElement.getAttribute("template");

    // Identical template values, including both absent, need no reload.
    if (newTemplate.equals(oldTemplate)) {
      return false;
    }
    boolean existNewTemplate = ResourcesHelper.existSourceFileFromURL(getBaseUrl(), newTemplate);
    boolean existOldTemplate = ConvertedTemplateInfo.getInstance().existLoadedTemplate(oldTemplate);
    // Together with the next check, this returns true whenever either template exists. It is false
    // only when neither does.
    if (existOldTemplate ^ existNewTemplate) {
      return true;
    }
    if (existOldTemplate && existNewTemplate) {
      return true;
    }
    return false;
  }

  private boolean canExecuteTagDefine(Element defineElement) {
    // Assumes the define tag sits directly inside an Element, such as a composition. Any other
    // parent fails this cast.
    Element compositionElement = (Element) defineElement.getParentNode();
    String templateURI = compositionElement.getAttribute("template");
    if (ConvertedTemplateInfo.getInstance().existLoadedTemplate(templateURI)) {
      String oldName = fOldElement.getAttribute("name");
      String newName = defineElement.getAttribute("name");
      return !oldName.equals(newName);
    }
    return false;
  }

  private String getBaseUrl() {
    return fGEController.getModelManager().getSourceEditorModel().getBaseLocation();
  }

  private boolean validateBooleanValue(String fullPageValueOnNewLayout) {
    // The comparison ignores case, so "TRUE" and "False" both count as valid.
    if (!"true".equalsIgnoreCase(fullPageValueOnNewLayout) && !"false".equalsIgnoreCase(fullPageValueOnNewLayout)) {
      return false;
    }
    return true;
  }

  @Override
  public void execute() {
    fGEController.reloadContent();
  }
}
