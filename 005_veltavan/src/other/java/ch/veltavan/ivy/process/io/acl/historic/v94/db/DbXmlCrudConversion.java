/*
 * Migrates Database elements whose query kind is write, update, delete or read from an XML query
 * text to structured JSON fields. Each matching element's config.query object loses its "xml"
 * entry and gains "table", "fields", "select" and "orderBy" entries. These are pulled from the XML
 * with regular expressions rather than an XML parser, so only the exact attribute quoting and
 * element layout in the patterns is recognised. Each new entry is set only when its adapter
 * produces JSON.
 */
package ch.veltavan.ivy.process.io.acl.historic.v94.db;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JSingleLineText;
import ch.veltavan.ivy.process.io.acl.config.value.JMappings;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;
import ch.veltavan.ivy.process.model.element.activity.value.db.OrderBy;
import ch.veltavan.ivy.process.model.element.activity.value.db.SqlStatement;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts simple read, write, update and delete XML queries to the new JSON format.
 */
public class DbXmlCrudConversion implements JsonConverter
{
  @Override
  public JsonVersion version()
  {
    return new JsonVersion("9.4.14");
  }

  @Override
  public void convert(JsonNode process)
  {
    new JsonProcessSearch(process).type("Database").findElements().forEach(this::convertDb);
  }

  private void convertDb(JsonNode db)
  {
    // Elements without an object config or an object query are skipped untouched.
    var query = Optional.ofNullable(db.get("config")).filter(JsonNode::isObject).map(ObjectNode.class::cast)
            .map(conf -> conf.get("query"))
            .filter(JsonNode::isObject).map(ObjectNode.class::cast);
    if (query.isEmpty())
    {
      return;
    }
    var kind = Optional.ofNullable(query.get().get("kind"))
            .filter(JsonNode::isTextual)
            .map(JsonNode::asText)
            .orElse("");

    var supported = Objects.equals(kind, "write") ||
            Objects.equals(kind, "update") ||
            Objects.equals(kind, "delete") ||
            Objects.equals(kind, "read");
    if (!supported)
    {
      return;
    }

    // The xml entry is removed before it is checked. A non-text or blank xml value is therefore
    // dropped without any replacement fields.
    var xmlNode = query.get().remove("xml");
    if (xmlNode == null || !xmlNode.isTextual())
    {
      return;
    }

    var xml = xmlNode.asText();
    if (StringUtils.isBlank(xml))
    {
      return;
    }
    var tableName = parseTable(xml);
    new JSingleLineText().toJson(tableName).ifPresent(jTable -> query.get().set("table", jTable));

    var fields = parseFields(xml);
    new JMappings().toJson(fields).ifPresent(jFields -> query.get().set("fields", jFields));

    var select = parseSelectColumns(xml);
    new JSelect().toJson(select).ifPresent(jSelect -> query.get().set("select", jSelect));

    var orderBy = parserOrderBy(xml);
    new JOrderBy().toJson(orderBy).ifPresent(jOrder -> query.get().set("orderBy", jOrder));
  }

  /**
   * Matches a self-closing Table tag with a single-quoted name, e.g. <Table name='BINARYDATA'/>
   * yields BINARYDATA. Only the first match is used, and null is returned when none is found.
   */
  private static Pattern TABLE_NAME = Pattern.compile("<Table name='([^']+)'/>");

  /**
   * <pre>
 <UPDATE><Table name='BINARYDATA'/><Fields>...</Fields/></UPDATE>
   * </pre>
   *
   * @param xml
   * @return table name
   */
  private static String parseTable(String xml)
  {
    Matcher matcher = TABLE_NAME.matcher(xml);
    if (matcher.find())
    {
      return matcher.group(1);
    }
    return null;
  }

  /**
   * <pre>
 <Fields><Field id="0"><Value column='COUNTUSED'><System>false</System></Value></Field>...
   * </pre>
   * 
   * @param xml
   * @return field mappings
   */
  private static Pattern FIELD_VALUE = Pattern.compile("<Value column='([^']+)'><[\\w]+>([^<]+)</[\\w]+></Value>");

  /**
   * FIELD_VALUE matches a Value element with a single-quoted column whose only child is one
   * element holding plain text. For example, <Value
   * column='COUNTUSED'><System>false</System></Value> gives the mapping COUNTUSED to false. The
   * text of the child becomes the mapping value, whatever the child's tag is.
   */
  private static Mappings parseFields(String xml)
  {
    Matcher matcher = FIELD_VALUE.matcher(xml);
    List<Mapping> fields = new ArrayList<>();
    while (matcher.find())
    {
      String column = matcher.group(1);
      String value = matcher.group(2);
      fields.add(new Mapping(column, value));
    }
    return new Mappings(fields);
  }

  private static Pattern COLUMNS_SELECT = Pattern.compile("<Column name='([^']+)'/>");

  /**
   * Only queries starting with <SELECT> have select columns, so other queries give an empty list.
   * If nothing stands between <SELECT> and <Table, SELECT_ALL is returned. Otherwise each <Column
   * name='X'/> in that span is collected in order.
   */
  private static List<String> parseSelectColumns(String xml)
  {
    if (!xml.startsWith("<SELECT>"))
    {
      return List.of();
    }
    var columns = StringUtils.substringBetween(xml, "<SELECT>", "<Table");
    if (StringUtils.isBlank(columns))
    {
      return SqlStatement.SELECT_ALL;
    }
    Matcher matcher = COLUMNS_SELECT.matcher(columns);
    List<String> select = new ArrayList<>();
    while (matcher.find())
    {
      String column = matcher.group(1);
      select.add(column);
    }
    return select;
  }

  private static Pattern ORDER_BY = Pattern.compile("<OrderBy([^>]*)><Column name='([^']+)'/></OrderBy>");

  /**
   * Each OrderBy element wrapping exactly one Column tag gives one entry. For example, <OrderBy
   * direction='DESC'><Column name='NAME'/></OrderBy> gives NAME descending, and any other
   * attributes give ascending.
   */
  private static List<OrderBy> parserOrderBy(String xml)
  {
    Matcher matcher = ORDER_BY.matcher(xml);
    List<OrderBy> by = new ArrayList<>();
    while (matcher.find())
    {
      String column = matcher.group(2);
      String attributes = matcher.group(1);
      var dir = OrderBy.Direction.ASCENDING;
      if (StringUtils.contains(attributes, "direction='DESC'"))
      {
        dir = OrderBy.Direction.DESCENDING;
      }
      by.add(new OrderBy(column, dir));
    }
    return by;
  }

}
