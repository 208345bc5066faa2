/*
 * Holds the values the new-user-dialog wizard gathers from its page: the target project, the panel
 * generation settings, an in/out data mapping model and the process the dialog is called from. The
 * fields are read and written only through plain getters and setters.
 */
package ch.veltavan.ivy.designer.dialog.ui.wizard;

import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.dataclass.inoutmapping.InOutMappingModel;

import java.util.Observable;

/**
 * contains all data which could come from the UI, that {@link NewUserDialogWizard} needs to know<br>
 *
 */
public class NewUserDialogWizardData extends Observable
{
  private IIvyProject project;
  /**
   * Created eagerly, so getPanelGenData returns a usable object unless the setter replaces it.
   */
  private PanelGenData panelGenData = new PanelGenData();
  private InOutMappingModel inOutDataMappingModel;
  /**
   * May stay null; the wizard page then applies no project visibility check against a caller.
   */
  private IProcess callingProcess;

  public IIvyProject getProject()
  {
    return project;
  }

  public void setProject(IIvyProject project)
  {
    this.project = project;
  }

  public PanelGenData getPanelGenData()
  {
    return panelGenData;
  }

  public void setPanelGenData(PanelGenData panelGenData)
  {
    this.panelGenData = panelGenData;
  }

  public void setInOutDataMappingModel(InOutMappingModel inOutDataMappingModel)
  {
    this.inOutDataMappingModel = inOutDataMappingModel;
  }

  public InOutMappingModel getInOutDataMappingModel()
  {
    return inOutDataMappingModel;
  }

  public void setCallingProcess(IProcess callingProcess)
  {
    this.callingProcess = callingProcess;
  }

  public IProcess getCallingProcess()
  {
    return callingProcess;
  }
}
