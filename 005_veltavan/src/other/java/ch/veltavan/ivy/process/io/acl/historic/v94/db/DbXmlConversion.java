/*
 * Migration step for version 9.4.11 that moves a Database element's old dbSql and dbWizard texts
 * into a config.query object. The query kind comes from the SQL text. For ANY, the wizard text
 * becomes stmt plus a quote flag; for other kinds, it becomes the condition next to the XML with
 * its standard header removed. Elements without a config object or dbSql text are left untouched.
 */
package ch.veltavan.ivy.process.io.acl.historic.v94.db;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JBoolean;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;
import ch.veltavan.ivy.process.model.element.activity.value.db.QueryKind;
import ch.veltavan.util.StringUtil;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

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
    new JsonProcessSearch(process).type("Database").findElements().forEach(this::convertDb);
  }

  private void convertDb(JsonNode db)
  {
    Optional<ObjectNode> config = Optional.ofNullable(db.get("config"))
            .filter(JsonNode::isObject)
            .map(ObjectNode.class::cast);
    if (config.isEmpty())
    {
      return; // no config
    }
    var conf = config.get();
    var sql = new JMultiText().toValue(conf.get("dbSql"))
            .map(aspect -> StringUtil.undoubleChar(aspect, '"'));
    if (sql.isEmpty())
    {
      return; // no old sql configuration
    }

    // Old keys are removed only once a dbSql text exists; a missing dbWizard yields an empty
    // condition.
    conf.remove("dbSql");
    String condition = new JMultiText().toValue(conf.get("dbWizard")).orElse("");
    conf.remove("dbWizard");
    conf.set("query", toNode(sql.get(), condition));
  }

  private static JsonNode toNode(String xml, String condition)
  {
    var kind = QueryKindConverter.fromAspect(xml);
    var simpleXml = XmlCleaner.cleanHead(xml, kind);

    var config = new NodeWriter();
    config.setText("kind", kind.name().toLowerCase());
    if (kind == QueryKind.ANY)
    {
      config.setText("stmt", condition);
      // The quote flag is true when the raw SQL text contains quote='true'; the XML itself is not
      // written for ANY queries.
      boolean quote = xml.contains("quote='true'");
      new JBoolean().toJson(quote)
          .ifPresent(config.field("quote")::write);
      return config.jNode;
    }

    new JMultiText().filterBlank(true)
      .toJson(condition)
      .ifPresent(config.field("condition")::write);
    new JMultiText().filterBlank(true)
      .toJson(simpleXml)
      .ifPresent(config.field("xml")::write);
    return config.jNode;
  }

  private static class XmlCleaner
  {
    private static final String XML_HEAD = """
      <?xml version="1.0" standalone="no"?>
      <!DOCTYPE {0} SYSTEM  "sqlStatements.dtd">
      """;

    public static String cleanHead(String xml, QueryKind kind)
    {
      // CRLF is normalized to LF first so the header, which uses LF, can match; removeStart strips
      // it only when it is the exact prefix and otherwise returns the text unchanged.
      var xmlBody = StringUtils.removeStart(xml.replace("\r\n", "\n"), xmlHeader(kind));
      return xmlBody;
    }

    private static String xmlHeader(QueryKind kind)
    {
      return XML_HEAD.replace("{0}", kindOfXml(kind));
    }

    /**
     * Maps the kind to the DOCTYPE name used in the header, e.g. WRITE gives INSERT and READ gives
     * SELECT.
     */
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
      }
      return "";
    }
  }
}
