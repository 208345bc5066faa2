/*
 * Backs a workbench command that encrypts project variables flagged by variable problem markers on
 * the file open in the active editor. getMarkers walks from the workbench to the active window,
 * page, editor and its file input, and returns that file's markers of the variable problem marker
 * type. isEnabled and execute both start from getMarkers and treat a null result as nothing to do.
 * Deciding whether a marker qualifies, and the encryption itself, is left to
 * VariableValidationProblemSolver.
 */
package ch.veltavan.ivy.designer.vars;

import java.util.Arrays;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class VariableEncrypt extends AbstractHandler
{

 public VariableEncrypt()
 {
 }

 /**
  * Enabled only when at least one marker has the encrypt quick fix; a lookup failure disables the
  * command instead of propagating.
  */
 public boolean isEnabled()
 {
  try
  {
   IMarker[] markers = getMarkers();
   if (markers == null)
   {
    return false;
   }
   return Arrays.stream(markers)
      .anyMatch(VariableValidationProblemSolver::canSolveMarker);
  }
  catch (CoreException ex)
  {
   return false;
  }
 }

 @Override
 public Object execute(ExecutionEvent event) throws ExecutionException
 {
  try
  {
   var solver = new VariableValidationProblemSolver();
   IMarker[] markers = getMarkers();
   if (markers != null)
   {
    // Every marker is passed on, because run itself skips markers that are not marked for
    // encryption.
    Arrays.stream(markers).forEach(solver::run);
   }
  }
  catch (CoreException ex)
  {
   throw new ExecutionException("Cannot encrypt variables", ex);
  }
  return null;
 }

 /**
  * Each missing link in the workbench chain, or an editor input that is not a file, ends with null
  * rather than an empty array. Only the exact marker type is searched, since subtypes are
  * excluded.
  */
 protected IMarker[] getMarkers() throws CoreException
 {
  IWorkbench workbench = PlatformUI.getWorkbench();
  if (workbench == null)
  {
   return null;
  }
  IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
  if (activeWorkbenchWindow == null)
  {
   return null;
  }
  IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
  if (activePage == null)
  {
   return null;
  }
  IEditorPart editor = activePage.getActiveEditor();
  if (editor == null)
  {
   return null;
  }
  IEditorInput input = editor.getEditorInput();
  if (input instanceof IFileEditorInput)
  {
   IFileEditorInput fileInput = (IFileEditorInput) input;
   return fileInput.getFile().findMarkers("ch.veltavan.ivy.designer.vars.VariableProblemMarker", false, IResource.DEPTH_ONE);
  }
  return null;
 }

}
