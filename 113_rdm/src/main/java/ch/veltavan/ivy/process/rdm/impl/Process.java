/*
 * Keeps one process document in memory as a savable resource data model. `load` parses JSON into a
 * component module and registers it in a `ZFacade`; `write` turns the model built from that
 * module's root object back into JSON. The facade comes from the project process manager for
 * workspace resources, and otherwise from a facade this instance creates on first use. `load` and
 * `write` both lock on that facade. Name, namespace, path and request path are all computed from
 * the storage path.
 */
package ch.veltavan.ivy.process.rdm.impl;

import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.more.TextCollector;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.JsonProc;
import ch.veltavan.ivy.process.io.JsonProcSerializer;
import ch.veltavan.ivy.process.io.ProcessVersion;
import ch.veltavan.ivy.process.io.build.z.ZBasedProcessBuilder;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.memory.MemoryProcessFactory;
import ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IZProcessInternas;
import ch.veltavan.ivy.process.store.ElementAttributeStore;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IPath;

@SuppressWarnings("restriction")
public class Process extends AbstractSavableResourceDataModel implements IProcess, IZProcessInternas
{
  private static final Logger LOGGER = Logger.getClassLogger(Process.class);

  /**
   * Replaced by the module built from the JSON on each successful load; `getIdentifier`, `getKind`
   * and `toString` dereference it without a null check.
   */
  private ComponentModule module;

  /** Set while the process is reloaded from its storage; suppresses change notifications */
  private boolean reloadFromPersistency = false;

  /**
   * Caches the result of `getProcessPath`; a null result counts as not yet computed, so it is
   * computed again on every call.
   */
  private String callByNamePath;

  /** Lazily created in {@link #getZFacadeIntern()} for storages that are no resource */
  private ZFacade localZFacade;

  /**
   * Line feed taken from the last parsed file and handed to the serializer in `write`, so saving
   * reuses the file's line endings unless `setLineSeparator` replaced it.
   */
  private String lineSeparator;
  
  /**
   * Version reported by the parser on load; set to `ProcessVersion.LATEST` once `write` has
   * produced output.
   */
  private JsonVersion formatVersion;

  /**
   * Each load swaps in a new tracked store; the old one is put back only if parsing fails.
   */
  private ElementAttributeStore attrStore = new ElementAttributeStore();

  public Process(IDataModelStorage storage, AbstractResourceDataModelProvider<?, ?> provider)
  {
    this(storage, provider, new ComponentModule());
  }
  
  /**
   * The module is registered with the facade only when it already has an identifier, so the
   * default constructor's new `ComponentModule` is registered only if it has one. Every change in
   * the attribute store is routed to `setChanged`.
   */
  public Process(IDataModelStorage storage, AbstractResourceDataModelProvider<?, ?> provider, ComponentModule module)
  {
    super(storage, provider);
    this.module = module;
    if (module.getIdentifier() != null)
    {
      getZFacade().registerModule(module);    
    }
    attrStore.track(this::setChanged);
  }
  
  @Override
  public ComponentModule getComponentModule()
  {
    return module;
  }

  private ProjectProcessManager getProjectProcessManager() throws ResourceDataModelException
  {
    return (ProjectProcessManager) getProvider().getProjectDataModelFor(project());
  }
  
  /**
   * Records the version and line feed of the parsed JSON. The `ZBasedProcessBuilder` gets an
   * environment holding the facade, the current attribute store and the process name. The
   * builder's `module` entry then replaces the module field, before `load` registers it.
   */
  private ComponentModule readJson(ZFacade zFacade, InputStream is) throws ResourceDataModelException
  {
    var name = getName();
    var json = new JsonProc(name);
    var parsed = json.read(is);
    formatVersion = json.getVersion();
    lineSeparator = json.getLineFeed();
    var env = MemoryProcessFactory.MemoryProcessEnvironment.create()
        .env("zFacade", zFacade)
        .attributes(attrStore)
        .name(name);
    var builder = new ZBasedProcessBuilder();
    builder.build(env, parsed);
    module = (ComponentModule) builder.getProcessEnvironment().getEnv("module");
    return module;
  }

