/*
 * Represents one stored process: it loads the process from JSON into a component module, writes
 * the model back as JSON, and answers naming and path questions from its storage location.
 * Processes stored as project resources share the project manager's facade and are entered in its
 * caches on load; others use their own lazily created facade. Loading and writing lock that
 * facade, and a flag raised during load keeps parsing from marking the process as changed.
 * Attribute values live in a separate store whose changes mark the process changed.
 */
package ch.veltavan.ivy.process.internal;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.more.PathUtil;
import ch.veltavan.ivy.components.more.TextCollector;
import ch.veltavan.ivy.components.style.ElementStyle;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.io.JsonProc;
import ch.veltavan.ivy.process.io.JsonProcSerializer;
import ch.veltavan.ivy.process.io.JsonVersion;
import ch.veltavan.ivy.process.model.memory.MemoryProcessFactory;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.ProcessKind;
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

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class Process
        extends AbstractSavableResourceDataModel
        implements IProcess {

  private static final Logger LOGGER = Logger.getClassLogger(Process.class);

  private ComponentModule module;
  /**
   * True only while load parses, so setChanged ignores the events the parse itself causes.
   */
  private boolean reloadFromPersistency = false;
  /**
   * Filled on the first getPath call and not recomputed afterwards.
   */
  private String callByNamePath;
  private ZFacade localZFacade;
  /**
   * Line feed read from the file and reused by write, so saving keeps the file's line endings.
   */
  private String lineSeparator;
  /**
   * Null until the first load or write.
   */
  private JsonVersion formatVersion;
  private ElementAttributeStore attrStore = new ElementAttributeStore();

  public Process(IDataModelStorage storage, AbstractResourceDataModelProvider<?, ?> provider) {
    this(storage, provider, new ComponentModule());
  }

  public Process(IDataModelStorage storage,
          AbstractResourceDataModelProvider<?, ?> provider,
          ComponentModule module) {
    super(storage, provider);
    this.module = module;
    // A module without an identifier is not registered here; load registers each parsed module.
    if (module.getIdentifier() != null) {
      getZFacade().registerModule(module);
    }
    // Any attribute change marks the process changed, unless a load is running.
    attrStore.track(this::setChanged);
  }

  @Override
  public ComponentModule getComponentModule() {
    return module;
  }

  private ProjectProcessManager getProjectProcessManager() throws ResourceDataModelException {
    IProject project = getStorage().getProject();
    // The provider's model for the project must be a ProjectProcessManager; any other type fails
    // this cast.
    ProjectProcessManager projectManager = (ProjectProcessManager) getProvider().getProjectDataModelFor(project);
    assert projectManager != null : "No ProjectProcessManager available?!?";
    return projectManager;
  }
  
  private ComponentModule readJson(ZFacade zFacade, InputStream is) throws ResourceDataModelException {
    // Parsed elements keep their attributes in attrStore, so load must swap in the new store
    // before calling this.
    var env = MemoryProcessFactory.MemoryProcessEnvironment.create()
            .facade(zFacade)
            .style(ElementStyle.BPMN_STYLING)
            .configurator(getProjectProcessManager().getProcessConfigurator())
            .attributes(attrStore)
            .name(getName());
    var json = new JsonProc();
    json.read(env, is);
    // module is only reassigned after json.read returns, so a parse failure leaves the previous
    // module in place.
    module = json.getModule();
    formatVersion = new JsonVersion(json.getVersion().toString());
    lineSeparator = json.getLineFeed();
    return module;
  }

  public void load(InputStream in) throws IOException, ResourceDataModelException {
    String oldId = null;
    ZFacade zFacade = getZFacadeIntern();
    // write locks the same facade, so it never runs while load swaps module and store.
    synchronized (zFacade) {
      ProjectProcessManager projectManager = getProjectProcessManager();
      ComponentModule oldModule = module;
      ElementAttributeStore oldStore = attrStore;
      // readJson fills a fresh store through the environment. Starting empty drops values of
      // elements no longer in the file.
      attrStore = new ElementAttributeStore();
      attrStore.track(this::setChanged);
      reloadFromPersistency = true;
      try {
        if (oldModule != null) {
          oldId = oldModule.getIdentifier();
        }
        var newModule = readJson(zFacade, in);
        zFacade.registerModule(newModule);
      } catch (Exception ex) {
        // Restores the previous store so attribute values survive a failed parse; the finally
        // block still clears the reload flag.
        attrStore = oldStore;
        throw new ResourceDataModelException("Could not parse Process: " + getStorage().getFullPath(), ex);
      } finally {
        reloadFromPersistency = false;
      }

      // Only resource-backed processes appear in the project caches. When the identifier changed,
      // the entry under the old one is removed before the process is added again.
      if (getStorage().isResource()) {
        if (oldId != null && !oldId.equals(module.getIdentifier())) {
          projectManager.removeOldProcessIdFromCache(oldId, this);
        }
        projectManager.addProcessToCaches(this);
      }
      // The old module's contents are deleted only after the new module is registered and cached.
      if (oldModule != null) {
        zFacade.deleteContentsOfModules(List.of(oldModule));
      }
    }
  }
  
  /** 
   * Version as for {@link #write(OutputStream)} has been called.
   * @return LATEST if it has been overridden by {@link #write(OutputStream)}
   */
  public JsonVersion getJsonVersion() {
    return formatVersion;
  }

  public void write(OutputStream out) throws IOException, ResourceDataModelException {
    ZFacade zFacade = getZFacadeIntern();
    synchronized (zFacade) {
      // Serializes the current model, not the stored file, using the line feed read at load.
      ObjectNode root = JsonProc.writeJson(getModel());
      String json = new JsonProcSerializer()
              .lineFeed(lineSeparator)
              .serialize(root);
      out.write(json.getBytes(StandardCharsets.UTF_8));
      // Set only after the bytes are written, so a failed write keeps the earlier version.
      formatVersion = JsonVersion.LATEST;
      out.flush();
    }
  }

  @Override
  public ZObject getModRootZObject() {
    ComponentModule mod = getComponentModule();
    if (mod == null) {
      return null;
    }
    return mod.getRootZObject(getZFacade());
  }

  @Override
  public ch.veltavan.ivy.process.model.Process getModel() {
    return ProcessElementFactory.create(this);
  }
  
  public ElementAttributeStore getAttributeStore() {
    return attrStore;
  }

  @Override
  public ZFacade getZFacade() {
    try {
      return getZFacadeIntern();
    } catch (ResourceDataModelException ex) {
      throw new IvyRuntimeException(ex);
    }
  }

  private ZFacade getZFacadeIntern() throws ResourceDataModelException {
    // Resource processes share the project-wide facade; only other storages get a private one.
    if (getStorage().isResource()) {
      return getProjectProcessManager().getZFacade();
    }
    // Locking this makes concurrent first calls create a single facade.
    synchronized (this) { // lazy initialize
      if (localZFacade == null) {
        localZFacade = new ZFacade();
      }
      return localZFacade;
    }
  }

  @Override
  public void setChanged(Object source) {
    if (!reloadFromPersistency) {
      super.setChanged(source);
    }
  }

  @Override
  public String getIdentifier() {
    return module.getIdentifier();
  }

  @Override
  public String getType() {
    try {
      // Any failure, including a missing facade, is logged and reported as null.
      var collector = new TextCollector(getZFacadeIntern());
      return collector.expandedTextOf(Aspects.B_TYPE, getModRootZObject());
    } catch (Exception ex) {
      LOGGER.error("Could not read '" + Aspects.B_TYPE + "' aspect of process", ex);
      return null;
    }
  }

  @Override
  public ProcessKind getKind() {
    return getComponentModule().getKind();
  }

  @Override
  public String getProcessGroup() {
    String path = getPath();
    // No call-by-name path means a user dialog process; a path without '/' is a main process;
    // otherwise the group is everything before the last '/', e.g. "a/b/Proc" gives "a/b".
    if (path == null) {
      return "User Dialog Processes";
    }
    if (path.indexOf('/') < 0) {
      return "Main Processes";
    }
    return path.substring(0, getPath().lastIndexOf('/'));
  }

  @Override
  public String getName() {
    if (getStorage().isResource()) {
      String name = getStorage().getResource().getName();
      // E.g. "Order.p.json" gives "Order"; other names and non-resource storage fall back to the
      // storage name.
      if (name.endsWith(".p.json")) {
        return name.substring(0, name.length() - ".p.json".length());
      }
    }
    return getStorage().getName();
  }

  @Override
  public String getNamespace() {
    if (getStorage().isResource()) {
      IPath path = getStorage().getProjectRelativePath();
      // Drops the first folder and the file name, e.g. "processes/a/b/Order.p.json" gives "a/b".
      IPath processPath = path.removeFirstSegments(1).removeLastSegments(1);
      return processPath.toPortableString();
    }
    return "unknown";
  }

  @Override
  public String getPath() {
    if (callByNamePath == null) {
      callByNamePath = PathUtil.getProcessPath(this);
    }
    return callByNamePath;
  }

  @Override
  public String getRequestPath() {
    // Strips the first three segments and the extension (".p.json" as a whole). For example,
    // "/proj/processes/a/Proc.p.json" gives "a/Proc". With assertions off, a missing '/' leaves
    // the path unchanged, since pos + 1 is 0.
    String path = getStorage().getFullPath().toString();
    int pos;
    pos = path.indexOf('/');
    assert pos >= 0 : "There must be a '/' in the path";
    path = path.substring(pos + 1, path.length());
    pos = path.indexOf('/');
    assert pos >= 0 : "There must be a '/' in the path";
    path = path.substring(pos + 1, path.length());
    pos = path.indexOf('/');
    assert pos >= 0 : "There must be a '/' in the path";
    path = path.substring(pos + 1, path.length());
    // Other extensions are cut at the last '.', and the -1 from lastIndexOf leaves a name without
    // a dot untouched.
    pos = path.endsWith(PROCESSFILE_EXTENSION) ? path.length() - PROCESSFILE_EXTENSION.length() : path.lastIndexOf('.');
    if (pos >= 0) {
      path = path.substring(0, pos);
    }
    return path;
  }

  @Override
  public String toString() {
    return module.toString() + " (" + getStorage() + ")";
  }

  @Override
  public int countProcessElements(IProgressMonitor monitor) {
    // The monitor is completed in the finally block, also when counting throws.
    monitor = MonitorUtil.begin(monitor, "Count process elements", 10);
    try {
      return ProcessElementCounter.countProcessElements(getModRootZObject());
    } finally {
      monitor.done();
    }
  }
  
  public void setLineSeparator(String lf) {
    // Overrides the line feed read at load for the next write.
    this.lineSeparator = lf;
  }
}
