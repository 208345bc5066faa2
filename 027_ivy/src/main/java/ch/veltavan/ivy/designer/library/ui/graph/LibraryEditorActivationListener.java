/*
 * Moves the graph's reveal to the library that a freshly activated library editor is editing. The
 * constructor registers the listener with the workbench part service at once, so the owner must
 * call unregister when it is done. partActivated narrows each event down to a library editor that
 * has a resource. It then hands that resource to a UI-thread task, which unreveals the previous
 * node and reveals the new one.
 */
package ch.veltavan.ivy.designer.library.ui.graph;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.designer.library.ui.editor.LibraryEditor;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.eclipse.util.PartListener2Adapater;

import org.eclipse.core.resources.IResource;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.zest.core.viewers.GraphViewer;

/**
 * Reveals the edited library in the graph, when a library editor is activated.
 */
@SuppressWarnings("restriction")
class LibraryEditorActivationListener extends PartListener2Adapater
{
	private final GraphViewer viewer;
  /**
   * Node revealed last; it is read and written only inside the UI-thread task.
   */
  private ProjectNode lastRevealedNode;

  LibraryEditorActivationListener(GraphViewer viewer)
	{
		this.viewer = viewer;
    register();
	}
  
  private void register()
  {
    IPartService partService = EclipseUiUtil.getPartService();
    if (partService != null)
    {
      partService.addPartListener(this);
    }
  }
  
  void unregister()
  {
    IPartService partService = EclipseUiUtil.getPartService();
    if (partService != null)
    {
      partService.removePartListener(this);
    }
  }

  @Override
	public void partActivated(IWorkbenchPartReference partRef)
	{
		if (!"ch.veltavan.ivy.designer.library.ui.editor.LibraryEditor".equals(partRef.getId()))
		{
			return;
		}
		// Passing true restores the part if it has not been created yet.
		IWorkbenchPart part = partRef.getPart(true);
		if (part == null)
		{
			return;
		}
		if (!(part instanceof LibraryEditor))
		{
			return;
		}
		IResource editResource = ((LibraryEditor) part).getDataModel().getResource();
		if (editResource == null)
		{
			return;
		}
		libraryResourceEditorActivated(editResource);
	}

	private void libraryResourceEditorActivated(IResource editResource)
	{
	  new SwtRunnable(viewer.getControl().getDisplay())
    {
      @Override
      public void run()
      {
        if (lastRevealedNode != null)
        {
          viewer.unReveal(lastRevealedNode);
        }
        // A node built from only the resource matches the graph's node for that library, because
        // ProjectNode compares nothing but the resource.
        lastRevealedNode = new ProjectNode(editResource);
        viewer.reveal(lastRevealedNode);
      }
    }.asyncExec();
	}
  
}