  /**
   * Step order under the facade lock: install a fresh store and mute change notifications; parse
   * and register the new module; update the project caches for resource storages; delete the old
   * module's contents last. Because deletion comes last, a parse failure throws before the old
   * module is touched.
   */
  public void load(InputStream in) throws IOException, ResourceDataModelException
  {
    String oldId = null;
    ZFacade zFacade = getZFacadeIntern();
    synchronized (zFacade)
    {
      var projectManager = getProjectProcessManager();
      var oldModule = module;
      var oldStore = attrStore;
      attrStore = new ElementAttributeStore(); // fresh store, the old one is restored on failure
      attrStore.track(this::setChanged);
      // While set, the `setChanged` calls fired as the builder fills the new attribute store do
      // not mark the model changed.
      reloadFromPersistency = true;
      try
      {
        if (oldModule != null)
        {
          // Read before `readJson` overwrites the module field.
          oldId = oldModule.getIdentifier();
        }
        var newModule = readJson(zFacade, in);
        zFacade.registerModule(newModule);
      }
      catch (Exception ex)
      {
        attrStore = oldStore;
        throw new ResourceDataModelException("Could not parse Process: " + getStorage().getFullPath(), ex);
      }
      finally
      {
        reloadFromPersistency = false;
      }

      if (getStorage().isResource())
      {
        // Example: the identifier changes from A to B on reload, so the cache entry for A is
        // dropped and the process is then added under B.
        if (oldId != null && !oldId.equals(module.getIdentifier()))
        {
          projectManager.removeOldProcessIdFromCache(oldId, this);
        }
        projectManager.addProcessToCaches(this);
      }

      if (oldModule != null)
      {
        zFacade.deleteContentsOfModules(List.of(oldModule));
      }
    }
  }

  public JsonVersion getJsonVersion()
  {
    return formatVersion;
  }

  /**
   * Serializes the model from the current module as UTF-8 while holding the facade lock, using the
   * stored line separator.
   */
  public void write(OutputStream out) throws IOException, ResourceDataModelException
  {
    var zFacade = getZFacadeIntern();
    synchronized (zFacade)
    {
      ObjectNode root = JsonProc.writeJson(getModel());
      var json = new JsonProcSerializer().lineFeed(lineSeparator).serialize(root);
      out.write(json.getBytes(StandardCharsets.UTF_8));
      formatVersion = ProcessVersion.LATEST;
      out.flush();
    }
  }

  @Override
  public ZObject getModRootZObject()
  {
    var mod = getComponentModule();
    if (mod == null)
    {
      return null;
    }
    return mod.getRootZObject(getZFacade());
  }

  @Override
  public ch.veltavan.ivy.process.model.Process getModel()
  {
    return (ch.veltavan.ivy.process.model.Process) ProcessElementFactory.create(getModRootZObject());
  }
  
