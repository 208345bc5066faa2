/*
 * Context-menu action that opens the data class of a selected process data variable in the data
 * class editor. selectionChanged keeps the selected variable, or null unless exactly one element
 * is selected. setActivePart keeps the part whose page hosts the editor, and run needs both. The
 * variable's reference type name is looked up among its project's data classes, and that class's
 * resource file is opened.
 */
package ch.veltavan.ivy.designer.engine.ui.actions;

import ch.veltavan.ivy.designer.engine.ui.debug.processdata.IProcessDataVariable;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

@SuppressWarnings("restriction")
public class OpenProcessDataClass implements IObjectActionDelegate, IActionDelegate2
{
  private static final Logger LOGGER = Logger.getPackageLogger(OpenProcessDataClass.class);

  private IProcessDataVariable variable;
  private IWorkbenchPart part;

  /**
   * @see IObjectActionDelegate#run(org.eclipse.jface.action.IAction)
   */
  @Override
  public void run(IAction action)
  {
    if (variable != null)
    {
      try
      {
        // Any failure during the lookup or the opening is logged instead of being passed to the
        // caller, for example a missing class or a resource that is not a file.
        IDataClass dataClass = IProjectDataClassManager.of(variable.getProject().project()).getDataClass(variable.getReferenceTypeName());
        FileEditorInput fi = new FileEditorInput((IFile) dataClass.getResource());
        IDE.openEditor(
            part.getSite().getPage(),
            fi,
            "ch.veltavan.ivy.designer.dataClasses.ui.editor.DataClassEditor");
      }
      catch (Exception ex)
      {
        LOGGER.error("Could not open process data editor", ex);
      }
    }
  }

  /**
   * @see IObjectActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
   */
  @Override
  public void selectionChanged(IAction action, ISelection selection)
  {
    // Both casts expect a structured selection whose single element is a process data variable.
    if ( ((IStructuredSelection)selection).size() == 1 )
    {
      variable = (IProcessDataVariable)(((IStructuredSelection)selection).getFirstElement());
    }
    else
    {
      variable = null;
    }
  }

  @Override
  public void init(IAction action)
  {}

  @Override
  public void runWithEvent(IAction action, Event event)
  {
    // The event is not used, so both entry points behave the same.
    run(action);
  }

  @Override
  public void dispose()
  {}

  /**
   * @see IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
   */
  @Override
  public void setActivePart(IAction action, IWorkbenchPart targetPart)
  {
    part = targetPart;
  }

}
