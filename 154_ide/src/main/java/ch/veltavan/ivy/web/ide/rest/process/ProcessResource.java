/*
 * Provides web IDE REST endpoints that create and delete process files in a project. Creation
 * validates the request, resolves the project version and builds a ProcessCreator. It then either
 * creates a process of the requested kind or, when a caller element PID is given, creates one and
 * wires that caller to it. Afterwards the process's data class, or the whole project for web
 * service processes, is built and workflow elements are reloaded, unless the engine runs embedded
 * in the designer.
 */
package ch.veltavan.ivy.web.ide.rest.process;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.process.config.activity.call.ProcessCallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.ProcessCallParameterMapper;
import ch.veltavan.ivy.process.config.element.ElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorFactory;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.element.activity.ProcessCaller;
import ch.veltavan.ivy.process.model.element.activity.TriggerCall;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.ProcessName;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.rdm.resource.ProcessCreator;
import ch.veltavan.ivy.process.rdm.resource.ProcessCreatorUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.inoutmapping.InOutMappingModel;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.web.ide.builder.IvyDataClassBuilder;
import ch.veltavan.ivy.web.ide.project.ProjectService;
import ch.veltavan.ivy.web.ide.rest.project.ProjectIdentifier;
import ch.veltavan.ivy.web.ide.validator.ArtifactValidator;

import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Optional;

import javax.annotation.security.PermitAll;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

@Path("web-ide/process")
@Tag(name = "web-ide")
@PermitAll
public class ProcessResource
{
  /**
   * Pairs a loaded process data model with one element found in it by PID. The model is kept so
   * that a caller edit can be flagged for saving.
   */
  public record Result(IProcess rdm, BaseElement element) {}

  /**
   * Request body for process creation. When project is present it picks the project version,
   * otherwise path is used. A non-null pid names an existing caller element that the new process
   * will serve, and then the kind comes from that caller.
   */
  public static record ProcessInit
  (
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    String name,
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    String namespace,
    String path,
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    String kind,
    String pid,
    ProjectIdentifier project
  ) implements ArtifactValidator
  {
    /**
     * Only name and namespace are checked against their formats; kind, path and pid are not
     * checked here.
     */
    @Override
    public void validateAndThrow()
    {
      validateAndThrow(CommonFormats.ARTIFACT_NAME, name);
      validateAndThrow(CommonFormats.PROCESS_NAMESPACE, namespace);
    }
  }

  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  public ProcessBean createProcess(ProcessInit init)
  {
    init.validateAndThrow();

    // A project identifier wins over path. If neither leads to a version, orElseThrow raises
    // NoSuchElementException before anything is created.
    var pmv = Optional.ofNullable(init.project())
      .map(ProjectIdentifier::toPmv)
      .orElseGet(() -> ProjectService.findPmvFromPath(ISecurityContext.current(), init.path()).orElseThrow());
    var process = createProcess(pmv, init);

    buildAndLoadWorkflowElements(pmv, process);
    return ProcessBean.of(process, pmv);
  }

  @DELETE
  @Consumes(MediaType.APPLICATION_JSON)
  public void deleteProcess(ProcessIdentifier processIdentifier) throws CoreException
  {
    // Compares each process identifier in the project with the requested pid; no match throws
    // NoSuchElementException.
    var pmv = processIdentifier.project().toPmv();
    var process = IProjectProcessManager.of(pmv.project()).getAllProcesses().stream()
      .filter(p -> p.getIdentifier().equals(processIdentifier.pid()))
      .findFirst()
      .orElseThrow();
    // The resource is deleted with force set, and workflow elements are then reloaded so the
    // removed process drops out.
    process.getResource().delete(true, new NullProgressMonitor());
    ProjectService.loadWorkflowElements(pmv);
  }

  private static IProcess createProcess(IProcessModelVersion pmv, ProcessInit init)
  {
    var builder = commonProcessBuilder(pmv, init);
    // On this branch init.kind is ignored, because the kind is derived from the caller element.
    if (init.pid != null)
    {
      return createWithCaller(pmv, init, builder);
    }

    var kind = ProcessKind.fromString(init.kind());
    return builder.kind(kind).toCreator().createDataModel();
  }

