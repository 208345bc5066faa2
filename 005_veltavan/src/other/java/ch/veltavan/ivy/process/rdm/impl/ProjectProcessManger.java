/*
 * Manages the process data models of one project and keeps two lookup caches in step with them:
 * identifier to processes, and path to process. readDataModelFor and createNewDataModel register
 * each new ProcessRdm, ProcessRdm.load re-registers a process whose identifier changed, and
 * resource removal and clearCache drop entries. Lookups by path, and findProcessInRequired, first
 * load this project's models so the caches are filled, then fall back to the managers of required
 * projects. Search and kind filters wrap a stream of processes in a ProjectElementFinder.
 */
package ch.veltavan.ivy.process.rdm.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.search.By;
import ch.veltavan.ivy.process.model.service.init.DefaultProcessContent;
import ch.veltavan.ivy.process.model.simpl.ProcessRootFactoryS;
import ch.veltavan.ivy.process.model.simpl.ProcessS;
import ch.veltavan.ivy.process.model.value.ProcessName;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.rdm.resource.ProcessCreator;
import ch.veltavan.ivy.process.schema.root.ProcessSchema;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.util.io.resource.Resource;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

public class ProjectProcessManger
    extends AbstractProjectResourceDataModel<IProcess>
    implements IProjectProcessManager {

  protected final IdentifierCache identifierCache = new IdentifierCache();

  /**
   * Is a plain HashMap, so each access in this class synchronizes on the map itself.
   */
  protected final Map<String, IProcess> pathCache = new HashMap<>();

  public ProjectProcessManger(
      IResourceDataModelProvider<IProjectProcessManager, IProcess> provider, ProjectModel project) {
    super(provider, project);
  }

  @Override
  protected String getResourceFileExtension() {
    return ".p.json";
  }

  @Override
  public void initialize() {
    var folder = project().fs().root().folder("process");
    // Ensures the process folder exists.
    folder.create();
  }

  @Override
  public Stream<IProcess> getProcesses() {
    return getDataModels();
  }

  @Override
  public Stream<IProcess> getAllProcesses() {
    return getAllDataModels();
  }

  @Override
  public Stream<IProcess> getProcesses(ProcessKind processKind) {
    API.checkParameterNotNull(processKind, "processKind");
    return getProcesses().filter(process -> process.getKind().equals(processKind));
  }

  @Override
  public Stream<IProcess> getAllProcesses(ProcessKind processKind) {
    API.checkParameterNotNull(processKind, "processKind");
    return getAllProcesses().filter(process -> process.getKind().equals(processKind));
  }

  @Override
  public By<BaseElement> search() {
    return search(getProcesses());
  }

  @Override
  public By<BaseElement> search(EnumSet<ProcessKind> kinds) {
    // EnumSet.contains returns false for null, so processes whose kind is null are left out.
    var processes = getProcesses()
        .filter(p -> kinds.contains(p.getKind()));
    return search(processes);
  }

  @Override
  public By<BaseElement> searchAll(EnumSet<ProcessKind> kinds) {
    var processes = getAllProcesses()
        .filter(p -> kinds.contains(p.getKind()));
    return search(processes);
  }

  private By<BaseElement> search(Stream<IProcess> processes) {
    return new By<>(new ProjectElementFinder<>(processes));
  }

  @Override
  public IProcess findProcess(String identifier) {
    // Reads only the cache without loading models, so it returns null for processes not yet read;
    // among several with the same identifier, the latest added wins.
    return identifierCache.get(identifier);
  }

  @Override
  public List<IProcess> findAllProcesses(String identifier) {
    return identifierCache.getAll(identifier);
  }

  @Override
  public IProcess findProcessInRequired(String identifier) {
    IProcess process = identifierCache.get(identifier);
    if (process != null) {
      return process;
    }
    // The cache lookup is retried after loading this project's models, and only then does the
    // search go to required projects.
    if (!areModelsLoaded()) {
      // load all to ensure all processes are registered in the caches
      getDataModels();
    }
    process = identifierCache.get(identifier);
    if (process != null) {
      return process;
    }
    if (!areAllModelsLoaded()) {
      getAllDataModels();
    }
    // Each required manager's findProcess reads only its own identifier cache, so the first
    // non-null hit is returned.
    return (IProcess) getAllRequiredProjectModelProviders()
        .map(mgr -> ((IProjectProcessManager) mgr).findProcess(identifier))
        .filter(Objects::nonNull)
        .findAny()
        .orElse(null);
  }

  /**
   * Returns true only when this project and every required provider report their models as loaded.
   */
  private boolean areAllModelsLoaded() {
    if (!areModelsLoaded()) {
      return false;
    } else {
      for (Object provider : getAllRequiredProjectModelProviders().toList()) {
        IProjectResourceDataModel<?> model = (IProjectResourceDataModel<?>) provider;
        if (!model.areModelsLoaded()) {
          return false;
        }
      }
    }
    return true;
  }

  public void removeOldProcessIdFromCache(String oldIdentifier, IProcess process) {
    identifierCache.removeOldId(oldIdentifier, process);
  }

  public void clearIdentifierCache() {
    identifierCache.clear();
  }

  @Override
  public IProcess getProcessByPath(String processPath) {
    return findProcessByPathInternal(processPath, false);
  }

  @Override
  public IProcess findProcessByPath(String processPath) {
    return findProcessByPathInternal(processPath, true);
  }

  private IProcess findProcessByPathInternal(String processPath, boolean considerRequiredProjects) {
    if (!areModelsLoaded()) {
      // load all to ensure all processes are registered in the caches
      getDataModels();
    }
    IProcess process = getProcessByPathFromCache(processPath);
    if (process != null) {
      return process;
    } else if (considerRequiredProjects) {
      return (IProcess) getAllRequiredProjectModelProviders()
              .map(mgr -> ((ProjectProcessManger) mgr).findProcessByPathInternal(processPath, false))
              .filter(Objects::nonNull)
              .findAny()
              .orElse(null);
    } else {
      return null;
    }
  }

  private IProcess getProcessByPathFromCache(String processPath) {
    synchronized (pathCache) {
      return pathCache.get(processPath);
    }
  }

  public void addProcessToCaches(IProcess process) {
    // Processes not backed by a resource are never cached.
    if (!process.getStorage().isResource()) {
      return;
    }
    identifierCache.add(process);
    String processPath = process.getPath();
    // Processes without a path, such as those outside the process folder, are reachable only by
    // identifier.
    if (processPath != null) {
      synchronized (pathCache) {
        // A second process with the same path replaces the earlier entry.
        pathCache.put(processPath, process);
      }
    }
  }

  protected void removeFromLookupCaches(IProcess processToRemove) {
    identifierCache.remove(processToRemove);
    // Uses the path cached in ProcessRdm, so removal uses the same key that adding used.
    String processPath = processToRemove.getPath();
    if (processPath != null) {
      synchronized (pathCache) {
        pathCache.remove(processPath);
      }
    }
  }

  @Override
  protected void dataModelResourceAdded(Resource dataModelResource) {
    super.dataModelResourceAdded(dataModelResource);
    // Reading the new resource right away puts it into the lookup caches.
    getDataModelFor(dataModelResource); // assure that dataModel is present
  }

  @Override
  public IProcess createProcess(ProcessCreator.ProcessCreationParameters params) {
    var schema = new ProcessSchema(params.getID(), params.getKind());
    if (params.getKind() == ProcessKind.WEB_SERVICE) {
      // The web service type name is set only for web service processes.
      schema.getConfig().wsTypeName = params.getWebServiceNamespace();
    }
    var model = ProcessRootFactoryS.rootProcess(schema);
    model.setName(params.getName());
    if (model instanceof ProcessS s) {
      s.setProcessName(ProcessName.fromQualifiedName(params.getProcessPath()));
    }
    model.setDataType(new QualifiedType(params.getDataClassName()));
    if (params.getCreateDefaultContent()) {
      new DefaultProcessContent(params.getProcessCreationMappings())
          .setWsProcessNamespace(params.getWebServiceNamespace())
          .fill(model);
    }
    // Passes the model as the single extra parameter that createNewDataModel expects.
    return super.createNewDataModelFor(params.getContainer(), params.getName(), model);
  }

  @Override
  protected IProcess createNewDataModel(IDataModelStorage storage, Object... additionalCreationParameter) {
    Object creationParameter;
    // Requires exactly one extra parameter that is a ProcessS, otherwise it throws
    // IllegalArgumentException; storage that already exists is rejected.
    if (additionalCreationParameter != null && additionalCreationParameter.length==1
            && ((creationParameter = additionalCreationParameter[0]) instanceof ProcessS)) {
      ProcessS model = (ProcessS) creationParameter;
      if (storage.exists()) {
        throw new ResourceDataModelException("Process exists already"); // NOI18N
      }
      ProcessRdm process = new ProcessRdm(storage, (ProcessRdmProvider)getProvider(), model);
      // A new process is cached here because its load, with its cache update, does not run.
      addProcessToCaches(process);
      return process;
    } else {
      throw new IllegalArgumentException("Expected a single creation parameter with an instance of type "+ ProcessS.class.getName());
    }
  }

  @Override
  protected IProcess readDataModelFor(IDataModelStorage storage) {
    ProcessRdm process = new ProcessRdm(storage, (ProcessRdmProvider)getProvider());
    process.refresh();
    // Caching follows refresh, so the identifier and path read into this process are the keys
    // used.
    addProcessToCaches(process);
    return process;
  }

  @Override
  protected void dataModelResourceRemoved(Resource dataModelResource, IProcess rdmToRemove) {
    super.dataModelResourceRemoved(dataModelResource, rdmToRemove);
    removeFromLookupCaches(rdmToRemove);
  }

  @Override
  public void clearCache() {
    // Both lookup caches are emptied before the base cache is cleared.
    identifierCache.clear();
    synchronized (pathCache) {
      pathCache.clear();
    }
    super.clearCache();
  }

  @Override
  public Stream<IProcess> getLoadedProcesses() {
    return getLoadedDataModels();
  }

}
