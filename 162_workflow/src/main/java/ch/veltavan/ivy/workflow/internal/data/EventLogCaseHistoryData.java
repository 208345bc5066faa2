/*
 * Holds one case's history record as a value object whose key is the case id, passed to
 * PersistentObject and read back by getCaseId(). Each setX method leaves the receiver untouched
 * and returns a copy made by clone() with only that one field replaced, so calls can be chained
 * and any instance handed out stays unchanged by them. The constructor takes every field in
 * declaration order, and equals and hashCode combine the superclass result with every field in
 * that same order. Failures inside a setter are rethrown unchanged through sneakyThrow, so no
 * setter declares a checked exception.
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
 * The annotation names the advisor that governs caching of instances; since setters never modify
 * the receiver, a cached instance is not altered by calling a setter on it, only new copies are
 * produced.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
public class EventLogCaseHistoryData extends PersistentObject {
  /**
   * Within this class each field is written only by the constructor or by a setter on a fresh
   * clone just before that copy is returned, so an existing instance never sees its fields change
   * through this class.
   */
  private String fApplicationName;
  private String fProcessModelName;
  private String fCreatorUserName;

  /**
   * Nothing in this class checks these values, so any of them may be null; equals and hashCode
   * pass them to the builders as they are.
   */
  private String fName;
  private String fDisplayDescriptionTemplate;
  private String fDescription;
  /**
   * Date fields keep the reference they were given, so a caller that later mutates the passed Date
   * changes what this object reports, and also its equals and hashCode results.
   */
  private Date fStartTimestamp;
  private Date fEndTimestamp;
  /**
   * Held as the WorkflowPriority object itself and compared through the equals builder like every
   * other field.
   */
  private WorkflowPriority fPriority;

  /**
   * Codes and their matching names are separate, independent fields; nothing here keeps a code and
   * its name consistent with each other.
   */
  private String fProcessCategoryCode;
  private String fProcessCategoryName;
  private String fProcessCode;
  private String fProcessName;
  private String fTypeCode;
  private String fTypeName;
  private String fSubTypeCode;
  private String fSubTypeName;
  private Date fBusinessStartTimestamp;
  private Date fBusinessMilestoneTimestamp;
  private String fBusinessPriority;
  private String fBusinessCreatorUser;
  private String fBusinessMainContactType;
  /**
   * Boxed Integer so that an absent id can be null rather than being forced to zero.
   */
  private Integer fBusinessMainContactId;
  private String fBusinessMainContactName;
  private String fBusinessMainContactDocDbCode;
  private String fBusinessMainContactFolderId;
  private Integer fBusinessCorrespondentId;
  private String fBusinessObjectCode;
  private String fBusinessObjectName;
  private String fBusinessObjectDocDbCode;
  private String fBusinessObjectFolderId;
  /**
   * Custom slots come in three sets of five, for strings, numbers and dates, numbered 1 to 5 in
   * each set, and all fifteen take part in equals and hashCode.
   */
  private String fCustomVarCharField1;
  private String fCustomVarCharField2;
  private String fCustomVarCharField3;
  private String fCustomVarCharField4;
  private String fCustomVarCharField5;
  /**
   * Declared as Number, so any numeric subclass passed in is stored without conversion to one
   * fixed type.
   */
  private Number fCustomDecimalField1;
  private Number fCustomDecimalField2;
  private Number fCustomDecimalField3;
  private Number fCustomDecimalField4;
  private Number fCustomDecimalField5;
  private Date fCustomTimestampField1;
  private Date fCustomTimestampField2;
  private Date fCustomTimestampField3;
  private Date fCustomTimestampField4;
  private Date fCustomTimestampField5;

  /**
   * Arguments are positional and many share a type, for example a long run of consecutive Strings,
   * so swapping two neighbours still compiles; callers must follow the declaration order exactly,
   * and no argument is validated or copied.
   */
  public EventLogCaseHistoryData(Long caseId, String applicationName, String processModelName, String creatorUserName,
          String name, String displayDescriptionTemplate, String description, Date startTimestamp, Date endTimestamp,
          WorkflowPriority priority, String processCategoryCode, String processCategoryName, String processCode,
          String processName, String typeCode, String typeName, String subTypeCode, String subTypeName,
          Date businessStartTimestamp, Date businessMilestoneTimestamp, String businessPriority,
          String businessCreatorUser, String businessMainContactType, Integer businessMainContactId,
          String businessMainContactName, String businessMainContactDocDbCode, String businessMainContactFolderId,
          Integer businessCorrespondentId, String businessObjectCode, String businessObjectName,
          String businessObjectDocDbCode, String businessObjectFolderId, String customVarCharField1,
          String customVarCharField2, String customVarCharField3, String customVarCharField4,
          String customVarCharField5, Number customDecimalField1, Number customDecimalField2,
          Number customDecimalField3, Number customDecimalField4, Number customDecimalField5,
          Date customTimestampField1, Date customTimestampField2, Date customTimestampField3, Date customTimestampField4,
          Date customTimestampField5) {
    // The case id must go to the superclass first, as Java requires, and becomes the key that
    // getCaseId() later reads back through getKey().
    super(caseId);
    fApplicationName = applicationName;
    fProcessModelName = processModelName;
    fCreatorUserName = creatorUserName;

    fName = name;
    fDisplayDescriptionTemplate = displayDescriptionTemplate;
    fDescription = description;
    fStartTimestamp = startTimestamp;
    fEndTimestamp = endTimestamp;
    fPriority = priority;

    fProcessCategoryCode = processCategoryCode;
    fProcessCategoryName = processCategoryName;
    fProcessCode = processCode;
    fProcessName = processName;
    fTypeCode = typeCode;
    fTypeName = typeName;
    fSubTypeCode = subTypeCode;
    fSubTypeName = subTypeName;
    fBusinessStartTimestamp = businessStartTimestamp;
    fBusinessMilestoneTimestamp = businessMilestoneTimestamp;
    fBusinessPriority = businessPriority;
    fBusinessCreatorUser = businessCreatorUser;
    fBusinessMainContactType = businessMainContactType;
    fBusinessMainContactId = businessMainContactId;
    fBusinessMainContactName = businessMainContactName;
    fBusinessMainContactDocDbCode = businessMainContactDocDbCode;
    fBusinessMainContactFolderId = businessMainContactFolderId;
    fBusinessCorrespondentId = businessCorrespondentId;
    fBusinessObjectCode = businessObjectCode;
    fBusinessObjectName = businessObjectName;
    fBusinessObjectDocDbCode = businessObjectDocDbCode;
    fBusinessObjectFolderId = businessObjectFolderId;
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

  /**
   * Returns the stored reference directly; getters never clone, only setters do.
   */
  public String getApplicationName() {
    return fApplicationName;
  }

  /**
   * Copy-on-write setter: the caller must use the returned object, because a call such as
   * data.setApplicationName("x") whose result is discarded leaves data exactly as before.
   */
  public EventLogCaseHistoryData setApplicationName(String applicationName) {
    try {
      // clone() produces the new instance that receives the changed field, so the receiver and any
      // cache entry holding it keep their old value.
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fApplicationName = applicationName;
      return obj;
    } catch (Throwable ex) {
      // Any Throwable from clone, such as CloneNotSupportedException or an Error, is rethrown
      // unchanged; the leading throw only tells the compiler this path never returns normally.
      throw sneakyThrow(ex);
    }
  }

  public String getProcessModelName() {
    return fProcessModelName;
  }

  /**
   * Chaining creates one copy per call: data.setProcessModelName("m").setCreatorUserName("u")
   * clones twice, and only the second copy carries both new values.
   */
  public EventLogCaseHistoryData setProcessModelName(String processModelName) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fProcessModelName = processModelName;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getCreatorUserName() {
    return fCreatorUserName;
  }

  /**
   * Same pattern as the other setters; the returned copy differs from the receiver only in this
   * one field, so it is equal to the receiver exactly when the new value matches the old one.
   */
  public EventLogCaseHistoryData setCreatorUserName(String creatorUserName) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fCreatorUserName = creatorUserName;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getName() {
    return fName;
  }

  /**
   * For example, a with name "A" and b = a.setName("B") gives a.getName() of "A" and b.getName()
   * of "B", and a.equals(b) is false because the name field differs.
   */
  public EventLogCaseHistoryData setName(String name) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fName = name;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  /**
   * Returns the template exactly as stored; nothing in this class fills it in or combines it with
   * the description.
   */
  public String getDisplayDescriptionTemplate() {
    return fDisplayDescriptionTemplate;
  }
  
  /**
   * Only the template is replaced here; the separate description field is carried over unchanged
   * into the copy.
   */
  public EventLogCaseHistoryData setDisplayDescriptionTemplate(String displayDescriptionTemplate) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fDisplayDescriptionTemplate = displayDescriptionTemplate;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getDescription() {
    return fDescription;
  }
  
  public EventLogCaseHistoryData setDescription(String description) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fDescription = description;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  /**
   * The returned Date is the stored object itself, so mutating it in place alters this instance
   * without going through a setter.
   */
  public Date getStartTimestamp() {
    return fStartTimestamp;
  }

  /**
   * The new Date is stored by reference in the copy; the receiver keeps its earlier Date object.
   */
  public EventLogCaseHistoryData setStartTimestamp(Date startTimestamp) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fStartTimestamp = startTimestamp;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public Date getEndTimestamp() {
    return fEndTimestamp;
  }

  /**
   * No ordering between start and end timestamps is checked, so an end before the start, or a null
   * end, is accepted as given.
   */
  public EventLogCaseHistoryData setEndTimestamp(Date endTimestamp) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fEndTimestamp = endTimestamp;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public WorkflowPriority getPriority() {
    return fPriority;
  }

  /**
   * A null priority is accepted and stored; equals and hashCode then handle it through the
   * builders.
   */
  public EventLogCaseHistoryData setPriority(WorkflowPriority priority) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fPriority = priority;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getProcessCategoryCode() {
    return fProcessCategoryCode;
  }

  /**
   * Changing the category code here leaves the matching name field as it was; set both when both
   * should change.
   */
  public EventLogCaseHistoryData setProcessCategoryCode(String processCategoryCode) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fProcessCategoryCode = processCategoryCode;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getProcessCategoryName() {
    return fProcessCategoryName;
  }

  public EventLogCaseHistoryData setProcessCategoryName(String processCategoryName) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fProcessCategoryName = processCategoryName;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getProcessCode() {
    return fProcessCode;
  }

  /**
   * Each call clones the whole object, so updating several fields costs one full copy per field
   * changed.
   */
  public EventLogCaseHistoryData setProcessCode(String processCode) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fProcessCode = processCode;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getProcessName() {
    return fProcessName;
  }

  public EventLogCaseHistoryData setProcessName(String processName) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fProcessName = processName;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getTypeCode() {
    return fTypeCode;
  }

  public EventLogCaseHistoryData setTypeCode(String typeCode) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fTypeCode = typeCode;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getTypeName() {
    return fTypeName;
  }

  public EventLogCaseHistoryData setTypeName(String typeName) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fTypeName = typeName;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getSubTypeCode() {
    return fSubTypeCode;
  }

  /**
   * The sub-type code and name live in separate fields, exactly like the type code and name, and
   * change independently of them.
   */
  public EventLogCaseHistoryData setSubTypeCode(String subTypeCode) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fSubTypeCode = subTypeCode;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getSubTypeName() {
    return fSubTypeName;
  }

  public EventLogCaseHistoryData setSubTypeName(String subTypeName) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fSubTypeName = subTypeName;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public Date getBusinessStartTimestamp() {
    return fBusinessStartTimestamp;
  }

  /**
   * The business start timestamp is a separate field from the start timestamp and is never derived
   * from it.
   */
  public EventLogCaseHistoryData setBusinessStartTimestamp(Date businessStartTimestamp) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fBusinessStartTimestamp = businessStartTimestamp;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public Date getBusinessMilestoneTimestamp() {
    return fBusinessMilestoneTimestamp;
  }

  public EventLogCaseHistoryData setBusinessMilestoneTimestamp(Date businessMilestoneTimestamp) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fBusinessMilestoneTimestamp = businessMilestoneTimestamp;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getBusinessPriority() {
    return fBusinessPriority;
  }

  /**
   * The business priority is a free String, separate from the WorkflowPriority field, and the two
   * are never reconciled in this class.
   */
  public EventLogCaseHistoryData setBusinessPriority(String businessPriority) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fBusinessPriority = businessPriority;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getBusinessCreatorUser() {
    return fBusinessCreatorUser;
  }

  public EventLogCaseHistoryData setBusinessCreatorUser(String businessCreatorUser) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fBusinessCreatorUser = businessCreatorUser;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getBusinessMainContactType() {
    return fBusinessMainContactType;
  }

  public EventLogCaseHistoryData setBusinessMainContactType(String businessMainContactType) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fBusinessMainContactType = businessMainContactType;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public Integer getBusinessMainContactId() {
    return fBusinessMainContactId;
  }

  /**
   * Passing null clears the id in the copy; there is no primitive default such as zero.
   */
  public EventLogCaseHistoryData setBusinessMainContactId(Integer businessMainContactId) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fBusinessMainContactId = businessMainContactId;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getBusinessMainContactName() {
    return fBusinessMainContactName;
  }

  public EventLogCaseHistoryData setBusinessMainContactName(String businessMainContactName) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fBusinessMainContactName = businessMainContactName;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getBusinessMainContactDocDbCode() {
    return fBusinessMainContactDocDbCode;
  }

  /**
   * Doc-db code and folder id for the main contact are plain strings stored as given, with no
   * format check.
   */
  public EventLogCaseHistoryData setBusinessMainContactDocDbCode(String businessMainContactDocDbCode) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fBusinessMainContactDocDbCode = businessMainContactDocDbCode;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getBusinessMainContactFolderId() {
    return fBusinessMainContactFolderId;
  }

  public EventLogCaseHistoryData setBusinessMainContactFolderId(String businessMainContactFolderId) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fBusinessMainContactFolderId = businessMainContactFolderId;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public Integer getBusinessCorrespondentId() {
    return fBusinessCorrespondentId;
  }

  /**
   * The correspondent id is held apart from the main contact id; setting one never touches the
   * other.
   */
  public EventLogCaseHistoryData setBusinessCorrespondentId(Integer businessCorrespondentId) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fBusinessCorrespondentId = businessCorrespondentId;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getBusinessObjectCode() {
    return fBusinessObjectCode;
  }

  public EventLogCaseHistoryData setBusinessObjectCode(String businessObjectCode) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fBusinessObjectCode = businessObjectCode;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getBusinessObjectName() {
    return fBusinessObjectName;
  }

  public EventLogCaseHistoryData setBusinessObjectName(String businessObjectName) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fBusinessObjectName = businessObjectName;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getBusinessObjectDocDbCode() {
    return fBusinessObjectDocDbCode;
  }

  public EventLogCaseHistoryData setBusinessObjectDocDbCode(String businessObjectDocDbCode) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fBusinessObjectDocDbCode = businessObjectDocDbCode;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getBusinessObjectFolderId() {
    return fBusinessObjectFolderId;
  }

  /**
   * The business object fields follow the same pattern as the main contact fields: code, name,
   * doc-db code and folder id, each set independently.
   */
  public EventLogCaseHistoryData setBusinessObjectFolderId(String businessObjectFolderId) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fBusinessObjectFolderId = businessObjectFolderId;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getCustomVarCharField1() {
    return fCustomVarCharField1;
  }

  /**
   * Custom string slots accept any length and content here; any limits would come from outside
   * this class.
   */
  public EventLogCaseHistoryData setCustomVarCharField1(String customVarCharField1) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fCustomVarCharField1 = customVarCharField1;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getCustomVarCharField2() {
    return fCustomVarCharField2;
  }

  public EventLogCaseHistoryData setCustomVarCharField2(String customVarCharField2) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fCustomVarCharField2 = customVarCharField2;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getCustomVarCharField3() {
    return fCustomVarCharField3;
  }

  public EventLogCaseHistoryData setCustomVarCharField3(String customVarCharField3) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fCustomVarCharField3 = customVarCharField3;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getCustomVarCharField4() {
    return fCustomVarCharField4;
  }

  public EventLogCaseHistoryData setCustomVarCharField4(String customVarCharField4) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fCustomVarCharField4 = customVarCharField4;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public String getCustomVarCharField5() {
    return fCustomVarCharField5;
  }

  public EventLogCaseHistoryData setCustomVarCharField5(String customVarCharField5) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fCustomVarCharField5 = customVarCharField5;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public Number getCustomDecimalField1() {
    return fCustomDecimalField1;
  }

  /**
   * Whatever Number subclass is passed goes into the copy as is, so a later reader may see a
   * different numeric type than before the change.
   */
  public EventLogCaseHistoryData setCustomDecimalField1(Number customDecimalField1) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fCustomDecimalField1 = customDecimalField1;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public Number getCustomDecimalField2() {
    return fCustomDecimalField2;
  }

  public EventLogCaseHistoryData setCustomDecimalField2(Number customDecimalField2) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fCustomDecimalField2 = customDecimalField2;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public Number getCustomDecimalField3() {
    return fCustomDecimalField3;
  }

  public EventLogCaseHistoryData setCustomDecimalField3(Number customDecimalField3) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fCustomDecimalField3 = customDecimalField3;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public Number getCustomDecimalField4() {
    return fCustomDecimalField4;
  }

  public EventLogCaseHistoryData setCustomDecimalField4(Number customDecimalField4) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fCustomDecimalField4 = customDecimalField4;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public Number getCustomDecimalField5() {
    return fCustomDecimalField5;
  }

  public EventLogCaseHistoryData setCustomDecimalField5(Number customDecimalField5) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fCustomDecimalField5 = customDecimalField5;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public Date getCustomTimestampField1() {
    return fCustomTimestampField1;
  }

  /**
   * Like the other Date setters, the argument is stored by reference in the new copy.
   */
  public EventLogCaseHistoryData setCustomTimestampField1(Date customTimestampField1) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fCustomTimestampField1 = customTimestampField1;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public Date getCustomTimestampField2() {
    return fCustomTimestampField2;
  }

  public EventLogCaseHistoryData setCustomTimestampField2(Date customTimestampField2) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fCustomTimestampField2 = customTimestampField2;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public Date getCustomTimestampField3() {
    return fCustomTimestampField3;
  }

  public EventLogCaseHistoryData setCustomTimestampField3(Date customTimestampField3) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fCustomTimestampField3 = customTimestampField3;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public Date getCustomTimestampField4() {
    return fCustomTimestampField4;
  }

  public EventLogCaseHistoryData setCustomTimestampField4(Date customTimestampField4) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fCustomTimestampField4 = customTimestampField4;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public Date getCustomTimestampField5() {
    return fCustomTimestampField5;
  }

  /**
   * The last field in declaration order, and also the last one appended in both equals and
   * hashCode.
   */
  public EventLogCaseHistoryData setCustomTimestampField5(Date customTimestampField5) {
    try {
      EventLogCaseHistoryData obj = (EventLogCaseHistoryData) this.clone();
      obj.fCustomTimestampField5 = customTimestampField5;
      return obj;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  
  /**
   * Assumes the key given to the superclass is a Long; any other key type makes the cast throw
   * ClassCastException, and a null key makes the unboxing throw NullPointerException.
   */
  public long getCaseId() {
    return ((Long) getKey()).longValue();
  }

  @Override
  public boolean equals(Object obj) {
    // Identity check first, so comparing an instance with itself skips the long field-by-field
    // comparison.
    if (this == obj) {
      return true;
    }
    // A null argument or an object of another type fails this test and falls through to return
    // false; subclasses of this class pass the test.
    if (obj instanceof EventLogCaseHistoryData) {
      EventLogCaseHistoryData other = (EventLogCaseHistoryData) obj;
      // The superclass result, which covers whatever PersistentObject compares, is folded in
      // first, then each field pair is added in declaration order; isEquals() gives the combined
      // result, so two objects with the same case id but one differing field are not equal.
      return new SqlEqualsBuilder().appendSuper(super.equals(obj)).append(this.fApplicationName, other.fApplicationName)
              .append(this.fProcessModelName, other.fProcessModelName)
              .append(this.fCreatorUserName, other.fCreatorUserName)
              .append(this.fName, other.fName)
              .append(this.fDisplayDescriptionTemplate, other.fDisplayDescriptionTemplate)
              .append(this.fDescription, other.fDescription)
              .append(this.fStartTimestamp, other.fStartTimestamp)
              .append(this.fEndTimestamp, other.fEndTimestamp)
              .append(this.fPriority, other.fPriority)
              .append(this.fProcessCategoryCode, other.fProcessCategoryCode)
              .append(this.fProcessCategoryName, other.fProcessCategoryName)
              .append(this.fProcessCode, other.fProcessCode)
              .append(this.fProcessName, other.fProcessName)
              .append(this.fTypeCode, other.fTypeCode)
              .append(this.fTypeName, other.fTypeName)
              .append(this.fSubTypeCode, other.fSubTypeCode)
              .append(this.fSubTypeName, other.fSubTypeName)
              .append(this.fBusinessStartTimestamp, other.fBusinessStartTimestamp)
              .append(this.fBusinessMilestoneTimestamp, other.fBusinessMilestoneTimestamp)
              .append(this.fBusinessPriority, other.fBusinessPriority)
              .append(this.fBusinessCreatorUser, other.fBusinessCreatorUser)
              .append(this.fBusinessMainContactType, other.fBusinessMainContactType)
              .append(this.fBusinessMainContactId, other.fBusinessMainContactId)
              .append(this.fBusinessMainContactName, other.fBusinessMainContactName)
              .append(this.fBusinessMainContactDocDbCode, other.fBusinessMainContactDocDbCode)
              .append(this.fBusinessMainContactFolderId, other.fBusinessMainContactFolderId)
              .append(this.fBusinessCorrespondentId, other.fBusinessCorrespondentId)
              .append(this.fBusinessObjectCode, other.fBusinessObjectCode)
              .append(this.fBusinessObjectName, other.fBusinessObjectName)
              .append(this.fBusinessObjectDocDbCode, other.fBusinessObjectDocDbCode)
              .append(this.fBusinessObjectFolderId, other.fBusinessObjectFolderId)
              .append(this.fCustomVarCharField1, other.fCustomVarCharField1)
              .append(this.fCustomVarCharField2, other.fCustomVarCharField2)
              .append(this.fCustomVarCharField3, other.fCustomVarCharField3)
              .append(this.fCustomVarCharField4, other.fCustomVarCharField4)
              .append(this.fCustomVarCharField5, other.fCustomVarCharField5)
              .append(this.fCustomDecimalField1, other.fCustomDecimalField1)
              .append(this.fCustomDecimalField2, other.fCustomDecimalField2)
              .append(this.fCustomDecimalField3, other.fCustomDecimalField3)
              .append(this.fCustomDecimalField4, other.fCustomDecimalField4)
              .append(this.fCustomDecimalField5, other.fCustomDecimalField5)
              .append(this.fCustomTimestampField1, other.fCustomTimestampField1)
              .append(this.fCustomTimestampField2, other.fCustomTimestampField2)
              .append(this.fCustomTimestampField3, other.fCustomTimestampField3)
              .append(this.fCustomTimestampField4, other.fCustomTimestampField4)
              .append(this.fCustomTimestampField5, other.fCustomTimestampField5).isEquals();
    }
    // Reached only for null or for objects that are not of this type.
    return false;
  }

  @Override
  public int hashCode() {
    // Combines the same superclass result and the same fields, in the same order, as equals, so
    // that equal objects produce equal hash codes; adding or removing a field requires changing
    // equals, hashCode and the constructor together.
    return new SqlHashCodeBuilder().appendSuper(super.hashCode())
            .append(this.fApplicationName)
            .append(this.fProcessModelName)
            .append(this.fCreatorUserName)
            .append(this.fName)
            .append(this.fDisplayDescriptionTemplate)
            .append(this.fDescription)
            .append(this.fStartTimestamp)
            .append(this.fEndTimestamp)
            .append(this.fPriority)
            .append(this.fProcessCategoryCode)
            .append(this.fProcessCategoryName)
            .append(this.fProcessCode)
            .append(this.fProcessName)
            .append(this.fTypeCode)
            .append(this.fTypeName)
            .append(this.fSubTypeCode)
            .append(this.fSubTypeName)
            .append(this.fBusinessStartTimestamp)
            .append(this.fBusinessMilestoneTimestamp)
            .append(this.fBusinessPriority)
            .append(this.fBusinessCreatorUser)
            .append(this.fBusinessMainContactType)
            .append(this.fBusinessMainContactId)
            .append(this.fBusinessMainContactName)
            .append(this.fBusinessMainContactDocDbCode)
            .append(this.fBusinessMainContactFolderId)
            .append(this.fBusinessCorrespondentId)
            .append(this.fBusinessObjectCode)
            .append(this.fBusinessObjectName)
            .append(this.fBusinessObjectDocDbCode)
            .append(this.fBusinessObjectFolderId)
            .append(this.fCustomVarCharField1)
            .append(this.fCustomVarCharField2)
            .append(this.fCustomVarCharField3)
            .append(this.fCustomVarCharField4)
            .append(this.fCustomVarCharField5)
            .append(this.fCustomDecimalField1)
            .append(this.fCustomDecimalField2)
            .append(this.fCustomDecimalField3)
            .append(this.fCustomDecimalField4)
            .append(this.fCustomDecimalField5)
            .append(this.fCustomTimestampField1)
            .append(this.fCustomTimestampField2)
            .append(this.fCustomTimestampField3)
            .append(this.fCustomTimestampField4)
            .append(this.fCustomTimestampField5)
            .toHashCode();
  }

  /** Rethrows the given throwable unchanged, without declaring checked exceptions. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased at runtime, so the original throwable propagates
    // unchanged, without wrapping and without a ClassCastException.
    throw (T) thrown;
  }
}
