/*
 * Moves the old dbSql and dbWizard texts of each Database element into a new config.query object.
 * convertDb reads dbSql, passes it through StringUtil.undoubleChar with the double-quote
 * character, removes both old keys and stores the node built by toNode. Elements without a config
 * object or a dbSql value are left untouched. toNode derives the query kind from the SQL text and
 * strips the XML header for that kind. For the ANY kind it writes stmt and quote; for every other
 * kind it writes condition and xml.
 */
package ch.veltavan.ivy.process.io.acl.historic.v94.db;

import ch.veltavan.ivy.process.io.JsonVersion;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;
import ch.veltavan.ivy.process.io.acl.config.value.mail.JBoolean;
import ch.veltavan.ivy.process.io.acl.historic.JsonConverter;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;
import ch.veltavan.ivy.process.model.element.activity.value.db.QueryKind;
import ch.veltavan.util.StringUtil;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Locale;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class DbXmlConversion implements JsonConverter
{
  @Override
  public JsonVersion version()
  {
    return new JsonVersion("9.4.11");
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
    var config = Optional.ofNullable(db.get("config"))
      .filter(JsonNode::isObject)
      .map(ObjectNode.class::cast);
    if (config.isEmpty())
    {
      return;
    }
    var conf = config.get();
    
    var sql = new JMultiText().toValue(conf.get("dbSql"))
      .map(aspect -> StringUtil.undoubleChar(aspect, '\"'));
    if (sql.isEmpty())
    {
      return;
    }
    // dbSql is removed only after its value has been read, and only when that value exists.
    conf.remove("dbSql");

    // A missing dbWizard gives an empty condition, and the key is removed in either case.
    var condition = new JMultiText().toValue(conf.get("dbWizard")).orElse("");
    conf.remove("dbWizard");
    
    conf.set("query", toNode(sql.get(), condition));
  }
  
  /**
   * Write XML into the new JSON format
   * @param aspect
   * @param condition
   * @return JsonNode
   */
  private static JsonNode toNode(String aspect, String condition)
  {
    var kind = QueryKindConverter.fromAspect(aspect);
    var xml = XmlCleaner.cleanHead(aspect, kind);
    var config = new NodeWriter();
    config.setText("kind", kind.name().toLowerCase(Locale.ROOT));
    if (kind == QueryKind.ANY)
    {
      // The ANY branch stores the wizard text as stmt even when it is empty, and the xml is not
      // kept.
      config.setText("stmt", condition);
      // quote is true only when the exact text quote='true' occurs somewhere in the SQL.
      var quote = aspect.contains("quote='true'");
      new JBoolean().toJson(quote).ifPresent(config.field("quote")::write);
      return config.jNode;
    }
    // condition and xml are written only when toJson returns a value.
    new JMultiText().filterBlank(true).toJson(condition).ifPresent(config.field("condition")::write);
    new JMultiText().filterBlank(true).toJson(xml).ifPresent(config.field("xml")::write);
    return config.jNode;
  }
  
  private static class XmlCleaner
  {
    /**
     * The text block drops its common indentation and ends with a newline; {0} is replaced by the
     * root element name for the kind.
     */
    private static final String XML_HEAD = """
      <?xml version="1.0" standalone="no"?>
      <!DOCTYPE {0} SYSTEM  "sqlStatements.dtd">
      """;

    public static String cleanHead(String xml, QueryKind kind)
    {
      // CRLF is normalised first so that the header, which uses \n, can match. removeStart changes
      // the text only when it begins with the exact header, otherwise the body is returned
      // unchanged.
      String xmlBody = StringUtils.removeStart(xml.replace("\r\n", "\n"), xmlHeader(kind));
      return xmlBody;
    }
    
    private static String xmlHeader(QueryKind kind)
    {
      return XML_HEAD.replace("{0}", kindOfXml(kind));
    }

    private static String kindOfXml(QueryKind kind)
    {
      switch (kind)
      {
        case READ:
          return "SELECT";
        case WRITE:
          return "INSERT";
        case UPDATE:
          return "UPDATE";
        case DELETE:
          return "DELETE";
        case ANY:
          return "ANY_SQL";
        default:
          return "";
      }
    }
  }

}
