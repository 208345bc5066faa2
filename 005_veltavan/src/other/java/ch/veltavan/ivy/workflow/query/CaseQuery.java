package ch.veltavan.ivy.workflow.query;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.IPersistentEnumeration;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.WorkflowPriority;
import ch.veltavan.ivy.workflow.caze.CaseBusinessState;
import ch.veltavan.ivy.workflow.query.impl.CaseQueryImpl;

import java.util.Date;
import java.util.List;

/**
 * Defines a query for cases. <br>
 * You can filter ({@link IFilterQuery}), group ({@link IGroupByQueryColumns})
 * and aggregate ({@link IAggregationQuery}) results of a query. <br>
 */
@PublicAPI
public interface CaseQuery extends Query<ICase>
{
  /**
   * @return new empty query
   */
  @PublicAPI
  static CaseQuery create()
  {
    // Each factory in this interface only delegates to CaseQueryImpl, and the interface adds no
    // logic of its own.
    return CaseQueryImpl.create();
  }

  /**
   * Find all business cases
   * @return new empty query
   */
  @PublicAPI
  static CaseQuery businessCases()
  {
    return CaseQueryImpl.businessCases();
  }

  /**
   * Find all subcases
   * @return new empty query
   */
  @PublicAPI
  static CaseQuery subCases()
  {
    return CaseQueryImpl.subCases();
  }
  
  static CaseQuery create(IQueryExecutor<ICase> executor)
  {
    return CaseQueryImpl.create(executor);
  }

  static CaseQuery businessCases(IQueryExecutor<ICase> executor)
  {
    return CaseQueryImpl.businessCases(executor);
  }

  static CaseQuery subCases(IQueryExecutor<ICase> executor)
  {
    return CaseQueryImpl.subCases(executor);
  }

  /**
   * Defines the execution environment on which the query will be executed
   * @return the executor environment
   */
  @PublicAPI
  IFluentQueryExecutor<ICase> executor();

  /**
   * Query aggregation to group over a subset of the columns.
   */
  @PublicAPI
  IAggregationQuery aggregate();

  /**
   * Query grouping to group over a subset of the columns.
   */
  @PublicAPI
  IGroupByQueryColumns groupBy();

  /**
   * Query ordering to order by a column of your choice.
   */
  @PublicAPI
  IOrderByQueryColumns orderBy();

  /**
   * Query filtering to filter results by columns of your choice.
   */
  @PublicAPI
  IFilterQuery where();

  /**
   * Specifies the columns on which the query is executed
   */
  @PublicAPI
  public interface IFilterQuery extends IFilterableColumns, IFilterLink
  {
  }

  /**
   * Specifies the columns on which the query is executed
   */
  @PublicAPI
  public interface IFilterableColumns
  {
    /**
     * Is Business Case
     * @return filter link
     */
    @PublicAPI
    FilterLink isBusinessCase();

    /**
     * Is NOT Business Case (is a subcase)
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotBusinessCase();

    /**
     * Any task (from the task query) of the case
     * @param query task query
     * @return filter link
     */
    @PublicAPI
    FilterLink tasks(TaskQuery query);

    /**
     * Task creates the case
     * @param query task query
     * @return filter link
     */
    @PublicAPI
    FilterLink triggeredByTasks(TaskQuery query);

    /**
     * Is Involved Security Member
     * @param member is involved
     * @return filter link
     */
    @PublicAPI
    FilterLink isInvolved(ISecurityMember member);

    /**
     * Is Involved Name, User or Role
     * @param name of user or role
     * @return filter link
     */
    @PublicAPI
    FilterLink isInvolved(String name);

    /**
     * Is Involved User or Role in the Security System
     * @param name of user or role
     * @param securityContextName the name of the IT system security context of the user or role
     * @return filter link
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    FilterLink isInvolved(String name, String securityContextName);

    /**
     * Is ready to work of security member 
     * @param member who can work on the case
     * @return filter link
     */
    @PublicAPI
    FilterLink canWorkOn(ISecurityMember member);

    /**
     * Is ready to work of security member 
     * @param userToken who can work on the case
     * @return filter link
     */
    @PublicAPI
    FilterLink canWorkOn(IUserToken userToken);
    
    /**
     * Role is involved
     * @param role of security system
     * @return filter link
     */
    @PublicAPI
    FilterLink roleIsInvolved(IRole role);

    /**
     * Role is involved
     * @param name of the role
     * @return filter link
     */
    @PublicAPI
    FilterLink roleIsInvolved(String name);

    /**
     * Role is involved
     * @param name of the role
     * @param securityContextName if IT system security context of specified role
     * @return filter link
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    FilterLink roleIsInvolved(String name, String securityContextName);

    /**
     * User is involved
     * @param user the user
     * @return filter link
     */
    @PublicAPI
    FilterLink userIsInvolved(IUser user);

    /**
     * User is involved
     * @param name of the user
     * @return filter link
     */
    @PublicAPI
    FilterLink userIsInvolved(String name);

    /**
     * User is involved
     * @param name of the user
     * @param securityContextName of the user
     * @return filter link
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    FilterLink userIsInvolved(String name, String securityContextName);

    /**
     * User or his roles are involved
     * @param user the user
     * @return filter link
     */
    @PublicAPI
    FilterLink userOrHisRolesAreInvolved(IUser user);

    /**
     * User or his roles are involved
     * @param name of the user
     * @return filter link
     */
    @PublicAPI
    FilterLink userOrHisRolesAreInvolved(String name);

