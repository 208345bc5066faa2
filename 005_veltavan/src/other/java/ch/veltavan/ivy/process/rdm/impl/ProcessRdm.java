/*
 * Represents one process resource as three linked pieces of state: the parsed JSON (loaded), the
 * root schema read from it (root), and a process model built lazily from both. load parses and
 * migrates the JSON, replaces root, drops the model and, when a process was already loaded,
 * re-registers it in the project manager's caches under its possibly changed identifier. getModel
 * builds the model on first use, write serializes the model and makes that output the new
 * baseline, and hasChanged compares the model's current JSON against that baseline. Name,
 * namespace and paths are derived from the storage's project-relative path.
 */
package ch.veltavan.ivy.process.rdm.impl;

import ch.veltavan.ivy.json.history.JsonResourceMigrator;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.JsonProc;
import ch.veltavan.ivy.process.io.JsonProcDeserializer;
import ch.veltavan.ivy.process.io.JsonProcSerializer;
import ch.veltavan.ivy.process.io.acl.historic.JsonProcessMigrator;
import ch.veltavan.ivy.process.io.build.s.SchemaBasedProcessBuilder;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.simpl.ProcessS;
import ch.veltavan.ivy.process.model.value.ProcessName;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.schema.ProcessVersion;
import ch.veltavan.ivy.process.schema.root.ProcessSchema;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;
import ch.veltavan.util.io.resource.FilePath;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ObjectNode;

public class ProcessRdm extends AbstractSavableResourceDataModel implements IProcess {

  /**
   * Holds the result of getProcessPath once computed; when that result is null it stays null and
   * is recomputed on each call.
   */
  private String callByNamePath;
  protected String lineSeparator; // io
  protected JsonVersion formatVersion; // io
  private ch.veltavan.ivy.process.model.Process model;
  /**
   * Holds the JSON last read or written; it is both the source for building the model and the
   * baseline for hasChanged.
   */
  private JsonNode loaded;
  /**
   * Supplies the identifier and kind; it stays null until load runs or the model-taking
   * constructor sets it.
   */
  private ProcessSchema root;

  @SuppressWarnings("hiding")
  public ProcessRdm(IDataModelStorage storage, AbstractResourceDataModelProvider<?, ?> provider) {
    super(storage, provider);
  }

  @SuppressWarnings("hiding")
  public ProcessRdm(IDataModelStorage storage, AbstractResourceDataModelProvider<?, ?> provider,
          ch.veltavan.ivy.process.model.Process model) {
    this(storage, provider);
    this.model = model;
    // The baseline is built from the given model, so hasChanged reports false until the model is
    // edited.
    loaded = JsonProc.writeJson(model);
    // The model must be a ProcessS, otherwise this cast throws ClassCastException.
    root = ((ProcessS)model).schema();
  }

  @Override
  public String getProcessGroup() {
    String path = getPath();
    // getPath is null for anything outside a top-level process folder, such as dialog processes.
    if (path == null) {
      return "User Dialog Processes"; // NOI18N
    }
    if (path.indexOf('/') < 0) {
      return "Main Processes"; // NOI18N
    }
    // For example, path a/b/Order yields the group a/b, while Order alone, having no slash, falls
    // under Main Processes.
    return path.substring(0, getPath().lastIndexOf('/'));
  }

  @Override
  public String getName() {
    if (getStorage().isResource()) {
      var name = getStorage().resource().name();
      // For example, Order.p.json yields Order; any other file name falls back to the storage
      // name.
      if (name.endsWith(".p.json")) {
        return name.substring(0, name.length() - ".p.json".length());
      }
    }
    return getStorage().getName();
  }

  @Override
  public String getNamespace() {
    if (getStorage().isResource()) {
      FilePath path = getStorage().projectRelativePath();
      // For process/a/b/Order.p.json there are four segments, so skipping one and keeping two
      // gives a/b, which excludes the file name.
      return Arrays.stream(path.segments())
              .skip(1) // process
              .limit(path.segmentCount() - 2) // base-path + folder-name
              .collect(Collectors.joining("/"));
    }
    return "unknown";
  }

  @Override
  public String getPath() {
    if (callByNamePath == null) {
      callByNamePath = getProcessPath(this);
    }
    return callByNamePath;
  }

  private static String getProcessPath(IProcess process) {
    var processPath = process.getStorage().projectRelativePath();
    // Only files under a first folder named process, compared case-insensitively, that end in
    // .p.json get a path; for example, process/a/Order.p.json yields a/Order.
    if ("process".equalsIgnoreCase(processPath.segment(0))) {
      var path = Arrays.stream(processPath.segments())
              .skip(1) // process
              .collect(Collectors.joining("/"));
      if (path.endsWith(".p.json")) {
        return Strings.CS.removeEnd(path, ".p.json");
      }
    }
    return null;
  }

