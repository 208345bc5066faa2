/*
 * Migration step for version 9.4.16 that visits every Database element and rewrites the condition
 * and stmt texts under config.query so that each in attribute path becomes a macro. Elements
 * without an object-valued query are left as they are.
 */
package ch.veltavan.ivy.process.io.acl.historic.v94.db;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DbConditionMacroConverter implements JsonConverter
{
  @Override
  public JsonVersion version()
  {
    return new JsonVersion("9.4.16");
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
    var q = query.get();
    // A field is replaced only when toMacro yields a value; otherwise it stays untouched.
    toMacro(q.get("condition")).ifPresent(jMacro -> q.set("condition", jMacro));
    toMacro(q.get("stmt")).ifPresent(jAny -> q.set("stmt", jAny));
  }

  private static Optional<JsonNode> toMacro(JsonNode condition)
  {
    return new JMultiText().filterBlank(true)
            .toValue(condition)
            .map(DbConditionMacroConverter::atomToMacro)
            .flatMap(macro -> new JMultiText().filterBlank(true).toJson(macro));
  }

  /**
   * Matches 'in' at a word boundary followed by one or more '.name' parts, so 'in.person.id'
   * matches, while 'login.x' and a bare 'in' do not.
   */
  private static final Pattern ATTRIBUTE = Pattern.compile("(\\bin(\\.[\\w]+)+)");
  private static String atomToMacro(String condition)
  {
    Matcher matcher = ATTRIBUTE.matcher(condition);
    var sb = new StringBuffer();
    while (matcher.find())
    {
      String inAttr = matcher.group(1); // in.xyz.abc
      String asMacro = "<%="+inAttr+"%>";
      // Example: 'id = in.person.id' becomes 'id = <%=in.person.id%>'. A match holds only word
      // characters and dots, so no '$' or backslash reaches appendReplacement.
      matcher.appendReplacement(sb, asMacro);
    }
    matcher.appendTail(sb);
    return sb.toString();
  }
}