    /**
     * User or his roles are involved
     * @param name of the user
     * @param securityContextName of the user and role
     * @return filter link
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    FilterLink userOrHisRolesAreInvolved(String name, String securityContextName);

    /**
     * Current user is involved
     * @return filter link
     */
    @PublicAPI
    FilterLink currentUserIsInvolved();

    /**
     * Current user or his roles are involved
     * @return filter link
     */
    @PublicAPI
    FilterLink currentUserOrHisRolesAreInvolved();

    /**
     * User can work on
     * @param user the user
     * @return filter link
     */
    @PublicAPI
    FilterLink userCanWorkOn(IUser user);

    /**
     * Role can work on
     * @param role of security system
     * @return filter link
     */
    @PublicAPI
    FilterLink roleCanWorkOn(IRole role);

    /**
     * Has started security member
     * @param member who has started case
     * @return filter link
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    FilterLink hasStarted(ISecurityMember member);

    /**
     * Has started user
     * @param user who has started case
     * @return filter link
     */
    @PublicAPI
    FilterLink hasStarted(IUser user);

    /**
     * Has started name
     * @param name of user or role
     * @return filter link
     */
    @PublicAPI
    FilterLink hasStarted(String name);

    /**
     * Has started name
     * @param name of user or role
     * @param securityContextName if IT system security context of specified role/user
     * @return filter link
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    FilterLink hasStarted(String name, String securityContextName);

    /** 
     * Has started current user
     * @return filter link 
     */
    @PublicAPI
    FilterLink currentUserHasStarted();

    /**
     * Current Owner is a security member
     * @param member is owner
     * @return filter link
     */
    @PublicAPI
    FilterLink isOwner(ISecurityMember member);

    /**
     * Current Owner is the Current User
     * @return filter link
     */
    @PublicAPI
    FilterLink currentUserIsOwner();

    /**
     * Current Owner has a name
     * @param name of user or role
     * @return filter link
     */
    @PublicAPI
    FilterLink isOwner(String name);

    /**
     * Current Owner in a Security System
     * @param name of user or role
     * @param securityContextName if IT system security context of specified role/user
     * @return filter link
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    FilterLink isOwner(String name, String securityContextName);

    /**
     * @return attribute query for all custom cases fields to allow conditional filtering on all fields
     */
    @PublicAPI
    ICustomFieldFilterQuery customField();

    /**
     * negates the given query
     * @param query will be negated
     * @return the original query negated
     */
    @PublicAPI
    FilterQuery not(CaseQuery query);

    /**
     * Get the internal unique case id
     * @return integer attribute query
     */
    @PublicAPI
    IIntegerColumnFilterQuery caseId();
    
    /**
     * Get the case uuid
     * @return uuid attribute query
     */
    @PublicAPI
    IUUIDColumnFilterQuery uuid();

    /**
     * Get the id of the business parent case
     * @return integer attribute query
     */
    @PublicAPI
    IIntegerColumnFilterQuery businessCaseId();

    /**
     * Get the unique security system id
     * @return integer attribute query
     */
    @PublicAPI
    IIntegerColumnFilterQuery securitySystemId();

    /**
     * Get the id of the application in which the case runs
     * @return integer attribute query
     */
    @PublicAPI
    IIntegerColumnFilterQuery applicationId();

    /**
     * Get the id of the user task that was involved in starting this case (may be null)
     * @return integer attribute query
     */
    @PublicAPI
    IIntegerColumnFilterQuery taskStartId();

    /**
     * Get the id of the user other than the case creator who activated this case (may be null)
     * @return string attribute query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    IStringColumnFilterQuery activatorId();

    /**
     * Get the user who created the task and case
     * @return string attribute query
     */
    @PublicAPI
    IStringColumnFilterQuery creatorId();

    /**
     * Get the user who created the task and case - unique login name
     * @return string attribute query
     */
    @PublicAPI
    IStringColumnFilterQuery creatorUserName();

    /**
     * Get the user who created the task and case - flavor-less user name
     * @return string attribute query
     */
    @PublicAPI
    IStringColumnFilterQuery creatorUserDisplayName();

    /**
     * Get the id of the user task that created this case (may be null)
     * @return integer attribute query
     */
    @PublicAPI
    IIntegerColumnFilterQuery creatorTaskId();

    /**
     * Name of the case
     * @return string attribute query
     */
    @PublicAPI
    IStringColumnFilterQuery name();

    /**
     * A prose description of the case
     * @return clob attribute query
     */
    @PublicAPI
    IClobColumnFilterQuery description();

    /**
     * The time this case started
     * @return date attribute query
     */
    @PublicAPI
    IDateColumnFilterQuery startTimestamp();

    /**
     * The time this case ended
     * @return date attribute query
     */
    @PublicAPI
    IDateColumnFilterQuery endTimestamp();

    /**
     * The time this case was last modified of Case, Task or Form
     * @return date attribute query
     */
    @PublicAPI
    IDateColumnFilterQuery modifiedTimestamp();

    /**
     * The name of the business calendar
     * @return string attribute query
     */
    @PublicAPI
    IStringColumnFilterQuery businessCalendar();

    /**
     * Get the time (duration) users have been working on the case
     * @return number attribute query
     */
    @PublicAPI
    INumberColumnFilterQuery workingTime();

    /**
     * Get the total business time this case has lasted (ie. elapsed time inside working hours)
     * @return number attribute query
     */
    @PublicAPI
    INumberColumnFilterQuery businessRuntime();

    /**
     * Get the state of the case
     * @return case state filter query
     */
    @PublicAPI
    ICaseStateFilterQuery state();
    
