/*
 * Supplies the tabs of the web editor's tabbed property sheet. It creates one quick-edit
 * descriptor and one attributes descriptor up front and reuses them for every request.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties;

import ch.veltavan.ivy.designer.webeditor.editors.properties.attributes.AttributesTabDescriptor;
import ch.veltavan.ivy.designer.webeditor.editors.properties.quickedit.QuickEditTabDescriptor;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.ITabDescriptor;
import org.eclipse.ui.views.properties.tabbed.ITabDescriptorProvider;

public class WebEditorTabDescriptorProvider implements ITabDescriptorProvider {

  private final AttributesTabDescriptor fAttributesTabDescriptor;

  private final QuickEditTabDescriptor fQuickTabDescriptor = new QuickEditTabDescriptor();

  public WebEditorTabDescriptorProvider() {
    fAttributesTabDescriptor = new AttributesTabDescriptor();

  }

  /**
   * Ignores part and selection. Every selection gets the same two descriptor instances, quick edit
   * before attributes.
   */
  public ITabDescriptor[] getTabDescriptors(IWorkbenchPart part, ISelection selection) {
    return new ITabDescriptor[] { fQuickTabDescriptor, fAttributesTabDescriptor };
  }

}
