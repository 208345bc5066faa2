/*
 * Converts a list of order-by entries to a JSON array of single-line texts and back. When writing,
 * each entry becomes its column plus an optional direction word, and texts that come out blank are
 * dropped. When reading, each array item is read as single-line text and parsed; blank items yield
 * no entry.
 */
package ch.veltavan.ivy.process.io.acl.historic.v94.db;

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
 * Each order is stored as one text: the column, followed by " DESC" when descending, e.g. NAME
 * DESC. Ascending has no suffix, unless the column contains a space, which then gets " ASC".
 */
public class JOrderBy implements JsonValueObjectAdapter<List<OrderBy>>
{
  private static final String SEPARATOR = " ";

  @Override
  public Optional<JsonNode> toJson(List<OrderBy> orderBy)
  {
    var jOrder = new ArrayWriter();
    for (var by : orderBy)
    {
      // A blank column with no suffix gives a blank text, which the blank filter keeps out of the
      // array.
      new JSingleLineText().filterBlank(true).toJson(stringify(by)).ifPresent(jOrder::add);
    }
    return jOrder.getJson();
  }
  
  @Override
  public Optional<List<OrderBy>> toValue(JsonNode jOrder)
  {
    var order = JArray.asList(jOrder, jBy -> new JSingleLineText().toValue(jBy).flatMap(JOrderBy::parse));
    return Optional.of(order);
  }

  private static String stringify(OrderBy by)
  {
    var text = new StringBuilder(by.getColumn());
    if (by.getDirection() == OrderBy.Direction.DESCENDING)
    {
      text.append(SEPARATOR).append("DESC");
    }
    else if (StringUtils.contains(by.getColumn(), SEPARATOR))
    {
      text.append(SEPARATOR).append("ASC");
    }
    return text.toString();
  }

  private static Optional<OrderBy> parse(String by)
  {
    if (by.isBlank())
    {
      return Optional.empty();
    }
    // A text with no space is a bare column, so the one-argument constructor is used.
    if (!StringUtils.contains(by, SEPARATOR))
    {
      return Optional.of(new OrderBy(by));
    }

    var direction = StringUtils.substringAfterLast(by, SEPARATOR);
    var column = StringUtils.substringBeforeLast(by, SEPARATOR);
    var dir = OrderBy.Direction.ASCENDING;
    // Only the exact, case-sensitive word DESC means descending. "NAME desc" or "NAME ASC" both
    // give column NAME, ascending.
    if (Objects.equals(direction, "DESC"))
    {
      dir = OrderBy.Direction.DESCENDING;
    }
    return Optional.of(new OrderBy(column, dir));
  }
}
