/*
 * Converts between a possibly multi-line string and JSON. Text with several lines is written as an
 * array of line strings, and other text is passed to JSingleLineText. Reading joins array elements
 * back together with line feeds. The filterBlank flag is true by default, is set fluently and is
 * passed on when writing single-line text.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.util;

import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class JMultiText implements JsonValueObjectAdapter<String> {

  private static final JsonNodeFactory j = JsonNodeFactory.instance;
  private static final String LF = "\n";
  private static final String CR = "\r";
  private boolean filterBlank = true;

  public JMultiText() {}

  public JMultiText filterBlank(boolean filter) {
    this.filterBlank = filter;
    return this;
  }

  @Override
  public Optional<JsonNode> toJson(String text) {
    // split drops trailing empty strings, so "a\n" gives one element and takes the single-line
    // path; only two or more remaining lines produce an array.
    if (text != null && text.contains(LF)) {
      var lines = text.split(LF);
      if (lines.length > 1) {
        // With filterBlank on, text made only of blank lines gives no JSON; with it off,
        // writeArray buffers every line and returns an empty array.
        if (filterBlank && text.isBlank()) {
          return Optional.empty();
        }
        return writeArray(lines);
      }
    }
    return new JSingleLineText().filterBlank(filterBlank).toJson(text);
  }

  @Override
  public Optional<String> toValue(JsonNode text) {
    if (text instanceof TextNode) {
      return new JSingleLineText().toValue(text);
    }
    if (text instanceof ArrayNode) {
      return readArray(text);
    }
    return Optional.empty();
  }


  private static Optional<JsonNode> writeArray(String[] lines) {
    var jLines = j.arrayNode(lines.length);
    /*
     * blank lines are buffered and only written when a non-blank line follows,
     * so blank lines at the end of the array are omitted
     */
    List<String> buffer = new ArrayList<>();
    for (String line : lines) {
      // Removing a trailing CR makes CRLF input give the same lines: "a\r\n\r\nb\n \n" splits to
      // ["a\r","\r","b"," "] and writes ["a","","b"].
      var cleanLine = StringUtils.removeEnd(line, CR);
      if (cleanLine.isBlank()) {
        buffer.add(cleanLine);
        continue;
      }
      buffer.stream().forEachOrdered(l -> jLines.add(j.textNode(l)));
      buffer.clear();
      jLines.add(j.textNode(cleanLine));
    }
    return Optional.of(jLines);
  }

  private static Optional<String> readArray(JsonNode text) {
    List<String> lines = new ArrayList<>();
    text.elements().forEachRemaining(line -> lines.add(line.asText()));
    // Lines are joined with LF only, so a CR removed on writing is not restored.
    var prose = lines.stream()
            .collect(Collectors.joining(LF));
    return Optional.of(prose);
  }

}
