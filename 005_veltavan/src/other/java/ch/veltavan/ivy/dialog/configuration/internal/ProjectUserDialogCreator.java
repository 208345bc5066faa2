/*
 * Creates a new user dialog in a project from one set of creation parameters. run creates the
 * dialog folder, then the view-technology resources, then a data class, then a process. The
 * process comes last because it is bound to the name of the data class that was just saved. The
 * view technology id picks the registered configuration that writes the view resources. The same
 * id sets the process kind, and only JSF-based ids are accepted. Offline ids also change how the
 * data class is persisted. The creator keeps no state beyond the parameters and the two project
 * managers it writes through.
 */
package ch.veltavan.ivy.dialog.configuration.internal;

import ch.veltavan.ivy.IvyConstants;
import ch.veltavan.ivy.dialog.configuration.DialogCreationParameters;
import ch.veltavan.ivy.dialog.configuration.IViewTechnologyConfiguration;
import ch.veltavan.ivy.dialog.configuration.ViewTechnologyConfigurationRegistry;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.rdm.resource.ProcessCreator;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldModifier;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;

/**
 * User dialog creation for a project
 */
class ProjectUserDialogCreator
{
  private final DialogCreationParameters creationParameters;
  private final IProjectProcessManager processManager;
  private final IProjectDataClassManager dataclassManager;

  ProjectUserDialogCreator(DialogCreationParameters creationParameters,
          IProjectProcessManager processManager,
          IProjectDataClassManager dataclassManager)
  {
    this.creationParameters = creationParameters;
    this.processManager = processManager;
    this.dataclassManager = dataclassManager;
  }

  public void run()
  {
    // The folder is created before anything else so the later steps have a place to write into.
    creationParameters.dialogFolder().create();
    createViewTechnologySpecificResources();
    IDataClass dataClass = createDataClass();
    createProcess(dataClass.getName());
  }

  private void createViewTechnologySpecificResources()
  {
    String viewTechId = creationParameters.getViewTechnologyId();
    // An id that no configuration is registered for throws IllegalStateException here, before any
    // view resource is written.
    IViewTechnologyConfiguration viewTech = assertViewTechnologyExists(viewTechId);
    viewTech.createViewResources(creationParameters);
  }

  private IViewTechnologyConfiguration assertViewTechnologyExists(String viewTechnologyId)
  {
    IViewTechnologyConfiguration viewTech = ViewTechnologyConfigurationRegistry.instance().find(viewTechnologyId);
    if (viewTech == null)
    {
      throw new IllegalStateException("No view technology registered for '" + viewTechnologyId + "'");
    }
    return viewTech;
  }

  private void createProcess(String dataClassName)
  {
    // The process is named after the dialog and placed under a dialog namespace. For example,
    // dialog name Person with id a.b.Person gives PersonProcess in namespace dialog/a.b.Person.
    // Its start signature and caller parameter and result mappings all come from the creation
    // parameters.
    var params = ProcessCreator.create(creationParameters.getProject(),
      creationParameters.getDialogName() + "Process")
        .namespace("dialog/" + creationParameters.getDialogId())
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
    // Any id outside the JSF-based set throws, so only HTML dialog processes can be created.
    if (IvyConstants.ViewTechnology.JSFBASED.contains(viewTechId))
    {
      return ProcessKind.HTML_DIALOG;
    }
    throw new IllegalStateException("no process kind for this view technology available "+viewTechId);
  }

  private IDataClass createDataClass()
  {
    // For example, id a.b.Person and name Person give the data class a.b.Person.PersonData.
    String fQName = creationParameters.getDialogId()
            + "." + creationParameters.getDialogName()
            + "Data";
    IDataClass dataClass = dataclassManager.createNewDataModelFor(creationParameters.dialogRootFolder(), fQName);
    // For an offline view technology the persistable flag is left as createNewDataModelFor set it,
    // and each field gets the PERSISTENT modifier. Any other view technology marks the class
    // non-persistable and adds plain fields.
    boolean offline = IvyConstants.ViewTechnology.OFFLINE.contains(creationParameters.getViewTechnologyId());
    if (!offline)
    {
      dataClass.setIsPersistable(false);
    }

    for (VariableDesc fieldDescription : creationParameters.getDataClassFields())
    {
      IDataClassField field = dataClass.addField(fieldDescription.getName(), fieldDescription.getType().getName());
      if (offline)
      {
        field.addModifier(DataClassFieldModifier.PERSISTENT);
      }
    }

    // The class is saved once, after all fields are added, and its name then feeds createProcess.
    dataClass.save();
    return dataClass;
  }
}
