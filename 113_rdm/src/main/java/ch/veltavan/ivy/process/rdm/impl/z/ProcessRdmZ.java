/*
 * Process data model whose content lives in a ComponentModule registered in a ZFacade. A
 * resource-backed process uses its project manager's shared facade, and any other process lazily
 * creates a private one. load parses JSON into a new module through a fresh attribute store,
 * registers it, updates the project caches and then deletes the old module's contents. write
 * serializes the model built from the module's root object. Both take the facade's monitor, and
 * change marking is suppressed while a load is in progress.
 */
package ch.veltavan.ivy.process.rdm.impl.z;

import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.io.JsonProc;
import ch.veltavan.ivy.process.io.build.z.ZBasedProcessBuilder;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.memory.MemoryProcessFactory;
import ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IZProcessInternas;
import ch.veltavan.ivy.process.rdm.impl.ProcessRdm;
import ch.veltavan.ivy.process.store.ElementAttributeStore;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.debug.Measure;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings("restriction")
public class ProcessRdmZ extends ProcessRdm implements IProcess, IZProcessInternas, ch.veltavan.ivy.process.IProcess
{
  private static final Logger LOGGER = Logger.getLogger(ProcessRdmZ.class);

  /**
   * Replaced by each successful read. Project-manager lookups compare this instance by identity.
   */
  private ComponentModule module;
  /**
   * Created only when the storage is not a resource.
   */
  private ZFacade localZFacade;
  /**
   * Edits to the store mark this process changed through setChanged.
   */
  private ElementAttributeStore attrStore = new ElementAttributeStore();
  /**
   * True only while load is reading, so changes made by the parse itself do not mark the process
   * dirty.
   */
  private boolean reloadFromPersistency = false;

  public ProcessRdmZ(IDataModelStorage storage, AbstractResourceDataModelProvider<?, ?> provider)
  {
    // Starts with an empty module. The constructor below skips registering a module that has no
    // identifier.
    this(storage, provider, new ComponentModule());
  }

  public ProcessRdmZ(IDataModelStorage storage, AbstractResourceDataModelProvider<?, ?> provider,
          ComponentModule module)
  {
    super(storage, provider);
    this.module = module;
    if (module.getIdentifier() != null)
    {
      getZFacade().registerModule(module);
    }
    // Attribute edits call setChanged with the store's source object.
    attrStore.track(this::setChanged);
  }

  ProjectProcessManagerZ getProjectProcessManager() throws ResourceDataModelException
  {
    // Resolves this project's manager from the provider and casts it to the Z implementation.
    return (ProjectProcessManagerZ) getProvider().getProjectDataModelFor(project());
  }

  @Override
  public ComponentModule getComponentModule()
  {
    return module;
  }

  /**
   * Parses the stream with JsonProc and keeps its format version and line separator. It then
   * builds the process into zFacade through ZBasedProcessBuilder, with an environment that holds
   * the facade, attribute store and name. The parse is timed and logged.
   */
  protected ComponentModule readJson(ZFacade zFacade, InputStream is) throws ResourceDataModelException
  {
    var name = getName();
    Measure.logger("Loading process resource " + this.getStorage(), LOGGER).time(() -> {
      var json = new JsonProc(name);
      var parsed = json.read(is);
      this.formatVersion = json.getVersion();
      this.lineSeparator = json.getLineFeed();
      var env = MemoryProcessFactory.MemoryProcessEnvironment.create()
              .env("zFacade", zFacade).attributes(attrStore).name(name);
      var builder = new ZBasedProcessBuilder();
      builder.build(env, parsed);
      // The builder leaves the created module in its environment under "module". Assigning it here
      // replaces this process's module before readJson returns it.
      this.module = (ComponentModule) builder.getProcessEnvironment().getEnv("module");
    });
    return module;
  }

  @Override
  public int countProcessElements(IProgressMonitor monitor)
  {
    return countProcessElements();
  }

  @Override
  public ZObject getModRootZObject()
  {
    ComponentModule mod = getComponentModule();
    if (mod == null)
    {
      return null;
    }
    // The root object is looked up through the facade that holds the module.
    return mod.getRootZObject(getZFacade());
  }