  private static IProcess createWithCaller(IProcessModelVersion pmv, ProcessInit init, ProcessCreator.Builder builder)
  {
    // The GUID part of the PID loads the owning process, and a deep search then finds the element
    // inside it.
    var match = findElementInProcess(init.pid, pmv);
    if (match.element() instanceof ProcessCaller caller)
    {
      ElementConfigurator<ProcessCaller> processCallerConfig = ElementConfiguratorFactory.create(caller,
              ElementConfiguratorContext.of(ch.veltavan.ivy.application.project.Project.of(pmv).model()));
      if (processCallerConfig instanceof ProcessCallConfigurator.ConfigurableProcessCall configProcessCall)
      {
        // A TriggerCall starts a normal process, and any other caller gets a callable sub process.
        // Only the callable sub process gets the data mapping below.
        ProcessKind kind = (caller instanceof TriggerCall) ? ProcessKind.NORMAL : ProcessKind.CALLABLE_SUB;
        builder.kind(kind);
        ProcessCallConfigurator configurator = configProcessCall.toProcessCallConfigurator();
        if (ProcessKind.CALLABLE_SUB.equals(kind))
        {
          addDataMapping(pmv.project(), caller, builder);
        }
        var creator = builder.toCreator();
        var process = creator.createDataModel();
        // The caller is retargeted only after the data model exists, using the name, namespace and
        // mappings the creator recorded.
        selectCreatedProcess(caller, configurator, creator.getCreateParameters());
        // The caller element was edited in memory, so its owning process is marked changed when it
        // supports saving.
        if (match.rdm() instanceof AbstractSavableResourceDataModel saveable)
        {
          saveable.setChanged(match.rdm());
        }
        return process;
      }
      // Reached when the caller's configurator offers no process call configuration.
      throw new RuntimeException("No valid process call config found with: " + processCallerConfig);
    }
    // Reached when the PID points to an element that is not a process caller.
    throw new IllegalArgumentException("No Process Caller found with PID " + init.pid());
  }


  /**
   * Builds a mapping model from the data class of the caller's root process and sets its root node
   * to both in and out, so the whole caller data is mapped in both directions.
   */
  private static void addDataMapping(Project project,
          ProcessCaller caller, ProcessCreator.Builder builder)
  {
    IIvyScriptClassRepository scriptRepo = IProjectDataClassManager.of(project).getIvyScriptClassRepository();
    IIvyClass<?> ivyClass = scriptRepo
            .getIvyClassForName(caller.getRootProcess().getDataType().fullQualifiedName());
    InOutMappingModel inOutMappingModel = InOutMappingModel.createModelFrom(ivyClass, project);
    inOutMappingModel.getRootNode().setIn(true);
    inOutMappingModel.getRootNode().setOut(true);
    ProcessCreatorUtil.addMapping(builder, inOutMappingModel, scriptRepo);
  }

  /**
   * Every creation starts from project, name and namespace. A data class name is set only when the
   * namespace is not blank.
   */
  private static ProcessCreator.Builder commonProcessBuilder(IProcessModelVersion pmv, ProcessInit init)
  {
    var builder = ProcessCreator.create(pmv.project(), init.name()).namespace(init.namespace());
    if (StringUtils.isNotBlank(init.namespace))
    {
      String dataClassName = evaluateNewDataClassName(init.namespace, init.name);
      builder.dataClassName(dataClassName);
    }
    return builder;
  }

  /**
   * Replaces slashes with dots and appends Data to the name. For example, namespace a/b and name
   * Order give a.b.OrderData.
   */
  private static String evaluateNewDataClassName(String namespace, String name)
  {
    namespace = namespace.replace('/', '.');
    return namespace + '.' + name + "Data";
  }

  /**
   * Passes the parameters to the configurator and points the caller at the default start of the
   * new process, identified by name and namespace. It then maps the recorded creation mappings
   * onto the caller's parameters.
   */
  private static void selectCreatedProcess(ProcessCaller processCaller, ProcessCallConfigurator configurator,
          ProcessCreator.ProcessCreationParameters params)
  {
    configurator.createProcess(params);
    processCaller.setCallTarget(configurator.getDefaultStartMethodForProcess(new ProcessName(params.getName(), params.getNamespace())));
    new ProcessCallParameterMapper(processCaller).mapParams(params.getProcessCreationMappings());
  }

  private static void buildAndLoadWorkflowElements(IProcessModelVersion pmv, IProcess process)
  {
    if (EngineMode.isEmbeddedInDesigner())
    {
      return;
    }
    // Web service processes trigger a build of the whole project. Any other kind builds only the
    // data class named by the process data type.
    if (ProcessKind.WEB_SERVICE.equals(process.getKind()))
    {
      IIvyProject.of(pmv).build();
    }
    else
    {
      String dcName = process.getModel().getDataType().getName();
      IDataClass dc = IProjectDataClassManager.of(pmv.project()).getDataClass(dcName);
      IvyDataClassBuilder.build(dc, pmv);
    }
    ProjectService.loadWorkflowElements(pmv);
  }

  /**
   * The search is deep, so elements nested inside the process can be found too.
   */
  public static Result findElementInProcess(String rawPid, IProcessModelVersion pmv)
  {
    var pid = PID.of(rawPid);
    var rdm = IProjectProcessManager.of(pmv.project()).findProcess(pid.getProcessGuid(), false);
    var element = rdm.getModel().search().pid(pid).findOneDeep();
    return new Result(rdm, element);
  }
}
