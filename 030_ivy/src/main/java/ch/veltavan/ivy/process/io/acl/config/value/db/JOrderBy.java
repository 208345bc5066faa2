/*
 * Converts a list of OrderBy entries to and from a JSON array of single-line texts, using
 * stringify to write each entry and parse to read it back. The suffix rule in the class comment
 * lets parse tell a direction apart from a column name that itself holds spaces.
 */
package ch.veltavan.ivy.process.io.acl.config.value.db;

import ch.veltavan.ivy.process.io.ArrayWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JArray;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JSingleLineText;
import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.model.element.activity.value.db.OrderBy;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Each entry is stored as one text: the column, plus " DESC" when descending. Ascending is the
 * default and adds no suffix, unless the column contains a space, which then gets " ASC".
 */
public class JOrderBy implements JsonValueObjectAdapter<List<OrderBy>> {

  private static final String SEPARATOR = " ";

  @Override
  public Optional<JsonNode> toJson(List<OrderBy> orderBy) {
    // The list is iterated directly, so it must not be null; entries whose text is blank are
    // dropped before they are added.
    var jOrder = new ArrayWriter();
    for (OrderBy by : orderBy) {
      new JSingleLineText().filterBlank(true).toJson(stringify(by))
        .ifPresent(jOrder::add);
    }
    return jOrder.getJson();
  }

  @Override
  public Optional<List<OrderBy>> toValue(JsonNode jOrder) {
    // Each element goes through JSingleLineText and then parse, so a blank text maps to empty
    // instead of to an OrderBy.
    var order = JArray.asList(jOrder, jBy -> new JSingleLineText().toValue(jBy).flatMap(JOrderBy::parse));
    return Optional.of(order);
  }

  private static String stringify(OrderBy by) {
    // Example: column "name" DESCENDING gives "name DESC"; column "first name" ASCENDING gives
    // "first name ASC", so parse does not split inside the column.
    var text = new StringBuilder(by.getColumn());
    if (by.getDirection() == OrderBy.Direction.DESCENDING) {
      text.append(SEPARATOR).append("DESC");
    } else if (StringUtils.contains(by.getColumn(), SEPARATOR)) {
      text.append(SEPARATOR).append("ASC");
    }
    return text.toString();
  }

  private static Optional<OrderBy> parse(String by) {
    if (by.isBlank()) {
      return Optional.empty();
    }
    if (!StringUtils.contains(by, SEPARATOR)) {
      return Optional.of(new OrderBy(by));
    }
    // Splits at the last space, so "first name ASC" gives column "first name". Any suffix other
    // than "DESC" counts as ascending but is still cut off, so "first name" without a suffix would
    // read back as column "first".
    var direction = StringUtils.substringAfterLast(by, SEPARATOR);
    var column = StringUtils.substringBeforeLast(by, SEPARATOR);
    var dir = OrderBy.Direction.ASCENDING;
    if (Objects.equals(direction, "DESC")) {
      dir = OrderBy.Direction.DESCENDING;
    }
    return Optional.of(new OrderBy(column, dir));
  }
}