  public ElementAttributeStore getAttributeStore() {
    return this.attrStore;
  }
  
  @Override
  public ZFacade getZFacade()
  {
    try
    {
      return getZFacadeIntern();
    }
    catch (ResourceDataModelException ex)
    {
      // The checked exception is wrapped because this override cannot declare it.
      throw new IvyRuntimeException(ex);
    }
  }

  private ZFacade getZFacadeIntern() throws ResourceDataModelException
  {
    // Resource-backed processes share the project manager's single facade.
    if (getStorage().isResource())
    {
      ProjectProcessManagerZ projectDataModelZ = getProjectProcessManager();
      return projectDataModelZ.getZFacade();
    }

    // Locking on this ensures concurrent first calls create only one private facade.
    synchronized (this)
    {
      if (localZFacade == null)
      {
        localZFacade = new ZFacade();
      }
      return localZFacade;
    }
  }

  public void load(InputStream in) throws IOException, ResourceDataModelException
  {
    String oldId = null;
    ZFacade zFacade = getZFacadeIntern();

    // Holding the facade's monitor keeps load and write, which use the same lock, from
    // interleaving on that facade.
    synchronized (zFacade)
    {
      ProjectProcessManagerZ projectManager = getProjectProcessManager();
      ComponentModule oldModule = module;
      // Reading fills a fresh store; the old one is restored when reading fails. While
      // reloadFromPersistency is true, the store and the facade being filled do not mark the
      // process changed.
      ElementAttributeStore oldStore = attrStore;
      attrStore = new ElementAttributeStore();
      attrStore.track(this::setChanged);
      // Set after the new store is installed and reset in finally, so it ends on failure as well.
      reloadFromPersistency = true;
      try {
        if (oldModule != null) {
          oldId = oldModule.getIdentifier();
        }
        ComponentModule newModule = readJson(zFacade, in);
        zFacade.registerModule(newModule);
      } catch (Exception ex) {
        // On failure the previous store is put back and the error names the storage path.
        attrStore = oldStore;
        throw new ResourceDataModelException("Could not parse Process: "+ getStorage().getFullPath(), ex);
      } finally {
        reloadFromPersistency = false;
      }
      
      if (getStorage().isResource())
      {
        // Example: a reload that changes the identifier from "a" to "b" drops the cache entry for
        // "a", then re-adds this process under its current module.
        if (oldId != null && !oldId.equals(module.getIdentifier()))
        {
          projectManager.removeOldProcessIdFromCache(oldId, this);
        }
        projectManager.addProcessToCaches(this);
      }
      // The old module's contents are deleted only after the new module is registered and cached.
      if (oldModule != null)
      {
        zFacade.deleteContentsOfModules(List.of(oldModule));
      }
    }
  }

  public void write(OutputStream out) throws IOException, ResourceDataModelException
  {
    ZFacade zFacade = getZFacadeIntern();
    
    synchronized (zFacade)
    {
      Process model = getModel();
      ObjectNode json = JsonProc.writeJson(model);
      writeJson(out, json);
    }
  }

  @Override
  public String toString()
  {
    return module.toString() + " (" + getStorage() + ")";
  }


  @Override
  public Process getModel()
  {
    ZObject zo = this.getModRootZObject();
    if (zo == null)
    {
      // A missing root object is logged with the storage and thread name, and null is returned.
      LOGGER.error("Process model inaccessible for resource " + getStorage() + " /thread=" + Thread.currentThread().getName());
      return null;
    }
    return (Process)ProcessElementFactory.create(zo);
  }

  @Override
  public String getIdentifier()
  {
    return module.getIdentifier();
  }

  @Override
  public ProcessKind getKind()
  {
    return getComponentModule().getKind();
  }

  /**
   * Changes are ignored while a reload is in progress. Otherwise they are passed to the base
   * class.
   */
  @Override
  public void setChanged(Object source)
  {
    if (!reloadFromPersistency)
    {
      super.setChanged(source);
    }
  }
}