    /**
     * @return the business state of the case
     */
    @PublicAPI
    ICaseBusinessStateFilterQuery businessState();

    /**
     * Get the workflow priority of the case
     * @return workflow priority filter query
     */
    @PublicAPI
    IWorkflowPriorityFilterQuery priority();
    
    /**
     * Get the stage of the case
     * @return String attribute query
     */
    @PublicAPI
    IStringColumnFilterQuery stage();

    /**
     * Get the owner of the case or null 
     * @return owner identifier attribute query
     */
    @PublicAPI
    IStringColumnFilterQuery ownerId();

    /**
     * Get the owner of the case or null
     * @return owner user name attribute query
     */
    @PublicAPI
    IStringColumnFilterQuery ownerName();

    /**
     * Get the owner of the case or null in format last-name, first-name
     * @return attribute query
     */
    @PublicAPI
    IStringColumnFilterQuery ownerDisplayName();

    /**
     * Get the category of the case, defined by the type of the business data attached to the case
     * @return string attribute query
     */
    @PublicAPI
    IStringColumnFilterQuery category();

    /**
     * Get the language (CurrentCaseLocale)
     * @return integer attribute query
     */
    @PublicAPI
    IIntegerColumnFilterQuery languageId();
  }

  /**
   * Base for the column queries that can test for null. IUUIDColumnFilterQuery and
   * IBoolFilterQuery do not extend it, so they have no isNull() or isNotNull().
   */
  @PublicAPI
  public interface IColumnFilterQuery
  {
    /**
     * Attribute is Null
     * @return filter link
     */
    @PublicAPI
    FilterLink isNull();

    /**
     * Attribute is Not Null
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotNull();
  }
  
  /**
   * Each comparison comes in an int and a long overload. An int argument binds to the int version
   * and a long argument to the long one, so both overloads must keep the same meaning.
   * isIn(long...) accepts int arguments by widening, but isIn(List<Long>) will not compile with a
   * List<Integer>. Through IPatternColumnFilterQuery, integer columns also accept like patterns.
   */
  @PublicAPI
  public interface IIntegerColumnFilterQuery extends IPatternColumnFilterQuery
  {
    /**
     * Attribute is Equal
     * @param value to check
     * @return filter link
     */
    @PublicAPI
    FilterLink isEqual(int value);

    /**
     * Attribute is Equal
     * @param value to check
     * @return filter link
     */
    @PublicAPI
    FilterLink isEqual(long value);

    /**
     * Attribute is Not Equal
     * @param value to check
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotEqual(int value);

    /**
     * Attribute is Not Equal
     * @param value to check
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotEqual(long value);

    /**
     * Attribute is Greater Than
     * @param value is the lower bound
     * @return filter link
     */
    @PublicAPI
    FilterLink isGreaterThan(int value);

    /**
     * Attribute is Greater Than
     * @param value is the lower bound
     * @return filter link
     */
    @PublicAPI
    FilterLink isGreaterThan(long value);

    /**
     * Attribute is Greater Than or Equal
     * @param value is the lower bound
     * @return filter link
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(int value);

    /**
     * Attribute is Greater Than or Equal
     * @param value is the lower bound
     * @return filter link
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(long value);

    /**
     * Attribute is Lower Than
     * @param value is the upper bound
     * @return filter link
     */
    @PublicAPI
    FilterLink isLowerThan(int value);

    /**
     * Attribute is Lower Than
     * @param value is the upper bound
     * @return filter link
     */
    @PublicAPI
    FilterLink isLowerThan(long value);

    /**
     * Attribute is Lower Than or Equal
     * @param value is the upper bound
     * @return filter link
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(int value);

    /**
     * Attribute is Lower Than or Equal
     * @param value is the upper bound
     * @return filter link
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(long value);
    
    /**
     * Attribute Is In values
     * @param values to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isIn(long... values);
    
    /**
     * Attribute Is In values
     * @param ids values to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isIn(List<Long> ids);
    
    /**
     * Attribute Is Not In values
     * @param values to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotIn(long... values);
    
    /**
     * Attribute Is Not In values
     * @param ids values to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotIn(List<Long> ids);

  }

  /**
   * Filter for the uuid() column, with values passed as strings. It has equality and set
   * membership only: no isNotEqual(), no patterns and no null checks.
   */
  @PublicAPI
  public interface IUUIDColumnFilterQuery
  {
  
    /**
     * Attribute is Equal
     * @param value to check
     * @return filter link
     */
    @PublicAPI
    FilterLink isEqual(String value);
    
    /**
     * Attribute Is In values
     * @param values to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isIn(String... values);
    
    /**
     * Attribute Is In values
     * @param values to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isIn(List<String> values);
    
    /**
     * Attribute Is Not In values
     * @param values to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotIn(String... values);
    
    /**
     * Attribute Is Not In values
     * @param values to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotIn(List<String> values);

  }

  
  
  /**
   * Numeric columns such as workingTime(), businessRuntime() and custom number fields. Values are
   * typed as Number, so Integer, Long, Double or BigDecimal all go through the same method, and a
   * primitive argument is boxed. Like patterns are also available through
   * IPatternColumnFilterQuery.
   */
  @PublicAPI
  public interface INumberColumnFilterQuery extends IPatternColumnFilterQuery
  {
    /**
     * Attribute is Equal
     * @param value to check
     * @return filter link
     */
    @PublicAPI
    FilterLink isEqual(Number value);

    /**
     * Attribute is Not Equal
     * @param value to check
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotEqual(Number value);

    /**
     * Attribute is Greater Than
     * @param value is the lower bound
     * @return filter link
     */
    @PublicAPI
    FilterLink isGreaterThan(Number value);

