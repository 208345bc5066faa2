package ch.veltavan.ivy.casemap.internal.data;

import ch.veltavan.ivy.casemap.runtime.repo.restricted.CaseMapEventKind;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ProcessingState;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Date;
import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Cached child row of a CaseMapBusinessCaseData entry holding one case map event. Entries are
 * invalidated when the parent row is deleted.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("CaseMapBusinessCaseData")
final public class CaseMapEventData extends PersistentChildObject {

  private Date timestamp;
  private CaseMapEventKind kind;

  private String stage;
  private String process;

  /**
   * Entries are also invalidated when the referenced CaseData row is deleted. This id may be null.
   */
  @OnDeleteForeignInvalidateThisCache(value = "CaseData", referenceChecker = ProcessCaseIdReferenceChecker.class)
  private Long processCaseId;

  private String milestone;
  private String reason;

  private ProcessingState processingState;
  private String processingErrorMessage;
  private int processingErrorCount;
  private Date processingRetryTimestamp;

  private static class ProcessCaseIdReferenceChecker implements IReferenceChecker<CaseMapEventData> {

    @Override
    public boolean isReferencedObject(CaseMapEventData object, Object keyOfForeignEntity) {
      // Calling equals on the foreign key means a null processCaseId simply never matches. A key
      // of another type, such as Integer 5 against Long 5L, never matches either.
      return keyOfForeignEntity.equals(object.processCaseId);
    }
  }

  /**
   * for internal use only
   */
  public CaseMapEventData(Long caseMapEventId, long businessCaseId, Date timestamp, CaseMapEventKind kind, String stage, String process, Long processCaseId, String milestone,
          String reason, ProcessingState processingState, String processingErrorMessage, int processingErrorCount, Date processingRetryTimestamp) {
    // The business case id becomes the parent key, which getBusinessCaseId returns.
    super(caseMapEventId, businessCaseId);
    this.timestamp = timestamp;
    this.kind = kind;
    this.stage = stage;
    this.process = process;
    this.processCaseId = processCaseId;
    this.milestone = milestone;
    this.reason = reason;
    this.processingState = processingState;
    this.processingErrorMessage = processingErrorMessage;
    this.processingErrorCount = processingErrorCount;
    this.processingRetryTimestamp = processingRetryTimestamp;
  }

  /**
   * @return see {@link #setTimestamp(Date)}
   */
  public Date getTimestamp() {
    // Returns the stored Date itself, so mutating it also changes this possibly cached object.
    return timestamp;
  }

