/*
 * Migration step for version 9.4.15 that turns the field values of write and update Database
 * queries into script expressions. For each field text it decides whether the value is already an
 * expression, is a date or time literal, or is plain text, and replaces it to match. Other query
 * kinds and malformed configs are skipped.
 */
package ch.veltavan.ivy.process.io.acl.historic.v94.db;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JSingleLineText;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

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
    new JsonProcessSearch(process).type("Database").findElements().forEach(this::convertDb);
  }

  private void convertDb(JsonNode db)
  {
    Optional<ObjectNode> query = Optional.ofNullable(db.get("config"))
        .filter(JsonNode::isObject)
        .map(ObjectNode.class::cast)
        .map(conf -> conf.get("query"))
        .filter(JsonNode::isObject)
        .map(ObjectNode.class::cast);
    if (query.isEmpty())
    {
      return; // DB not configured correctly
    }
    String kind = Optional.ofNullable(query.get().get("kind"))
        .filter(JsonNode::isTextual)
        .map(JsonNode::asText)
        .orElse("");
    var supported = Objects.equals(kind, "write") || Objects.equals(kind, "update");
    if (!supported)
    {
      return; // only update and write supported
    }
    var jFields = query.get().get("fields");
    if (jFields == null || !jFields.isObject())
    {
      return; // invalid db config
    }
    rewrite((ObjectNode) jFields);
  }

  private static void rewrite(ObjectNode jFields)
  {
    // set is only called for keys already present, which replaces a value without adding entries,
    // so the iteration over fields() continues.
    var it = jFields.fields();
    while (it.hasNext())
    {
      var entry = it.next();
      JsonNode oldVal = entry.getValue();
      Optional<String> oldText = new JMultiText().filterBlank(true).toValue(oldVal);
      if (oldText.isEmpty())
      {
        continue;
      }

      toScriptExpression(oldText.get())
              .ifPresent(expression -> jFields.set(entry.getKey(), expression));
    }
  }

  private static Optional<JsonNode> toScriptExpression(String rawValue)
  {
    if (rawValue == null)
    {
      return Optional.empty(); // nothing to convert
    }
    // Values starting with 'in.' already reference a variable and stay unchanged.
    if (rawValue.startsWith("in."))
    {
      return Optional.empty(); // in variable
    }
    // isNumeric accepts digits only, so '12' stays as is, while '-1' or '1.5' fall through to the
    // later checks.
    if (StringUtils.isNumeric(rawValue))
    {
      return Optional.empty(); // numbers eval as is
    }
    if (StringUtils.startsWith(rawValue, "'") && StringUtils.endsWith(rawValue, "'"))
    {
      return Optional.empty(); // single quotes
    }
    // Date, time and date-time values are wrapped in single quotes.
    if (canBeALiteral(rawValue))
    {
      return new JSingleLineText().toJson("'"+rawValue+"'");
    }
    // Everything else becomes a double-quoted string; backslashes are doubled first so the escapes
    // added for quotes are not doubled again, e.g. a"b becomes "a\"b".
    String escaped = rawValue.replace("\\", "\\\\").replace("\"", "\\\"");
    return new JMultiText().filterBlank(true).toJson("\""+escaped+"\"");
  }

  private static boolean canBeALiteral(String rawValue)
  {
    if (matches(DateTime.ISO_PATTERN, rawValue)
            || matches(DateTime.EURO_PATTERN, rawValue)
            || matches(Date.ISO_PATTERN, rawValue)
            || matches(Date.EURO_PATTERN, rawValue)
            || matches(Time.PATTERN, rawValue))
    {
      return true;
    }
    return false;
  }

  private static boolean matches(Pattern pattern, String value)
  {
    // find scans from the start, so a match at index 0 means the value begins with the pattern;
    // trailing text after it is still accepted.
    Matcher matcher = pattern.matcher(value);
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