    /**
     * Attribute is Greater Than or Equal
     * @param value is the lower bound
     * @return filter link
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(Number value);

    /**
     * Attribute is Lower Than
     * @param value is the upper bound
     * @return filter link
     */
    @PublicAPI
    FilterLink isLowerThan(Number value);

    /**
     * Attribute is Lower Than or Equal
     * @param value is the upper bound
     * @return filter link
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(Number value);
  }

  /**
   * Adds like-pattern matching to the null checks. Integer, number, clob and string column queries
   * extend it. Date, UUID and the enum-typed column queries do not, so they offer no patterns.
   */
  @PublicAPI
  public interface IPatternColumnFilterQuery extends IColumnFilterQuery
  {
    /**
     * Attribute is Like
     * @param pattern to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isLike(String pattern);

    /**
     * Attribute is Like Ignoring Case
     * @param pattern to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isLikeIgnoreCase(String pattern);

    /**
     * Attribute is Not Like
     * @param pattern to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotLike(String pattern);

    /**
     * Attribute is Not Like Ignoring Case
     * @param pattern to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotLikeIgnoreCase(String pattern);
  }

  /**
   * Used for description(). It declares nothing of its own, so a clob column can be tested only
   * with like patterns and null checks, never with isEqual().
   */
  @PublicAPI
  public interface IClobColumnFilterQuery extends IPatternColumnFilterQuery
  {
  }
  
  /**
   * Boolean filter. An implementation needs only is(boolean); isTrue() and isFalse() are defaults
   * that call it.
   */
  @PublicAPI
  public interface IBoolFilterQuery
  {
    /**
     * The only abstract method here. Both defaults route through it, so its behaviour decides all
     * three.
     */
    @PublicAPI
    FilterLink is(boolean value);

    @PublicAPI
    default FilterLink isFalse()
    {
      return is(false);
    }
    
    @PublicAPI
    default FilterLink isTrue()
    {
      return is(true);
    }
    
  }

  /**
   * String columns and string or text custom fields. Besides the pattern methods, it offers exact
   * and case-insensitive equality and inequality. The ordering comparisons below are marked for
   * removal.
   */
  @PublicAPI
  public interface IStringColumnFilterQuery extends IPatternColumnFilterQuery
  {
    /**
     * Attribute is Equal
     * @param value to check
     * @return filter link
     */
    @PublicAPI
    FilterLink isEqual(String value);

    /**
     * Attribute is Equal Ignoring Case
     * @param value to check
     * @return filter link
     */
    @PublicAPI
    FilterLink isEqualIgnoreCase(String value);

    /**
     * Attribute is Not Equal
     * @param value to check
     * @return filter link
     */
    @PublicAPI
    public FilterLink isNotEqual(String value);

    /**
     * Attribute is Not Equal Ignoring Case
     * @param value to check
     * @return filter link
     */
    @PublicAPI
    public FilterLink isNotEqualIgnoreCase(String value);

    /**
     * Attribute is Greater Than
     * @param value is the lower bound
     * @return filter link
     */
    @PublicAPI
    @Deprecated(since="13.1", forRemoval = true)
    FilterLink isGreaterThan(String value);

    /**
     * Attribute is Greater Than or Equal
     * @param value is the lower bound
     * @return filter link
     */
    @PublicAPI
    @Deprecated(since="13.1", forRemoval = true)
    FilterLink isGreaterOrEqualThan(String value);

    /**
     * Attribute is Lower Than
     * @param value is the upper bound
     * @return filter link
     */
    @PublicAPI
    @Deprecated(since="13.1", forRemoval = true)
    FilterLink isLowerThan(String value);

    /**
     * Attribute is Lower Than or Equal
     * @param value is the upper bound
     * @return filter link
     */
    @PublicAPI
    @Deprecated(since="13.1", forRemoval = true)
    FilterLink isLowerOrEqualThan(String value);
  }

  /**
   * Date columns and timestamp custom fields. Equality is marked for removal, so an exact-interval
   * match is written as a range:
   * where().startTimestamp().isGreaterOrEqualThan(from).and().startTimestamp().isLowerThan(to).
   * This does not extend IPatternColumnFilterQuery, so like patterns are not available here.
   */
  @PublicAPI
  public interface IDateColumnFilterQuery extends IColumnFilterQuery
  {
    /**
     * Attribute is Equal
     * @param value to check
     * @return filter link
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    FilterLink isEqual(Date value);

    /**
     * Attribute is Not Equal
     * @param value to check
     * @return filter link
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    FilterLink isNotEqual(Date value);

    /**
     * Attribute is Greater Than
     * @param value is the lower bound
     * @return filter link
     */
    @PublicAPI
    FilterLink isGreaterThan(Date value);

    /**
     * Attribute is Greater Than or Equal
     * @param value is the lower bound
     * @return filter link
     */
    @PublicAPI
    FilterLink isGreaterOrEqualThan(Date value);

    /**
     * Attribute is Lower Than
     * @param value is the upper bound
     * @return filter link
     */
    @PublicAPI
    FilterLink isLowerThan(Date value);

    /**
     * Attribute is Lower Than or Equal
     * @param value is the upper bound
     * @return filter link
     */
    @PublicAPI
    FilterLink isLowerOrEqualThan(Date value);
  }

  /**
   * Filter for state(). The List and varargs overloads of isIn and isNotIn take the same CaseState
   * values and must behave alike.
   */
  @PublicAPI
  public interface ICaseStateFilterQuery extends IColumnFilterQuery
  {
    /**
     * Attribute is Equal
     * @param value to check
     * @return filter link
     */
    @PublicAPI
    FilterLink isEqual(CaseState value);

