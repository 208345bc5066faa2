/*
 * Builds and runs the creation of a new process in a project model. A Builder writes settings
 * straight into one ProcessCreationParameters object, and toCreator hands that object and a
 * listener list to a ProcessCreator. createModelInternal first makes sure the data class exists,
 * then has the project's process manager create and save the process, then passes the same
 * parameters to each listener. The parameters object is shared mutable state: creation may still
 * fill in the data class name after the builder is done.
 */
package ch.veltavan.ivy.process.rdm.resource;

import ch.veltavan.api.API;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.create.ProcessCreationMappingParams;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.AbstractResourceDataModelCreator;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassCreator;
import ch.veltavan.util.GuidUtil;
import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FolderResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Creates a new user process
 *
 */
public class ProcessCreator extends AbstractResourceDataModelCreator<IProcess>
{

  /**
   * Null until createModelInternal has run; afterwards it holds the saved process that was also
   * returned.
   */
  private IProcess createdProcess;
  private final ProcessCreationParameters createParameters;

  /**
   * Parameters needed for the process creation.
   * <p>
   * Name and targetProject are mandatory and are set via the constructor; the ID is generated.
   */
  public static class ProcessCreationParameters
  {

    private final ProjectModel targetProject;
    private final String name;
    private String namespace;
    private ProcessKind kind = ProcessKind.NORMAL;
    private boolean createDefaultContent = true;
    /**
     * Generated once per parameters object, so every creator built from the same builder carries
     * the same ID.
     */
    private final String id = GuidUtil.generateID();
    private String dataClassName;
    /**
     * Empty unless the builder supplies fields; these are only used when a new data class has to
     * be created.
     */
    private List<VariableDesc> dataClassFields = Collections.emptyList();
    /**
     * Final, but its contents are changed through the builder's signature and mapping methods.
     */
    private final ProcessCreationMappingParams mappings = new ProcessCreationMappingParams();
    /**
     * The default namespace of the project's library configuration, or null when the project has
     * none; fixed at construction.
     */
    private final String wsProcessNamespace;

