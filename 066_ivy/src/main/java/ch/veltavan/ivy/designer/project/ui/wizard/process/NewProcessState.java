/*
 * Mutable holder for the new-process wizard's choices, read directly by same-package classes such
 * as NewProcessBuilder and ProcessDataClass. A non-null projectState marks the target project as
 * one still being created.
 */
package ch.veltavan.ivy.designer.project.ui.wizard.process;

import ch.veltavan.ivy.designer.project.ui.wizard.NewIvyProjectWizardState;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.dataclass.inoutmapping.InOutMappingModel;

import org.apache.commons.lang3.StringUtils;

public class NewProcessState
{
  IIvyProject project;
  NewIvyProjectWizardState projectState;

  String parentPath;
  String processName;
  ProcessKind processKind= ProcessKind.NORMAL; // default
  /**
   * Stays true until setProcessKind is called.
   */
  boolean processKindSelectable = true;
  public String processDataClass;
  InOutMappingModel inOutMappingModel;
  IProcess callingProcess;

  boolean isNewProject()
  {
    return projectState != null;
  }

  public void setProcessKind(ProcessKind processKind)
  {
    this.processKind = processKind;
    // Setting the kind through this method also locks it, so a kind given by the caller cannot be
    // changed afterwards.
    this.processKindSelectable = false;
  }

  public void setCallingProcess(IProcess callingProcess)
  {
    this.callingProcess = callingProcess;
  }

  public void setNewProjectWizard(NewIvyProjectWizardState ideProjectInfo)
  {
    this.projectState = ideProjectInfo;
  }

  public boolean isEmpty()
  {
    // Null, empty and whitespace-only names all count as empty.
    return StringUtils.isBlank(processName);
  }
}
