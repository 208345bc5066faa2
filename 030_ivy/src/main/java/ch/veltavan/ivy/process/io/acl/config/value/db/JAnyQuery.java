/*
 * Converts an AnyQuery, a raw statement text plus a quote flag, to and from a JSON object with
 * "stmt" and "quote" fields. toJson writes nothing for null or the EMPTY query. toValue fills a
 * missing field with an empty statement or false.
 */
package ch.veltavan.ivy.process.io.acl.config.value.db;

import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;
import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.io.acl.config.value.mail.JBoolean;
import ch.veltavan.ivy.process.model.element.activity.value.db.AnyQuery;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.util.Optional;

public class JAnyQuery implements JsonValueObjectAdapter<AnyQuery> {

  @Override
  public Optional<JsonNode> toJson(AnyQuery any) {
    if (any == null || AnyQuery.EMPTY.equals(any)) {
      return Optional.empty();
    }
    var node = new NodeWriter();
    new JMultiText().filterBlank(true).toJson(any.getQuery()).ifPresent(node.field(Key.STMT)::write);
    // Quote is written only when true, which matches the false default toValue applies on read, so
    // a non-quoting query comes back unchanged.
    if (any.doQuote()) {
      node.field(Key.QUOTE).write(JsonNodeFactory.instance.booleanNode(any.doQuote()));
    }
    return node.getJson();
  }

  @Override
  public Optional<AnyQuery> toValue(JsonNode jAny) {
    if (jAny == null) {
      return Optional.empty();
    }
    // Any non-null node yields a query, even one that is not an object; absent or unreadable
    // fields fall back to "" and false.
    var stmt = new JMultiText().filterBlank(true).toValue(jAny.get(Key.STMT)).orElse("");
    var quote = new JBoolean().toValue(jAny.get(Key.QUOTE)).orElse(false);
    var any = new AnyQuery(stmt, quote);
    return Optional.of(any);
  }

  private interface Key {
    String STMT = "stmt";
    String QUOTE = "quote";
  }
}
