/*
 * Creates a process, and when needed its data class, in a project from parameters gathered through
 * a fluent builder. create(project, name) makes a Builder whose setters fill one
 * ProcessCreationParameters object; toCreator hands that object and the listener list to a new
 * ProcessCreator. createModelInternal then runs the steps in a fixed order: make sure the data
 * class exists, let the project's process manager create the process and save it, then tell each
 * listener. The created process is kept and exposed through getCreatedProcess.
 */
package ch.veltavan.ivy.process.resource;

import ch.veltavan.api.API;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.components.ProcessKind;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.process.model.create.ProcessCreationMappingParams;
import ch.veltavan.ivy.process.ProcessNavigationUtil;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.resource.datamodel.AbstractResourceDataModelCreator;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.DataClassNavigationUtil;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassCreator;
import ch.veltavan.util.GuidUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class ProcessCreator extends AbstractResourceDataModelCreator<IProcess>
{
  /**
   * Null until createModelInternal has created and saved the process; it is set before listeners
   * are notified.
   */
  private IProcess createdProcess;
  private ProcessCreationParameters createParameters;
  private List<IProcessCreateListener> createListeners = new ArrayList<>();

  private ProcessCreator(ProcessCreationParameters parameters, List<IProcessCreateListener> processCreateListeners)
  {
    this.createParameters = parameters;
    // Keeps the builder's list object itself, not a copy, so changes the caller makes to that list
    // before creation are seen at notification time.
    this.createListeners = processCreateListeners;
  }

  @Override
  protected IProcess createModelInternal(IProgressMonitor monitor) throws ResourceDataModelException
  {
    // Normalized first because the later steps split sub-monitors off it.
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    // A ResourceDataModelException in either creation step stops the rest, so listeners are told
    // only after the process was created and saved.
    createDataClassIfMissing(monitor);
    createdProcess = createProcess(monitor);
    notifyProcessCreated();
    return createdProcess;
  }

  private void notifyProcessCreated()
  {
    for (IProcessCreateListener listener : createListeners)
    {
      // Listeners receive the parameters, not the created process, in list order.
      listener.processCreated(createParameters);
    }
  }

  public ProcessCreationParameters getCreateParameters()
  {
    return createParameters;
  }

  public IProcess getCreatedProcess()
  {
    return createdProcess;
  }

  private void createDataClassIfMissing(IProgressMonitor monitor) throws ResourceDataModelException
  {
    IProjectDataClassManager manager = getProjectDataClassManager();
    // Without dataClassName(...) this is the project's default data class name, set in the
    // parameters constructor.
    IDataClass dataClass = manager.findDataClass(createParameters.getDataClassName());
    if (dataClass == null)
    {
      // The fields from dataClassFields are used only here, so for a data class that already
      // exists they are ignored.
      var dataclassCreate = new DataClassCreator(manager, createParameters.getDataClassName(), createParameters.getDataClassFields());
      dataclassCreate.createDataModel(MonitorUtil.newSub(monitor, 1));
    }
  }

  private IProjectDataClassManager getProjectDataClassManager()
  {
    return DataClassNavigationUtil.getProjectDataClassManager(createParameters.targetProject);
  }

  private IProcess createProcess(IProgressMonitor monitor) throws ResourceDataModelException
  {
    var manager = getProjectProcessManager();
    // The manager builds the process from the whole parameter object, including kind, id,
    // namespace and mappings; it is saved before being returned.
    var process = manager.createProcess(createParameters, MonitorUtil.newSub(monitor, 1));
    process.save(MonitorUtil.newSub(monitor, 1));
    return process;
  }

  private IProjectProcessManager getProjectProcessManager()
  {
    return ProcessNavigationUtil.getProjectProcessManager(createParameters.targetProject);
  }

  public static Builder create(IProject targetProject, String name)
  {
    return new Builder(targetProject, name);
  }

  public static class Builder
  {
    private final ProcessCreationParameters parameters;
    private List<IProcessCreateListener> createListeners = new ArrayList<>();

    private Builder(IProject targetProject, String name)
    {
      // Built eagerly, so a null project or blank name fails already in create(), before any
      // setter runs.
      parameters = new ProcessCreationParameters(targetProject, name);
    }

    public Builder kind(ProcessKind kind)
    {
      parameters.kind = kind;
      return this;
    }

    public Builder namespace(String targetNamespace)
    {
      parameters.namespace = targetNamespace;
      return this;
    }

    public Builder dataClassName(String fqDataClassName)
    {
      parameters.dataClassName = fqDataClassName;
      return this;
    }

    public Builder dataClassFields(List<VariableDesc> dataClassFieldsToCreate)
    {
      // Copied and wrapped unmodifiable, so later changes to the caller's list do not reach the
      // parameters; the mapping setters below do the same.
      parameters.dataClassFields = Collections.unmodifiableList(new ArrayList<>(dataClassFieldsToCreate));
      return this;
    }

    public Builder createDefaultContent(boolean doCreate)
    {
      parameters.createDefaultContent = doCreate;
      return this;
    }

    public Builder signature(CallSignature startSignature)
    {
      // The previous signature is ignored and replaced as a whole.
      parameters.mappings.modifySignature(old -> startSignature);
      return this;
    }

    public Builder callerInMappings(List<Mapping> mappings)
    {
      var inMappings = Collections.unmodifiableList(new ArrayList<>(mappings));
      parameters.mappings.setCallerInMappings(inMappings);
      return this;
    }

    public Builder callerOutMappings(List<Mapping> mappings)
    {
      var outMappings = Collections.unmodifiableList(new ArrayList<>(mappings));
      parameters.mappings.setCallerOutMappings(outMappings);
      return this;
    }

    public Builder calleeParamMappings(List<Mapping> mappings)
    {
      var paramMappings = Collections.unmodifiableList(new ArrayList<>(mappings));
      parameters.mappings.setCalleeParamMappings(paramMappings);
      return this;
    }

    public Builder calleeResultMappings(List<Mapping> mappings)
    {
      var resultMappings = Collections.unmodifiableList(new ArrayList<>(mappings));
      parameters.mappings.setCalleeResultMappings(resultMappings);
      return this;
    }

    public Builder creationListeners(List<IProcessCreateListener> processCreateListeners)
    {
      // Unlike the other list setters this stores the caller's list without copying it.
      this.createListeners = processCreateListeners;
      return this;
    }

    public ProcessCreator toCreator()
    {
      // Each call returns a creator sharing the same parameters object, so setters called
      // afterwards still change what that creator will use.
      return new ProcessCreator(parameters, createListeners);
    }
  }

  public static class ProcessCreationParameters
  {
    private final IProject targetProject;
    private final String name;

    private String namespace;
    private ProcessKind kind = ProcessKind.NORMAL;
    private boolean createDefaultContent = true;
    /**
     * A fresh identifier is generated per parameters instance; the builder offers no setter for
     * it.
     */
    private String id = GuidUtil.generateID();
    private String dataClassName;
    /**
     * Empty by default, so a missing data class is created without fields unless dataClassFields
     * was set.
     */
    private List<VariableDesc> dataClassFields = Collections.emptyList();
    private ProcessCreationMappingParams mappings = new ProcessCreationMappingParams();

    private ProcessCreationParameters(IProject targetProject, String name)
    {
      API.checkNotNull(targetProject, "targetProject");
      if (StringUtils.isBlank(name))
      {
        throw new IllegalArgumentException("The process name should be a non empty string.");
      }
      this.targetProject = targetProject;
      this.name = name;
      // Resolved once here from the project's data class manager; dataClassName(...) overrides it.
      this.dataClassName = DataClassNavigationUtil.getProjectDataClassManager(targetProject).getDefaultDataClassName();
    }

    public String getName()
    {
      return name;
    }

    public String getNamespace()
    {
      return namespace;
    }

    public IProject getTargetProject()
    {
      return targetProject;
    }

    /**
     * Turns the dotted namespace into folders; for example namespace "a.b" and name "Main" give
     * "a/b/Main", while a blank namespace gives just "Main".
     */
    public String getProcessPath()
    {
      if (StringUtils.isBlank(namespace))
      {
        return name;
      }
      String nameSpacePath = StringUtils.replace(namespace, ClassUtils.PACKAGE_SEPARATOR, String.valueOf('/'));
      return nameSpacePath + '/' + name;
    }

    /**
     * The folder is the process path without its last segment; "a/b/Main" maps to processes/a/b,
     * but a path whose first segment is src_hd, such as "src_hd/x/Main", maps to src_hd/x directly
     * under the project.
     */
    public IFolder getContainer()
    {
      IPath path = new Path(getProcessPath());
      var groupPath = path.removeLastSegments(1);
      if ("src_hd".equals(groupPath.segment(0)))
      {
        return targetProject.getFolder(groupPath);
      }
      return targetProject.getFolder("processes").getFolder(groupPath);
    }

    public ProcessKind getKind()
    {
      return kind;
    }

    public String getID()
    {
      return id;
    }

    public String getDataClassName()
    {
      return dataClassName;
    }

    public List<VariableDesc> getDataClassFields()
    {
      return dataClassFields;
    }

    public boolean getCreateDefaultContent()
    {
      return createDefaultContent;
    }

    public ProcessCreationMappingParams getProcessCreationMappings()
    {
      return mappings;
    }
  }

  public interface IProcessCreateListener
  {
    /**
     * Called once per created process, after it was saved, with the parameters used to create it.
     */
    void processCreated(ProcessCreationParameters creationParameters);
  }
}
