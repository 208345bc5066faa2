/*
 * Holds one process resource in three forms: the raw JSON last read or written, the root schema
 * parsed from it, and a Process model built lazily by merging the JSON's elements into that root.
 * load replaces the JSON and the root and drops the model, and getModel rebuilds it on demand.
 * write serializes the model and makes the result the new baseline, and hasChanged compares a
 * fresh serialization of the model against that baseline. After a reload of a process that already
 * had an id, the project manager's caches are refreshed.
 */
package ch.veltavan.ivy.process.rdm.impl.s;

import ch.veltavan.ivy.process.io.JsonProc;
import ch.veltavan.ivy.process.io.JsonProcDeserializer;
import ch.veltavan.ivy.process.io.acl.historic.JsonProcessMigrator;
import ch.veltavan.ivy.process.io.build.s.SchemaBasedProcessBuilder;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.simpl.ProcessS;
import ch.veltavan.ivy.process.model.value.ProcessName;
import ch.veltavan.ivy.process.rdm.impl.ProcessRdm;
import ch.veltavan.ivy.process.schema.root.ProcessSchema;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.Optional;

public class ProcessRdmS extends ProcessRdm
{
  private Process model;
  private JsonNode loaded;
  private ProcessSchema root;
  
  public ProcessRdmS(IDataModelStorage storage, AbstractResourceDataModelProvider<?,?> provider)
  {
    super(storage, provider);
  }
  
  public ProcessRdmS(IDataModelStorage storage, AbstractResourceDataModelProvider<?,?> provider, Process model)
  {
    this(storage, provider);
    this.model = model;
    this.loaded = JsonProc.writeJson(model);
    // The model must be a ProcessS or this cast throws; its schema becomes the root, and the
    // snapshot taken above lets an unmodified model compare equal in hasChanged.
    this.root = ((ProcessS)model).schema(); // reuse model root
  }

  ProjectProcessManagerS getProjectProcessManager() throws ResourceDataModelException
  {
    return (ProjectProcessManagerS) getProvider().getProjectDataModelFor(project());
  }

  @Override
  public synchronized Process getModel()
  {
    if (model == null)
    {
      // A deep copy is merged so loaded stays untouched as the baseline that hasChanged compares
      // against.
      JsonProc.SchemaResult schema = JsonProc.mergeElements(root, loaded.deepCopy());
      model = new SchemaBasedProcessBuilder(schema).build();
      var name = getName();
      model.setName(name);
      if (model instanceof ProcessS processS)
      {
        processS.setProcessName(new ProcessName(name, getNamespace()));
      }
    }
    return model;
  }
  
  @Override
  public String getIdentifier()
  {
    // Null until a root exists, which for an instance made with the storage-only constructor means
    // before its first load.
    return Optional.ofNullable(root).map(ProcessSchema::getId).orElse(null);
  }

  @Override
  public ProcessKind getKind()
  {
    return Optional.ofNullable(root).map(ProcessSchema::getKind).orElse(null);
  }

  public void load(InputStream in) throws IOException, ResourceDataModelException
  {
    // remember the old id to refresh the caches after reloading
    var oldId = Optional.ofNullable(root).map(ProcessSchema::getId);
    // Dropping the model forces the next getModel call to rebuild it from the newly read JSON.
    model = null;
    
    JsonProcDeserializer deserializer = new JsonProcDeserializer();
    var parsed = deserializer.readJson(in);
    lineSeparator = parsed.lineFeed;
    loaded = parsed.process;

    var name = getName();
    JsonProcessMigrator migrator = new JsonProcessMigrator(loaded).setName(name);
    // The version is taken before migrateToLatest so that it reflects the file as parsed rather
    // than the migrated content.
    formatVersion = migrator.getParsedVersion();
    migrator.migrateToLatest();
    
    root = JsonProc.readRootOnly(loaded);
    // Caches are updated only on a reload, when an id existed before; a first load leaves cache
    // registration to the caller.
    oldId.ifPresent(this::updateCache);
  }
  
  private void updateCache(String oldId)
  {
    var projectManager = getProjectProcessManager();
    // Caches are touched only for storage backed by a resource; when the id changed, the stale
    // entry is removed before the process is added again under its current id.
    if (getStorage().isResource())
    {
      if (!oldId.equals(getIdentifier()))
      {
        projectManager.removeOldProcessIdFromCache(oldId, this);
      }
      projectManager.addProcessToCaches(this);
    }
  }

  public void write(OutputStream out) throws IOException, ResourceDataModelException
  {
    // This local ObjectNode shadows the model field; after writing, it becomes the new baseline,
    // so hasChanged reports false until the model is edited again.
    ObjectNode model = JsonProc.writeJson(getModel());
    writeJson(out, model);
    loaded = model;
  }
  
  public boolean hasChanged()
  {
    // A model that was never built cannot have been edited, so no serialization is needed.
    if (model == null)
    {
      return false;
    }
    var current = JsonProc.writeJson(getModel());
    return !Objects.equals(loaded, current);
  }
}
