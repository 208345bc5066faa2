/*
 * Builds the resources of a new user dialog as one workspace operation: the dialog folder, the
 * view-technology resources, a data class, a dialog process and a descriptor with a default start
 * method. Each step gets one unit of the parent monitor through a SubProgressMonitor. The steps
 * run in a fixed order, because the process is created with the name of the data class returned by
 * the step before it. The managers passed in come from the owning project manager, and only the
 * DialogCreationParameters decide names, folders and fields. A ResourceDataModelException from any
 * step is wrapped into a CoreException for the workspace runner.
 */
package ch.veltavan.ivy.dialog.configuration.internal;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.IvyConstants;
import ch.veltavan.ivy.components.ProcessKind;
import ch.veltavan.ivy.dialog.configuration.DialogCreationParameters;
import ch.veltavan.ivy.dialog.configuration.IViewTechnologyConfiguration;
import ch.veltavan.ivy.dialog.configuration.ViewTechnologyConfigurationRegistry;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.RdInterfacePartFactory;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldModifier;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;

import java.util.List;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * {@link IWorkspaceRunnable} which creates a user dialog.
 */
@SuppressWarnings("restriction")
class ProjectUserDialogCreator implements IWorkspaceRunnable
{
  /**
   * Supplies the folders, dialog id and name, view technology id, data fields and start-method
   * arguments used by every step.
   */
  private final DialogCreationParameters creationParameters;
  private final IProjectResourceDataModel<IRichDialogDescriptor> descriptorManager;
  private final IProjectProcessManager processManager;
  private final IProjectDataClassManager dataclassManager;

  ProjectUserDialogCreator(
          DialogCreationParameters creationParameters,
          IProjectResourceDataModel<IRichDialogDescriptor> descriptorManager,
          IProjectProcessManager processManager,
          IProjectDataClassManager dataclassManager)
  {
    this.creationParameters = creationParameters;
    this.descriptorManager = descriptorManager;
    this.processManager = processManager;
    this.dataclassManager = dataclassManager;
  }

  @Override
  public void run(IProgressMonitor monitor) throws CoreException
  {
    monitor.beginTask("Creating user dialog", 6);
    try
    {
      // The dialog folder is created first because the view resources, process and descriptor
      // below are placed in it.
      EclipseResourceUtil.createContainers(creationParameters.getDialogFolder(), true, true, new SubProgressMonitor(monitor, 1));
      createViewTechnologySpecificResources(new SubProgressMonitor(monitor, 1));
      IDataClass dataClass = createDataClass(new SubProgressMonitor(monitor, 1));
      // Runs after createDataClass because the process is bound to the name of the data class just
      // created.
      createProcess(dataClass.getName(), new SubProgressMonitor(monitor, 1));
      createInterface(new SubProgressMonitor(monitor, 1));
    }
    catch (ResourceDataModelException ex)
    {
      // Wrapped so the exception fits the CoreException signature of IWorkspaceRunnable.run;
      // ProjectUserDialogManager unwraps it again.
      throw EclipseUtil.createCoreException(ex);
    }
    finally
    {
      // Runs on success and on failure, so the parent monitor is always completed.
      monitor.done();
    }
  }

  private void createViewTechnologySpecificResources(IProgressMonitor monitor)
  {
    String viewTechId = creationParameters.getViewTechnologyId();
    // When no configuration is registered for the id, this throws IllegalStateException before any
    // view resource is written.
    IViewTechnologyConfiguration viewTech = assertViewTechnologyExists(viewTechId);
    viewTech.createViewResources(creationParameters, monitor);
  }

  /**
   * Gets the view technology configuration but asserts that it exists.
   */
  private IViewTechnologyConfiguration assertViewTechnologyExists(String viewTechnologyId)
  {
    IViewTechnologyConfiguration viewTech = ViewTechnologyConfigurationRegistry.getInstance().getViewTechnologyConfiguration(viewTechnologyId);
    if (viewTech == null)
    {
      throw new IllegalStateException("No view technology registered for '"+viewTechnologyId+"'");
    }
    return viewTech;
  }

