/*
 * A hyperlink that opens a content object in its editor. It carries the region that was clicked
 * and the object itself; the link text is built from the object's URI.
 */
package ch.veltavan.ivy.dialog.jsf.ui.hyperlink;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CmsHyperlink implements IHyperlink {

  private final IRegion cmsUriRegion;
  private final ContentObject contentObject;

  public CmsHyperlink(IRegion cmsUriRegion, ContentObject contentObject) {
    this.cmsUriRegion = cmsUriRegion;
    this.contentObject = contentObject;
  }

  @Override
  public IRegion getHyperlinkRegion() {
    return cmsUriRegion;
  }

  @Override
  public String getTypeLabel() {
    // No type label is given; only the hyperlink text describes this link.
    return null;
  }

  @Override
  public String getHyperlinkText() {
    return "Open content object " + contentObject.uri();
  }

  @Override
  public void open() {
    // The editor is parented to the shell of the currently active workbench window.
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    CmsHelper.openContentObjectEditor(shell, contentObject);
  }

}
