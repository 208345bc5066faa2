/*
 * Data-attribute browser narrowed by a TypePropertyFilter for a given type, with String as the
 * type when none is passed.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.actions;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.IAttributeEditorPart;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.filters.TypePropertyFilter;

public class ObjectBrowserAction extends FilteredDataBrowser {

  public ObjectBrowserAction(IAttributeEditorPart inputComposite) {
    this(inputComposite, String.class);
  }

  public ObjectBrowserAction(IAttributeEditorPart inputComposite, Class<?> type) {
    super(inputComposite, new TypePropertyFilter(type));
  }

}
