/*
 * Parses the xml text left in the query of write, update, delete and read Database elements into
 * the structured keys table, fields, select and orderBy. Each parse method runs its own regular
 * expression over the whole xml. Each result is stored only when the matching JSingleLineText,
 * JMappings, JSelect or JOrderBy toJson call returns a value.
 */
package ch.veltavan.ivy.process.io.acl.historic.v94.db;

import ch.veltavan.ivy.process.io.JsonVersion;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JSingleLineText;
import ch.veltavan.ivy.process.io.acl.config.value.JMappings;
import ch.veltavan.ivy.process.io.acl.config.value.db.JOrderBy;
import ch.veltavan.ivy.process.io.acl.config.value.db.JSelect;
import ch.veltavan.ivy.process.io.acl.historic.JsonConverter;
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
    
    // The xml key is removed before it is checked, so a non-text or blank xml is dropped without
    // any replacement.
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
    
    // tableName is null when the xml has no Table tag.
    String tableName = parseTable(xml);
    new JSingleLineText().toJson(tableName).ifPresent(jTable -> query.get().set("table", jTable));
    
    Mappings fields = parseFields(xml);
    new JMappings().toJson(fields).ifPresent(jFields -> query.get().set("fields", jFields));
        
    List<String> select = parseSelectColumns(xml);
    new JSelect().toJson(select).ifPresent(jSelect -> query.get().set("select", jSelect));
    
    List<OrderBy> orderBy = parserOrderBy(xml);
    new JOrderBy().toJson(orderBy).ifPresent(jOrder -> query.get().set("orderBy", jOrder));
  }

  /**
   * turn: <Table name='tip'/>
   * into the table name
   */
  private static Pattern TABLE_NAME = Pattern.compile("<Table name='([^']+)'/>");
  
  /**
   * Only the first <Table name='...'/> counts, and the name cannot contain a single quote; <Table
   * name='tip'/> gives tip.
   */
  private static String parseTable(String xml)
  {
    var matcher = TABLE_NAME.matcher(xml);
    if (matcher.find())
    {
      return matcher.group(1);
    }
    return null;
  }
  
  
  /**
   * turn: <Value column='tip'><Short>Hi</Short></Value>
   * into Mappings
   */
  private static Pattern FIELD_VALUE = Pattern.compile("<Value column='([^']+)'><[\\w]+>([^<]+)</[\\w]+></Value>");
  
  /**
   * A value must be a single element with at least one character and no nested tag; <Value
   * column='tip'><Short>Hi</Short></Value> gives Mapping(tip, Hi), while an empty <Short></Short>
   * is skipped. Mappings keep document order.
   */
  private static Mappings parseFields(String xml)
  {
    var matcher = FIELD_VALUE.matcher(xml);
    List<Mapping> fields = new ArrayList<>();
    while (matcher.find())
    {
      var column = matcher.group(1);
      var value = matcher.group(2);
      fields.add(new Mapping(column, value));
    }
    return new Mappings(fields);
  }
  
  /**
   * turn: <SELECT><Column name='abc'/></SELECT>
   * into List of columns
   */
  private static Pattern COLUMNS_SELECT = Pattern.compile("<Column name='([^']+)'/>");
  
  private static List<String> parseSelectColumns(String xml)
  {
    // Only SELECT-rooted xml has columns; every other kind gets an empty list.
    if (!xml.startsWith("<SELECT>"))
    {
      return List.of();
    }
    // substringBetween returns null when there is no <Table after <SELECT>, and isBlank treats
    // null as blank, so both cases select all columns; <SELECT><Table name='t'/> gives SELECT_ALL.
    final var columns = StringUtils.substringBetween(xml, "<SELECT>", "<Table");
    if (StringUtils.isBlank(columns))
    {
      return SqlStatement.SELECT_ALL;
    }
    var matcher = COLUMNS_SELECT.matcher(columns);
    List<String> select = new ArrayList<>();
    while (matcher.find())
    {
      select.add(matcher.group(1));
    }
    return select;
  }

  /**
   * turn: <OrderBy direction='DESC'><Column name='lname'/></OrderBy>
   * into OrderBy with direction
   */
  private static Pattern ORDER_BY = Pattern.compile("<OrderBy([^>]*)><Column name='([^']+)'/></OrderBy>");
  
  /**
   * Each OrderBy element must wrap exactly one Column. The direction defaults to ascending and
   * becomes descending only with the exact attribute direction='DESC' in single quotes.
   */
  private static List<OrderBy> parserOrderBy(String xml)
  {
    var matcher = ORDER_BY.matcher(xml);
    List<OrderBy> by = new ArrayList<>();
    while (matcher.find())
    {
      String column = matcher.group(2);
      String attributes = matcher.group(1);
      OrderBy.Direction dir = OrderBy.Direction.ASCENDING;
      if (StringUtils.contains(attributes, "direction='DESC'"))
      {
        dir = OrderBy.Direction.DESCENDING;
      }
      by.add(new OrderBy(column, dir));
    }
    return by;
  }

}
