/*
 * Data-attribute browser whose variable tree is narrowed by a CollectionFilter for a member class;
 * the one-argument constructor uses String as that class.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.actions;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.IAttributeEditorPart;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.filters.CollectionFilter;

public class CollectionBrowserAction extends FilteredDataBrowser {

  public CollectionBrowserAction(IAttributeEditorPart inputComposite) {
    this(inputComposite, String.class);
  }

  public CollectionBrowserAction(IAttributeEditorPart inputComposite, Class<?> memberClass) {
    super(inputComposite, new CollectionFilter(memberClass));
  }

}
