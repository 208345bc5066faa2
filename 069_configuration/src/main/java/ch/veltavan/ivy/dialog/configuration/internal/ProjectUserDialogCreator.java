/*
 * Builds a new user dialog as one workspace operation. It creates the dialog folder, has the
 * registered view technology create its view resources, writes a data class and then writes a
 * process bound to that data class. The steps run in a fixed order: each step needs the resources
 * made by the step before it, and the process is given the data class's name.
 * ResourceDataModelException is turned into a CoreException so it can leave run(), and
 * ProjectUserDialogManager turns it back into a ResourceDataModelException.
 */
package ch.veltavan.ivy.dialog.configuration.internal;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.IvyConstants;
import ch.veltavan.ivy.dialog.configuration.DialogCreationParameters;
import ch.veltavan.ivy.dialog.configuration.IViewTechnologyConfiguration;
import ch.veltavan.ivy.dialog.configuration.ViewTechnologyConfigurationRegistry;
import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.rdm.resource.ProcessCreator;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldModifier;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Workspace operation implementation for UserDialog creation
 */
@SuppressWarnings("restriction")
class ProjectUserDialogCreator implements IWorkspaceRunnable
{
  /**
   * Supplies every input the steps read: the dialog folders, id, name, view technology id, data
   * class fields, start signature and parameter mappings.
   */
  private final DialogCreationParameters creationParameters;
  private final IProjectProcessManager processManager;
  private final IProjectDataClassManager dataclassManager;

  ProjectUserDialogCreator(DialogCreationParameters creationParameters,
          IProjectProcessManager processManager, IProjectDataClassManager dataclassManager)
  {
    this.creationParameters = creationParameters;
    this.processManager = processManager;
    this.dataclassManager = dataclassManager;
  }

  @Override
  public void run(IProgressMonitor monitor) throws CoreException
  {
    try
    {
      creationParameters.dialogFolder().create();
      // The folder (and the view file of a form) is written through the project's file system, so
      // the workspace learns of it only by a refresh: before the view resources that are made as
      // workspace files (JSF) and after those written to the file system (form).
      creationParameters.getDialogFolder().refreshLocal(IResource.DEPTH_INFINITE, monitor);
      // Runs only after the folder exists and is refreshed, because the view technology writes its
      // files into that folder.
      createViewTechnologySpecificResources();
      creationParameters.getDialogFolder().refreshLocal(IResource.DEPTH_INFINITE, monitor);
      // The data class comes before the process because the process is created with the data
      // class's name.
      IDataClass dataClass = createDataClass();
      createProcess(dataClass.getName());
    }
    catch (ResourceDataModelException ex)
    {
      // ProjectUserDialogManager.createNewDataModel checks the status's exception for a
      // ResourceDataModelException and rethrows it unwrapped.
      throw EclipseUtil.createCoreException(ex);
    }
  }

  private void createViewTechnologySpecificResources()
  {
    String viewTechId = creationParameters.getViewTechnologyId();
    IViewTechnologyConfiguration viewTech = assertViewTechnologyExists(viewTechId);

    viewTech.createViewResources(creationParameters);
  }

  private IViewTechnologyConfiguration assertViewTechnologyExists(String viewTechnologyId)
  {
    // An unknown id gives null here and leads to an IllegalStateException, which is unchecked and
    // so leaves run() unconverted, after the dialog folder has already been created.
    IViewTechnologyConfiguration viewTech = ViewTechnologyConfigurationRegistry.getInstance().getViewTechnologyConfiguration(viewTechnologyId);
    if (viewTech == null)
    {
      throw new IllegalStateException("No view technology registered for '" + viewTechnologyId + "'");
    }
    return viewTech;
  }

  private void createProcess(String dataClassName)
  {
    // For dialog name "Order" and id "demo.Order", the process is named "OrderProcess" and placed
    // in namespace "src_hd/demo.Order", with default content plus the dialog's start signature and
    // caller/result mappings.
    ProcessCreator.ProcessCreationParameters params = ProcessCreator.create(ProjectMapper.from(creationParameters.getDialogRootFolder().getProject()), creationParameters.getDialogName() + "Process")
            .namespace("src_hd/" + creationParameters.getDialogId())
            .kind(getProcessKind())
            .dataClassName(dataClassName)
            .createDefaultContent(true)
            .signature(creationParameters.getStartMethodSignature())
            .calleeParamMappings(creationParameters.getProcessCreationMappings().getCalleeParamMappings())
            .calleeResultMappings(creationParameters.getProcessCreationMappings().getCalleeResultMappings())
            .toCreator()
            .getCreateParameters();

    processManager.createProcess(params).save();
  }

  private ProcessKind getProcessKind()
  {
    String viewTechId = creationParameters.getViewTechnologyId();
    // Only JSF-based view technology ids map to a process kind; any other id throws here, after
    // the folder, view resources and data class already exist.
    if (IvyConstants.ViewTechnology.JSFBASED.contains(viewTechId))
    {
      return ProcessKind.HTML_DIALOG;
    }
    throw new IllegalStateException("no process kind for this view technology available " + viewTechId);
  }

  private IDataClass createDataClass()
  {
    // For id "demo.Order" and name "Order", the data class is "demo.Order.OrderData".
    String fQName = creationParameters.getDialogId() + "." + creationParameters.getDialogName() + "Data";
    IDataClass dataClass = dataclassManager.createNewDataModelFor(creationParameters.getDialogRootFolder(), fQName);
    // Offline view technologies keep the data class persistable and mark each field PERSISTENT;
    // all others make the class non-persistable and leave its fields unmarked.
    boolean offline = IvyConstants.ViewTechnology.OFFLINE.contains(creationParameters.getViewTechnologyId());
    if (!offline)
    {
      dataClass.setIsPersistable(false);
    }

    for (VariableDesc fieldDescription : creationParameters.getDataClassFields())
    {
      // The field type is stored by its type name.
      IDataClassField field = dataClass.addField(fieldDescription.getName(), fieldDescription.getType().getName());
      if (offline)
      {
        field.addModifier(DataClassFieldModifier.PERSISTENT);
      }
    }
    // Saved before returning, so the process created next refers to a data class that already
    // exists.
    dataClass.save();
    return dataClass;
  }
}
