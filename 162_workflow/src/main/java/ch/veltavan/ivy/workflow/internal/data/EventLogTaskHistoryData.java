/*
 * Holds one task history row of the event log as a persistent value object whose key is the event
 * log id handed to the superclass. Every field is set once in the constructor. Each setX method
 * leaves the receiver untouched: it clones it, writes the new value into the clone and returns
 * that copy, so a change exists only in the returned object. equals and hashCode combine the
 * superclass result with all twenty-four fields. The private rethrow helper lets the setters pass
 * on any clone failure without declaring it.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.workflow.WorkflowPriority;

import java.util.Date;

/**
 * Caching of instances is chosen through the advisor class given here; none of the methods below
 * talk to the cache directly.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
public class EventLogTaskHistoryData extends PersistentObject
{
  /**
   * Task and case ids are primitives, so unlike the boxed key they can never be null, and equals
   * compares them by value.
   */
  private long fTaskId;
  private long fCaseId;
  private String fWorkerUserName;
  private String fName;
  private String fDescription;
  private WorkflowPriority fPriority;
  /**
   * Kind code and kind name are stored independently; nothing here checks that they belong
   * together.
   */
  private String fKindCode;
  private String fKindName;
  private Date fBusinessMilestoneTimestamp;
  /**
   * Five generic text slots; the decimal and timestamp slots below use the same numbering 1 to 5,
   * and every slot takes part in equals and hashCode.
   */
  private String fCustomVarCharField1;
  private String fCustomVarCharField2;
  private String fCustomVarCharField3;
  private String fCustomVarCharField4;
  private String fCustomVarCharField5;
  /**
   * Declared as Number, so any numeric subtype is accepted; whether two such values count as equal
   * is decided by SqlEqualsBuilder, not by this class.
   */
  private Number fCustomDecimalField1;
  private Number fCustomDecimalField2;
  private Number fCustomDecimalField3;
  private Number fCustomDecimalField4;
  private Number fCustomDecimalField5;
  /**
   * Timestamp slots may be null; each is stored and returned as the same Date instance it was
   * given.
   */
  private Date fCustomTimestampField1;
  private Date fCustomTimestampField2;
  private Date fCustomTimestampField3;
  private Date fCustomTimestampField4;
  private Date fCustomTimestampField5;

  /**
   * Passes the event log id to the superclass as the persistent key and stores every other
   * argument unchanged, with no null or range checks; callers must keep the long argument order
   * exactly, because swapping two neighbouring arguments of the same type, such as two of the five
   * custom Strings, compiles without error.
   */
  public EventLogTaskHistoryData(Long eventLogId, long taskId, long caseId, String workerUserName, String name, String description, WorkflowPriority priority, String kindCode, String kindName, Date businessMilestoneTimestamp, String customVarCharField1, String customVarCharField2, String customVarCharField3, String customVarCharField4, String customVarCharField5, Number customDecimalField1, Number customDecimalField2, Number customDecimalField3, Number customDecimalField4, Number customDecimalField5, Date customTimestampField1, Date customTimestampField2, Date customTimestampField3, Date customTimestampField4, Date customTimestampField5)
  {
    super(eventLogId);
    fTaskId = taskId;
    fCaseId = caseId;
    fWorkerUserName = workerUserName;
    fName = name;
    fDescription = description;
    fPriority = priority;
    fKindCode = kindCode;
    fKindName = kindName;
    fBusinessMilestoneTimestamp = businessMilestoneTimestamp;
    fCustomVarCharField1 = customVarCharField1;
    fCustomVarCharField2 = customVarCharField2;
    fCustomVarCharField3 = customVarCharField3;
    fCustomVarCharField4 = customVarCharField4;
    fCustomVarCharField5 = customVarCharField5;
    fCustomDecimalField1 = customDecimalField1;
    fCustomDecimalField2 = customDecimalField2;
    fCustomDecimalField3 = customDecimalField3;
    fCustomDecimalField4 = customDecimalField4;
    fCustomDecimalField5 = customDecimalField5;
    fCustomTimestampField1 = customTimestampField1;
    fCustomTimestampField2 = customTimestampField2;
    fCustomTimestampField3 = customTimestampField3;
    fCustomTimestampField4 = customTimestampField4;
    fCustomTimestampField5 = customTimestampField5;
  }

  public long getTaskId()
  {
    return fTaskId;
  }

  /**
   * Clones this object, assigns the id on the clone and returns it; for example a.setTaskId(7)
   * yields b with b.getTaskId() == 7 while a keeps its old id, so ignoring the return value loses
   * the change.
   */
  public EventLogTaskHistoryData setTaskId(long taskId)
  {
    try
    {
      // Any failure of clone, including CloneNotSupportedException, is caught by the Throwable
      // handler below.
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fTaskId = taskId;
      return data;
    }
    catch (Throwable e)
    {
      // rethrow never returns; the leading throw gives the compiler a terminating statement on
      // this path.
      throw rethrow(e);
    }
  }

  public long getCaseId()
  {
    return fCaseId;
  }

  /**
   * Same clone-then-assign pattern as setTaskId; only the returned copy carries the new case id.
   */
  public EventLogTaskHistoryData setCaseId(long caseId)
  {
    try
    {
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fCaseId = caseId;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public String getWorkerUserName()
  {
    return fWorkerUserName;
  }

  public EventLogTaskHistoryData setWorkerUserName(String workerUserName)
  {
    try
    {
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fWorkerUserName = workerUserName;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public String getName()
  {
    return fName;
  }

  public EventLogTaskHistoryData setName(String name)
  {
    try
    {
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fName = name;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public String getDescription()
  {
    return fDescription;
  }

  public EventLogTaskHistoryData setDescription(String description)
  {
    try
    {
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fDescription = description;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public WorkflowPriority getPriority()
  {
    return fPriority;
  }

  /**
   * The new priority is set on the clone only, so objects already held elsewhere keep the old
   * priority.
   */
  public EventLogTaskHistoryData setPriority(WorkflowPriority priority)
  {
    try
    {
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fPriority = priority;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public String getKindCode()
  {
    return fKindCode;
  }

  public EventLogTaskHistoryData setKindCode(String kindCode)
  {
    try
    {
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fKindCode = kindCode;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public String getKindName()
  {
    return fKindName;
  }

  public EventLogTaskHistoryData setKindName(String kindName)
  {
    try
    {
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fKindName = kindName;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  /**
   * Returns the stored Date instance itself, so the caller shares it with this object and with the
   * values used by equals and hashCode.
   */
  public Date getBusinessMilestoneTimestamp()
  {
    return fBusinessMilestoneTimestamp;
  }

  /**
   * Stores the given Date reference on the clone as is, without copying it.
   */
  public EventLogTaskHistoryData setBusinessMilestoneTimestamp(Date businessMilestoneTimestamp)
  {
    try
    {
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fBusinessMilestoneTimestamp = businessMilestoneTimestamp;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public String getCustomVarCharField1()
  {
    return fCustomVarCharField1;
  }

  /**
   * Text slot setters follow the clone pattern; a null argument is stored as null, not rejected.
   */
  public EventLogTaskHistoryData setCustomVarCharField1(String customVarCharField1)
  {
    try
    {
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fCustomVarCharField1 = customVarCharField1;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public String getCustomVarCharField2()
  {
    return fCustomVarCharField2;
  }

  public EventLogTaskHistoryData setCustomVarCharField2(String customVarCharField2)
  {
    try
    {
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fCustomVarCharField2 = customVarCharField2;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public String getCustomVarCharField3()
  {
    return fCustomVarCharField3;
  }

  public EventLogTaskHistoryData setCustomVarCharField3(String customVarCharField3)
  {
    try
    {
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fCustomVarCharField3 = customVarCharField3;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public String getCustomVarCharField4()
  {
    return fCustomVarCharField4;
  }

  public EventLogTaskHistoryData setCustomVarCharField4(String customVarCharField4)
  {
    try
    {
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fCustomVarCharField4 = customVarCharField4;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public String getCustomVarCharField5()
  {
    return fCustomVarCharField5;
  }

  public EventLogTaskHistoryData setCustomVarCharField5(String customVarCharField5)
  {
    try
    {
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fCustomVarCharField5 = customVarCharField5;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public Number getCustomDecimalField1()
  {
    return fCustomDecimalField1;
  }

  /**
   * Accepts any Number subtype, including null, and places it on the clone.
   */
  public EventLogTaskHistoryData setCustomDecimalField1(Number customDecimalField1)
  {
    try
    {
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fCustomDecimalField1 = customDecimalField1;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public Number getCustomDecimalField2()
  {
    return fCustomDecimalField2;
  }

  public EventLogTaskHistoryData setCustomDecimalField2(Number customDecimalField2)
  {
    try
    {
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fCustomDecimalField2 = customDecimalField2;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public Number getCustomDecimalField3()
  {
    return fCustomDecimalField3;
  }

  public EventLogTaskHistoryData setCustomDecimalField3(Number customDecimalField3)
  {
    try
    {
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fCustomDecimalField3 = customDecimalField3;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public Number getCustomDecimalField4()
  {
    return fCustomDecimalField4;
  }

  public EventLogTaskHistoryData setCustomDecimalField4(Number customDecimalField4)
  {
    try
    {
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fCustomDecimalField4 = customDecimalField4;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public Number getCustomDecimalField5()
  {
    return fCustomDecimalField5;
  }

  public EventLogTaskHistoryData setCustomDecimalField5(Number customDecimalField5)
  {
    try
    {
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fCustomDecimalField5 = customDecimalField5;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public Date getCustomTimestampField1()
  {
    return fCustomTimestampField1;
  }

  /**
   * Timestamp slot setters share the clone-then-assign behaviour of every other setter in this
   * class.
   */
  public EventLogTaskHistoryData setCustomTimestampField1(Date customTimestampField1)
  {
    try
    {
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fCustomTimestampField1 = customTimestampField1;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public Date getCustomTimestampField2()
  {
    return fCustomTimestampField2;
  }

  public EventLogTaskHistoryData setCustomTimestampField2(Date customTimestampField2)
  {
    try
    {
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fCustomTimestampField2 = customTimestampField2;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public Date getCustomTimestampField3()
  {
    return fCustomTimestampField3;
  }

  public EventLogTaskHistoryData setCustomTimestampField3(Date customTimestampField3)
  {
    try
    {
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fCustomTimestampField3 = customTimestampField3;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public Date getCustomTimestampField4()
  {
    return fCustomTimestampField4;
  }

  public EventLogTaskHistoryData setCustomTimestampField4(Date customTimestampField4)
  {
    try
    {
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fCustomTimestampField4 = customTimestampField4;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public Date getCustomTimestampField5()
  {
    return fCustomTimestampField5;
  }

  public EventLogTaskHistoryData setCustomTimestampField5(Date customTimestampField5)
  {
    try
    {
      EventLogTaskHistoryData data = (EventLogTaskHistoryData) clone();
      data.fCustomTimestampField5 = customTimestampField5;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  /**
   * Reads the key held by the superclass and unboxes it; the cast throws ClassCastException if the
   * key is not a Long, and unboxing throws NullPointerException if getKey returns null.
   */
  public long getEventLogId()
  {
    return (Long) getKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    // Identity shortcut skips the field-by-field comparison when both references are the same
    // object.
    if (this == obj)
    {
      return true;
    }
    // instanceof also rejects null, which falls through to false.
    if (obj instanceof EventLogTaskHistoryData)
    {
      EventLogTaskHistoryData other = (EventLogTaskHistoryData) obj;
      // The superclass comparison is chained first, then all 24 fields; any field added to the
      // class must be appended here and in hashCode alike, or two equal objects could hash
      // differently.
      return new SqlEqualsBuilder()
          .appendSuper(super.equals(obj))
          .append(fTaskId, other.fTaskId)
          .append(fCaseId, other.fCaseId)
          .append(fWorkerUserName, other.fWorkerUserName)
          .append(fName, other.fName)
          .append(fDescription, other.fDescription)
          .append(fPriority, other.fPriority)
          .append(fKindCode, other.fKindCode)
          .append(fKindName, other.fKindName)
          .append(fBusinessMilestoneTimestamp, other.fBusinessMilestoneTimestamp)
          .append(fCustomVarCharField1, other.fCustomVarCharField1)
          .append(fCustomVarCharField2, other.fCustomVarCharField2)
          .append(fCustomVarCharField3, other.fCustomVarCharField3)
          .append(fCustomVarCharField4, other.fCustomVarCharField4)
          .append(fCustomVarCharField5, other.fCustomVarCharField5)
          .append(fCustomDecimalField1, other.fCustomDecimalField1)
          .append(fCustomDecimalField2, other.fCustomDecimalField2)
          .append(fCustomDecimalField3, other.fCustomDecimalField3)
          .append(fCustomDecimalField4, other.fCustomDecimalField4)
          .append(fCustomDecimalField5, other.fCustomDecimalField5)
          .append(fCustomTimestampField1, other.fCustomTimestampField1)
          .append(fCustomTimestampField2, other.fCustomTimestampField2)
          .append(fCustomTimestampField3, other.fCustomTimestampField3)
          .append(fCustomTimestampField4, other.fCustomTimestampField4)
          .append(fCustomTimestampField5, other.fCustomTimestampField5)
          .isEquals();
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // Uses the same superclass result and the same fields as equals, which keeps the two methods
    // consistent as long as both lists match.
    return new SqlHashCodeBuilder()
        .appendSuper(super.hashCode())
        .append(fTaskId)
        .append(fCaseId)
        .append(fWorkerUserName)
        .append(fName)
        .append(fDescription)
        .append(fPriority)
        .append(fKindCode)
        .append(fKindName)
        .append(fBusinessMilestoneTimestamp)
        .append(fCustomVarCharField1)
        .append(fCustomVarCharField2)
        .append(fCustomVarCharField3)
        .append(fCustomVarCharField4)
        .append(fCustomVarCharField5)
        .append(fCustomDecimalField1)
        .append(fCustomDecimalField2)
        .append(fCustomDecimalField3)
        .append(fCustomDecimalField4)
        .append(fCustomDecimalField5)
        .append(fCustomTimestampField1)
        .append(fCustomTimestampField2)
        .append(fCustomTimestampField3)
        .append(fCustomTimestampField4)
        .append(fCustomTimestampField5)
        .toHashCode();
  }

  /** Rethrows any throwable unchecked, without wrapping it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast to the type variable is erased at runtime, so the original throwable is thrown
    // unchanged; at each call site T is inferred as an unchecked exception type, so callers need
    // no throws clause.
    throw (T) thrown;
  }

}
