/*
 * Converts whole processes between JSON and the in-memory model. Reading parses the stream and
 * remembers its line ending. It then reads the format version and migrates the tree to the latest
 * format, builds an environment from the root, and fills a new process inside that environment
 * with node attributes, elements and layout. An instance keeps the version, environment and line
 * feed of its last read, so getVersion, getModule and getLineFeed only carry values after read.
 * Writing builds the root object, adds the elements array and the layout, and stringifies the
 * result.
 */
package ch.veltavan.ivy.process.io;

import static ch.veltavan.ivy.process.model.MemoryProcessFactory.runInEnvironment;
import static java.util.Optional.ofNullable;

import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.io.acl.RootProcessIO;
import ch.veltavan.ivy.process.io.acl.diagram.LayoutIO;
import ch.veltavan.ivy.process.io.acl.historic.JsonProcessMigrator;
import ch.veltavan.ivy.process.model.MemoryProcessFactory.MemoryProcessEnvironment;
import ch.veltavan.ivy.process.model.MemoryProcessFactory.MemoryProcessEnvironment.Builder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and writes processes in their JSON representation.
 */
public class JsonProc {

  private JsonVersion version;
  private MemoryProcessEnvironment env;

  /**
   * A read process together with its environment.
   */
  public static record Result(ch.veltavan.ivy.process.model.Process proc, MemoryProcessEnvironment env) {}
  /**
   * Line ending found in the last read input: "\n", "\r\n", or null if the input had no LF.
   */
  private String lineFeed;

  /**
   * Keys at process level, also used for the elements and layout of embedded processes. NKey holds
   * node fields, LKey layout fields and CKey connector ids.
   */
  public interface PKey {
    public static final String FORMAT ="format";
    public static final String DATA = "data";
    public static final String ELEMENTS = "elements";
    public static final String KIND = "kind";
    public static final String LAYOUT = "layout";
    public static final String WS_TYPE = "wsTypeName";
    public static final String WS_AUTH = "wsAuth";
  }

  public interface NKey {
    public static final String TYPE = "type";
    public static final String THIRDPARTY = "impl";
    public static final String NAME = "name";
    public static final String CONFIG = "config";
    public static final String CONNECT = "connect";
    public static final String BOUNARDIES = "boundaries";
    public static final String DOCS = "docs";

    public static final String VISUAL = "visual";
    public static final String AT = "at";
    public static final String X = "x";
    public static final String Y = "y";
    public static final String DESCRIPTION = "description";
    public static final String ICON = "icon";
    public static final String SIZE = "size";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String LABEL_OFFSET = "labelOffset";
    public static final String PARENT_CONNECTOR = "parentConnector";
  }

  public interface LKey {
    public static final String ORIENTATION = "orientation";
    public static final String LANES = "lanes";
    public static final String COLORS = "colors";
    public static final String OFFSET = "offset";
    public static final String SIZE = "size";
    public static final String NAME = "name";
    public static final String COLOR = "color";
    public static final String GRADIENT = "gradient";
  }

  public interface CKey {
    public static final String ID = "id";
  }

  /**
   * The version is taken from the migrator before migrateToLatest runs, so it reports the format
   * the input was written in. Root and content are read from parsed.process only after migration.
   * An IOException is rethrown unchecked.
   */
  public ch.veltavan.ivy.process.model.Process read(Builder envBuilder, InputStream json) {
    try {
      var deserializer = new JsonProcDeserializer();
      var parsed = deserializer.readJson(json);
      this.lineFeed = parsed.lineFeed;
      JsonProcessMigrator migrator = new JsonProcessMigrator(parsed.process).setName(envBuilder.getName());
      this.version = migrator.getParsedVersion();
      migrator.migrateToLatest();
      this.env = RootProcessIO.readRoot(envBuilder, parsed.process);
      return readProcessContent(parsed.process);
    } catch (IOException ex) {
      throw new RuntimeException("Failed to read process from JSON: " + json, ex);
    }
  }

  /**
   * All reading runs inside runInEnvironment for the new process and env. The environment is
   * attached first, then node attributes, then elements, and the layout comes last. The layout is
   * only read if the root holds a layout object.
   */
  private ch.veltavan.ivy.process.model.Process readProcessContent(JsonNode root) {
    var internalized = ProcessZ.createFromEnv(this.env);
    runInEnvironment(internalized, this.env, () -> {
      internalized.setInMemoryEnvironment(this.env);
      RootProcessIO.readNodeAttrs(internalized, root);
      new JsonProcElementsReader(internalized).read(root);
      ofNullable(root.get(PKey.LAYOUT)).filter(JsonNode::isObject)
        .ifPresent(layout -> LayoutIO.read(internalized.getDiagram(), (ObjectNode)layout));
    });
    return internalized;
  }

  public static ch.veltavan.ivy.process.model.Process read(String processName, String json) {
    return readJson(processName, json).proc;
  }

  /**
   * Builds a fresh environment named after the process and uses a throwaway JsonProc instance. The
   * result pairs the process with the environment that reader built.
   */
  public static Result readJson(String processName, String json) {
    var env = buildEnv().name(processName);
    try (var in = new ByteArrayInputStream(json.getBytes())) {
      var reader = new JsonProc();
      var proc = reader.read(env, in);
      return new Result(proc, reader.env);
    } catch (IOException ex) {
      throw new RuntimeException("Failed to read process "+processName+" from JSON: " + json, ex);
    }

  }

  public JsonVersion getVersion() {
    return version;
  }

  public ComponentModule getModule() {
    return this.env.module;
  }

  public String getLineFeed() {
    return lineFeed;
  }

  private static MemoryProcessEnvironment.Builder buildEnv() {
    return MemoryProcessEnvironment.create();
  }

  /**
   * Json string representation.
   */
  public static String write(ch.veltavan.ivy.process.model.Process proc) {
    var jProc = writeJson(proc);
    return JsonProcSerializer.stringify(jProc);
  }

  /**
   * Elements are set before the layout, which is added only when the diagram yields one.
   */
  public static ObjectNode writeJson(ch.veltavan.ivy.process.model.Process proc) {
    var jProc = RootProcessIO.writeRoot(proc);
    var nodes = JsonProcElementWriter.write(proc);
    jProc.set(PKey.ELEMENTS, nodes);
    LayoutIO.write(proc.getDiagram()).ifPresent(layout -> jProc.set(PKey.LAYOUT, layout));
    return jProc;
  }

}
