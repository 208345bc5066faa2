/*
 * Builds persistent query filters that limit tasks, sub cases or business cases to those a user or
 * role is involved in, can work on, or has worked on. Each factory instance pairs an inColumn,
 * tested with an IN clause, with a selectColumn that the subqueries over task and task-responsible
 * data return; the three static create methods choose these pairs. User filters union a subquery
 * that matches SUSPENDED tasks by responsible with one that matches other states by worker, while
 * role filters go through the responsible join only. The nested filter classes plug these methods
 * into member-based expression filters, each using the task-level factory.
 */
package ch.veltavan.ivy.workflow.internal.query.filter;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.IUserToken.SubstituteInclusion;
import ch.veltavan.ivy.security.restricted.ISecurityMemberRepository.SecurityMemberFilterOptions;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskResponsibleData;
import ch.veltavan.ivy.workflow.internal.query.join.TaskResponsibleJoiner;
import ch.veltavan.ivy.workflow.restricted.WorkflowConfiguration;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleKind;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

public final class TaskFilterFactory
{
  /**
   * States in which a user may still act on a task; converted to an array for
   * CAN_WORK_ON_STATES_FOR_USERS and used as the worker states of the can-work-on filter.
   */
  public static final Set<TaskState> TASK_STATES_USER_CAN_WORK_ON = Set.of(
          TaskState.SUSPENDED, TaskState.PARKED,
          TaskState.RESUMED, TaskState.CREATED);

  public static final Set<TaskState> TASK_STATES_USER_HAS_WORKED_ON = Set.of(
          TaskState.READY_FOR_JOIN, TaskState.JOINING,
          TaskState.JOIN_FAILED, TaskState.DONE,
          TaskState.DESTROYED);

  /**
   * The two sets share no state, so this holds all nine states; wrapping it keeps callers from
   * changing the shared constant.
   */
  public static final Set<TaskState> INVOLVED_STATES = Collections.unmodifiableSet(
          union(TASK_STATES_USER_CAN_WORK_ON, TASK_STATES_USER_HAS_WORKED_ON));

  private static <T> Set<T> union(Set<T> set1, Set<T> set2)
  {
    // Sized for both inputs; duplicates collapse, so the result can be smaller than this capacity.
    Set<T> all = new HashSet<>(set1.size() + set2.size());
    all.addAll(set1);
    all.addAll(set2);
    return all;
  }

  /**
   * Column of the outer query that is compared with IN against the subquery result; selectColumn
   * is the column each subquery returns.
   */
  private final ColumnName inColumn;
  private final ColumnName selectColumn;

  private TaskFilterFactory(ColumnName inColumn, ColumnName selectColumn)
  {
    this.inColumn = inColumn;
    this.selectColumn = selectColumn;
  }

  public static TaskFilterFactory createForTask()
  {
    return new TaskFilterFactory(DbTaskData.COLUMN_TASK_ID, DbTaskData.COLUMN_TASK_ID);
  }

  /**
   * An outer case row matches when its case id equals the case id of any task the subquery
   * selects.
   */
  public static TaskFilterFactory createForSubCase()
  {
    return new TaskFilterFactory(DbCaseData.COLUMN_CASE_ID, DbTaskData.COLUMN_CASE_ID);
  }

  /**
   * Same as the sub case pairing, but tasks are linked through their business case id, so a
   * business case matches through tasks in any of its cases.
   */
  public static TaskFilterFactory createForBusinessCase()
  {
    return new TaskFilterFactory(DbCaseData.COLUMN_CASE_ID, DbTaskData.COLUMN_BUSINESS_CASE_ID);
  }