  private IProcess createProcess(String dataClassName, IProgressMonitor monitor) throws ResourceDataModelException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    monitor.beginTask("Creating dialog process", 2);
    // The process is named after the dialog plus a suffix, e.g. dialog name Foo gives FooProcess.
    // It is created in the dialog folder with the kind from getProcessKind and is saved as the
    // second unit of work.
    IProcess process = processManager.createNewDataModelFor(
            creationParameters.getDialogFolder(), creationParameters.getDialogName()+"Process",
            new SubProgressMonitor(monitor, 1),
            getProcessKind(), dataClassName, true);
    process.save(new SubProgressMonitor(monitor, 1));
    return process;
  }

  private ProcessKind getProcessKind()
  {
    // Technology ids in the JSF set get an HTML dialog process; every other id, including an
    // unknown one, falls back to a rich dialog process.
    if (IvyConstants.JSF_VIEW_TECHNOLOGIES.contains(creationParameters.getViewTechnologyId()))
    {
      return ProcessKind.HTML_DIALOG;
    }
    return ProcessKind.RICH_DIALOG;
  }

  private IDataClass createDataClass(IProgressMonitor monitor) throws ResourceDataModelException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    monitor.beginTask("Creating dialog data", 2);
    // The qualified name is the dialog id, a dot, then the dialog name with the suffix Data; e.g.
    // id a.b.Foo and name Foo give a.b.Foo.FooData. It is created under the dialog root folder,
    // not the dialog folder.
    String fQName = creationParameters.getDialogId() + "." + creationParameters.getDialogName()+"Data";
    IDataClass dataClass = dataclassManager.createNewDataModelFor(
            creationParameters.getDialogRootFolder(),
            fQName, new SubProgressMonitor(monitor, 1));
    // Each requested field is added by name and type name and marked PERSISTENT before a single
    // save; an empty field list yields a data class with no fields.
    for (VariableDesc fieldDescription : creationParameters.getDataClassFields())
    {
      IDataClassField addedField = dataClass.addField(fieldDescription.getName(), fieldDescription.getType().getName());
      addedField.addModifier(DataClassFieldModifier.PERSISTENT);
    }
    dataClass.save(new SubProgressMonitor(monitor, 1));
    return dataClass;
  }

  private IRichDialogDescriptor createInterface(IProgressMonitor monitor) throws ResourceDataModelException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    monitor.beginTask("Creating dialog descriptor", 2);
    // The descriptor stores the view technology id, which the manager later reads back to choose
    // the configuration that decorates the dialog.
    IRichDialogDescriptor dialogInterface = descriptorManager.createNewDataModelFor(
            creationParameters.getDialogFolder(),
            creationParameters.getDialogName(),
            new SubProgressMonitor(monitor, 1),
            creationParameters.getViewTechnologyId());
    // The start method is built unlinked and then linked into the descriptor before the descriptor
    // is saved.
    RdInterfacePartFactory.createLinkedRdMethodDesc(dialogInterface, getDefaultStartMethod());
    dialogInterface.save(new SubProgressMonitor(monitor, 1));
    return dialogInterface;
  }

  private IRdMethodDesc getDefaultStartMethod()
  {
    // Every created dialog gets this start method, whose parameters mirror the process creation
    // mappings.
    IRdMethodDesc start = RdInterfacePartFactory.createUnlinkedRdMethodDesc(true);
    start.setName("start");
    start.setDescription("Default dialog start method.");
    List<VariableDesc> inputArguments = creationParameters.getProcessCreationMappings().getInputArguments();
    // Parameters keep the order of the mapping lists, so the argument at index 0 becomes position
    // 0, and each gets an empty description; outputs below follow the same rule.
    for(int pos = 0; pos < inputArguments.size(); pos++)
    {
      VariableDesc inputArgument = inputArguments.get(pos);
      start.addInputParameter(inputArgument.getName(), inputArgument.getType().getName(), "", pos);
    }
    List<VariableDesc> outputArguments = creationParameters.getProcessCreationMappings().getOutputArguments();
    for(int pos = 0; pos < outputArguments.size(); pos++)
    {
      VariableDesc outputArgument = outputArguments.get(pos);
      start.addOutputParameter(outputArgument.getName(), outputArgument.getType().getName(), "", pos);
    }
    return start;
  }

}
