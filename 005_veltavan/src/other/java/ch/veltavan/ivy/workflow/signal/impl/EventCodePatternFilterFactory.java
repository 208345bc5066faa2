/*
 * Builds a persistent OR filter that selects rows whose pattern column equals any pattern that
 * could apply to the given event code. Starting from the empty code, appendPrefix recursively
 * extends each prefix with either the code's next part or a wildcard. appendPattern adds each
 * candidate unless it is the bare wildcard or ends in more than one wildcard.
 */
package ch.veltavan.ivy.workflow.signal.impl;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.EventCode;

class EventCodePatternFilterFactory {
  private final EventCode<?> eventCode;
  private final PersistentQuery.Builder builder = PersistentQuery.newBuilder();
  private final ColumnName patternColumn;

  public EventCodePatternFilterFactory(EventCode<?> eventCode, ColumnName patternColumn) {
    this.eventCode = eventCode;
    this.patternColumn = patternColumn;
    appendPrefix(ErrorCode.EMPTY);
  }

  public PersistentFilter toFilter() {
    return builder.toFilter();
  }

  private void appendPrefix(EventCode<?> prefix) {
    appendPattern(prefix);
    if (eventCode.countParts() > prefix.countParts()) {
      String part = eventCode.getPart(prefix.countParts());
      // For a code with parts a and b, this yields the patterns a, a b, a *, and * b. The bare *
      // and * * are skipped by appendPattern.
      appendPrefix(prefix.append(part));
      appendPrefix(prefix.append(EventCode.WILDCARD_STRING));
    }
  }

  private void appendPattern(EventCode<?> prefix) {
    if (EventCode.WILDCARD_STRING.equals(prefix.getRawCode())) {
      return;
    }
    if (countEndingWildcards(prefix) > 1) {
      return;
    }
    builder.or().equal(patternColumn, prefix.getRawCode());
  }

  /**
   * will only count ending wildcards.
   */
  private int countEndingWildcards(EventCode<?> prefix) {
    var count = 0;
    for (var pos=prefix.countParts()-1; pos>=0; pos--) {
      if (!prefix.isWildcardAt(pos)) {
        return count;
      }
      count++;
    }
    return count;
  }
}
