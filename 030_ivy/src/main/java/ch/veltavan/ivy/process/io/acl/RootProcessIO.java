/*
 * Converts the top-level JSON object of a process to and from the process model and its
 * ProcessSchema. writeRoot builds that object from a Process: a schema reference or format
 * version, then id, kind, description, docs and config. Reading runs in two steps: readRoot puts
 * guid, data class and kind into an environment builder, and readNodeAttrs later applies
 * description, docs, permissions and web-service settings to the built Process. readConfig
 * branches on process.getKind(), so the kind must already be set. toSchema builds a ProcessSchema
 * straight from the JSON, and applyNodeAttrs feeds a schema back through readNodeAttrs.
 */
package ch.veltavan.ivy.process.io.acl;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.io.JsonVersion;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JSingleLineText;
import ch.veltavan.ivy.process.io.acl.config.value.JDocuments;
import ch.veltavan.ivy.process.io.acl.diagram.LayoutIO;
import ch.veltavan.ivy.process.io.mapper.LightMapper;
import ch.veltavan.ivy.process.model.memory.MemoryProcessFactory;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.simpl.ProcessS;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.schema.ProcessSchemaResource;
import ch.veltavan.ivy.process.schema.element.DocumentsSchema;
import ch.veltavan.ivy.process.schema.root.ProcessSchema;
import ch.veltavan.util.GuidUtil;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

/**
 * Reads and writes the common JSON structure of all process kinds from one pmv file. <br>
 * Includes translations to/from respective eap model elements.
 *
 * <p>
 * Input looks like<pre>
&#123;
  \"id\": \"SampleCall.f6s1rC8Fh8mfKVrg\",
  \"config\": &#123;
    \"data\": \"data.SimpleData\",
    \"start\": &#123;
      \"method\": \"theSample()\",
      \"name\": \"&gt;Start_theSample\"
    &#125;
  &#125;
&#125;
</pre>
 */
public class RootProcessIO
{
  /**
   * Shared mapper: applyNodeAttrs uses it to turn a ProcessSchema into a tree, and documents()
   * uses it to bind a docs node to DocumentsSchema.
   */
  private static final LightMapper MAPPER = new LightMapper();

  public static ObjectNode writeRoot(Process proc)
  {
    var jProc = new NodeWriter();
    if (proc instanceof ProcessS)
    { // the schema-based model is written in the schema's format
      jProc.setText("$schema", ProcessSchemaResource.schemaRef());
    }
    else
    {
      jProc.setText("format", JsonVersion.LATEST.toString());
    }
    jProc.setText("id", proc.getPid().getProcessGuid());
    // A NORMAL kind is left out, and readKind falls back to NORMAL when the key is missing, so a
    // round trip keeps the kind.
    if (proc.getKind() != ProcessKind.NORMAL)
    {
      jProc.setText("kind", proc.getKind().name());
    }
    // The description key is written only when the serializer returns a value, with blank
    // filtering turned on.
    new JMultiText().filterBlank(true).toJson(proc.getDescription()).ifPresent(jProc.field("description")::write);
    // Docs follow the same rule. After them, config comes from ProcessConfigIO over the adapted
    // schema for ProcessS, and from writeConfig for any other model.
    new JDocuments().toJson(proc.getDocuments()).ifPresent(jProc.field("docs")::write);
    (proc instanceof ProcessS
            ? new ProcessConfigIO(proc.getKind()).toJson(ProcessConfigAdapter.toConfigSchema(proc))
            : writeConfig(proc).getJson()).ifPresent(jProc.field("config")::write);
    return jProc.jNode;
  }

  public static MemoryProcessFactory.MemoryProcessEnvironment readRoot(
          MemoryProcessFactory.MemoryProcessEnvironment.Builder builder,
          JsonNode root)
  {
    // The id text passes through PID and only its process guid goes to the builder. A missing or
    // blank id leaves the builder's guid untouched.
    new JSingleLineText().filterBlank(true).toValue(root.get("id"))
            .map(PID::of).map(PID::getProcessGuid).ifPresent(builder::guid);

    var config = getProcessConfig(root);
    // The data class is read from inside the config object. When there is no config object, null
    // is passed to the reader.
    new JSingleLineText().toValue(config.map(c -> c.get("data")).orElse(null))
            .map(QualifiedType::new).ifPresent(builder::dataClass);
    // Enum valueOf throws IllegalArgumentException for a kind name it does not know.
    new JSingleLineText().toValue(root.get("kind"))
            .map(ProcessKind::valueOf).ifPresent(builder::kind);
    return builder.toEnvironment();
  }