    /**
     * Attribute is Not Equal
     * @param value to check
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotEqual(CaseState value);
    
    /**
     * Attribute Is In values
     * @param values to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isIn(CaseState... values);
    
    /**
     * Attribute Is In values
     * @param values to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isIn(List<CaseState> values);
    
    /**
     * Attribute Is Not In values
     * @param values to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotIn(CaseState... values);
    
    /**
     * Attribute Is Not In values
     * @param values to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotIn(List<CaseState> values);
  }
  
  /**
   * Same shape as the state filter, for businessState() with CaseBusinessState values.
   */
  @PublicAPI
  public interface ICaseBusinessStateFilterQuery extends IColumnFilterQuery
  {
    /**
     * Attribute is Equal
     * @param value to check
     * @return filter link
     */
    @PublicAPI
    FilterLink isEqual(CaseBusinessState value);

    /**
     * Attribute is Not Equal
     * @param value to check
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotEqual(CaseBusinessState value);
    
    /**
     * Attribute Is In values
     * @param values to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isIn(CaseBusinessState... values);
    
    /**
     * Attribute Is In values
     * @param values to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isIn(List<CaseBusinessState> values);
    
    /**
     * Attribute Is Not In values
     * @param values to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotIn(CaseBusinessState... values);
    
    /**
     * Attribute Is Not In values
     * @param values to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotIn(List<CaseBusinessState> values);
  }
  
  /**
   * Same shape as the state filter, for priority() with WorkflowPriority values.
   */
  @PublicAPI
  public interface IWorkflowPriorityFilterQuery extends IColumnFilterQuery
  {
    /**
     * Attribute is Equal
     * @param value to check
     * @return filter link
     */
    @PublicAPI
    FilterLink isEqual(WorkflowPriority value);
    
    /**
     * Attribute is Not Equal
     * @param value to check
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotEqual(WorkflowPriority value);
    
    /**
     * Attribute Is In values
     * @param values to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isIn(WorkflowPriority... values);
    
    /**
     * Attribute Is In values
     * @param values to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isIn(List<WorkflowPriority> values);
    
    /**
     * Attribute Is Not In values
     * @param values to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotIn(WorkflowPriority... values);
    
    /**
     * Attribute Is Not In values
     * @param values to check against
     * @return filter link
     */
    @PublicAPI
    FilterLink isNotIn(List<WorkflowPriority> values);
  }

  /**
   * A custom field is chosen by name, and the returned type fixes the comparisons. stringField()
   * and textField() both give string filters, numberField() gives number filters and
   * timestampField() gives date filters. The any*Field() methods take no name and apply to any
   * field of that type.
   */
  @PublicAPI
  public interface ICustomFieldFilterQuery
  {
    /**
     * @param name of the custom field to filter by
     * @return string attribute query
     */
    @PublicAPI
    IStringColumnFilterQuery stringField(String name);

    /**
     * @return attribute query on any field of type string 
     */
    @PublicAPI
    IStringColumnFilterQuery anyStringField();
    
    /**
     * Attribute query on a field of type text.
     *
     * @param name of the custom text field to filter by
     * @return attribute query
     */
    @PublicAPI
    IStringColumnFilterQuery textField(String name);

    /**
     * @param name of the custom field to filter by
     * @return number attribute query
     */
    @PublicAPI
    INumberColumnFilterQuery numberField(String name);

    /**
     * @return attribute query on any field of type number 
     */
    @PublicAPI
    INumberColumnFilterQuery anyNumberField();

    /**
     * @param name of the custom field to filter by
     * @return timestamp attribute query
     */
    @PublicAPI
    IDateColumnFilterQuery timestampField(String name);
    
    /**
     * @return attribute query on any field of type timestamp 
     */
    @PublicAPI
    IDateColumnFilterQuery anyTimestampField();

  }
  
  /**
   * Grouping by a custom field returns GroupByQuery, so built-in or further custom columns can be
   * added to the same grouping.
   */
  @PublicAPI
  public interface ICustomFieldGroupBy
  {
    /**
     * @param name of the custom field to group by
     * @return attribute query
     */
    @PublicAPI
    GroupByQuery stringField(String name);
    
    /**
     * @param name of the custom field to group by
     * @return attribute query
     */
    @PublicAPI
    GroupByQuery numberField(String name);
    
    /**
     * @param name of the custom field to group by
     * @return attribute query
     */
    @PublicAPI
    GroupByQuery timestampField(String name);
  }
  
  /**
   * {@link CaseQuery} for the query to grouping over a subset of the columns.
   */
  @PublicAPI
  public interface GroupByQuery extends CaseQuery, IGroupByQueryColumns
  {
  }
  
  /**
   * Each method returns GroupByQuery, which is both a CaseQuery and this column list again, so
   * grouping columns chain, e.g. groupBy().state().priority(). modifiedTimestamp() can be filtered
   * and ordered on but is not offered here.
   */
  @PublicAPI
  public interface IGroupByQueryColumns
  {
    /**
     * Get the internal unique case id
     * @return query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    GroupByQuery caseId();

    /**
     * Get the id of the business parent case
     * @return query
     */
    @PublicAPI
    GroupByQuery businessCaseId();

    /**
     * Get the unique security system id
     * @return query
     */
    @PublicAPI
    GroupByQuery securitySystemId();

    /**
     * Get the id of the application in which the case runs
     * @return query
     */
    @PublicAPI
    GroupByQuery applicationId();

