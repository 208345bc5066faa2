/*
 * Contract by which a view technology reports its id, preferred editor, source root folder and
 * which resources it handles.
 */
package ch.veltavan.ivy.designer.ui.view;

import org.eclipse.core.resources.IResource;

public interface IViewTechnologyDesignerUi {
  String getViewTechId();
  String getPreferredEditorId();
  default String getRootSourceFolderName()
  {
    return "src_hd";
  }
  boolean isResponsibleFor(IResource resource);
}
