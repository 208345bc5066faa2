/*
 * Adapts text that may span several lines to and from JSON. Text with more than one line is
 * written as an array of lines; other text goes through JSingleLineText as a single text node.
 * Reading joins an array back together with line feeds. When writing, blank lines between content
 * lines are kept, while trailing blank lines and carriage returns at line ends are dropped.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.util;

import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Strings;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.JsonNodeFactory;
import tools.jackson.databind.node.StringNode;

public class JMultiText implements JsonValueObjectAdapter<String> {

  private static final JsonNodeFactory jsonFactory = JsonNodeFactory.instance;
  private static final String LF = "\n";
  private static final String CR = "\r";
  private boolean filterBlank = true;
  private final boolean singleLined = false;

  public static JMultiText forOptions() {
    return new JMultiText();
  }

  public JMultiText filterBlank(boolean filter) {
    this.filterBlank = filter;
    return this;
  }

  @Override
  public Optional<JsonNode> toJson(String text) {
    if (text != null && text.contains(LF)) {
      // split drops trailing empty strings, so "a\n" gives one element and falls through to the
      // single-line path, where stripTrailing removes the line feed.
      var lines = text.split(LF);
      if (lines.length > 1) {
        // With filtering on, text made only of whitespace and line feeds, such as " \n ", is
        // dropped.
        if (filterBlank && text.isBlank()) {
          return Optional.empty();
        }
        return writeArray(lines);
      }
    }
    return new JSingleLineText()
            .filterBlank(filterBlank)
            .toJson(text);
  }

  @Override
  public Optional<String> toValue(JsonNode text) {
    if (text instanceof StringNode) {
      return new JSingleLineText().toValue(text);
    }
    // Arrays are joined back with line feeds, so ["a", "", "b"] reads as "a\n\nb"; any other node
    // type gives empty.
    if (text instanceof ArrayNode arr) {
      return readArray(arr);
    }
    return Optional.empty();
  }

  private static Optional<JsonNode> writeArray(String[] lines) {
    var jLines = jsonFactory.arrayNode(lines.length);
    List<String> buffer = new ArrayList<>();
    for (String line : lines) {
      // remove windows line-endings!!
      var cleanLine = Strings.CS.removeEnd(line, CR);
      if (cleanLine.isBlank()) {
        // we want to keep empty lines, but only
        // if they are in the middle of a paragraph
        // they should not be written to the end of
        // a block. So we always collect them
        buffer.add(cleanLine);
        continue;
      }
      // cleanLine has content, so the collected blank lines are written before it
      buffer.stream().forEachOrdered(l -> jLines.add(jsonFactory.stringNode(l)));
      // The buffer is cleared after each flush, so blank lines still held in it when the loop ends
      // are never written.
      buffer.clear();
      jLines.add(jsonFactory.stringNode(cleanLine));
    }
    return Optional.of(jLines);
  }

  private static Optional<String> readArray(ArrayNode text) {
    List<String> lines = new ArrayList<>();
    text.elements().forEach(line -> lines.add(line.asString()));
    // An empty array joins to an empty string, which is still returned as a present value.
    String prose = lines.stream().collect(Collectors.joining(LF));
    return Optional.of(prose);
  }
}