    /**
     * Get the id of the user task that was involved in starting this case (may be null)
     * @return query
     */
    @PublicAPI
    GroupByQuery taskStartId();

    /**
     * Get the id of the user other than the case creator who activated this case (may be null)
     * @return query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    GroupByQuery activatorId();

    /**
     * Get the user who created the task and case
     * @return query
     */
    @PublicAPI
    GroupByQuery creatorId();

    /**
     * Get the user who created the task and case - unique login name
     * @return query
     */
    @PublicAPI
    GroupByQuery creatorUserName();

    /**
     * Get the user who created the task and case - flavor-less user name
     * @return query
     */
    @PublicAPI
    GroupByQuery creatorUserDisplayName();

    /**
     * Get the id of the user task that created this case (may be null)
     * @return query
     */
    @PublicAPI
    GroupByQuery creatorTaskId();

    /**
     * Name of the case
     * @return query
     */
    @PublicAPI
    GroupByQuery name();

    /**
     * A prose description of the case
     * @return query
     */
    @PublicAPI
    GroupByQuery description();

    /**
     * The time this case started
     * @return query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    GroupByQuery startTimestamp();

    /**
     * The time this case ended
     * @return query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    GroupByQuery endTimestamp();

    /**
     * The name of the business calendar
     * @return query
     */
    @PublicAPI
    GroupByQuery businessCalendar();

    /**
     * Get the time (duration) users have been working on the case
     * @return query
     */
    @PublicAPI
    GroupByQuery workingTime();

    /**
     * Get the total business time this case has lasted (ie. elapsed time inside working hours)
     * @return query
     */
    @PublicAPI
    GroupByQuery businessRuntime();

    /**
     * Get the state of the case
     * @return query
     */
    @PublicAPI
    GroupByQuery state();

    /**
     * Get the business state of the case
     * @return query
     */
    @PublicAPI
    GroupByQuery businessState();
    
    /**
     * Get the priority of the case
     * @return query
     */
    @PublicAPI
    GroupByQuery priority();
    
    /**
     * Get the stage of the case
     * @return query
     */
    @PublicAPI
    GroupByQuery stage();
    
    /**
     * Get the owner of the case or null 
     * @return query
     */
    @PublicAPI
    GroupByQuery ownerId();

    /**
     * Get the owner of the case or null
     * @return query
     */
    @PublicAPI
    GroupByQuery ownerName();

    /**
     * Get the owner of the case or null in format last-name, first-name
     * @return query
     */
    @PublicAPI
    GroupByQuery ownerDisplayName();

    /**
     * Get the category of the case, defined by the type of the business data attached to the case
     * @return query
     */
    @PublicAPI
    GroupByQuery category();

    /**
     * Get the language (CurrentCaseLocale)
     * @return query
     */
    @PublicAPI
    GroupByQuery languageId();
    
    /**
     * @return query
     */
    @PublicAPI
    ICustomFieldGroupBy customField();
  }

  /**
   * {@link CaseQuery} for the query to order records by a column of your choice 
   * either in ascending or descending order.
   */
  @PublicAPI
  public interface OrderByQuery extends CaseQuery, IOrderByQueryColumns
  {
  }
  
  /**
   * A column chosen in orderBy() is already an OrderByQuery, so the type system makes the
   * direction call optional. Each direction method returns OrderByQuery, which offers further
   * columns as tie-breakers, e.g. orderBy().priority().descending().caseId().ascending().
   */
  @PublicAPI
  public interface OrderByColumnQuery extends OrderByQuery
  {
    
    /**
     * Order the results in ascending order
     * @return orderBy query
     */
    @PublicAPI
    OrderByQuery ascending();
    
    /**
     * As ascending(), with null values placed before all others.
     */
    @PublicAPI
    OrderByQuery ascendingNullFirst();
    
    /**
     * As ascending(), with null values placed after all others.
     */
    @PublicAPI
    OrderByQuery ascendingNullLast();
    
    /**
     * Order the results in descending order
     * @return orderBy query
     */
    @PublicAPI
    OrderByQuery descending();
    
    /**
     * As descending(), with null values placed before all others.
     */
    @PublicAPI
    OrderByQuery descendingNullFirst();
    
    /**
     * As descending(), with null values placed after all others.
     */
    @PublicAPI
    OrderByQuery descendingNullLast();
  }
  
  /**
   * Contains a subset of columns for the order by query.
   */
  @PublicAPI
  public interface StringValueOrderByColumnQuery extends OrderByColumnQuery
  {
    /**
     * Additionally specify certain values of the column for ordering.
     * @param ids of the order by column
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery values(List<String> ids);

    /**
     * Additionally specify certain values of the column for ordering.
     * @param ids of the order by column
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery values(String... ids);
  }
  
  /**
   * Ordering on an enum-typed column, with T bound by IPersistentEnumeration. state(),
   * businessState() and priority() fix T to CaseState, CaseBusinessState and WorkflowPriority.
   * values() returns OrderByColumnQuery, so a direction can still follow the value list.
   */
  @PublicAPI
  public interface EnumValueOrderByColumnQuery<T extends IPersistentEnumeration> extends OrderByColumnQuery
  {
    /**
     * Additionally specify certain values of the column for ordering.
     * @param ids of the order by column
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery values(List<T> ids);

    /**
     * Additionally specify certain values of the column for ordering.
     * @param ids of the order by column
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery values(T... ids);
  }

  
  /**
   * Returned by custom numberField() ordering. The values are typed as long, so non-integral
   * values cannot be listed here.
   */
  @PublicAPI
  public interface LongValueOrderByColumnQuery extends OrderByColumnQuery
  {
    /**
     * Additionally specify certain values of the column for ordering.
     * @param ids of the order by column
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery values(List<Long> ids);

    /**
     * Additionally specify certain values of the column for ordering.
     * @param ids of the order by column
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery values(long... ids);
  }
  
  /**
   * The return type depends on the field kind. String fields take string values for ordering,
   * number fields take long values, and timestamp fields allow only a direction.
   */
  @PublicAPI
  public interface ICustomFieldOrderBy
  {
    /**
     * @param name of the custom field to order by
     * @return orderBy attribute query
     */
    @PublicAPI
    StringValueOrderByColumnQuery stringField(String name);

