/*
 * Builds a persistence filter that ORs equality tests on the pattern column. It covers every
 * prefix of the event code expanded part by part with either the actual part or a wildcard.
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
    return this.builder.toFilter();
  }

  /**
   * Prefix must be already a proper pattern filter expanded by called recursively
   */
  private void appendPrefix(EventCode<?> prefix) {
    appendPattern(prefix);

    // Worked example for parts a and b: the recursion visits [a], [a,b], [a,*], [*], [*,b] and
    // [*,*]. [*] is skipped as a lone wildcard, and [*,*] ends in two wildcards, so neither is
    // added to the filter.
    if (this.eventCode.countParts() > prefix.countParts()) {
      String part = this.eventCode.getPart(prefix.countParts());
      appendPrefix(prefix.append(part));
      appendPrefix(prefix.append(EventCode.WILDCARD_STRING));
    }
  }

  private void appendPattern(EventCode<?> prefix) {
    if (EventCode.WILDCARD_STRING.equals(prefix.getRawCode())) {
      // skip single wildcard codes
      return;
    }
    if (countEndingWildcards(prefix) > 1) {
      return;
    }
    this.builder.or().equal(patternColumn, prefix.getRawCode());
  }

  private int countEndingWildcards(EventCode<?> prefix) {
    int count = 0;
    for (int pos = prefix.countParts() - 1; pos >= 0; pos--) {
      if (prefix.isWildcardAt(pos)) {
        count++;
      }
      else {
        return count;
      }
    }
    return count;
  }

}