  public ElementAttributeStore getAttributeStore()
  {
    return attrStore;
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
      throw new IvyRuntimeException(ex);
    }
  }
  
  /**
   * Resource storages share the project process manager's facade. Any other storage gets one
   * facade per `Process`, created on first call; the lock on `this` stops two racing first calls
   * from creating two facades.
   */
  private ZFacade getZFacadeIntern() throws ResourceDataModelException
  {
    if (getStorage().isResource())
    {
      return getProjectProcessManager().getZFacade();
    }
    synchronized (this)
    {
      if (localZFacade == null)
      {
        localZFacade = new ZFacade();
      }
      return localZFacade;
    }
  }

  @Override
  public void setChanged(Object source)
  {
    if (!reloadFromPersistency)
    {
      super.setChanged(source);
    }
  }

  @Override
  public String getIdentifier()
  {
    return module.getIdentifier();
  }

  @Override
  public String getType()
  {
    try
    {
      // The type is the expanded text of the `B_TYPE` aspect on the module's root object. Any
      // failure is logged and turned into a null result.
      return new TextCollector(getZFacadeIntern()).expandedTextOf(Aspects.B_TYPE, getModRootZObject());
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not read '" + Aspects.B_TYPE + "' aspect of process", ex);
      return null;
    }
  }

  @Override
  public ProcessKind getKind()
  {
    return getComponentModule().getKind();
  }

  /**
   * Examples: a null path (storage not under `processes` or not ending in `.p.json`) gives `User
   * Dialog Processes`; `Order` gives `Main Processes`; `shop/order/Create` gives `shop/order`.
   */
  @Override
  public String getProcessGroup()
  {
    String path = getPath();
    if (path == null)
    {
      return "User Dialog Processes";
    }
    if (path.indexOf('/') < 0)
    {
      return "Main Processes";
    }
    else
    {
      return path.substring(0, getPath().lastIndexOf('/'));
    }
  }

  @Override
  public String getName()
  {
    // Example: a resource named `Create.p.json` gives `Create`; other resource names and
    // non-resource storages fall back to the storage name.
    if (getStorage().isResource())
    {
      String name = getStorage().getResource().getName();
      if (name.endsWith(".p.json"))
      {
        return name.substring(0, name.length() - ".p.json".length());
      }
    }
    return getStorage().getName();
  }

  @Override
  public String getNamespace()
  {
    // Drops the first and last segment of the project-relative path, so
    // `processes/shop/Create.p.json` gives `shop`.
    if (getStorage().isResource())
    {
      IPath path = getStorage().getProjectRelativePath();
      IPath processPath = path.removeFirstSegments(1).removeLastSegments(1);
      return processPath.toPortableString();
    }
    else
    {
      return "unknown";
    }
  }

  @Override
  public String getPath()
  {
    if (callByNamePath == null)
    {
      callByNamePath = getProcessPath(this);
    }
    return callByNamePath;
  }

  @Override
  public String getRequestPath()
  {
    // Each `indexOf`/`substring` pair below cuts up to and including the next slash. For a path
    // starting with a slash, the first pair removes only that slash, so
    // `/proj/src/ivy/shop/Create.x` becomes `ivy/shop/Create.x` before the ending is handled.
    String path = getStorage().getFullPath().toString(); // workspace relative path
    // /<project>/sourceFolder/ivy/<process>
    // get rid of project
    int pos = path.indexOf('/');
    // /<sourceFolder>/ivy/<process>
    path = path.substring(pos + 1, path.length());
    // get rid of sourceFolder
    pos = path.indexOf('/');
    // /ivy/<process>
    path = path.substring(pos + 1, path.length());
    // get rid of ivy
    pos = path.indexOf('/');
    // /<process>
    path = path.substring(pos + 1, path.length());
    // get rid of ending
    pos = path.endsWith(PROCESSFILE_EXTENSION) ? path.length() - PROCESSFILE_EXTENSION.length() : path.lastIndexOf('.');
    // `pos` is -1 when the path neither has the process extension nor contains a dot; the path is
    // then returned unchanged.
    if (pos >= 0)
    {
      path = path.substring(0, pos);
    }
    return path;
  }

  @Override
  public int countProcessElements()
  {
    // Counts every element a deep search of the model finds, which means the model is rebuilt from
    // the root object on each call.
    List<BaseElement> elements = getModel().search().findDeep();
    return elements.size();
  }

  @Override
  public String toString()
  {
    return module.toString() + " (" + getStorage() + ")";
  }
  
  public void setLineSeparator(String lf)
  {
    lineSeparator = lf;
  }

  /**
   * Only paths whose first segment is `processes` (any case) and which end in `.p.json` qualify.
   * For example, `processes/shop/Create.p.json` gives `shop/Create`; everything else gives null.
   */
  private static String getProcessPath(IProcess process)
  {
    IPath processPath = process.getStorage().getProjectRelativePath();
    // processes/SomeProcess.p.json
    String segment0 = processPath.segment(0);
    if ("processes".equalsIgnoreCase(segment0))
    {
      String path = processPath.removeFirstSegments(1).toPortableString();
      if (path.endsWith(".p.json"))
      {
        return StringUtils.removeEnd(path, ".p.json");
      }
    }
    return null;
  }

}