  /**
   * With substitute history set to INCLUDE, substitutes count for every involved state, so one
   * union of suspended responsible and worker matches is enough. Otherwise a third subquery splits
   * the worker match: active states always include substitutes, finished states follow the
   * configured inclusion.
   */
  public PersistentFilter isInvolvedFilter(IUserToken userToken)
  {
    var substituteInclusion = WorkflowConfiguration.getWorkflowSubstituteHistory();
    if (substituteInclusion == SubstituteInclusion.INCLUDE)
    {
      return PersistentFilter.newBuilder()
              .filter(workOnFilter(userToken, INVOLVED_STATES, ResponsibleKind.CURRENT, ResponsibleKind.ORIGINAL))
              .toFilter();
    }

    // Suspended tasks count through both current and original responsibles, and responsibleFilter
    // always includes substitutes here.
    var suspendedResponsibleQuery = suspendedResponsibleQuery(userToken, ResponsibleKind.CURRENT, ResponsibleKind.ORIGINAL);
    var canWorkOnQuery = workerQuery(userToken, TASK_STATES_USER_CAN_WORK_ON, SubstituteInclusion.INCLUDE);
    // Substitutes only see tasks they finished for someone else when the configuration allows it.
    var hasWorkedOnQuery = workerQuery(userToken, TASK_STATES_USER_HAS_WORKED_ON, substituteInclusion);
    var subQuery = PersistentQuery.newBuilder()
            .union(suspendedResponsibleQuery, canWorkOnQuery, hasWorkedOnQuery);
    return PersistentFilter.newBuilder()
            .in(inColumn, subQuery)
            .toFilter();
  }

  /**
   * Unlike isInvolvedFilter, the responsible branch matches in every involved state rather than
   * only SUSPENDED, and the configured substitute history is not read.
   */
  public PersistentFilter userOrHisRolesInvolvedFilter(IUserToken userToken)
  {
    var options = SecurityMemberFilterOptions.create()
            .column(DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID)
            .substitute(SubstituteInclusion.INCLUDE)
            .toOptions();

    // One state filter restricts both branches of the union to INVOLVED_STATES.
    var involved = stateFilter(INVOLVED_STATES);

    var responsible = SecurityMemberFilterFactory.createSecurityMemberFilter(userToken, options);
    responsible = PersistentFilter.newBuilder()
            .filter(responsible)
            .and(involved)
            .toFilter();
    var responsibleQuery = TaskResponsibleJoiner.create()
            .selectColumn(selectColumn)
            .filter(responsible)
            .kind(ResponsibleKind.CURRENT, ResponsibleKind.ORIGINAL)
            .build();

    // Substitutes are always included for the worker match here.
    var worker = workerFilter(userToken, SubstituteInclusion.INCLUDE);
    PersistentQuery workerQuery = PersistentQuery.newBuilder()
            .addColumn(selectColumn)
            .filter(worker)
            .and(involved)
            .toQuery();
    var subQuery = PersistentQuery.newBuilder()
            .union(responsibleQuery, workerQuery);
    return PersistentFilter.newBuilder().in(inColumn, subQuery).toFilter();
  }

  /**
   * A role counts as involved for any task state except DELAYED, as current or original
   * responsible; workers are not checked because roles are matched by responsible only.
   */
  public PersistentFilter isInvolvedFilter(IRole role)
  {
    PersistentFilter responsibleFilter = PersistentFilter.newBuilder()
            .equal(DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID, role.getSecurityMemberId())
            .toFilter();
    PersistentFilter stateFilter = stateFilter(TaskState.DELAYED);
    stateFilter = PersistentFilter.newBuilder()
            .not(stateFilter)
            .toFilter();
    return roleResponsibleFilter(responsibleFilter, stateFilter, ResponsibleKind.CURRENT, ResponsibleKind.ORIGINAL);
  }

  /**
   * Roles can work on only SUSPENDED and CREATED tasks, fewer states than users.
   */
  public static TaskState[] CAN_WORK_ON_STATES_FOR_ROLES = new TaskState[] {
          TaskState.SUSPENDED, TaskState.CREATED
  };

  /**
   * Array copy of the user states; its element order follows the iteration of an immutable set and
   * is not fixed.
   */
  public static TaskState[] CAN_WORK_ON_STATES_FOR_USERS =
          TASK_STATES_USER_CAN_WORK_ON.toArray(i -> new TaskState[i]);

  /**
   * Only the current responsible counts, so a role that was original responsible alone does not
   * match.
   */
  public PersistentFilter canWorkOnFilter(IRole role)
  {
    var responsibleFilter = PersistentFilter.newBuilder()
            .equal(DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID, role.getSecurityMemberId())
            .toFilter();
    var stateFilter = stateFilter(CAN_WORK_ON_STATES_FOR_ROLES);
    return roleResponsibleFilter(responsibleFilter, stateFilter, ResponsibleKind.CURRENT);
  }