  /**
   * @param timestamp
   *          see {@link #getTimestamp()}
   * @return copy of this object with updated timestamp
   */
  public CaseMapEventData setTimestamp(Date timestamp) {
    try {
      // Like every setter in this class, this returns a changed clone and leaves this instance
      // untouched. A caller that ignores the return value loses the change. Calls can be chained,
      // e.g. data.setKind(k).setStage(s).
      final CaseMapEventData data = (CaseMapEventData) clone();
      data.timestamp = timestamp;
      return data;
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * @return see {@link #setKind(CaseMapEventKind)}
   */
  public CaseMapEventKind getKind() {
    return kind;
  }

  /**
   * @param kind
   *          see {@link #getKind()}
   * @return copy of this object with updated kind
   */
  public CaseMapEventData setKind(CaseMapEventKind kind) {
    try {
      final CaseMapEventData data = (CaseMapEventData) clone();
      data.kind = kind;
      return data;
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * @return see {@link #setStage(String)}
   */
  public String getStage() {
    return stage;
  }

  /**
   * @param stage
   *          see {@link #getStage()}
   * @return copy of this object with updated stage
   */
  public CaseMapEventData setStage(String stage) {
    try {
      final CaseMapEventData data = (CaseMapEventData) clone();
      data.stage = stage;
      return data;
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * @return see {@link #setProcess(String)}
   */
  public String getProcess() {
    return process;
  }

  /**
   * @param process
   *          see {@link #getProcess()}
   * @return copy of this object with updated process
   */
  public CaseMapEventData setProcess(String process) {
    try {
      final CaseMapEventData data = (CaseMapEventData) clone();
      data.process = process;
      return data;
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * @return see {@link #setProcessCaseId(Long)}
   */
  public Long getProcessCaseId() {
    return processCaseId;
  }

  /**
   * @param processCaseId
   *          see {@link #getProcessCaseId()}
   * @return copy of this object with updated processCaseId
   */
  public CaseMapEventData setProcessCaseId(Long processCaseId) {
    try {
      final CaseMapEventData data = (CaseMapEventData) clone();
      data.processCaseId = processCaseId;
      return data;
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * @return see {@link #setMilestone(String)}
   */
  public String getMilestone() {
    return milestone;
  }

  /**
   * @param milestone
   *          see {@link #getMilestone()}
   * @return copy of this object with updated milestone
   */
  public CaseMapEventData setMilestone(String milestone) {
    try {
      final CaseMapEventData data = (CaseMapEventData) clone();
      data.milestone = milestone;
      return data;
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * @return see {@link #setReason(String)}
   */
  public String getReason() {
    return reason;
  }

  /**
   * @param reason
   *          see {@link #getReason()}
   * @return copy of this object with updated reason
   */
  public CaseMapEventData setReason(String reason) {
    try {
      final CaseMapEventData data = (CaseMapEventData) clone();
      data.reason = reason;
      return data;
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * @return see {@link #setProcessingState(ProcessingState)}
   */
  public ProcessingState getProcessingState() {
    return processingState;
  }

  /**
   * @param processingState
   *          see {@link #getProcessingState()}
   * @return copy of this object with updated processingState
   */
  public CaseMapEventData setProcessingState(ProcessingState processingState) {
    try {
      final CaseMapEventData data = (CaseMapEventData) clone();
      data.processingState = processingState;
      return data;
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * @return see {@link #setProcessingErrorMessage(String)}
   */
  public String getProcessingErrorMessage() {
    return processingErrorMessage;
  }

  /**
   * @param processingErrorMessage
   *          see {@link #getProcessingErrorMessage()}
   * @return copy of this object with updated processingErrorMessage
   */
  public CaseMapEventData setProcessingErrorMessage(String processingErrorMessage) {
    try {
      final CaseMapEventData data = (CaseMapEventData) clone();
      data.processingErrorMessage = processingErrorMessage;
      return data;
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * @return see {@link #setProcessingErrorCount(int)}
   */
  public int getProcessingErrorCount() {
    // A primitive int, so the value is 0 rather than null when no error count was stored.
    return processingErrorCount;
  }

  /**
   * @param processingErrorCount
   *          see {@link #getProcessingErrorCount()}
   * @return copy of this object with updated processingErrorCount
   */
  public CaseMapEventData setProcessingErrorCount(int processingErrorCount) {
    try {
      final CaseMapEventData data = (CaseMapEventData) clone();
      data.processingErrorCount = processingErrorCount;
      return data;
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * @return see {@link #setProcessingRetryTimestamp(Date)}
   */
  public Date getProcessingRetryTimestamp() {
    return processingRetryTimestamp;
  }

  /**
   * @param processingRetryTimestamp
   *          see {@link #getProcessingRetryTimestamp()}
   * @return copy of this object with updated processingRetryTimestamp
   */
  public CaseMapEventData setProcessingRetryTimestamp(Date processingRetryTimestamp) {
    try {
      final CaseMapEventData data = (CaseMapEventData) clone();
      data.processingRetryTimestamp = processingRetryTimestamp;
      return data;
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * @return the key of this object
   */
  public long getCaseMapEventId() {
    // Assumes the key is a Long. A null key throws on unboxing.
    return (Long) getKey();
  }

  /**
   * @return the key of the parent
   */
  public long getBusinessCaseId() {
    // Assumes the parent key is a Long. A null parent key throws on unboxing.
    return (Long) getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof CaseMapEventData) {
      CaseMapEventData other = (CaseMapEventData) obj;
      // Every field takes part, so two events differing only in retry timestamp or error count are
      // not equal. The int error count is boxed for Objects.equals, and equal values still compare
      // equal.
      if (super.equals(other)
        && Objects.equals(this.timestamp, other.timestamp)
        && Objects.equals(this.kind, other.kind)
        && Objects.equals(this.stage, other.stage)
        && Objects.equals(this.process, other.process)
        && Objects.equals(this.processCaseId, other.processCaseId)
        && Objects.equals(this.milestone, other.milestone)
        && Objects.equals(this.reason, other.reason)
        && Objects.equals(this.processingState, other.processingState)
        && Objects.equals(this.processingErrorMessage, other.processingErrorMessage)
        && Objects.equals(this.processingErrorCount, other.processingErrorCount)
        && Objects.equals(this.processingRetryTimestamp, other.processingRetryTimestamp))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares. Changing one without the other breaks
    // hash-based collections.
    return Objects.hash(super.hashCode(), timestamp, kind, stage, process, processCaseId, milestone, reason, processingState, processingErrorMessage, processingErrorCount,
            processingRetryTimestamp);
  }

  @Override
  public String toString() {
    // The error message appears under the key "processingStateErrorMessage", not the field name.
    // Anything reading this output must use that key. The parent business case id is not included.
    return new ToStringBuilder(this, ToStringStyle.JSON_STYLE)
      .append("timestamp", timestamp)
      .append("kind", kind)
      .append("stage", stage)
      .append("process", process)
      .append("processCaseId", processCaseId)
      .append("milestone", milestone)
      .append("reason", reason)
      .append("processingState", processingState)
      .append("processingStateErrorMessage", processingErrorMessage)
      .append("processingErrorCount", processingErrorCount)
      .append("processingRetryTimestamp", processingRetryTimestamp)
      .toString();
  }

  /**
   * Rethrows the given throwable unchanged, without declaring checked exceptions.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast is unchecked, so a checked exception passes through undeclared. The return type
    // only lets callers write "throw rethrow(e)".
    throw (T) thrown;
  }
}