  @Override
  public String getRequestPath() {
    String path = Stream.of(getStorage().projectRelativePath().segments())
            .skip(1) // process
            .collect(Collectors.joining("/"));
    // Unlike getPath, this does not check the first segment; any other extension is cut at the
    // last dot, so dialog/x/Form.foo yields x/Form.
    return path.endsWith(".p.json") ? Strings.CS.removeEnd(path, ".p.json") : StringUtils.substringBeforeLast(path, ".");
  }

  public JsonVersion getJsonVersion() {
    return formatVersion;
  }

  public void setLineSeparator(String lf) {
    this.lineSeparator = lf;
  }

  @Override
  public String getType() {
    return this.getModel().getDataType().fullQualifiedName();
  }

  /**
   * io
   * <p>
   * Write the JSON object to the provided file update the format
   *
   * @param out file to write data to
   * @param objectRoot update content
   * @throws IOException write could not be completed
   */
  protected void writeJson(OutputStream out, ObjectNode objectRoot) throws IOException {
    String json = new JsonProcSerializer().lineFeed(lineSeparator).serialize(objectRoot);
    out.write(json.getBytes(StandardCharsets.UTF_8));
    // The format version is set to LATEST after writing, because the content just written becomes
    // the current on-disk format.
    formatVersion = ProcessVersion.LATEST;
    out.flush();
  }

  ProjectProcessManger getProjectProcessManager() {
    return (ProjectProcessManger) getProvider().getProjectDataModelFor(project());
  }

  @Override
  public synchronized ch.veltavan.ivy.process.model.Process getModel() {
    if (model == null) {
      // Works on a deep copy so that building the model cannot alter the loaded baseline that
      // hasChanged compares against.
      JsonProc.SchemaResult schema = JsonProc.mergeElements(root, loaded.deepCopy());
      model = new SchemaBasedProcessBuilder(schema).build();
      String name = getName();
      // Name and namespace come from the storage location, not from the JSON content.
      model.setName(name);
      if (model instanceof ProcessS s) {
        s.setProcessName(new ProcessName(name, getNamespace()));
      }
    }
    return model;
  }

  @Override
  public String getIdentifier() {
    return Optional.ofNullable(root)
            .map(ProcessSchema::getId)
            .orElse(null);
  }

  @Override
  public ProcessKind getKind() {
    return Optional.ofNullable(root)
            .map(ProcessSchema::getKind)
            .orElse(null);
  }

  @Override
  public void load(InputStream in) throws IOException, ResourceDataModelException {
    // Captures the previous identifier before root is replaced; it is empty on the first load, so
    // updateCache only runs on reloads.
    Optional<String> oldId = Optional.ofNullable(root)
            .map(ProcessSchema::getId);
    // Clearing the model makes the next getModel rebuild it from the newly loaded JSON.
    model = null;
    JsonProcDeserializer deserializer = new JsonProcDeserializer();
    var parsed = deserializer.readJson(in);
    lineSeparator = parsed.lineFeed;
    loaded = parsed.process;
    JsonResourceMigrator migrator = JsonProcessMigrator.named(loaded, getName());
    migrator.migrateToLatest();
    // formatVersion takes whatever version the migrator reports after migrating the loaded JSON in
    // place.
    formatVersion = migrator.readVersion();
    var newProcess = JsonProc.readRootOnly(loaded);
    root = newProcess;
    oldId.ifPresent(this::updateCache);
  }

  private void updateCache(String oldId) {
    ProjectProcessManger projectManager = getProjectProcessManager();
    if (getStorage().isResource()) {
      // If the identifier changed, the process is first removed from its old identifier list; it
      // is then added under the current one, where IdentifierCache skips duplicates.
      if (!oldId.equals(getIdentifier())) {
        projectManager.removeOldProcessIdFromCache(oldId, this);
      }
      projectManager.addProcessToCaches(this);
    }
  }

  @Override
  public void write(OutputStream out) throws IOException, ResourceDataModelException {
    var json = JsonProc.writeJson(getModel());
    writeJson(out, json);
    // After a save, the written JSON becomes the baseline, so hasChanged returns false until the
    // next edit.
    this.loaded = json;
  }

  @Override
  public boolean hasChanged() {
    // If the model was never built, nothing can have been edited through it.
    if (model == null) {
      return false;
    }
    var currentJson = JsonProc.writeJson(getModel());
    return !Objects.equals(loaded, currentJson);
  }
}
