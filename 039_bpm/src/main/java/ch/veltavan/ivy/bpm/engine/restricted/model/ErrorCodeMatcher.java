/*
 * Ranks how specifically an error code pattern matches a BpmError, so ErrorCatcher can pick the
 * most specific catcher among several that match.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model;

import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.process.model.value.ErrorCode;

class ErrorCodeMatcher {

  private final ErrorCode errorCode;
  private final BpmError error;
  
  ErrorCodeMatcher(ErrorCode errorCode, BpmError error) {
    this.errorCode = errorCode;
    this.error = error;
  }

  boolean catchesException() {
    ErrorCode errorErrorCode = ErrorCode.of(error.getErrorCode());
    return errorErrorCode.matches(errorCode);
  }

  /**
   * True when other is null or this pattern is more specific. The first criterion that differs
   * decides: not catch-all beats catch-all, then more non-wildcard parts, then more parts, then
   * wildcard position. Equal on all criteria gives false.
   */
  boolean matchesBetterThan(ErrorCodeMatcher other) {
    if (other == null) {
      return true;
    }
    int result = compareIsCatchAll(other);
    if (result != 0) {
      if (result > 0) {
        return true;
      }
      return false;
    }
    result = compareNoWildcardCount(other);
    if (result != 0) {
      if (result > 0) {
        return true;
      }
      return false;
    }
    result = comparePartCount(other);
    if (result != 0) {
      if (result > 0) {
        return true;
      }
      return false;
    }
    result = compareWildcardPosition(other);
    if (result != 0) {
      if (result > 0) {
        return true;
      }
      return false;
    }
    return false;
  }
  
  private int compareIsCatchAll(ErrorCodeMatcher other) {
    if (isCatchAll()) {
      return -1;
    } else if (other.isCatchAll()) {
      return 1;
    }
    return 0;
  }
  
  private int compareNoWildcardCount(ErrorCodeMatcher other) {
    return countNoWildcardParts() - other.countNoWildcardParts();
  }

  private int comparePartCount(ErrorCodeMatcher other) {
    return countParts() - other.countParts();
  }

  /**
   * Runs only when both part counts are equal, so bounding by this count fits both. At the first
   * position where just one side has a wildcard, that side wins. Example: this is wildcard only at
   * position 1 and other only at position 0, so position 0 gives -1 and other ranks better.
   */
  private int compareWildcardPosition(ErrorCodeMatcher other) {
    for (int pos=0; pos < countParts(); pos++) {
      if (isWildcard(pos)) {
        if (!other.isWildcard(pos)) {
          return 1;
        }
      } else if (other.isWildcard(pos)) {
        return -1;
      }
    }
    return 0;
  }

  private boolean isCatchAll() {
    return errorCode.isCatchAll();
  }
  
  private boolean isWildcard(int pos) {
    return errorCode.isWildcardAt(pos);
  }
  
  private int countParts() {
    return errorCode.countParts();
  }

  private int countNoWildcardParts() {
    return countParts() - errorCode.countWildcards();
  }
  
}