    /**
     * @param name of the custom field to order by
     * @return orderBy attribute query
     */
    @PublicAPI
    LongValueOrderByColumnQuery numberField(String name);

    /**
     * @param name of the custom field to order by
     * @return orderBy attribute query
     */
    @PublicAPI
    OrderByColumnQuery timestampField(String name);
  }

  /**
   * Contains a subset of columns for the order by query.
   */
  @PublicAPI
  public interface IOrderByQueryColumns
  {
    /**
     * Order by the internal unique case id
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery caseId();

    /**
     * Order by the internal unique business case id
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery businessCaseId();

    /**
     * Order by the security system id
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery securitySystemId();

    /**
     * Order by the application id in which the case will run
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery applicationId();

    /**
     * Order by the id of the user task that was involved in starting this case (may be null)
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery taskStartId();

    /**
     * Order by the id of the user other than the case creator who activated this case (may be null)
     * @return orderBy query
     */
    @PublicAPI
    @Deprecated(since="13.1", forRemoval = true)
    OrderByColumnQuery activatorId();

    /**
     * Order by the user who created the task and case
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery creatorId();

    /**
     * Order by the user who created the task and case - unique login name
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery creatorUserName();

    /**
     * Order by the user who created the task and case - flavor-less user name
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery creatorUserDisplayName();

    /**
     * Order by the id of the user task that created this case (may be null)
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery creatorTaskId();

    /**
     * Order by the name of the case
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery name();

    /**
     * Orders by the case description. It is deprecated without since or forRemoval, unlike the
     * other deprecated members of this interface.
     */
    @Deprecated
    @PublicAPI
    OrderByColumnQuery description();

    /**
     * Order by the start time of the case
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery startTimestamp();

    /**
     * Order by the end time of the case
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery endTimestamp();

    /**
     * Order by the modification time of the case, task or form
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery modifiedTimestamp();

    /**
     * Order by the name of the business calendar
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery businessCalendar();

    /**
     * Order by the time (duration) users have been working on the case
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery workingTime();

    /**
     * Order by the business time this case has lasted - elapsed time inside working hours
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery businessRuntime();

    /**
     * Order by the case technical state
     * @return orderBy query
     */
    @PublicAPI
    EnumValueOrderByColumnQuery<CaseState> state();
    
    /**
     * Order by the case business state
     * @return orderBy query
     */
    @PublicAPI
    EnumValueOrderByColumnQuery<CaseBusinessState> businessState();
    
    /**
     * Order by the case priority
     * @return orderBy query
     */
    @PublicAPI
    EnumValueOrderByColumnQuery<WorkflowPriority> priority();
    
    /**
     * Order by the case stage
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery stage();

    /**
     * Order by the owner of the case or null
     * @return orderBy query
     */
    @PublicAPI
    @Deprecated(since = "12.0.0", forRemoval = true)
    OrderByColumnQuery ownerId();

    /**
     * Order by the owner of the case or null
     * @return orderBy query
     */
    @PublicAPI
    @Deprecated(since = "12.0.0", forRemoval = true)
    OrderByColumnQuery ownerName();

    /**
     * Order by the display name from the owner of the case or null
     * @return orderBy query
     */
    @PublicAPI
    @Deprecated(since = "12.0.0", forRemoval = true)
    OrderByColumnQuery ownerDisplayName();

    /**
     * Order by the category of the case, defined by the type of the business data attached to the case
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery category();

    /**
     * Order by the language (CurrentCaseLocale)
     * @return orderBy query
     */
    @PublicAPI
    OrderByColumnQuery languageId();
    
    /**
     * Order by a custom field
     * @return orderBy query
     */
    @PublicAPI
    ICustomFieldOrderBy customField();
  }

  /**
   * Contains a subset of columns for the aggregation query.
   */
  @PublicAPI
  public interface IAggregationQuery
  {
    /**
     * Use the number of grouped rows for aggregation
     * @return aggregation query 
     */
    @PublicAPI
    AggregationQuery countRows();

    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery minCaseId();
    
    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery maxCaseId();

    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery minCreatorUserName();
    
    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery maxCreatorUserName();

    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery minCreatorUserDisplayName();

    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery maxCreatorUserDisplayName();

    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery minName();
    
    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery maxName();

    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery avgStartTimestamp();
    
    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    AggregationQuery minStartTimestamp();
    
    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    AggregationQuery maxStartTimestamp();

    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery avgEndTimestamp();
    
    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    AggregationQuery minEndTimestamp();
    
    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    AggregationQuery maxEndTimestamp();
    
    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    AggregationQuery minModifiedTimestamp();
    
    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    AggregationQuery maxModifiedTimestamp();

    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery minBusinessCalendar();
    
    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery maxBusinessCalendar();

    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    AggregationQuery sumWorkingTime();
    
    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    AggregationQuery avgWorkingTime();
    
    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    AggregationQuery minWorkingTime();
    
    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    AggregationQuery maxWorkingTime();

    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    AggregationQuery sumBusinessRuntime();

    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    AggregationQuery avgBusinessRuntime();
    
    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    AggregationQuery minBusinessRuntime();
    
    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    AggregationQuery maxBusinessRuntime();

    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery minStage();

    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery maxStage();
    
    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery minOwnerName();

    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery maxOwnerName();

    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery minOwnerDisplayName();

    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery maxOwnerDisplayName();
    
    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery minCategory();

