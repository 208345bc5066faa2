/*
 * Builds the initial process perspective: a movable layout with the editor area, a left folder
 * with the project view, a bottom folder with the problems view and a right folder kept for the
 * market view.
 */
package ch.veltavan.ivy.designer.process.ui;

import ch.veltavan.ivy.designer.market.view.MarketView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class ProcessPerspective
        implements IPerspectiveFactory {

  @Override
  public void createInitialLayout(IPageLayout layout) {
    layout.setFixed(false);
    layout.setEditorAreaVisible(true);

    String EDITOR_AREA = "org.eclipse.ui.editorss"; //$NON-NLS-1$
    IFolderLayout topLeftFolder = layout.createFolder("topLeft", IPageLayout.LEFT, (float) 0.25, EDITOR_AREA); //$NON-NLS-1$
    {
      topLeftFolder.addView("ch.veltavan.ivy.designer.project.ui.ProjectView"); //$NON-NLS-1$
      // A placeholder shows nothing at first; the view appears in this folder when opened later.
      topLeftFolder.addPlaceholder("ch.veltavan.ivy.designer.cm.ui.views.cmstree.CmsTreeViewPart"); //$NON-NLS-1$
    }

    // With BOTTOM the ratio is the share kept by the part above, so 0.8 leaves 20% for the
    // problems view; likewise 0.6 with RIGHT leaves 40%.
    IFolderLayout bottomRightFolder = layout.createFolder("bottomRight", IPageLayout.BOTTOM, (float) 0.8, EDITOR_AREA); //$NON-NLS-1$
    {
      bottomRightFolder.addView(IPageLayout.ID_PROBLEM_VIEW);
    }

    IFolderLayout topRightFolder = layout.createFolder("topRight", IPageLayout.RIGHT, (float) 0.6, EDITOR_AREA); //$NON-NLS-1$
    {
      topRightFolder.addPlaceholder(MarketView.VIEW_ID);
    }

    layout.addShowViewShortcut(IPageLayout.ID_PROBLEM_VIEW);
  }
}
