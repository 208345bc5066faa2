/*
 * Restructures the config of each Database element for version 11.1.10 by gathering the old flat
 * query settings under a new query object. config renames dbExceptionId to exceptionHandler and
 * moves the old query object to query.sql. It then moves dbUrl, startIdx and lotSize to
 * query.dbName, query.offset and query.limit, and upper-cases the sql kind.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.db;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.Locale;
import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

public class QueryConverter implements JsonConverter {
  @Override
  public JsonVersion version() {
    return new JsonVersion("11.1.10");
  }

  @Override
  public void convert(JsonNode process) {
    new JsonProcessSearch(process)
      .type("Database")
      .findElements().stream()
      .map(element -> element.get("config"))
      .filter(ObjectNode.class::isInstance)
      .map(ObjectNode.class::cast)
      .forEach(QueryConverter::config);
  }

  private static void config(ObjectNode config) {
    Optional.ofNullable(config.remove("dbExceptionId"))
      .ifPresent(ex -> config.set("exceptionHandler", ex));

    ObjectNode jSql = (ObjectNode) config.get("query");
    if (jSql != null) {
      var jKind = jSql.get("kind");
      // A query without kind counts as already converted, so the method stops here and leaves
      // dbUrl, startIdx and lotSize in place; the exceptionHandler rename above has already been
      // done.
      if (jKind == null) {
        return;
      }
    } else {
      // Without any old query, an empty object serves as sql, so the new query still gets a sql
      // child.
      jSql = config.objectNode();
    }

    config.remove("query");
    ObjectNode jQuery = config.putObject("query");
    jQuery.set("sql", jSql);

    Optional.ofNullable(config.remove("dbUrl"))
      .ifPresent(name -> jQuery.set("dbName", name));

    Optional.ofNullable(config.remove("startIdx"))
      .ifPresent(nr -> jQuery.set("offset", nr));
    Optional.ofNullable(config.remove("lotSize"))
    .ifPresent(nr -> jQuery.set("limit", nr));

    var sql = (ObjectNode) jQuery.get("sql");
    // jSql is the same object now held under sql, so kind is read from it and replaced there, e.g.
    // "select" becomes "SELECT"; a non-text kind is kept unchanged.
    Optional.ofNullable(jSql.get("kind"))
      .filter(TextNode.class::isInstance).map(TextNode.class::cast)
      .map(TextNode::asText)
      .map(kind -> kind.toUpperCase(Locale.ROOT))
      .map(JsonNodeFactory.instance::textNode)
      .ifPresent(upper -> sql.set("kind", upper));
  }
}
