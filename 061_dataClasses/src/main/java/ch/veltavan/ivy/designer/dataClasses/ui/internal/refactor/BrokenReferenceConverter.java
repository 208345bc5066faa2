/*
 * Turns process files found by a reference search into broken-reference entries with a readable
 * description. For each file it loads the process model and checks its kind. User dialog kinds are
 * described by the id of the user dialog found at the file's parent folder; other kinds are
 * described by the process path. Both descriptions include the project name and the refactoring
 * verb, and entries go straight into the caller's set.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor;

import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.BrokenReference;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.IBrokenReference;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.util.IvyRuntimeException;

import java.text.MessageFormat;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;

public class BrokenReferenceConverter
{
  /**
   * MessageFormat treats a single quote as an escape, so each '' prints one literal quote around
   * the argument. {2} takes the refactoring verb, such as deleted or moved.
   */
  private static final String BROKEN_PROCESS_DECL_DISPLAY = "From process ''{0}'' in project ''{1}'' to {2} data class";
  private static final String BROKEN_RD_PROCESS_DECL_DISPLAY = "From User Dialog (logic) ''{0}'' in project ''{1}'' to {2} data class";

  /**
   * Mutates brokenRefs in place. A ResourceDataModelException aborts the loop with an
   * IvyRuntimeException, and entries already added for earlier files stay in the set.
   */
  static void convertToBrokenProcessReferences(Set<IBrokenReference> brokenRefs,
          List<IFile> processFiles, final String refactorType)
  {
    for (IFile processFile : processFiles)
    {
      IIvyProject brokenProject = IIvyProject.of(processFile.getProject());
      String displayString;
      try
      {
        var process = IProjectProcessManager.of(brokenProject.project()).getDataModelFor(processFile);
        if (ProcessKind.getUserDialogKinds().contains(process.getKind()))
        {
          // The user dialog model is looked up by the folder containing the process file, not by
          // the file itself.
          IProjectUserDialog ud = IProjectUserDialogManager.of(brokenProject.project())
                  .getDataModelFor(processFile.getParent());
          displayString = MessageFormat.format(BROKEN_RD_PROCESS_DECL_DISPLAY,ud.getId(),
                  brokenProject.getProject().getName(), refactorType);
        }
        else
        {
          displayString = MessageFormat.format(BROKEN_PROCESS_DECL_DISPLAY, process.getPath(),
                  brokenProject.getProject().getName(), refactorType);
        }
      }
      catch (ResourceDataModelException ex)
      {
        throw new IvyRuntimeException("Could not access process: " + processFile, ex);
      }
      brokenRefs.add(new BrokenReference(displayString, processFile));
    }
  }
}
