/*
 * Converts a SqlStatement to and from its JSON text through JSqlStatement and one shared Jackson
 * ObjectMapper. Reading is lenient: null, text not starting with "{", malformed JSON or a tree
 * that JSqlStatement cannot map all give SqlStatement.READ. Writing gives "" for null or when no
 * JSON is produced.
 */
package ch.veltavan.ivy.process.acl.element.activity.value.db;

import ch.veltavan.ivy.process.io.acl.config.value.db.JSqlStatement;
import ch.veltavan.ivy.process.model.element.activity.value.db.SqlStatement;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class SqlStatementConverter
{
  private static final ObjectMapper MAPPER = new ObjectMapper();
  
  private SqlStatementConverter() {}
  
  public static SqlStatement fromAspect(String jsonValue)
  {       
    if (StringUtils.startsWith(jsonValue, "{"))
    {
      try
      {
        JsonNode json = MAPPER.readTree(jsonValue);
        return new JSqlStatement().toValue(json).orElse(SqlStatement.READ);
      }
      catch (JsonProcessingException ex)
      {
        return SqlStatement.READ;
      }
    }
    return SqlStatement.READ;
  }
  
  public static String toAspect(SqlStatement stmt)
  {
    if (stmt == null)
    {
      return "";
    }
    Optional<JsonNode> json = new JSqlStatement().toJson(stmt);
    return json.map(JsonNode::toString).orElse("");
  }
  
}
