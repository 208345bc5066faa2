/*
 * Lazily created singleton that picks one of three prebuilt drag-over rules for the current drag
 * data. getCreationParameter takes a namespace and a name, either from a palette
 * TagToolCreationAdapter (its namespace and id) or from the JSF node of a dragged XHTMLNode.
 * createDragOverRule then tests them in order: a PrimeFaces tab first, then the Ivy or JSF
 * composite component namespaces, and anything else gets the basic rule. Any other kind of drag
 * data yields null.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.rules;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.DragDropQuery;
import ch.veltavan.ivy.pagedesigner.extensions.utils.XMLNamespaceURI;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jst.pagedesigner.editors.palette.TagToolCreationAdapter;
import org.w3c.dom.Node;

public final class DragRuleFactory {
  
  /**
   * Keyed by rule class, so every caller receives the same rule instance for the lifetime of the
   * singleton.
   */
  private Map<Class<? extends IDragOverRule>, IDragOverRule> fRuleMap = new HashMap<Class<? extends IDragOverRule>, IDragOverRule>();
  
  private static DragRuleFactory fInstance;
  
  private DragRuleFactory() {
    fRuleMap.put(BasicDragOverRule.class, new BasicDragOverRule());
    fRuleMap.put(TabDragOverRule.class, new TabDragOverRule());
    fRuleMap.put(CompositeComponentDragOverRule.class, new CompositeComponentDragOverRule());
  }
  
  public static DragRuleFactory getInstance() {
    if (fInstance == null) {
      fInstance = new DragRuleFactory();
    }
    return fInstance;
  }
  
  public IDragOverRule createDragOverRule() {

    DragRuleCreationParameter parameter = getCreationParameter();
    
    if (parameter == null) {
      return null;
    }
    
    if ("http://primefaces.org/ui".equals(parameter.fNameSpaceURL)
        && "tab".equals(parameter.fLocalName)) {
      return fRuleMap.get(TabDragOverRule.class);
    }
    else if (XMLNamespaceURI.isNamespaceOfIvyComponent(parameter.fNameSpaceURL)
        || XMLNamespaceURI.isNamespaceOfJSFCompositeComponent(parameter.fNameSpaceURL)) {
      return fRuleMap.get(CompositeComponentDragOverRule.class);
    }
    else {
      return fRuleMap.get(BasicDragOverRule.class);
    }
  }
  
  
  private DragRuleCreationParameter getCreationParameter() {
    Object dragData = DragDropQuery.getDragData();

    if (dragData instanceof TagToolCreationAdapter) {
      TagToolCreationAdapter paletteItem = (TagToolCreationAdapter)dragData;
      // For palette items, the tool id stands in the place of the local name.
      return new DragRuleCreationParameter(paletteItem.getNamespace(), paletteItem.getId());
    }
    
    if (dragData instanceof XHTMLNode) {
      Node srcNode = ((XHTMLNode)dragData).getJSFNode();
      return new DragRuleCreationParameter(srcNode.getNamespaceURI(), srcNode.getLocalName());
    }
    
    // In this case createDragOverRule returns null, so callers must handle a missing rule.
    return null;
  }

  /**
   * Holds the namespace and name that createDragOverRule matches on.
   */
  private static final class DragRuleCreationParameter {
    private String fNameSpaceURL;
    private String fLocalName;
    
    private DragRuleCreationParameter(String nameSpaceURL, String localName) {
      fNameSpaceURL = nameSpaceURL;
      fLocalName = localName;
    }
    
  }
  
}