  public PersistentFilter canWorkOnFilter(IUserToken userToken)
  {
    // Only the current responsible is joined for suspended tasks, unlike the involved filter which
    // also takes the original one.
    return workOnFilter(userToken, TASK_STATES_USER_CAN_WORK_ON, ResponsibleKind.CURRENT);
  }

  /**
   * Shared user path: a task qualifies if it is SUSPENDED with the user (or a substitute) as
   * responsible of the given kinds, or if the user is its worker in one of the states, which
   * always include substitutes.
   */
  private PersistentFilter workOnFilter(IUserToken userToken, Set<TaskState> states, ResponsibleKind... kinds)
  {
    var suspendedResponsibleQuery = suspendedResponsibleQuery(userToken, kinds);
    var workerQuery = workerQuery(userToken, states, SubstituteInclusion.INCLUDE);
    var subQuery = PersistentQuery.newBuilder().union(suspendedResponsibleQuery, workerQuery);
    return PersistentFilter.newBuilder()
            .in(inColumn, subQuery)
            .toFilter();
  }

  private PersistentQuery workerQuery(IUserToken userToken, Set<TaskState> states, SubstituteInclusion substituteInclusion)
  {
    // SUSPENDED tasks are not matched by their worker, only by their responsible
    ArrayList<TaskState> statesNoSuspended = new ArrayList<>(states);
    // Removes SUSPENDED if present; for TASK_STATES_USER_CAN_WORK_ON this leaves PARKED, RESUMED
    // and CREATED, and for the worked-on states nothing changes.
    statesNoSuspended.remove(TaskState.SUSPENDED);
    PersistentFilter workerFilter = PersistentFilter.newBuilder()
            .filter(workerFilter(userToken, substituteInclusion))
            .and(stateFilter(statesNoSuspended))
            .toFilter();
    PersistentQuery workerQuery = PersistentQuery.newBuilder()
            .addColumn(selectColumn)
            .filter(workerFilter)
            .toQuery();
    return workerQuery;
  }

  /**
   * Returns a plain filter on worker and state columns instead of an IN subquery, so neither
   * inColumn nor selectColumn is used and the columns of the query it is added to are tested
   * directly.
   */
  public PersistentFilter hasWorkedOnFilter(IUserToken userToken)
  {
    SubstituteInclusion substituteInclusion = WorkflowConfiguration.getWorkflowSubstituteHistory();
    return PersistentFilter.newBuilder()
            .filter(workerFilter(userToken, substituteInclusion))
            .and(stateFilter(TASK_STATES_USER_HAS_WORKED_ON))
            .toFilter();
  }

  /**
   * Joins tasks with their responsibles of the given kinds and returns selectColumn for suspended
   * tasks whose responsible matches the user token.
   */
  private PersistentQuery suspendedResponsibleQuery(IUserToken userToken, ResponsibleKind... kinds)
  {
    PersistentFilter suspendedResponsibleFilter = PersistentFilter.newBuilder()
            .filter(stateFilter(TaskState.SUSPENDED))
            .and(responsibleFilter(userToken))
            .toFilter();
    return TaskResponsibleJoiner.create().selectColumn(selectColumn)
            .filter(suspendedResponsibleFilter)
            .kind(kinds)
            .build();
  }

  private static PersistentFilter responsibleFilter(IUserToken userToken)
  {
    // Substitutes are always included here, whatever the workflow configuration says.
    SecurityMemberFilterOptions options = SecurityMemberFilterOptions.create()
            .column(DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID)
            .substitute(SubstituteInclusion.INCLUDE)
            .toOptions();
    return PersistentFilter.newBuilder()
            .filter(SecurityMemberFilterFactory.createSecurityMemberFilter(userToken, options))
            .toFilter();
  }

  /**
   * The role itself is matched as current responsible of finished or joining tasks; the list
   * overload of the member filter takes the role directly, without token options.
   */
  public PersistentFilter hasWorkedOnFilter(IRole role)
  {
    var responsibleFilter = SecurityMemberFilterFactory.createSecurityMemberFilter(List.of(role), DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID);
    PersistentFilter stateFilter = stateFilter(TASK_STATES_USER_HAS_WORKED_ON);
    return roleResponsibleFilter(responsibleFilter, stateFilter, ResponsibleKind.CURRENT);
  }

