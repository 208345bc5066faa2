/*
 * Turns a process JSON tree into a string, either compact or pretty-printed with a layout that
 * keeps small structures on one line. Pretty output pairs ProcessIndenter for objects with
 * ProcessArrayIndenter for arrays. Both read the generator's stream-write context (current field
 * name, parent context, enclosing array name) and choose between writing a single space and a
 * normal line break with indentation. pretty and lineFeed are chained setters that must be called
 * before serialize.
 */
package ch.veltavan.ivy.process.io;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import tools.jackson.core.JacksonException;
import tools.jackson.core.JsonGenerator;
import tools.jackson.core.TokenStreamContext;
import tools.jackson.core.util.DefaultIndenter;
import tools.jackson.core.util.DefaultPrettyPrinter;
import tools.jackson.databind.JsonNode;
import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.node.ArrayNode;

/**
 * Serializes a given process json-node to a string
 */
@SuppressWarnings("deprecation")
public class JsonProcSerializer {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  interface Keys {
    List<String> POSITION = List.of("x", "y");
    List<String> SIZE = List.of("width", "height");
    /**
     * Arrays under these field names keep their object entries inline, while the array itself is
     * broken one entry per line.
     */
    List<String> FLAT_COLLECTION= List.of("params", "customFields");
  }

  private boolean pretty = true;
  /**
   * Null means DefaultIndenter.SYS_LF is used when writing pretty output.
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

  public String serialize(JsonNode jProc) {
    try {
      if (pretty) {
        return writePretty(jProc);
      } else {
        return MAPPER.writeValueAsString(jProc);
      }
    } catch (Exception ex) {
      throw new RuntimeException("failed to serialize process " + jProc, ex);
    }
  }

  /**
   * Uses the defaults, so the output is pretty-printed with the system line feed.
   */
  public static String stringify(JsonNode jProc) {
    return new JsonProcSerializer().serialize(jProc);
  }

  private String writePretty(JsonNode jProc) {
    var lf = Optional.ofNullable(lineFeed).orElse(DefaultIndenter.SYS_LF);
    // The array indenter delegates to this same instance, so broken arrays use the same indent and
    // line feed as objects.
    DefaultIndenter indenter = new ProcessIndenter(lf);
    DefaultPrettyPrinter prettifier = new DefaultPrettyPrinter()
            .withObjectIndenter(indenter)
            .withArrayIndenter(new ProcessArrayIndenter(indenter));

    // objectWriter is thread-safe
    return MAPPER.writer()
            .with(prettifier)
            .writeValueAsString(jProc);
  }

  /**
   * writes selected elements of process json-nodes inline
   * (positions, sizes, connectors, flat collections and form entries)
   * <p>
   * all other elements are indented by the {@link DefaultIndenter}
   */
  private static class ProcessIndenter extends DefaultIndenter {

    private ProcessIndenter(String lineFeed) {
      // Only the line feed is customised; the indent string comes from a default DefaultIndenter.
      super(new DefaultIndenter().getIndent(), lineFeed);
    }

    @Override
    public void writeIndentation(JsonGenerator jg, int level)
            throws JacksonException {

      String name = jg.streamWriteContext().currentName();
      // Position and size fields (x, y, width, height) get a space instead of a line break, so
      // these pairs stay on one line.
      if (name != null && (Keys.POSITION.contains(name) || Keys.SIZE.contains(name))) {
        jg.writeRaw(' ');
        return; // inline position
      }

      var parent = parent(jg.streamWriteContext());
      // Entries of objects whose parent is the "connect" field, or an array under "connect", are
      // written on one line.
      if (name != null && parent.filter(ProcessIndenter::isConnector).isPresent()) {
        jg.writeRaw(' ');
        return; // inline connect
      }

      // parentArrayName returns "" when there is no such array, which matches no key in
      // FLAT_COLLECTION.
      var arrayName = parentArrayName(jg);
      if (arrayName != null && Keys.FLAT_COLLECTION.contains(arrayName)) {
        jg.writeRaw(' ');
        return; // inline params in node / config
      }

      // Matches when the current context is an array inside an object whose parent's current field
      // is "form".
      var form = Optional.of(jg.streamWriteContext())
              .filter(TokenStreamContext::inArray)
              .map(TokenStreamContext::getParent)
              .filter(TokenStreamContext::inObject)
              .map(TokenStreamContext::getParent)
              .map(TokenStreamContext::currentName)
              .filter(grandParent -> Objects.equals("form", grandParent));
      if (form.isPresent()) {
        jg.writeRaw(' ');
        return;
      }

      super.writeIndentation(jg, level);
    }

    private static String parentArrayName(JsonGenerator jg) {
      // Climbs parent, which must be an array, then that array's parent, and takes the field name
      // there.
      return parent(jg.streamWriteContext())
              .filter(TokenStreamContext::inArray)
              .flatMap(JsonProcSerializer::parent)
              .map(TokenStreamContext::currentName)
              .orElse("");
    }

    private static boolean isConnector(TokenStreamContext ctxt) {
      if (Objects.equals(ctxt.currentName(), "connect")) {
        return true;
      }
      if (ctxt.inArray()) {
        return parent(ctxt)
                .filter(parent -> Objects.equals(parent.currentName(), "connect"))
                .isPresent();
      }
      return false;
    }
  }

  private static Optional<TokenStreamContext> parent(TokenStreamContext context) {
    // Empty for a null context or for the root, which has no parent.
    return Optional.ofNullable(context).map(TokenStreamContext::getParent).filter(Objects::nonNull);
  }

  /**
   * Arrays default to one line with single spaces. Only "connect" arrays, FLAT_COLLECTION arrays
   * and multi-text arrays are broken onto separate lines through the shared indenter.
   */
  private static class ProcessArrayIndenter extends DefaultPrettyPrinter.NopIndenter {

    private final DefaultIndenter indenter;

    public ProcessArrayIndenter(DefaultIndenter indenter) {
      this.indenter = indenter;
    }

    @Override
    public void writeIndentation(JsonGenerator jg, int level) {
      if (isNamedArray(jg, "connect")
              || arrayName(jg).filter(Keys.FLAT_COLLECTION::contains).isPresent()
              || isMultiText(jg)) {
        indenter.writeIndentation(jg, level);
        return;
      }
      jg.writeRaw(' ');
    }

    private static boolean isNamedArray(JsonGenerator jg, String name) {
      return arrayName(jg).filter(array -> name.equals(array)).isPresent();
    }

    private static Optional<String> arrayName(JsonGenerator jg) {
      return parent(jg.streamWriteContext())
              .map(TokenStreamContext::currentName);
    }

    private static boolean isMultiText(JsonGenerator jg) {
      // currentValue is only usable when the generator was given the ArrayNode; anything else
      // counts as not multi-text.
      Object obj = jg.streamWriteContext().currentValue();
      if (!(obj instanceof ArrayNode array)) {
        return false;
      }
      return allEntriesMatch(array, JsonNode::isString);
    }

    private static boolean allEntriesMatch(ArrayNode array, Predicate<JsonNode> filter) {
      // An empty array is not multi-text, so [] stays inline.
      if (array.isEmpty()) {
        return false;
      }
      Iterator<JsonNode> iterator = array.elements().iterator();
      while (iterator.hasNext()) {
        if (!filter.test(iterator.next())) {
          return false;
        }
      }
      return true;
    }

    @Override
    public boolean isInline() {
      // Reporting non-inline makes DefaultPrettyPrinter count array nesting, so the level passed
      // on to the delegated indenter matches the real depth.
      return false;
    }
  }
}
