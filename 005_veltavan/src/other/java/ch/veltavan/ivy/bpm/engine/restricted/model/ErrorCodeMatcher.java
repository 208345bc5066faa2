/*
 * Pairs a catcher's error code pattern with a raised BpmError to answer two questions: whether the
 * pattern catches the error, and whether this pattern should win over another candidate. Ranking
 * applies four tie-breakers in fixed order: a catch-all loses, then more non-wildcard parts wins,
 * then more parts wins, then wildcard placement decides. If all four tie, the result is false, so
 * the other matcher is kept.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model;

import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.impl.ErrorCodeImpl;

public class ErrorCodeMatcher {
  private final ErrorCode errorCode;
  private final BpmError error;

  public ErrorCodeMatcher(ErrorCode errorCode, BpmError error) {
    this.errorCode = errorCode;
    this.error = error;
  }

  public boolean catchesException() {
    var errorErrorCode = ErrorCode.of(this.error.getErrorCode()); // exception-error-code
    return errorErrorCode.matches(this.errorCode); // catch-?-error-code
  }

  public boolean matchesBetterThan(ErrorCodeMatcher other) {
    if (other == null) {
      return true;
    }
    // If both patterns are catch-all, this returns -1 and the result is false, so an earlier
    // catch-all candidate is not replaced.
    var result = compareIsCatchAll(other);
    if (result != 0) {
      if (result > 0) {
        return true;
      } else {
        return false;
      }
    }

    result = compareNoWildcardCount(other);
    if (result != 0) {
      if (result > 0) {
        return true;
      } else {
        return false;
      }
    }

    result = comparePartCount(other);
    if (result != 0) {
      if (result > 0) {
        return true;
      } else {
        return false;
      }
    }

    result = compareWildcardPosition(other);
    if (result != 0) {
      if (result > 0) {
        return true;
      } else {
        return false;
      }
    }

    return false;
  }

  private int compareIsCatchAll(ErrorCodeMatcher other) {
    if (isCatchAll()) {
      return -1;
    } else if (other.isCatchAll()) {
      return 1;
    } else {
      return 0;
    }
  }

  private int compareNoWildcardCount(ErrorCodeMatcher other) {
    // For example, a three-part pattern with one wildcard has two concrete parts, the same as a
    // two-part pattern with none; the result is 0 and the decision falls to part count, where 3
    // minus 2 favours the three-part pattern.
    return countNoWildcardParts() - other.countNoWildcardParts();
  }

  private int comparePartCount(ErrorCodeMatcher other) {
    return countParts() - other.countParts();
  }

  private int compareWildcardPosition(ErrorCodeMatcher other) {
    // This step is reached only after the part counts compared equal, so indexing the other
    // pattern by this pattern's part count stays within its parts.
    for (int pos = 0; pos < countParts(); pos++) {
      if (isWildcard(pos)) {
        if (!other.isWildcard(pos)) {
          return 1;
        }
      } else {
        if (other.isWildcard(pos)) {
          return -1;
        }
      }
    }
    return 0;
  }

  private boolean isCatchAll() {
    return this.errorCode.isCatchAll();
  }

  private boolean isWildcard(int pos) {
    return this.errorCode.isWildcardAt(pos);
  }

  private int countParts() {
    return this.errorCode.countParts();
  }

  private int countNoWildcardParts() {
    // The cast means any ErrorCode implementation other than ErrorCodeImpl fails here with
    // ClassCastException.
    return this.countParts() - ((ErrorCodeImpl) this.errorCode).countWildcards();
  }
}
