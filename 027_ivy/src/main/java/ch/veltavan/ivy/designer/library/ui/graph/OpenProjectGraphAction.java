/*
 * Toolbar action that opens or activates the project graph view and selects the library a subclass
 * supplies through getLibrary.
 */
package ch.veltavan.ivy.designer.library.ui.graph;

import ch.veltavan.ivy.designer.configuration.DesignerConfigurationPlugin;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.library.ILibraryConfiguration;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public abstract class OpenProjectGraphAction extends Action
{
  public OpenProjectGraphAction()
  {
    this.setToolTipText("Show project graph");
    setImageDescriptor(DesignerConfigurationPlugin.Icons.GRAPH);
  }

  @Override
  public void run()
  {
    try
    {
      IWorkbenchPage page = EclipseUiUtil.getActiveWorkbenchPage();
      // showView creates the view if needed and activates it; the cast assumes the view under ID
      // is a ProjectGraphView.
      ProjectGraphView graphView = (ProjectGraphView) page.showView(ProjectGraphView.ID);
      graphView.highlightNode(getLibrary());
    }
    catch (PartInitException ex)
    {
      // When the view cannot be opened, the error is only printed and nothing is highlighted.
      ex.printStackTrace();
    }
  }

  protected abstract ILibraryConfiguration getLibrary();
}
