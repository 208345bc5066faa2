/*
 * Converts a whole process between the model and its JSON root. writeRoot fills a NodeWriter with
 * the schema reference, id, kind, description, documents and config, and leaves out fields that
 * carry no information. toSchema reads these back into a ProcessSchema, together with the layout.
 * The kind is read first because it selects the defaults that ProcessConfigIO uses in both
 * directions.
 */
package ch.veltavan.ivy.process.io.acl;

import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JSingleLineText;
import ch.veltavan.ivy.process.io.acl.diagram.LayoutIO;
import ch.veltavan.ivy.process.io.mapper.LightMapper;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.schema.ProcessSchemaResource;
import ch.veltavan.ivy.process.schema.ProcessVersion;
import ch.veltavan.ivy.process.schema.adapter.element.DocumentsAdapter;
import ch.veltavan.ivy.process.schema.element.DocumentsSchema;
import ch.veltavan.ivy.process.schema.root.ProcessConfigSchema;
import ch.veltavan.ivy.process.schema.root.ProcessSchema;
import ch.veltavan.util.GuidUtil;

import java.util.Optional;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ObjectNode;

public class RootProcessIO {

  private static final LightMapper MAPPER = new LightMapper();

  public static ObjectNode writeRoot(ch.veltavan.ivy.process.model.Process proc) {
    var jProc = new NodeWriter();
    jProc.setText("$schema", ProcessSchemaResource.REF.toRef(ProcessVersion.LATEST));
    jProc.setText("id", proc.getPid().getProcessGuid());

    // NORMAL is the value readKind falls back to, so it is not written.
    if (proc.getKind() != ProcessKind.NORMAL) {
      jProc.setText("kind", proc.getKind().name());
    }
    // With filtering on, a blank or null description adds no field.
    new JMultiText()
            .filterBlank(true)
            .toJson(proc.getDescription())
            .ifPresent(jProc.field("description")::write);

    DocumentsSchema schemaDocs = new DocumentsAdapter().toSchema(proc.getDocuments());
    if (!schemaDocs.isEmpty()) {
      jProc.field("docs").write(MAPPER.valueToTree(schemaDocs));
    }

    ProcessConfigSchema schema = ProcessConfigAdapter.toConfigSchema(proc);
    // The config is reduced against the defaults for this kind. When the result is empty, no
    // config field is written.
    new ProcessConfigIO(proc.getKind())
            .toJson(schema)
            .ifPresent(jProc.field("config")::write);
    return jProc.jNode;
  }

  public static ProcessSchema toSchema(JsonNode root) {
    // The kind must be known before the config is read, because it decides which defaults get
    // merged in.
    var kind = readKind(root);
    var schema = new ProcessSchema(readId(root), kind);

    // A missing config field gives null, which ProcessConfigIO treats as an empty object, so the
    // schema gets the kind's defaults.
    var pConfig = new ProcessConfigIO(kind).toSchema(root.get("config"));
    schema.setConfig(pConfig);
    description(root).ifPresent(schema::setDescription);
    documents(root).ifPresent(schema::setDocs);
    schema.setLayout(LayoutIO.read(root.get("layout")));
    return schema;
  }

  private static String readId(JsonNode root) {
    // A missing or non-text id gets a newly generated GUID. A present id is parsed as a PID, and
    // only its process GUID is kept.
    return new JSingleLineText()
            .filterBlank(true)
            .toValue(root.get("id"))
            .map(PID::of)
            .map(PID::getProcessGuid)
            .orElseGet(GuidUtil::generateID);
  }

  private static ProcessKind readKind(JsonNode root) {
    return new JSingleLineText()
            .toValue(root.get("kind"))
            .map(ProcessKind::valueOf)
            .orElse(ProcessKind.NORMAL);
  }

  private static Optional<DocumentsSchema> documents(JsonNode root) {
    // Documents are mapped only when the docs field exists.
    return Optional.ofNullable(root.get("docs"))
            .map(jdocs -> MAPPER.readValue(jdocs, DocumentsSchema.class));
  }

  private static Optional<String> description(JsonNode root) {
    return new JMultiText().toValue(root.get("description"));
  }
}
