/*
 * Creates an attribute editor for an element by delegating to the shared DefaultActionContext, and
 * returns null when no entry matches or construction fails.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEView;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.IAttributeEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.context.DefaultActionContext;

import org.w3c.dom.Element;

public final class AttributeEditorFactory {

  private static DefaultActionContext fDefaultActionContext;
  
  private AttributeEditorFactory() {}
    
  public static IAttributeEditor createEditor(GEView geView, Element sourceElement) {        
    // The shared context is fetched on every call and kept in a static field.
    fDefaultActionContext = DefaultActionContext.getInstance();
    IAttributeEditor editor = fDefaultActionContext.getEditorFor(geView, sourceElement);
    
    if (editor == null) {
      return null;
    }
    return editor;
  }
}