    /**
     * Rejects a null project and a null, empty or whitespace-only name before any field is set.
     */
    private ProcessCreationParameters(ProjectModel targetProject, String name)
    {
      API.checkNotNull(targetProject, "targetProject");
      if (StringUtils.isBlank(name))
      {
        throw new IllegalArgumentException("The process name should be a non empty string.");
      }
      this.targetProject = targetProject;
      this.name = name;
      var lib = ILibraryConfiguration.of(targetProject);
      this.wsProcessNamespace = lib == null ? null : lib.defaultNamespace();
      // Computed before the builder can set a namespace, so the default data class name depends
      // only on the process name and the library's default namespace.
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

    public ProjectModel getTargetProject()
    {
      return targetProject;
    }

    /**
     * With namespace a.b and name Foo this yields a/b/Foo; with a blank namespace it is just Foo.
     */
    public String getProcessPath()
    {
      return getParentPath() + name;
    }

    /**
     * Dots in the namespace become slashes and a trailing slash is added, so a.b gives a/b/.
     */
    public String getParentPath()
    {
      if (StringUtils.isBlank(namespace))
      {
        return "";
      }
      var nameSpacePath = Strings.CS.replace(namespace, ClassUtils.PACKAGE_SEPARATOR, "/");
      return nameSpacePath + "/";
    }

    /**
     * Drops the last segment (the process name) to get the group path. For a/b/Foo the group is
     * a/b and the result is the process folder's a/b subfolder; with no namespace the group is
     * empty and the result is the process folder itself.
     */
    public FolderResource getContainer()
    {
      var processPath = FilePath.of(getProcessPath());
      var segments = Arrays.stream(processPath.segments())
          .limit(processPath.segments().length - 1)
          .toArray(s -> new String[s]);
      var groupPath = FilePath.of(segments);
      var root = targetProject.fs().root();
      // A group path starting with dialog is resolved from the project root, not under the process
      // folder, so dialog.x with name Foo lands in dialog/x.
      if (groupPath.segmentCount() > 0 && "dialog".equals(groupPath.segment(0)))
      {
        return root.folder(groupPath);
      }
      else
      {
        return root.folder("process").folder(groupPath);
      }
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

    /**
     * For name Order this gives com.x.OrderData when the default namespace is com.x, and
     * test.OrderData when the project has no library configuration.
     */
    private String evaluateNewDataClassName()
    {
      var clazz = "." + name + "Data";
      if (wsProcessNamespace == null)
      {
        return "test" + clazz;
      }
      return wsProcessNamespace + clazz;
    }

  }

  /**
   * Listener to get informed, if in the process of creating the model, the process is created in
   * the model. This listener will e.g. inform listeners which want to enrich the new process.
   *
   */
  public interface IProcessCreateListener
  {
    void processCreated(ProcessCreationParameters params);
  }

  /**
   * The constructor replaces this with the builder's list, which is iterated as passed, without a
   * copy.
   */
  private List<IProcessCreateListener> createListeners = new ArrayList<>();

  private ProcessCreator(ProcessCreationParameters parameters, List<IProcessCreateListener> processCreateListeners)
  {
    createParameters = parameters;
    createListeners = processCreateListeners;
  }

  @Override
  protected IProcess createModelInternal()
  {
    // The data class is created before the process and listeners run only after the process has
    // been saved, so listeners see the finished process.
    createDataClassIfMissing();
    createdProcess = createProcess();
    notifyProcessCreated();
    return createdProcess;
  }

  private void notifyProcessCreated()
  {
    for (var listener : createListeners)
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
    var manager = getProjectDataClassManager();
    // The name can be null if the builder set it to null; the default name is then computed again.
    if (createParameters.dataClassName == null)
    {
      createParameters.dataClassName = createParameters.evaluateNewDataClassName();
    }
    var dataClass = manager.findDataClass(createParameters.getDataClassName());
    // An existing data class is reused as it is, and the requested fields are ignored in that
    // case.
    if (dataClass == null)
    {
      var dataclassCreate = new DataClassCreator(
              manager,
              createParameters.getDataClassName(),
              createParameters.getDataClassFields());
      dataclassCreate.createDataModel();
    }
  }

  private IProjectDataClassManager getProjectDataClassManager()
  {
    return IProjectDataClassManager.of(createParameters.targetProject);
  }

  private IProcess createProcess()
  {
    var manager = getProjectProcessManager();
    var process = manager.createProcess(createParameters);
    // The process is saved before it is returned or announced to listeners.
    process.save();
    return process;
  }

  private IProjectProcessManager getProjectProcessManager()
  {
    return IProjectProcessManager.of(createParameters.targetProject);
  }

  /**
   * Start the building of a process creator
   * @param targetProject to create the process in
   * @param name of the process. Can not be {@code null}
   * @return builder to further parametrize a creation
   * @throws IllegalArgumentException when the process name is {@code null}
   */
  public static Builder create(ProjectModel targetProject, String name)
  {
    return new Builder(targetProject, name);
  }

  public static class Builder
  {

    private final ProcessCreationParameters parameters;

    private List<IProcessCreateListener> createListeners = new ArrayList<>();

    private Builder(ProjectModel targetProject, String name)
    {
      this.parameters = new ProcessCreationParameters(targetProject, name);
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
     * Only the class's name is kept; the class itself is looked up again during creation.
     */
    public Builder dataClass(IDataClass dataClass)
    {
      parameters.dataClassName = dataClass.getName();
      return this;
    }

    public Builder dataClassFields(List<VariableDesc> dataClassFieldsToCreate)
    {
      // Stores an unmodifiable copy, so later changes to the caller's list do not affect creation.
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
      // Replaces the start signature completely and ignores whatever signature was set before.
      parameters.mappings.modifySignature(previous -> startSignature);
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
      this.createListeners = processCreateListeners;
      return this;
    }

    /**
     * Each call returns a new creator, but all of them share the same parameters object and
     * listener list.
     */
    public ProcessCreator toCreator()
    {
      return new ProcessCreator(parameters, createListeners);
    }
  }

}
