/*
 * Keeps the view's selection in step with the editor the user brings forward. It ignores every
 * part event except activation, and reacts only when the activated part is an editor; it then
 * passes the page's active editor to the view, which picks the matching content object.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.link;

import ch.veltavan.ivy.designer.cm.ui.views.cmstree.CmsViewPart;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;

public class LinkWithEditorPartListener implements IPartListener2 {
	
	private final CmsViewPart fView;
	
	public LinkWithEditorPartListener(CmsViewPart view) {
		fView = view;
	}
	

	@Override
	public void partActivated(IWorkbenchPartReference partReference) {
		// getPart(true) may restore a part not yet created, so the check sees the real part; views
		// and other non-editor parts are skipped.
		if (partReference.getPart(true) instanceof IEditorPart) {
			fView.selectCoFromActivatedEditor(fView.getViewSite().getPage().getActiveEditor());
		}
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partReference) {}
	@Override
	public void partOpened(IWorkbenchPartReference partReference) {}
	@Override
	public void partVisible(IWorkbenchPartReference partReference) {}
	@Override
	public void partClosed(IWorkbenchPartReference partReference) {}
	@Override
	public void partDeactivated(IWorkbenchPartReference partReference) {}
	@Override
	public void partHidden(IWorkbenchPartReference partReference) {}
	@Override
	public void partInputChanged(IWorkbenchPartReference partReference) {}

}
