/*
 * Creates a new process in a project in a fixed order. The Builder collects settings into one
 * ProcessCreationParameters object, and toCreator hands that same object to a ProcessCreator.
 * createModelInternal first makes sure the named data class exists, then has the project process
 * manager build and save the process, then notifies listeners. ProcessCreationParameters derives
 * the process id, the default data class name, the qualified process path and the target folder
 * from the project and name. Because builder and creator share the parameters object, builder
 * calls made after toCreator still change what the creator uses.
 */
package ch.veltavan.ivy.process.rdm.resource;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.create.ProcessCreationMappingParams;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.AbstractResourceDataModelCreator;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassCreator;
import ch.veltavan.util.GuidUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Fluent API for creating a {@link IProcess} instance.
 * <p>
 * A missing data class is created together with the process.
 * </p>
 */
public class ProcessCreator extends AbstractResourceDataModelCreator<IProcess>
{
  /**
   * Null until createModelInternal has run; after that it holds the saved process.
   */
  private IProcess createdProcess;
  private final ProcessCreationParameters createParameters;
  /**
   * The constructor replaces this with the builder's list, which is stored as given rather than
   * copied.
   */
  private List<IProcessCreateListener> createListeners = new ArrayList<IProcessCreateListener>();

  /**
   * Full creation constructor
   * should be called by the {@link Builder}
   * @param parameters
   */
  private ProcessCreator(ProcessCreationParameters parameters, List<IProcessCreateListener> processCreateListeners)
  {
    createParameters = parameters;
    createListeners = processCreateListeners;
  }

  @Override
  protected IProcess createModelInternal()
  {
    // The data class comes first so that the process's data type refers to a class that exists;
    // listeners are notified only after the process has been saved.
    createDataClassIfMissing();
    createdProcess = createProcess();
    notifyProcessCreated();
    return createdProcess;
  }

