package ch.veltavan.ivy.process.io;

import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.acl.RootProcessIO;
import ch.veltavan.ivy.process.io.acl.diagram.LayoutIO;
import ch.veltavan.ivy.process.io.acl.historic.JsonProcessMigrator;
import ch.veltavan.ivy.process.io.build.s.SchemaBasedProcessBuilder;
import ch.veltavan.ivy.process.io.build.z.ZBasedProcessBuilder;
import ch.veltavan.ivy.process.model.memory.MemoryProcessFactory;
import ch.veltavan.ivy.process.schema.root.ProcessSchema;
import ch.veltavan.log.Logger;
import ch.veltavan.util.debug.Measure;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.Optional;
import java.util.function.Function;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class JsonProc
{
  public record SchemaResult(ProcessSchema process, JsonProcElementsReader.State state) {}
  
  /**
   * JSON field names at the process root. Reading and writing match these exact strings.
   */
  public interface PKey
  {
    String SCHEMA = "$schema";
    String DATA = "data";
    String ELEMENTS = "elements";
    String KIND = "kind";
    String LAYOUT = "layout";
    String WS_TYPE = "wsTypeName";
    String WS_AUTH = "wsAuth";
    String PERMISSIONS = "permissions";
  }

  /**
   * JSON field names of a single process element.
   */
  public interface NKey {
    String TYPE = "type";
    String NAME = "name";
    String CONFIG = "config";
    String CONNECT = "connect";
    String BOUNARDIES = "boundaries";
    String DOCS = "docs";
    String TAGS = "tags";
    String VISUAL = "visual";
    String AT = "at";
    String X = "x";
    String Y = "y";
    String DESCRIPTION = "description";
    String ICON = "icon";
    String SIZE = "size";
    String WIDTH = "width";
    String HEIGHT = "height";
    String LABEL_OFFSET = "labelOffset";
    String PARENT_CONNECTOR = "parentConnector";
  }
  
  public interface LKey
  {
    String LANES = "lanes";
    String COLORS = "colors";
    String OFFSET = "offset";
    String SIZE = "size";
    String NAME = "name";
    String COLOR = "color";
  }

  public interface CKey
  {
    String ID = "id";
  }

  private static final Logger LOGGER = Logger.getPackageLogger(JsonProc.class);
  private final String name;
  private JsonVersion version;
  private String lineFeed;
  private JsonNode jsonProcess;
  private MemoryProcessFactory.MemoryProcessEnvironment env;

  public JsonProc(String name)
  {
    this.name = name;
  }

  /**
   * Reads and migrates the given process to the latest model, the original JSON input is kept in memory
   */
  public SchemaResult read(String json)
  {
    // The text is always encoded as UTF-8 before it goes through the stream path.
    try (InputStream in = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)))
    {
      return read(in);
    }
    catch (IOException ex)
    {
      // The message carries the whole JSON text.
      throw new RuntimeException("Failed to read process "+name+" from JSON: "+json, ex);
    }
  }

  /**
   * Reads and migrates the given process to the latest model, the original JSON input is kept in memory
   */
  public SchemaResult read(InputStream json)
  {
    try
    {
    var deserializer = new JsonProcDeserializer();
    var parsed = deserializer.readJson(json);
    // The line feed and the tree are kept so getLineFeed and getReadJson can report them later.
    this.lineFeed = parsed.lineFeed;
    this.jsonProcess = parsed.process;
    // The migrator gets the same tree object that readLatestJson reads below. getReadJson also
    // returns that object.
    var migrator = new JsonProcessMigrator(jsonProcess).setName(name);
    migrator.migrateToLatest();
    // The version is read after migrateToLatest, not before it.
    this.version = migrator.getParsedVersion();

    // Only the model reading is timed; parsing and migration happen before it.
    return Measure.<SchemaResult>logger("JSON process parsing "+name, LOGGER)
        .supplier(() -> readLatestJson(parsed.process));
    }
    catch (IOException ex)
    {
      // Only the stream's toString reaches this message, not its content.
      throw new RuntimeException("Failed to read process from JSON: "+json, ex);
    }
  }

  /**
   * Reads all data from the given already migrated JSON to the latest model representation of a process
   */
  public static SchemaResult readLatestJson(JsonNode json)
  {
    // The root is read first because readElements then sets the element list on that process.
    var process = readRootOnly(json);
    var state = readElements(json, process);
    return new SchemaResult(process, state);
  }

  /**
   * Reads only the root meta-data 
   */
  public static ProcessSchema readRootOnly(JsonNode json)
  {
    return RootProcessIO.toSchema(json);
  }

  /**
   * Replaces the process's element list with the elements read from the node.
   */
  public static SchemaResult mergeElements(ProcessSchema process, JsonNode node)
  {
    return new SchemaResult(process, readElements(node, process));
  }

  private static JsonProcElementsReader.State readElements(JsonNode json, ProcessSchema process)
  {
    var state = new JsonProcElementsReader().read(json);
    // The element order follows the key order of state.nodes. It is copied into a LinkedList so
    // the process does not hold the map's key-set view.
    process.setElements(new LinkedList<>(state.nodes.keySet()));
    return state;
  }

  public static ch.veltavan.ivy.process.model.Process read(String processName, String json)
  {
    // Each call uses a new JsonProc, so the version and line feed found while reading are dropped.
    var result = new JsonProc(processName).read(json);
    return read(processName, result);
  }

  public static ch.veltavan.ivy.process.model.Process read(String processName, InputStream json)
  {
    var result = new JsonProc(processName)
            .read(json);
    return read(processName, result);
  }
  
  private static ch.veltavan.ivy.process.model.Process read(String processName, SchemaResult result)
  {
    ch.veltavan.ivy.process.model.Process process = new SchemaBasedProcessBuilder(result).build();
    // The given name always overrides any name the builder set.
    process.setName(processName);
    return process;
  }
  
  public JsonProc()
  {
    this(null);
  }

  /**
   * Reads and migrates the given process into a z-based model that lives in the facade and
   * attribute store of the given environment
   */
  public ch.veltavan.ivy.process.model.Process read(MemoryProcessFactory.MemoryProcessEnvironment.Builder envBuilder, InputStream json)
  {
    var builder = new ZBasedProcessBuilder();
    var process = builder.build(envBuilder, read(json));
    this.env = builder.getProcessEnvironment();
    return process;
  }

  /**
   * The module of the process built by {@link #read(MemoryProcessFactory.MemoryProcessEnvironment.Builder, InputStream)}
   */
  public ComponentModule getModule()
  {
    return env.getEnv(MemoryProcessFactory.MemoryProcessEnvironment.Key.MODULE);
  }

  /**
   * Null until a read has run on this instance.
   */
  public JsonVersion getVersion()
  {
    return version;
  }

  public String getLineFeed()
  {
    return lineFeed;
  }
  
  public JsonNode getReadJson()
  {
    return this.jsonProcess;
  }

  /**
   * Serializes the in memory process model to a JSON string
   */
  public static String write(ch.veltavan.ivy.process.model.Process proc)
  {
    ObjectNode jProc = writeJson(proc);
    return JsonProcSerializer.stringify(jProc);
  }

  /**
   * Write the json root data, the elements and the layout of the process
   */
  public static ObjectNode writeJson(ch.veltavan.ivy.process.model.Process proc)
  {
    return writeJson(proc, JsonProcElementsWriter::write);
  }

  /**
   * Write the json root data, the elements and the layout of the process
   * @param proc - procces to write in json
   * @param elementWriter - custom writer of IO elements in root
   */
  public static ObjectNode writeJson(ch.veltavan.ivy.process.model.Process proc,
          Function<ch.veltavan.ivy.process.model.Process, ArrayNode> elementWriter)
  {
    ObjectNode jProc = RootProcessIO.writeRoot(proc);
    ArrayNode nodes = elementWriter.apply(proc);
    // The elements field is always set, even when the array is empty. Layout is added only when
    // LayoutIO yields one.
    jProc.set(PKey.ELEMENTS, nodes);
    Optional.ofNullable(proc)
            .flatMap(LayoutIO::write)
            .ifPresent(layout -> jProc.set(PKey.LAYOUT, layout));
    return jProc;
  }

}