    /**
     * aggregation by the configured/detected values
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery maxCategory();
    
    /**
     * @return aggregation query
     */
    @PublicAPI
    ICustomFieldAggregationQuery customField();
  }
  
  /**
   * Contains a subset of columns for the aggregation query.
   */
  @PublicAPI
  public interface ICustomFieldAggregationQuery
  {
    /**
     * aggregation by the configured/detected values
     * @param name of the custom field to minimize
     * @return aggregation query 
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery minStringField(String name);
    
    /**
     * aggregation by the configured/detected values
     * @param name of the custom field to maximize
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery maxStringField(String name);
    
    /**
     * aggregation by the configured/detected values
     * @param name of the custom field to calculate the min value
     * @return aggregation query
     */
    @PublicAPI
    AggregationQuery minNumberField(String name);
    
    /**
     * aggregation by the configured/detected values
     * @param name of the custom field to calculate the max value
     * @return aggregation query
     */
    @PublicAPI
    AggregationQuery maxNumberField(String name);
    
    /**
     * aggregation by the configured/detected values
     * @param name of the custom field to calculate the avg value
     * @return aggregation query
     */
    @PublicAPI
    AggregationQuery avgNumberField(String name);
    
    /**
     * aggregation by the configured/detected values
     * @param name of the custom field to calculate the sum
     * @return aggregation query
     */
    @PublicAPI
    AggregationQuery sumNumberField(String name);

    /**
     * aggregation by the configured/detected values
     * @param name of the custom field to minimum
     * @return aggregation query
     */
    AggregationQuery minTimestampField(String name);
    
    /**
     * aggregation by the configured/detected values
     * @param name of the custom field to maximum
     * @return aggregation query
     */
    @PublicAPI
    AggregationQuery maxTimestampField(String name);
    
    /**
     * aggregation by the configured/detected values
     * @param name of the custom field to calculate the avg value
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery avgTimestampField(String name);
    
    /**
     * aggregation by the configured/detected values
     * @param name of the custom field to calculate the sum
     * @return aggregation query
     */
    @PublicAPI
    @Deprecated(since="13.1.0", forRemoval = true)
    AggregationQuery sumTimestampField(String name);
  }

  /**
   * {@link IAggregationQuery} for the query to grouping over a subset of the columns.
   */
  @PublicAPI
  public interface AggregationQuery extends CaseQuery, IAggregationQuery
  {
  }

  /**
   * The no-argument and(), andOverall() and or() return FilterQuery, so the next call must choose
   * the column for the new condition. The overloads that take a CaseQuery return FilterLink,
   * because the sub-query already holds its own conditions and is joined as one group. For
   * example:
   * where().name().isLike("A%").and(CaseQuery.create().where().stage().isNull().or().stage().isEqual("s")).
   * The two andOverall() variants have the same shapes and return types as the two and() variants.
   */
  @PublicAPI
  public interface IFilterLink
  {
    /**
     * AND Filter query
     * @return filter query
     */
    @PublicAPI
    FilterQuery and();

    /**
     * {@link FilterLink}
     * AND filter the query with a sub-query<br>
     * Can also be used to group conditions (()OR().OR()) <br>
     * @param query to AND with
     * @return filter link
     */
    @PublicAPI
    FilterLink and(CaseQuery query);

    /**
     * Overall filter query
     * @return filter query
     */
    @PublicAPI
    public FilterQuery andOverall();

    /**
     * {@link FilterLink}
     * Overall AND filter the query with a sub-query<br>
     * Can also be used to group conditions (()OR().OR()) <br>
     * @param query to AND with
     * @return filter link
     */
    @PublicAPI
    public FilterLink andOverall(CaseQuery query);

    /**
     * OR filter query
     * @return filter query
     */
    @PublicAPI
    FilterQuery or();

    /**
     * {@link FilterLink}
     * OR filter the query with a sub-query<br>
     * Can also be used to group conditions (()OR().OR()) <br>
     * @param query to OR with
     * @return filter link
     */
    @PublicAPI
    FilterLink or(CaseQuery query);
  }

  /**
   * Every column condition returns a FilterLink. Since it extends CaseQuery, a chain can end after
   * any condition and still be a complete query. IFilterLink adds the ways to go on, e.g.
   * where().name().isEqual("x").and().stage().isNull().
   */
  @PublicAPI
  public interface FilterLink extends CaseQuery, IFilterLink
  {
  }

  /**
   * A FilterQuery is both a FilterLink and the full column list. After and() or or(), the next
   * call picks the column the new condition applies to. Because it also extends FilterLink, and so
   * CaseQuery, the type system accepts it anywhere a CaseQuery is expected.
   */
  @PublicAPI
  public interface FilterQuery extends FilterLink, IFilterQuery
  {
    /**
     * Same signature and return type as not(CaseQuery) in IFilterableColumns. The negated
     * sub-query is followed by FilterQuery, which offers both the column list and the link
     * methods.
     */
    @PublicAPI
    FilterQuery not(CaseQuery query);
  }

}