  private void notifyProcessCreated()
  {
    for (IProcessCreateListener listener : createListeners)
    {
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
  
  private void createDataClassIfMissing()
  {
    IProjectDataClassManager manager = getProjectDataClassManager();
    // This is null only if the builder set it to null, because the parameters constructor already
    // fills in a derived name, which may be empty.
    if (createParameters.dataClassName==null)
    {
      createParameters.dataClassName = createParameters.evaluateNewDataClassName();
    }
    IDataClass dataClass = manager.findDataClass(createParameters.getDataClassName());
    // A new data class gets the builder's fields, which are empty by default; an existing class is
    // left as is and the fields are not used.
    if (dataClass==null)
    {
      DataClassCreator dataclassCreate = new DataClassCreator(manager, createParameters.getDataClassName(), createParameters.getDataClassFields());
      dataclassCreate.createDataModel();
    }
  }
  
  private IProjectDataClassManager getProjectDataClassManager()
  {
    return IProjectDataClassManager.of(createParameters.targetProject);
  }

  private IProcess createProcess()
  {
    IProjectProcessManager manager = getProjectProcessManager();
    IProcess process = manager.createProcess(createParameters);
    // Saved right away, so the process is stored before any listener hears of it.
    process.save();
    return process;
  }

  private IProjectProcessManager getProjectProcessManager()
  {
    return IProjectProcessManager.of(createParameters.targetProject);
  }

  /**
   * Entry point: the project must be non-null and the name non-blank, otherwise the parameters
   * constructor throws.
   */
  public static Builder create(Project targetProject, String name)
  {
    return new Builder(targetProject, name);
  }
  /**
   * Fluent API for creating a {@link ProcessCreator} instance
   */
  public static class Builder
  {
    private final ProcessCreationParameters parameters;
    /**
     * Passed to the creator by reference; creationListeners replaces it with the caller's list.
     */
    private List<IProcessCreateListener> createListeners = new ArrayList<IProcessCreateListener>();    
    private Builder(Project targetProject, String name)
    {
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
    /**
     * Only the class name is kept; the IDataClass itself is not referenced afterwards.
     */
    public Builder dataClass(IDataClass dataClass)
    {
      parameters.dataClassName = dataClass.getName();
      return this;
    }
    public Builder dataClassFields(List<VariableDesc> dataClassFieldsToCreate)
    {
      // Copied into an unmodifiable list, so later changes to the caller's list have no effect.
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
      // The previous signature is ignored and replaced outright.
      parameters.mappings.modifySignature((old) -> startSignature);
      return this;
    }

    public Builder callerInMappings(List<Mapping> mappings)
    {
      // store in/out mappings detached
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
      // Stored without copying; a null list would make notifyProcessCreated fail.
      createListeners = processCreateListeners;
      return this;
    }
    public ProcessCreator toCreator()
    {
      return new ProcessCreator(parameters, createListeners);
    }
  }
  /**
   * Helper DTO for {@link ProcessCreator} parameter passing for the
   * data model creator requires only the instantiation of parameters of the
   * inner Builder class
   */
  public static class ProcessCreationParameters
  {
    private final Project targetProject;
    private final String name;
    private String namespace;
    private ProcessKind kind = ProcessKind.NORMAL;
    private boolean createDefaultContent = true;
    /**
     * Generated once per parameters object and used as the id of the new process schema.
     */
    private final String id = GuidUtil.generateID();
    private String dataClassName;
    private List<VariableDesc> dataClassFields = Collections.emptyList();
    private final ProcessCreationMappingParams mappings = new ProcessCreationMappingParams();
    /**
     * Set from the data class manager's default namespace, not from the builder's namespace.
     */
    private final String wsProcessNamespace;

    /**
     * Full internal constructor:
     * must be called by the {@link ProcessCreator} Builder
     */
    private ProcessCreationParameters(Project targetProject, String name)
    {
      super();
      API.checkNotNull(targetProject, "targetProject");
      if (StringUtils.isBlank(name))
      {
        throw new IllegalArgumentException("The process name should be a non empty string.");
      }
      this.targetProject = targetProject;
      this.name = name;
      IProjectDataClassManager manager = IProjectDataClassManager.of(targetProject);
      // Must be assigned before evaluateNewDataClassName runs, since that method reads it; for
      // example, default namespace com.acme and name Order yield com.acme.OrderData.
      this.wsProcessNamespace = manager.getDefaultNamespace();
      this.dataClassName = evaluateNewDataClassName();
    }
    public String getName()
    {
      return name;
    }
    public String getNamespace()
    {
      return namespace;
    }
    public Project getTargetProject()
    {
      return targetProject;
    }

    /**
     * Qualified path of the process: the namespace as folders followed
     * by the process name, or only the name if no namespace is set.
     * e.g.: "com/acme/new-process" or "new-process"
     */
    public String getProcessPath()
    {
      return getParentPath() + name;
    }

    public String getParentPath()
    {
      if (StringUtils.isBlank(namespace))
      {
        return "";
      }
      // Dots become slashes and a trailing slash is appended, so com.acme gives com/acme/.
      String nameSpacePath = Strings.CS.replace(namespace, ClassUtils.PACKAGE_SEPARATOR, String.valueOf('/'));
      return nameSpacePath + String.valueOf('/');
    }

    public IFolder getContainer()
    {
      IPath path = new Path(getProcessPath());
      IPath groupPath = path.removeLastSegments(1);
      // The group path is the process path without its last segment. A namespace starting with
      // src_hd places the process under that folder at the project root; for example, src_hd.x
      // with name P gives folder src_hd/x. Any other namespace goes under processes; for example,
      // com.acme gives processes/com/acme. Without a namespace the group path is empty, segment(0)
      // is null, and the processes folder itself is returned.
      if ("src_hd".equals(groupPath.segment(0)))
      {
        return EclipseProjectMapper.from(targetProject).getFolder(groupPath);
      }
      return EclipseProjectMapper.from(targetProject).getFolder("processes").getFolder(groupPath);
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
    public String getWebServiceNamespace()
    {
      return wsProcessNamespace;
    }
    private String evaluateNewDataClassName()
    {
      String newNamespace = (wsProcessNamespace != null ? wsProcessNamespace : "");
      // An empty name or an empty default namespace yields an empty string rather than a partial
      // class name.
      if (StringUtils.isEmpty(newNamespace) || StringUtils.isEmpty(name))
      {
        return "";
      }
      return newNamespace + "." + name + "Data";
    }
  }
  /**
   * Listeners are called in list order after the process has been saved, and each receives the
   * same parameters object.
   */
  public interface IProcessCreateListener
  {
    /**
     * Is called when a new {@link IProcess} entity was created
     * @param createParameters the parameters used for creating an {@link IProcess} entity
     */
    void processCreated(ProcessCreationParameters createParameters);
  }
}
