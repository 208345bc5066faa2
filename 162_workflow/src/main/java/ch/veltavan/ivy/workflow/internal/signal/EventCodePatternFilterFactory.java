/*
 * Builds a persistence filter that matches stored signal patterns able to catch one concrete event
 * code. The constructor grows prefixes recursively from the empty error code, taking either the
 * real part or a wildcard at each position, and ORs an equality test on the pattern column for
 * each prefix it keeps; toFilter returns what the builder collected.
 */
package ch.veltavan.ivy.workflow.internal.signal;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.EventCode;

class EventCodePatternFilterFactory
{
  private EventCode<?> eventCode;
  private PersistentQuery.Builder builder = PersistentQuery.newBuilder();
  private ColumnName patternColumn;

  public EventCodePatternFilterFactory(EventCode<?> eventCode, ColumnName patternColumn)
  {
    this.eventCode = eventCode;
    this.patternColumn = patternColumn;
    appendPrefix(ErrorCode.EMPTY);
  }

  public PersistentFilter toFilter()
  {
    return builder.toFilter();
  }

  /**
   * For parts a and b this visits a, a b, a *, * b, * and * *; a prefix that appendPattern drops
   * still recurses.
   */
  private void appendPrefix(EventCode<?> prefix)
  {
    appendPattern(prefix);
    if (eventCode.countParts() > prefix.countParts())
    {
      String part = eventCode.getPart(prefix.countParts());
      appendPrefix(prefix.append(part));
      appendPrefix(prefix.append(EventCode.WILDCARD_STRING));
    }
  }

  private void appendPattern(EventCode<?> prefix)
  {
    if (EventCode.WILDCARD_STRING.equals(prefix.getRawCode()))
    {
      return; // start string '*' signals are not in the signal table
    }
    // Drops * * in the example above, since only one trailing wildcard is stored.
    if (countEndingWildcards(prefix) > 1)
    {
      return; // we do not save more than one wildcard in the database
    }

    builder.or()
    .equal(patternColumn, prefix.getRawCode());
  }

  private int countEndingWildcards(EventCode<?> prefix)
  {
    int count = 0;

    for (int pos = prefix.countParts() - 1; pos >= 0; pos--)
    {
      if (prefix.isWildcardAt(pos))
      {
        count++;
      } else
      {
        return count;
      }
    }

    return count;
  }
}
