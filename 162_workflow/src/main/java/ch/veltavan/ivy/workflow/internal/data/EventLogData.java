/*
 * Holds one event log entry as a persistent object whose key is the event log id passed to the
 * PersistentObject constructor, plus twenty-five reference-typed fields filled once by the
 * constructor. Changes go through the setX methods, which clone the record and write one field
 * into the clone, so a caller must keep the returned object and chain any further calls on it.
 * equals and hashCode both start from the superclass result and then take all twenty-five fields
 * in the same order.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;

import lombok.SneakyThrows;

/**
 * Immutable event log record; every setter returns a modified copy.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
public class EventLogData extends PersistentObject
{
  /**
   * Date fields such as this one store the reference they are given, and their getters hand back
   * that same reference; nothing copies them on the way in or out.
   */
  private java.util.Date fTimeStamp;

  private java.lang.String fServer;

  private java.lang.String fSystem;

  private java.lang.String fSubsystem;

  private java.lang.String fApplicationName;

  private java.lang.String fEnvironment;

  private java.lang.String fGroupId;

  private java.util.Date fEventDate;

  private java.util.Date fEventTime;

  private java.lang.String fInitiator;

  private java.lang.String fUserName;

  private java.lang.String fSource;

  /**
   * Boxed, so null is a valid value here; a caller that unboxes getSeverity() into an int gets a
   * NullPointerException when it is null.
   */
  private java.lang.Integer fSeverity;

  private java.lang.String fObjectId;

  private java.lang.String fObjectType;

  private java.lang.String fObjectSubType;

  private java.lang.String fContext;

  /**
   * Boxed Boolean with three states: null is neither true nor false, and using a null value
   * directly in an if condition throws NullPointerException on unboxing.
   */
  private java.lang.Boolean fIsBusinessEvent;

  private java.lang.String fEventCategory;

  private java.lang.String fEventSubCategory;

  private java.lang.String fEventType;

  private java.lang.String fEventSubType;

  private java.lang.String fUserComment;

  private java.lang.String fErrorCode;

  private java.lang.String fMessage;

  /**
   * Takes every field in declaration order after the id, which goes to the PersistentObject
   * constructor. Values are stored as given with no null or range checks, so a severity of -1 or a
   * null message is kept unchanged. Twenty of the arguments are Strings and three are Dates, so
   * swapping two of the same type still compiles; the argument order at each call site must match
   * this list.
   */
  public EventLogData(java.lang.Long eventLogId, java.util.Date timeStamp, java.lang.String server, java.lang.String system, java.lang.String subsystem, java.lang.String applicationName, java.lang.String environment, java.lang.String groupId, java.util.Date eventDate, java.util.Date eventTime, java.lang.String initiator, java.lang.String userName, java.lang.String source, java.lang.Integer severity, java.lang.String objectId, java.lang.String objectType, java.lang.String objectSubType, java.lang.String context, java.lang.Boolean isBusinessEvent, java.lang.String eventCategory, java.lang.String eventSubCategory, java.lang.String eventType, java.lang.String eventSubType, java.lang.String userComment, java.lang.String errorCode, java.lang.String message) {
    super(eventLogId);
    this.fTimeStamp = timeStamp;
    this.fServer = server;
    this.fSystem = system;
    this.fSubsystem = subsystem;
    this.fApplicationName = applicationName;
    this.fEnvironment = environment;
    this.fGroupId = groupId;
    this.fEventDate = eventDate;
    this.fEventTime = eventTime;
    this.fInitiator = initiator;
    this.fUserName = userName;
    this.fSource = source;
    this.fSeverity = severity;
    this.fObjectId = objectId;
    this.fObjectType = objectType;
    this.fObjectSubType = objectSubType;
    this.fContext = context;
    this.fIsBusinessEvent = isBusinessEvent;
    this.fEventCategory = eventCategory;
    this.fEventSubCategory = eventSubCategory;
    this.fEventType = eventType;
    this.fEventSubType = eventSubType;
    this.fUserComment = userComment;
    this.fErrorCode = errorCode;
    this.fMessage = message;
  }

  /**
   * Returns the stored Date itself, so a caller that calls setTime on it changes this record,
   * including its equals and hashCode results, without going through a setter.
   */
  public java.util.Date getTimeStamp() {
    return this.fTimeStamp;
  }

  @SneakyThrows
  public EventLogData setTimeStamp(java.util.Date timeStamp) {
    // Copy first, then assign the new value to the object clone() returned, not to this; for
    // example r2 = r1.setTimeStamp(d) gives r2.getTimeStamp() == d, and r2 is what the caller must
    // keep.
    final EventLogData data = (EventLogData) this.clone();
    data.fTimeStamp = timeStamp;
    return data;
  }

  public java.lang.String getServer() {
    return this.fServer;
  }

  @SneakyThrows
  public EventLogData setServer(java.lang.String server) {
    final EventLogData data = (EventLogData) this.clone();
    data.fServer = server;
    return data;
  }

  public java.lang.String getSystem() {
    return this.fSystem;
  }

  @SneakyThrows
  public EventLogData setSystem(java.lang.String system) {
    final EventLogData data = (EventLogData) this.clone();
    data.fSystem = system;
    return data;
  }

  public java.lang.String getSubsystem() {
    return this.fSubsystem;
  }

  @SneakyThrows
  public EventLogData setSubsystem(java.lang.String subsystem) {
    final EventLogData data = (EventLogData) this.clone();
    data.fSubsystem = subsystem;
    return data;
  }

  public java.lang.String getApplicationName() {
    return this.fApplicationName;
  }

  @SneakyThrows
  public EventLogData setApplicationName(java.lang.String applicationName) {
    final EventLogData data = (EventLogData) this.clone();
    data.fApplicationName = applicationName;
    return data;
  }

  public java.lang.String getEnvironment() {
    return this.fEnvironment;
  }

  @SneakyThrows
  public EventLogData setEnvironment(java.lang.String environment) {
    final EventLogData data = (EventLogData) this.clone();
    data.fEnvironment = environment;
    return data;
  }

  public java.lang.String getGroupId() {
    return this.fGroupId;
  }

  @SneakyThrows
  public EventLogData setGroupId(java.lang.String groupId) {
    final EventLogData data = (EventLogData) this.clone();
    data.fGroupId = groupId;
    return data;
  }

  /**
   * Timestamp, event date and event time are three separate Date fields; nothing here keeps them
   * consistent with one another, so setting one leaves the other two untouched.
   */
  public java.util.Date getEventDate() {
    return this.fEventDate;
  }

  @SneakyThrows
  public EventLogData setEventDate(java.util.Date eventDate) {
    final EventLogData data = (EventLogData) this.clone();
    data.fEventDate = eventDate;
    return data;
  }

  public java.util.Date getEventTime() {
    return this.fEventTime;
  }

  @SneakyThrows
  public EventLogData setEventTime(java.util.Date eventTime) {
    final EventLogData data = (EventLogData) this.clone();
    data.fEventTime = eventTime;
    return data;
  }

  public java.lang.String getInitiator() {
    return this.fInitiator;
  }

  @SneakyThrows
  public EventLogData setInitiator(java.lang.String initiator) {
    final EventLogData data = (EventLogData) this.clone();
    data.fInitiator = initiator;
    return data;
  }

  public java.lang.String getUserName() {
    return this.fUserName;
  }

  @SneakyThrows
  public EventLogData setUserName(java.lang.String userName) {
    final EventLogData data = (EventLogData) this.clone();
    data.fUserName = userName;
    return data;
  }

  public java.lang.String getSource() {
    return this.fSource;
  }

  @SneakyThrows
  public EventLogData setSource(java.lang.String source) {
    final EventLogData data = (EventLogData) this.clone();
    data.fSource = source;
    return data;
  }

  /**
   * May return null (see the field), which a caller must handle before doing arithmetic or
   * comparing it with an int.
   */
  public java.lang.Integer getSeverity() {
    return this.fSeverity;
  }

  @SneakyThrows
  public EventLogData setSeverity(java.lang.Integer severity) {
    final EventLogData data = (EventLogData) this.clone();
    // Each setter clones the whole record, so a chain such as r.setSeverity(3).setMessage("x")
    // makes two clones, and the intermediate one is reachable only through the chain expression.
    data.fSeverity = severity;
    return data;
  }

  public java.lang.String getObjectId() {
    return this.fObjectId;
  }

  @SneakyThrows
  public EventLogData setObjectId(java.lang.String objectId) {
    final EventLogData data = (EventLogData) this.clone();
    data.fObjectId = objectId;
    return data;
  }

  public java.lang.String getObjectType() {
    return this.fObjectType;
  }

  @SneakyThrows
  public EventLogData setObjectType(java.lang.String objectType) {
    final EventLogData data = (EventLogData) this.clone();
    data.fObjectType = objectType;
    return data;
  }

  public java.lang.String getObjectSubType() {
    return this.fObjectSubType;
  }

  @SneakyThrows
  public EventLogData setObjectSubType(java.lang.String objectSubType) {
    final EventLogData data = (EventLogData) this.clone();
    data.fObjectSubType = objectSubType;
    return data;
  }

  public java.lang.String getContext() {
    return this.fContext;
  }

  @SneakyThrows
  public EventLogData setContext(java.lang.String context) {
    final EventLogData data = (EventLogData) this.clone();
    data.fContext = context;
    return data;
  }

  public java.lang.Boolean getIsBusinessEvent() {
    return this.fIsBusinessEvent;
  }

  @SneakyThrows
  public EventLogData setIsBusinessEvent(java.lang.Boolean isBusinessEvent) {
    final EventLogData data = (EventLogData) this.clone();
    // Null is accepted here and yields a copy whose getIsBusinessEvent() returns null, which
    // equals treats as different from Boolean.FALSE.
    data.fIsBusinessEvent = isBusinessEvent;
    return data;
  }

  public java.lang.String getEventCategory() {
    return this.fEventCategory;
  }

  @SneakyThrows
  public EventLogData setEventCategory(java.lang.String eventCategory) {
    final EventLogData data = (EventLogData) this.clone();
    data.fEventCategory = eventCategory;
    return data;
  }

  public java.lang.String getEventSubCategory() {
    return this.fEventSubCategory;
  }

  @SneakyThrows
  public EventLogData setEventSubCategory(java.lang.String eventSubCategory) {
    final EventLogData data = (EventLogData) this.clone();
    data.fEventSubCategory = eventSubCategory;
    return data;
  }

  public java.lang.String getEventType() {
    return this.fEventType;
  }

  @SneakyThrows
  public EventLogData setEventType(java.lang.String eventType) {
    final EventLogData data = (EventLogData) this.clone();
    data.fEventType = eventType;
    return data;
  }

  public java.lang.String getEventSubType() {
    return this.fEventSubType;
  }

  @SneakyThrows
  public EventLogData setEventSubType(java.lang.String eventSubType) {
    final EventLogData data = (EventLogData) this.clone();
    data.fEventSubType = eventSubType;
    return data;
  }

  public java.lang.String getUserComment() {
    return this.fUserComment;
  }

  @SneakyThrows
  public EventLogData setUserComment(java.lang.String userComment) {
    final EventLogData data = (EventLogData) this.clone();
    data.fUserComment = userComment;
    return data;
  }

  public java.lang.String getErrorCode() {
    return this.fErrorCode;
  }

  @SneakyThrows
  public EventLogData setErrorCode(java.lang.String errorCode) {
    final EventLogData data = (EventLogData) this.clone();
    data.fErrorCode = errorCode;
    return data;
  }

  public java.lang.String getMessage() {
    return this.fMessage;
  }

  @SneakyThrows
  public EventLogData setMessage(java.lang.String message) {
    // Last setter in the same copy-then-assign pattern. A new field has to be added to the
    // constructor, to a getter and setter pair, and to both the equals and hashCode chains;
    // otherwise records that differ only in that field would compare equal.
    final EventLogData data = (EventLogData) this.clone();
    data.fMessage = message;
    return data;
  }

  /**
   * Reads the key held by PersistentObject, casts it to Long and unboxes it to long. A null key
   * throws NullPointerException and a key of another type throws ClassCastException.
   */
  public long getEventLogId() {
    return (java.lang.Long)this.getKey();
  }

  /**
   * The same instance returns true at once. Any other argument, including null, must be an
   * EventLogData or a subclass to reach the field comparison; otherwise the method returns false.
   */
  @java.lang.Override()
  public boolean equals(Object obj) {
    if(this == obj) {
      return true;
    }
    if(obj instanceof EventLogData) {
      final EventLogData other = (EventLogData) obj;
      // Feeds the builder the superclass result and then each field pair, in the same order
      // hashCode uses, and isEquals() yields the combined verdict. A field left out here but kept
      // in hashCode, or the reverse, would break the rule that equal records hash equally.
      return new SqlEqualsBuilder().appendSuper(super.equals(obj))
        .append(this.fTimeStamp, other.fTimeStamp)
        .append(this.fServer, other.fServer)
        .append(this.fSystem, other.fSystem)
        .append(this.fSubsystem, other.fSubsystem)
        .append(this.fApplicationName, other.fApplicationName)
        .append(this.fEnvironment, other.fEnvironment)
        .append(this.fGroupId, other.fGroupId)
        .append(this.fEventDate, other.fEventDate)
        .append(this.fEventTime, other.fEventTime)
        .append(this.fInitiator, other.fInitiator)
        .append(this.fUserName, other.fUserName)
        .append(this.fSource, other.fSource)
        .append(this.fSeverity, other.fSeverity)
        .append(this.fObjectId, other.fObjectId)
        .append(this.fObjectType, other.fObjectType)
        .append(this.fObjectSubType, other.fObjectSubType)
        .append(this.fContext, other.fContext)
        .append(this.fIsBusinessEvent, other.fIsBusinessEvent)
        .append(this.fEventCategory, other.fEventCategory)
        .append(this.fEventSubCategory, other.fEventSubCategory)
        .append(this.fEventType, other.fEventType)
        .append(this.fEventSubType, other.fEventSubType)
        .append(this.fUserComment, other.fUserComment)
        .append(this.fErrorCode, other.fErrorCode)
        .append(this.fMessage, other.fMessage)
        .isEquals();
 
    }
    return false;
  }

  @java.lang.Override()
  public int hashCode() {
    // Mirrors the equals chain: superclass hash first, then the same twenty-five fields in the
    // same order. Because the Date fields are handed out by reference, mutating one after the
    // record is placed in a hash-based collection changes this value and can make the entry
    // unreachable there.
    return new SqlHashCodeBuilder().appendSuper(super.hashCode())
      .append(this.fTimeStamp)
      .append(this.fServer)
      .append(this.fSystem)
      .append(this.fSubsystem)
      .append(this.fApplicationName)
      .append(this.fEnvironment)
      .append(this.fGroupId)
      .append(this.fEventDate)
      .append(this.fEventTime)
      .append(this.fInitiator)
      .append(this.fUserName)
      .append(this.fSource)
      .append(this.fSeverity)
      .append(this.fObjectId)
      .append(this.fObjectType)
      .append(this.fObjectSubType)
      .append(this.fContext)
      .append(this.fIsBusinessEvent)
      .append(this.fEventCategory)
      .append(this.fEventSubCategory)
      .append(this.fEventType)
      .append(this.fEventSubType)
      .append(this.fUserComment)
      .append(this.fErrorCode)
      .append(this.fMessage)
      .toHashCode();
  }
}