  private static Optional<ObjectNode> getProcessConfig(JsonNode root)
  {
    // A config that is missing, or is not a JSON object (for example an array or a string), is
    // treated as absent.
    return Optional.ofNullable(root.get("config"))
            .filter(JsonNode::isObject).map(ObjectNode.class::cast);
  }

  public static void readNodeAttrs(Process process, JsonNode root)
  {
    new JMultiText().toValue(root.get("description")).ifPresent(process::setDescription);
    new JDocuments().toValue(root.get("docs")).ifPresent(process::setDocuments);
    // Runs last so that description and docs are set before permissions and web-service data.
    readConfig(process, root);
  }

  /**
   * Applies the per-process attributes of a parsed process schema, through the same reader as the
   * json root.
   */
  public static void applyNodeAttrs(Process process, ProcessSchema schema)
  {
    // Turns the schema into a JSON tree so that the single JSON reader also handles schema input.
    readNodeAttrs(process, MAPPER.valueToTree(schema));
  }


  /**
   * Builds the config object for non-schema models: data type, permissions, and web-service keys
   * only for WEB_SERVICE processes.
   */
  private static NodeWriter writeConfig(Process proc)
  {
    var jConfig = new NodeWriter();
    jConfig.setText("data", proc.getDataType().getRawType());
    new JProcessPermissions(proc.getKind()).toJson(proc.getPermissions())
            .ifPresent(jConfig.field("permissions")::write);

    if (proc.getKind() == ProcessKind.WEB_SERVICE)
    {
      new WsProcessRootIO(proc)
              .writeWsConfig(jConfig);
    }
    return jConfig;
  }

  private static void readConfig(Process process, JsonNode root)
  {
    var config = getProcessConfig(root);
    // Only the view flag is taken from the parsed permissions. It is set on the process's current
    // permissions, and the object that setViewAllowed returns is stored back.
    new JProcessPermissions(process.getKind())
            .toValue(config.map(n -> n.get("permissions")).orElse(null))
            .ifPresent(p -> process.setPermissions(process.getPermissions()
                    .setViewAllowed(p.isViewAllowed())));

    // Web-service settings are read only when the kind is WEB_SERVICE and a config object exists.
    if (process.getKind() == ProcessKind.WEB_SERVICE)
    {
      config.ifPresent(jConfig -> new WsProcessRootIO(process)
              .readWsConfig(jConfig));
    }
  }

  public static ProcessSchema toSchema(JsonNode root)
  {
    // The kind is read first because both the ProcessSchema constructor and ProcessConfigIO need
    // it.
    var kind = readKind(root);
    var schema = new ProcessSchema(readId(root), kind);

    var pConfig = new ProcessConfigIO(kind).toSchema(root.get("config"));
    schema.setConfig(pConfig);
    description(root).ifPresent(schema::setDescription);
    documents(root).ifPresent(schema::setDocs);
    // Layout is read only on this schema path; readNodeAttrs does not touch it.
    schema.setLayout(LayoutIO.read(root.get("layout")));
    return schema;
  }

  /**
   * Unlike readRoot, a missing or blank id gets a freshly generated one here, so every schema has
   * an id.
   */
  private static String readId(JsonNode root)
  {
    return new JSingleLineText()
            .filterBlank(true)
            .toValue(root.get("id"))
            .map(PID::of)
            .map(PID::getProcessGuid)
            .orElseGet(GuidUtil::generateID);
  }

  private static ProcessKind readKind(JsonNode root)
  {
    return new JSingleLineText()
            .toValue(root.get("kind"))
            .map(ProcessKind::valueOf)
            .orElse(ProcessKind.NORMAL);
  }

  private static Optional<DocumentsSchema> documents(JsonNode root)
  {
    // Docs are bound straight to DocumentsSchema through the mapper, while readNodeAttrs uses
    // JDocuments for the same key.
    return Optional.ofNullable(root.get("docs"))
            .map(jdocs -> MAPPER.readValue(jdocs, DocumentsSchema.class));
  }

  private static Optional<String> description(JsonNode root)
  {
    return new JMultiText().toValue(root.get("description"));
  }

}
