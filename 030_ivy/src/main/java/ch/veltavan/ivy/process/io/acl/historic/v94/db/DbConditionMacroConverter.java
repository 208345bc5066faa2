/*
 * Rewrites the condition and statement texts in the query of every Database element so that each
 * in-attribute path, such as in.a.b, is wrapped as <%=in.a.b%>. convert finds the Database
 * elements with JsonProcessSearch, and convertDb descends into config.query. toMacro reads each
 * text through JMultiText and writes the rewritten value back, while atomToMacro performs the
 * regex replacement.
 */
package ch.veltavan.ivy.process.io.acl.historic.v94.db;

import ch.veltavan.ivy.process.io.JsonVersion;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;
import ch.veltavan.ivy.process.io.acl.historic.JsonConverter;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns <code>in.xy</code> => <code><%=in.xy%></code><br>
 * in the condition and statement of database queries.
 *
 */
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
    // Elements whose config or config.query is missing or is not an object are skipped without
    // change.
    if (query.isEmpty())
    {
      return;
    }
    var q = query.get();
    
    // A key is replaced only when toMacro yields a value; otherwise the existing node stays in
    // place.
    toMacro(q.get("condition"))
      .ifPresent(jMacro -> q.set("condition", jMacro));

    toMacro(q.get("stmt"))
      .ifPresent(jAny -> q.set("stmt", jAny));
  }

  private static Optional<JsonNode> toMacro(JsonNode condition)
  {
    return new JMultiText()
      .filterBlank(true)
      .toValue(condition)
      .map(DbConditionMacroConverter::atomToMacro)
      .flatMap(macro -> new JMultiText().filterBlank(true).toJson(macro));
  }

  /**
   * The \b keeps in from matching at the end of a longer word such as join.x, and at least one
   * .segment is required, so a bare in is left alone; in "x = in.person.id" the match is
   * in.person.id.
   */
  private static final Pattern ATTRIBUTE = Pattern.compile("(\\bin(\\.[\\w]+)+)");

  private static String atomToMacro(String condition)
  {
    // Example: "in.a = 1 AND in.b.c > 2" becomes "<%=in.a%> = 1 AND <%=in.b.c%> > 2".
    var matcher = ATTRIBUTE.matcher(condition);
    var sb = new StringBuffer();
    while (matcher.find())
    {
      var inAttr = matcher.group(1);
      var asMacro = new StringBuilder("<%=").append(inAttr).append("%>");
      // The matched text holds only word characters and dots, so it contains no $ or backslash
      // that appendReplacement would treat specially.
      matcher.appendReplacement(sb, asMacro.toString());
    }
    // Copies the text after the last match, or the whole input when nothing matched.
    matcher.appendTail(sb);
    return sb.toString();
  }
}
