/*
 * Converts a SqlStatement to and from a JSON object whose "kind" field decides which other fields
 * matter. For kind ANY, the object holds JAnyQuery's "stmt" and "quote" fields directly beside
 * "kind". For other kinds it holds table, fields, select, orderBy and condition, each handled by
 * the matching adapter. On write, the kind-specific node is built first and "kind" is then written
 * first into it.
 */
package ch.veltavan.ivy.process.io.acl.config.value.db;

import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JSingleLineText;
import ch.veltavan.ivy.process.io.acl.config.value.JMappings;
import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.model.element.activity.value.db.AnyQuery;
import ch.veltavan.ivy.process.model.element.activity.value.db.OrderBy;
import ch.veltavan.ivy.process.model.element.activity.value.db.QueryKind;
import ch.veltavan.ivy.process.model.element.activity.value.db.SqlStatement;
import ch.veltavan.ivy.process.model.element.value.Mappings;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Optional;

public class JSqlStatement implements JsonValueObjectAdapter<SqlStatement> {

  @Override
  public Optional<SqlStatement> toValue(JsonNode jSql) {
    if (jSql == null || !jSql.isObject()) {
      return Optional.empty();
    }
    // Without a readable kind no statement is built, since the kind chooses how the rest of the
    // object is read.
    var kind = new JQueryKind().toValue(jSql.get(Key.KIND));
    if (kind.isEmpty()) {
      return Optional.empty();
    }
    if (kind.get() == QueryKind.ANY) {
      // The whole object is passed on, and JAnyQuery picks out only its own keys.
      var any = new JAnyQuery().toValue(jSql).orElse(AnyQuery.EMPTY);
      return Optional.of(SqlStatement.any(any));
    }
    String table = new JSingleLineText().toValue(jSql.get(Key.TABLE)).orElse("");
    Mappings fields = new JMappings().toValue(jSql.get(Key.FIELDS)).orElse(Mappings.EMPTY);
    // A missing select means all columns for READ and an empty list for other kinds; toJson
    // mirrors this by leaving select out when isSelectAll holds.
    List<String> select = new JSelect().toValue(jSql.get(Key.SELECT))
      .orElse(defaultSelect(kind.get()));
    List<OrderBy> orderBy = new JOrderBy().toValue(jSql.get(Key.ORDER_BY)).orElse(List.of());
    String condition = new JMultiText().toValue(jSql.get(Key.CONDITION)).orElse("");
    // Non-ANY statements always carry AnyQuery.EMPTY.
    var sql = new SqlStatement(table, fields, select, orderBy, condition, kind.get(), AnyQuery.EMPTY);
    return Optional.of(sql);
  }

  private static List<String> defaultSelect(QueryKind queryKind) {
    if (queryKind == QueryKind.READ) {
      return SqlStatement.SELECT_ALL;
    }
    return List.of();
  }

  @Override
  public Optional<JsonNode> toJson(SqlStatement sql) {
    if (sql == null) {
      return Optional.empty();
    }
    var node = toNode(sql);
    var json = NodeWriter.appendOrCreate(node);
    // Kind is added after the other fields are built, but it is written with writeFirst.
    new JQueryKind().toJson(sql.getKind()).ifPresent(json.field(Key.KIND)::writeFirst);
    return Optional.of(json.jNode);
  }

  private JsonNode toNode(SqlStatement sql) {
    var config = new NodeWriter();
    if (sql.getKind() == QueryKind.ANY) {
      // For ANY, an empty JAnyQuery result (null or EMPTY query) falls back to the fresh empty
      // writer node, so the output holds only "kind".
      return new JAnyQuery().toJson(sql.getAny()).orElse(config.jNode);
    }
    new JSingleLineText().filterBlank(true).toJson(sql.getTable()).ifPresent(config.field(Key.TABLE)::write);
    // Fields are written only for WRITE and UPDATE, and select and order only for READ. Table and
    // a non-blank condition are written for every non-ANY kind. Values a kind does not use are
    // dropped on write.
    if (List.of(QueryKind.WRITE, QueryKind.UPDATE).contains(sql.getKind())) {
      new JMappings().toJson(sql.getFields()).ifPresent(config.field(Key.FIELDS)::write);
    }
    if (QueryKind.READ == sql.getKind()) {
      if (!sql.isSelectAll()) {
        new JSelect().toJson(sql.getSelect()).ifPresent(config.field(Key.SELECT)::write);
      }
      new JOrderBy().toJson(sql.getOrderBy()).ifPresent(config.field(Key.ORDER_BY)::write);
    }
    new JMultiText().filterBlank(true).toJson(sql.getCondition()).ifPresent(config.field(Key.CONDITION)::write);

    return config.jNode;
  }

  interface Key {
    String KIND = "kind";
    String TABLE = "table";
    String FIELDS = "fields";
    String SELECT = "select";
    String ORDER_BY = "orderBy";
    String CONDITION = "condition";
  }
}