  /**
   * Shared role path: responsible and state filters are ANDed inside the responsible join, then
   * inColumn is tested against the selected column.
   */
  private PersistentFilter roleResponsibleFilter(PersistentFilter responsibleFilter, PersistentFilter stateFilter, ResponsibleKind... kinds)
  {
    PersistentFilter filter = PersistentFilter.newBuilder()
            .filter(responsibleFilter)
            .and(stateFilter)
            .toFilter();
    PersistentQuery subQuery = TaskResponsibleJoiner.create().selectColumn(selectColumn)
            .filter(filter)
            .kind(kinds)
            .build();
    return PersistentFilter.newBuilder().in(inColumn, subQuery).toFilter();
  }

  /**
   * Worker id is compared with the user from the token, with substitutes per the argument;
   * onlyUsers restricts matching to users.
   */
  private static PersistentFilter workerFilter(IUserToken userToken, SubstituteInclusion substituteInclusion)
  {
    var options = SecurityMemberFilterOptions.create()
            .column(DbTaskData.COLUMN_WORKER_ID)
            .substitute(substituteInclusion)
            .onlyUsers()
            .toOptions();
    return SecurityMemberFilterFactory.createSecurityMemberFilter(userToken, options);
  }

  public static PersistentFilter stateFilter(Collection<TaskState> states)
  {
    // Collection overload that converts to an array and delegates to the varargs version.
    return stateFilter(states.toArray(i -> new TaskState[i]));
  }

  public static PersistentFilter stateFilter(TaskState... states)
  {
    // Single IN over the task state column; callers combine it with member filters via and.
    return PersistentFilter.newBuilder()
            .in(DbTaskData.COLUMN_STATE, states)
            .toFilter();
  }

  /**
   * Expression filter whose user and role branches map to the two isInvolvedFilter overloads for
   * task ids.
   */
  public static class IsMemberInvolvedTaskFilter extends AbstractOperationExpressionFilter
  {
    public IsMemberInvolvedTaskFilter(String memberName, String applicationName, Supplier<Long> securitySystemId)
    {
      super(memberName, applicationName, securitySystemId);
    }

    @Override
    protected PersistentFilter userFilter(IUser user)
    {
      return createForTask().isInvolvedFilter(user.getUserToken());
    }

    @Override
    protected PersistentFilter roleFilter(IRole role)
    {
      return createForTask().isInvolvedFilter(role);
    }
  }

  /**
   * Supports users only; the role branch throws.
   */
  public static class IsUserOrHisRolesInvolvedTaskFilter extends AbstractOperationExpressionFilter
  {
    public IsUserOrHisRolesInvolvedTaskFilter(String memberName, String applicationName, Supplier<Long> securitySystemId)
    {
      super(memberName, applicationName, securitySystemId);
    }

    @Override
    protected PersistentFilter userFilter(IUser user)
    {
      return createForTask().userOrHisRolesInvolvedFilter(user.getUserToken());
    }

    @Override
    protected PersistentFilter roleFilter(IRole role)
    {
      // A role has no roles of its own, so this operation rejects it with
      // IllegalArgumentException.
      throw new IllegalArgumentException("Roles are not supported");
    }
  }

  /**
   * User branch uses the user token states, role branch the narrower CAN_WORK_ON_STATES_FOR_ROLES.
   */
  public static class CanWorkOnFilter extends AbstractOperationExpressionFilter
  {
    public CanWorkOnFilter(String memberName, String applicationName, Supplier<Long> securitySystemId)
    {
      super(memberName, applicationName, securitySystemId);
    }

    @Override
    protected PersistentFilter userFilter(IUser user)
    {
      return createForTask().canWorkOnFilter(user.getUserToken());
    }

    @Override
    protected PersistentFilter roleFilter(IRole role)
    {
      return createForTask().canWorkOnFilter(role);
    }
  }

  /**
   * The user branch reads the substitute history configuration each time it builds a filter; the
   * role branch does not.
   */
  public static class HasWorkedOnFilter extends AbstractOperationExpressionFilter
  {
    public HasWorkedOnFilter(String memberName, String applicationName, Supplier<Long> securitySystemId)
    {
      super(memberName, applicationName, securitySystemId);
    }

    @Override
    protected PersistentFilter userFilter(IUser user)
    {
      return createForTask().hasWorkedOnFilter(user.getUserToken());
    }

    @Override
    protected PersistentFilter roleFilter(IRole role)
    {
      return createForTask().hasWorkedOnFilter(role);
    }
  }
}
