/*
 * Converts configured fields in place between an array of lines and one newline-joined string.
 * Each field is a dot path found by NodeFinder; if processRootArray is set and the root is an
 * array, each element is handled instead of the root. textify joins array lines with LF, and
 * arrayify splits text on LF into an array, replacing each tab with two spaces and stripping
 * trailing CRs. Fields that are missing or of the other kind are left unchanged.
 */
package ch.veltavan.ivy.process.io.merge;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Strings;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.TextNode;

public class JsonMultilineFields
{
  private static final JsonNodeFactory j = JsonNodeFactory.instance;
  private static final String LF = "\n";
  private static final String CR = "\r";
  /**
   * Paths are processed in the order they were added.
   */
  private final List<String> fields = new ArrayList<>();
  private boolean processRootArray = false;

  public JsonMultilineFields field(String path)
  {
    this.fields.add(path);
    return this;
  }

  public JsonMultilineFields processRootArray()
  {
    this.processRootArray = true;
    return this;
  }

  public void textify(JsonNode root)
  {
    fields.forEach(field -> 
    {
      // Without processRootArray, a root array is searched by path as is.
      if (root instanceof ArrayNode arr && processRootArray)
      {
        arr.forEach(element -> textify(element, field));
        return;
      }
      textify(root, field);
    });
  }

  private void textify(JsonNode root, String code)
  {
    // The match is null when any path step is missing or the last parent is not an object.
    var match = new NodeFinder(root).find(code);
    if (match != null)
    {
      flatten(match.current())
        .ifPresent(text -> match.parent().set(match.field(), text));
    }
  }
  
  public static Optional<JsonNode> flatten(JsonNode node)
  {
    if (node instanceof ArrayNode arr)
    {
      List<String> lines = new ArrayList<>(); 
      // Each element becomes its text form, so ["a","b"] becomes "a\nb" and an empty array becomes
      // "".
      arr.forEach(line -> lines.add(line.asText()));
      var prose = lines.stream().collect(Collectors.joining(LF));
      return Optional.of(j.textNode(prose));
    }
    return Optional.empty();
  }

  public void arrayify(JsonNode root)
  {
    fields.forEach(field -> 
    {
      if (root instanceof ArrayNode arr && processRootArray)
      {
        arr.forEach(element -> arrayify(element, field));
        return;
      }
      arrayify(root, field);
    });
  }

  private void arrayify(JsonNode root, String code)
  {
    var match = new NodeFinder(root).find(code);
    if (match != null)
    {
      arraify(match.current())
        .ifPresent(arr -> match.parent().set(match.field(), arr));
    }
  }

  public static Optional<JsonNode> arraify(JsonNode node)
  {
    String[] lines;
    if (node instanceof TextNode txt)
    {
      var raw = txt.asText();
      var text = tabFree(raw);
      if (text.contains(LF))
      {
        lines = text.split(LF);
        // String.split drops trailing empty strings, so text made only of LFs, such as "\n", gives
        // no lines and the field is left unchanged.
        if (lines.length == 0)
        {
          return Optional.empty();
        }
        if (lines.length > 1)
        {
          return Optional.of(writeArray(lines));
        }
        else
        {
          // A single line with a trailing LF stays text, so "abc\n" becomes "abc".
          return  Optional.of(j.textNode(Strings.CS.removeEnd(lines[0], CR)));
        }
      }
      else
      {
        // Without an LF, new text is returned only when tabs were replaced, so tab-free text is
        // left as it was.
        if (!Objects.equals(raw, text))
        {
          return Optional.of(j.textNode(text));
        }
        return Optional.empty();
      }
    }
    return Optional.empty();
  }

  private static ArrayNode writeArray(String[] lines)
  {
    var jLines = j.arrayNode(lines.length);
    List<String> buffer = new ArrayList<>();
    for (var line : lines)
    {
      // normalize line breaks - remove windows invalid line breaks
      var cleanLine = Strings.CS.removeEnd(line, CR);
      // Blank lines are held back until a non-blank line follows, so "a\n\nb\n  " gives
      // ["a","","b"] and trailing blank lines are dropped.
      if (cleanLine.isBlank())
      {
        buffer.add(cleanLine);
      }
      else
      {
        buffer.stream().forEachOrdered(l -> jLines.add(j.textNode(l)));
        buffer.clear();
        jLines.add(j.textNode(cleanLine));
      }
    }
    return jLines;
  }

  private static String tabFree(String value)
  {
    if (value == null)
    {
      return null;
    }
    return value.replace("\t", "  ");
  }
}
