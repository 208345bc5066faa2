/*
 * Turns a process JSON tree into text, either compact through a shared ObjectMapper or
 * pretty-printed with a custom layout. On the pretty path a ProcessIndenter handles object line
 * breaks and is wrapped in a ProcessArrayIndenter for arrays. At each break both look at the
 * generator's current output context (the current field name, the parent contexts, the array being
 * written) and write either a real line break with indentation or a single space. Positions,
 * sizes, fields of connect entries and fields of objects inside flat collections stay on one line,
 * while the rest is indented. Settings are kept per instance and set fluently before serialize is
 * called.
 */
package ch.veltavan.ivy.process.io;

import ch.veltavan.ivy.components.more.Aspects;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.io.SegmentedStringWriter;
import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

public class JsonProcSerializer {

  /**
   * Shared by all instances; the pretty printer is passed per write through writer(...), so each
   * call can use its own layout settings.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper();

  interface Keys {
    List<String> POSITION = List.of("x", "y");
    List<String> SIZE = List.of("width", "height");
    /**
     * Arrays under these names put each element on its own line (ProcessArrayIndenter), while the
     * fields of those elements stay on one line (ProcessIndenter).
     */
    List<String> FLAT_COLLECTION = List.of("params", "customFields", Aspects.RequestStart.CUSTOM_FIELDS);
  }

  private boolean pretty = true;
  /**
   * Null means the platform default DefaultIndenter.SYS_LF is chosen when writing.
   */
  private String lineFeed = null;

  public JsonProcSerializer pretty(boolean printPretty) {
    this.pretty = printPretty;
    return this;
  }

  public JsonProcSerializer lineFeed(String lf) {
    this.lineFeed = lf;
    return this;
  }

  /**
   * The pretty flag is read on each call; any IOException is rethrown unchecked, with the
   * offending JSON in the message.
   */
  public String serialize(JsonNode jProc) {
    try {
      if (pretty) {
        return writePretty(jProc);
      } else {
        return MAPPER.writeValueAsString(jProc);
      }
    } catch (IOException ex) {
      throw new RuntimeException(new StringBuilder("failed to serialize process ").append(jProc).toString(), ex);
    }
  }

  /**
   * Uses a fresh instance with default settings: pretty output with the system line feed.
   */
  public static String stringify(JsonNode jProc) {
    return new JsonProcSerializer().serialize(jProc);
  }

  private String writePretty(JsonNode jProc) throws IOException {
    // For example lineFeed("\n") gives Unix line breaks on any platform.
    var lf = Optional.ofNullable(lineFeed).orElse(DefaultIndenter.SYS_LF);
    var indenter = new ProcessIndenter(lf);
    var prettifier = new DefaultPrettyPrinter()
        .withObjectIndenter(indenter)
        .withArrayIndenter(new ProcessArrayIndenter(indenter));
    MAPPER.getSerializationConfig().withDefaultPrettyPrinter(prettifier);
    // The writer collects output in buffers recycled from the mapper's factory; getAndClear
    // returns the text and releases them.
    var writer = new SegmentedStringWriter(MAPPER.getFactory()._getBufferRecycler());
    MAPPER.writer(prettifier).writeValue(writer, jProc);
    return writer.getAndClear();
  }

  /**
   * Formats a process by indentation, keeping small values such as positions and sizes inline
   */
  private static class ProcessIndenter extends DefaultIndenter {

    private ProcessIndenter(String lineFeed) {
      // Keeps Jackson's default indent unit and only swaps the line feed.
      super(new DefaultIndenter().getIndent(), lineFeed);
    }

    @Override
    public void writeIndentation(JsonGenerator jg, int level) throws IOException {
      // When field names are written, the context already holds the name of the field about to be
      // written; at the closing brace it holds the last field, so {"x":1,"y":2} comes out on one
      // line.
      var name = jg.getOutputContext().getCurrentName();
      if (name != null && (Keys.POSITION.contains(name) || Keys.SIZE.contains(name))) { // position inline
        jg.writeRaw(' ');
        return;
      }
      var parent = parent(jg.getOutputContext());
      // Fields of an object that is the value of connect, or an element of a connect array, are
      // kept on one line.
      if (name != null && parent.filter(ProcessIndenter::isConnector).isPresent()) {
        jg.writeRaw(' ');
        return;
      }
      // Fields of an object whose enclosing array is stored under a FLAT_COLLECTION name are also
      // kept on one line.
      String arrayName = parentArrayName(jg);
      if (arrayName != null && Keys.FLAT_COLLECTION.contains(arrayName)) {
        jg.writeRaw(' ');
        return;
      }
      super.writeIndentation(jg, level);
    }

    private static String parentArrayName(JsonGenerator jg) {
      return parent(jg.getOutputContext())
          .filter(JsonStreamContext::inArray)
          .flatMap(JsonProcSerializer::parent)
          .map(JsonStreamContext::getCurrentName)
          .orElse("");
    }

    /**
     * True when the context is the value of the connect field itself, or an array context whose
     * parent holds it under connect.
     */
    private static boolean isConnector(JsonStreamContext ctxt) {
      if (Objects.equals(ctxt.getCurrentName(), "connect")) {
        return true;
      }
      if (ctxt.inArray()) {
        return parent(ctxt)
            .filter(parent -> Objects.equals(parent.getCurrentName(), "connect"))
            .isPresent();
      }
      return false;
    }
  }

  /**
   * Tolerates a null context and yields empty at the root, so callers can chain lookups up the
   * context tree.
   */
  private static Optional<JsonStreamContext> parent(JsonStreamContext context) {
    return Optional.ofNullable(context)
        .map(JsonStreamContext::getParent)
        .filter(Objects::nonNull);
  }

  /**
   * indents connect arrays, flat collections and multi-text arrays other than out links; all other arrays stay inline
   */
  private static class ProcessArrayIndenter extends DefaultPrettyPrinter.NopIndenter {

    /**
     * Object indenter used for the arrays that are to be broken into lines, so they share its line
     * feed and indent unit.
     */
    private final DefaultIndenter indenter;

    public ProcessArrayIndenter(DefaultIndenter indenter) {
      this.indenter = indenter;
    }

    @Override
    public void writeIndentation(JsonGenerator jg, int level) throws IOException {
      // The checks run in order: connect and flat-collection arrays are broken even when their
      // elements are not text, and only after them does the multi-text rule apply.
      if (isNamedArray(jg, "connect")) {
        indenter.writeIndentation(jg, level);
      } else if (arrayName(jg).filter(Keys.FLAT_COLLECTION::contains).isPresent()) {
        indenter.writeIndentation(jg, level);
      } else if (isMultiText(jg) && !isNamedArray(jg, Aspects.OUT_LINKS)) {
        indenter.writeIndentation(jg, level);
      } else {
        jg.writeRaw(' ');
      }
    }

    private static boolean isNamedArray(JsonGenerator jg, String name) {
      return arrayName(jg).filter(array -> name.equals(array)).isPresent();
    }

    /**
     * The parent of an array context is the container that holds the array, and its current name
     * is the field name of the array.
     */
    private static java.util.Optional<String> arrayName(JsonGenerator jg) {
      return JsonProcSerializer.parent(jg.getOutputContext())
          .map(JsonStreamContext::getCurrentName);
    }

    private static boolean isMultiText(JsonGenerator jg) {
      // When a tree is written, the ArrayNode is set as the context's current value; for ["a","b"]
      // this holds, while ["a",1] fails the text check and stays inline.
      var value = jg.getOutputContext().getCurrentValue();
      if (!(value instanceof ArrayNode)) {
        return false;
      }
      return allEntriesMatch((ArrayNode) value, JsonNode::isTextual);
    }

    private static boolean allEntriesMatch(ArrayNode array, Predicate<JsonNode> filter) {
      // An empty array counts as not multi-text, so [] stays inline.
      if (array.isEmpty()) {
        return false;
      }
      for (Iterator<JsonNode> it = array.elements(); it.hasNext();) {
        JsonNode t = it.next();
        if (!filter.test(t)) {
          return false;
        }
      }
      return true;
    }

    @Override
    public boolean isInline() {
      return false;
    }
  }
}
