/*
 * Manages the processes of one project. createProcess builds a new root process model from
 * creation parameters and hands it to the base class. createNewDataModel and readDataModelFor wrap
 * storage in ProcessRdmS instances and register them in the lookup caches, and resource removal or
 * clearCache drops them from those caches again.
 */
package ch.veltavan.ivy.process.rdm.impl.s;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.process.decorator.ISymbolResolver;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.service.init.DefaultProcessContent;
import ch.veltavan.ivy.process.model.simpl.ProcessRootFactoryS;
import ch.veltavan.ivy.process.model.simpl.ProcessS;
import ch.veltavan.ivy.process.model.value.ProcessName;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.rdm.impl.ProjectProcessMangerRdm;
import ch.veltavan.ivy.process.rdm.resource.ProcessCreator;
import ch.veltavan.ivy.process.schema.root.ProcessSchema;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class ProjectProcessManagerS extends ProjectProcessMangerRdm implements IProjectProcessManager
{
  public ProjectProcessManagerS(IResourceDataModelProvider<IProjectProcessManager, IProcess> provider,
      IProcessModelVersion pmv, IProject project, IProjectOverrideManager overrideManager)
  {
    super(provider, pmv, project, overrideManager);
  }
  
  @Override
  public ISymbolResolver getSymbolResolver()
  {
    // Always returns null, so callers get no symbol resolver from this manager.
    return null;
  }

  @Override
  public IProcess createProcess(ProcessCreator.ProcessCreationParameters params) throws ResourceDataModelException
  {
    ProcessSchema schema = new ProcessSchema(params.getID(), params.getKind());
    
    // Only web service processes get a type name, taken from the parameters' web-service
    // namespace, which is the data class manager's default namespace.
    if (params.getKind() == ProcessKind.WEB_SERVICE)
    {
      schema.getConfig().wsTypeName = params.getWebServiceNamespace();
    }
    
    Process model = ProcessRootFactoryS.rootProcess(schema);
    model.setName(params.getName());
    if (model instanceof ProcessS processS)
    {
      // The qualified name comes from the process path; for example, namespace com.acme and name
      // Order give com/acme/Order.
      processS.setProcessName(ProcessName.fromQualifiedName(params.getProcessPath()));
    }
    model.setDataType(new QualifiedType(params.getDataClassName()));
    
    // When requested, default content is filled in using the caller and callee mappings and the
    // signature collected by the builder.
    if (params.getCreateDefaultContent())
    {
      new DefaultProcessContent(params.getProcessCreationMappings())
          .setWsProcessNamespace(params.getWebServiceNamespace())
          .fill(model);
    }
    // The model is passed as the single extra creation parameter; createNewDataModel below accepts
    // exactly that form.
    return super.createNewDataModelFor(params.getContainer(), params.getName(), model);
  }
  
  @Override
  protected IProcess createNewDataModel(IDataModelStorage storage, Object... additionalCreationParameter)
  {
    // Accepts exactly one extra parameter that is a ProcessS; zero parameters, several, or a
    // Process of another implementation all end in the IllegalArgumentException below.
    if (additionalCreationParameter != null && additionalCreationParameter.length == 1 &&
        additionalCreationParameter[0] instanceof ProcessS model)
    {
      // Refuses to overwrite: existing storage raises an exception instead of replacing the stored
      // process.
      if (storage.exists())
      {
        throw new ResourceDataModelException("Process exists already");
      }
      ProcessRdmS process = new ProcessRdmS(storage, (ProcessManagerS) getProvider(), model);
      addProcessToCaches(process);
      return process;
    }
    
    throw new IllegalArgumentException("Expected a single creation parameter with an instance of type "+ProcessS.class.getName());
  }
  
  @Override
  protected IProcess readDataModelFor(IDataModelStorage storage)
  {
    var process = new ProcessRdmS(storage, (ProcessManagerS) getProvider());
    // The process is refreshed before it is added to the caches, so it is registered with its
    // stored content; getIdentifier returns null until a root has been read.
    process.refresh();
    addProcessToCaches(process);
    return process;
  }
  
  @Override
  protected void dataModelResourceRemoved(IResource dataModelResource, IProcess dataModel)
  {
    super.dataModelResourceRemoved(dataModelResource, dataModel);
    // Base cleanup runs first, then the process is also removed from the lookup caches that this
    // class fills.
    removeFromLookupCaches(dataModel);
  }
  
  @Override
  public void clearCache()
  {
    identifierCache.clear();
    // pathCache is cleared while holding its own monitor, whereas identifierCache is cleared
    // without a lock.
    synchronized (pathCache)
    {
      pathCache.clear();
    }
    super.clearCache();
  }
}
