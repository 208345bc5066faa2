/*
 * For Database elements whose query kind is write or update, rewrites each value in
 * config.query.fields as a script expression. convertDb checks config, query, kind and fields in
 * turn and returns early on any missing or wrongly typed node. rewrite then walks the field
 * entries and asks toScriptExpression for a replacement, which comes back empty when the value
 * should stay. Values starting with in., all-digit values and values already in single quotes are
 * kept. Values whose start matches a date, time or date-time pattern get single quotes, and the
 * rest become double-quoted strings with backslashes and quotes escaped.
 */
package ch.veltavan.ivy.process.io.acl.historic.v94.db;

import ch.veltavan.ivy.process.io.JsonVersion;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JSingleLineText;
import ch.veltavan.ivy.process.io.acl.historic.JsonConverter;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Rewrites the field values of write and update queries as script expressions:<br>
 * Values starting with <code>in.</code>, numbers and values in single quotes stay as they are<br>
 * Date, time and date time values get single quotes: <code>abc</code> => <code>'abc'</code><br>
 * Other values get double quotes: <code>abc</code> => <code>"abc"</code><br>
 * 
 *
 */
public class DbFieldScriptingConverter implements JsonConverter
{
  
  @Override
  public JsonVersion version()
  {
    return new JsonVersion("9.4.15");
  }

  @Override
  public void convert(JsonNode process)
  {
    new JsonProcessSearch(process)
    .type("Database")
    .findElements()
    .forEach(this::convertDb);
  }

  private void convertDb(JsonNode db)
  {
    var query = Optional.ofNullable(db.get("config"))
      .filter(JsonNode::isObject)
      .map(ObjectNode.class::cast)
      .map(conf -> conf.get("query"))
      .filter(JsonNode::isObject)
      .map(ObjectNode.class::cast);
    if (query.isEmpty())
    {
      return;
    }
    
    // A missing or non-text kind becomes "", which fails the supported check below.
    var kind = Optional.ofNullable(query.get().get("kind"))
      .filter(JsonNode::isTextual)
      .map(JsonNode::asText)
      .orElse("");
    var supported = Objects.equals(kind, "write") ||
            Objects.equals(kind, "update");
    if (!supported)
    {
      return;
    }
    
    var jFields = query.get().get("fields");
    if (jFields == null || !jFields.isObject())
    {
      return;
    }
    rewrite((ObjectNode)jFields);
  }

  private static void rewrite(ObjectNode jFields)
  {
    var it = jFields.fields();
    // Setting a key that already exists replaces its value without adding an entry, so iteration
    // over the same object can continue.
    while(it.hasNext())
    {
      Map.Entry<String, JsonNode> entry = it.next();
      var oldVal = entry.getValue();
      var oldText = new JMultiText().filterBlank(true).toValue(oldVal);
      if (oldText.isEmpty())
      {
        continue;
      }
      DbFieldScriptingConverter.toScriptExpression(oldText.get())
      .ifPresent(
        expression -> jFields.set(entry.getKey(), expression)
      );
    }
  }

  private static Optional<JsonNode> toScriptExpression(String rawValue)
  {
    if (rawValue == null)
    {
      return Optional.empty();
    }
    if (rawValue.startsWith("in."))
    {
      return Optional.empty();
    }
    // isNumeric accepts only digits, so "-1", "1.5" and "" are not kept here and end up in double
    // quotes.
    if (org.apache.commons.lang3.StringUtils.isNumeric(rawValue))
    {
      return Optional.empty();
    }
    if (StringUtils.startsWith(rawValue, "'") 
            && StringUtils.endsWith(rawValue, "'"))
    {
      return Optional.empty();
    }
    if (canBeALiteral(rawValue))
    {
      return new JSingleLineText().toJson("'" + rawValue + "'");
    }
    // Backslashes are doubled first, so the backslashes added before quotes are not doubled again;
    // a"b becomes "a\"b".
    String escaped = rawValue.replace("\\", "\\\\").replace("\"", "\\\"");
    return new JMultiText().filterBlank(true).toJson("\"" + escaped + "\"");
  }

  private static boolean canBeALiteral(String rawValue)
  {
    return matches(DateTime.ISO_PATTERN, rawValue) ||
        matches(DateTime.EURO_PATTERN, rawValue) ||
        matches(Date.ISO_PATTERN, rawValue) ||
        matches(Date.EURO_PATTERN, rawValue) ||
        matches(Time.PATTERN, rawValue);
  }

  /**
   * A value counts as a match when the leftmost match starts at index 0; the match does not need
   * to reach the end of the value.
   */
  private static boolean matches(Pattern pattern, String value)
  {
    var matcher = pattern.matcher(value);
    if (!matcher.find())
    {
      return false;
    }
    if (matcher.start() == 0)
    {
      return true;
    }
    return false;
  }

}
