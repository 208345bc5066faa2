/*
 * Builds persistence filters that limit task or case queries to those a user or role is involved
 * in, can work on, or has worked on. Each instance fixes an outer column tested with IN and a
 * column its subqueries select, so the same rules serve tasks, sub-cases and business cases. User
 * rules union a subquery that matches the responsible of suspended tasks through the responsible
 * join with a subquery that matches the worker column in the other states. State sets become IN
 * filters on the state column, and the nested classes route each member kind to these methods for
 * a task-level filter.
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
   * Column of the outer query that must appear in the subquery result.
   */
  private final ColumnName inColumn;
  /**
   * Column each subquery selects; its values are compared against inColumn.
   */
  private final ColumnName selectColumn;

  /**
   * A suspended task is matched through its responsible, and the other states here through its
   * worker.
   */
  public static final Set<TaskState> TASK_STATES_USER_CAN_WORK_ON =
          Set.of(TaskState.SUSPENDED, TaskState.PARKED, TaskState.RESUMED, TaskState.CREATED);
  /**
   * Matched only through the worker column, so a task counts as worked on when the member is or
   * was its worker.
   */
  public static final Set<TaskState> TASK_STATES_USER_HAS_WORKED_ON =
          Set.of(TaskState.READY_FOR_JOIN,
                  TaskState.JOINING,
                  TaskState.JOIN_FAILED,
                  TaskState.DONE,
                  TaskState.DESTROYED);

  /**
   * Union of both sets: nine states, wrapped so callers cannot change it.
   */
  public static final Set<TaskState> INVOLVED_STATES =
          Collections.unmodifiableSet(union(TASK_STATES_USER_CAN_WORK_ON, TASK_STATES_USER_HAS_WORKED_ON));

  private static <T> Set<T> union(Set<T> set1, Set<T> set2)
  {
    // Sized for the sum of both sets so that adding them does not rehash; duplicates collapse into
    // one entry.
    var all = new HashSet<T>(set1.size() + set2.size());
    all.addAll(set1);
    all.addAll(set2);
    return all;
  }

  /**
   * Roles use only suspended and created, and leave out parked and resumed; canWorkOnFilter(IRole)
   * uses this array.
   */
  public static TaskState[] CAN_WORK_ON_STATES_FOR_ROLES = new TaskState[] {TaskState.SUSPENDED, TaskState.CREATED};
  /**
   * Array form of the user states; its order follows Set.of iteration, which is unspecified.
   */
  public static TaskState[] CAN_WORK_ON_STATES_FOR_USERS = TASK_STATES_USER_CAN_WORK_ON.toArray(TaskState[]::new);

  private TaskFilterFactory(ColumnName inColumn, ColumnName selectColumn)
  {
    this.inColumn = inColumn;
    this.selectColumn = selectColumn;
  }

  public static TaskFilterFactory createForTask()
  {
    // Task id against task id, so a task matches when its own row matches.
    return new TaskFilterFactory(DbTaskData.COLUMN_TASK_ID, DbTaskData.COLUMN_TASK_ID);
  }

  public static TaskFilterFactory createForSubCase()
  {
    // Case id against a task's case id, so a case matches when any of its tasks matches.
    return new TaskFilterFactory(DbCaseData.COLUMN_CASE_ID, DbTaskData.COLUMN_CASE_ID);
  }

  public static TaskFilterFactory createForBusinessCase()
  {
    // Case id against a task's business case id, so a business case matches when any task below it
    // matches.
    return new TaskFilterFactory(DbCaseData.COLUMN_CASE_ID, DbTaskData.COLUMN_BUSINESS_CASE_ID);
  }

  public PersistentFilter isInvolvedFilter(IUserToken userToken)
  {
    // The substitute history setting decides whether substitutes count for tasks already worked
    // on.
    var substituteInclusion = WorkflowConfiguration.getWorkflowSubstituteHistory();
    if (substituteInclusion == SubstituteInclusion.INCLUDE)
    {
      // With substitutes included everywhere, one worker subquery over all involved states does
      // the job.
      return PersistentFilter.newBuilder()
              .filter(workOnFilter(userToken, INVOLVED_STATES,
                      ResponsibleKind.CURRENT, ResponsibleKind.ORIGINAL))
              .toFilter();
    }

    // at task level, it does not matter whether it is current or original
    // anything alone will involve the task (substitute or not)
    var suspendedResponsibleQuery = suspendedResponsibleQuery(userToken,
            ResponsibleKind.CURRENT, ResponsibleKind.ORIGINAL);
    // Substitutes always count for tasks still open; only the worked-on part follows the setting.
    var canWorkOnQuery = workerQuery(userToken, TASK_STATES_USER_CAN_WORK_ON, SubstituteInclusion.INCLUDE);
    var hasWorkedOnQuery = workerQuery(userToken, TASK_STATES_USER_HAS_WORKED_ON, substituteInclusion);
    // Three subqueries all select selectColumn, so their union is one list of ids for the IN test.
    var subQuery = PersistentQuery.newBuilder().union(suspendedResponsibleQuery, canWorkOnQuery, hasWorkedOnQuery);
    return PersistentFilter.newBuilder().in(inColumn, subQuery).toFilter();
  }

  @SuppressWarnings("deprecation")
  public PersistentFilter userOrHisRolesInvolvedFilter(IUserToken userToken)
  {
    // Substitutes are always included here, whatever the configured history setting.
    var options = SecurityMemberFilterOptions.create()
            .column(DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID)
            .substitute(SubstituteInclusion.INCLUDE).toOptions();
    // Shared by both branches, so a responsible match counts in every involved state, not only
    // suspended.
    var stateFilter = stateFilter(INVOLVED_STATES);

    var responsibleFilter = SecurityMemberFilterFactory.createSecurityMemberFilter(userToken, options);
    // The member filter is wrapped so the state condition is ANDed onto it without changing the
    // original.
    responsibleFilter = PersistentFilter.newBuilder().filter(responsibleFilter).and(stateFilter).toFilter();
    var responsibleQuery = TaskResponsibleJoiner.create()
            .selectColumn(selectColumn)
            .filter(responsibleFilter)
            .kind(ResponsibleKind.CURRENT, ResponsibleKind.ORIGINAL)
            .build();

    // The worker side also always includes substitutes.
    PersistentFilter workerFilter = workerFilter(userToken, SubstituteInclusion.INCLUDE);
    var workerQuery =  PersistentQuery.newBuilder()
            .addColumn(selectColumn)
            .filter(workerFilter)
            .and(stateFilter)
            .toQuery();
    // A task matches when the user or a role of the user is its responsible, or when the user is
    // its worker.
    var subQuery = PersistentQuery.newBuilder().union(responsibleQuery, workerQuery);
    return PersistentFilter.newBuilder().in(inColumn, subQuery).toFilter();
  }

  public PersistentFilter isInvolvedFilter(IRole role)
  {
    // Exact match on the role's member id; no role hierarchy or substitutes are taken into
    // account.
    var responsibleFilter = PersistentFilter.newBuilder()
            .equal(DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID, role.getSecurityMemberId())
            .toFilter();

    var stateFilter = stateFilter(TaskState.DELAYED);
    // Negated, so every state except DELAYED counts, for current and original responsibles.
    stateFilter = PersistentFilter.newBuilder().not(stateFilter).toFilter();

    return roleResponsibleFilter(responsibleFilter, stateFilter,
            ResponsibleKind.CURRENT, ResponsibleKind.ORIGINAL);
  }

  public PersistentFilter canWorkOnFilter(IRole role)
  {
    // Role match uses the current responsible only, since the original does not decide who may
    // work on the task now.
    var responsibleFilter = PersistentFilter.newBuilder()
           .equal(DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID, role.getSecurityMemberId())
           .toFilter();
    var stateFilter = stateFilter(CAN_WORK_ON_STATES_FOR_ROLES);
    return roleResponsibleFilter(responsibleFilter, stateFilter,
            ResponsibleKind.CURRENT);
  }

  public PersistentFilter canWorkOnFilter(IUserToken userToken)
  {
    // Only the current responsible counts for suspended tasks; a worker counts in parked, resumed
    // or created.
    return workOnFilter(userToken, TASK_STATES_USER_CAN_WORK_ON,
          ResponsibleKind.CURRENT);
  }

  /**
   * kinds apply only to the responsible subquery; the worker subquery checks the task row itself.
   */
  private PersistentFilter workOnFilter(IUserToken userToken, Set<TaskState> states,
          ResponsibleKind... kinds)
  {
    var suspendedResponsibleQuery = suspendedResponsibleQuery(userToken, kinds);
    var workerQuery = workerQuery(userToken, states, SubstituteInclusion.INCLUDE);
    var subQuery = PersistentQuery.newBuilder().union(suspendedResponsibleQuery, workerQuery);
    return PersistentFilter.newBuilder().in(inColumn, subQuery).toFilter();
  }

  private PersistentQuery workerQuery(IUserToken userToken, Set<TaskState> states,
          SubstituteInclusion substituteInclusion)
  {
    // rule out suspended since that already has been checked above
    var statesNoSuspended = new ArrayList<>(states);
    // For example, TASK_STATES_USER_CAN_WORK_ON leaves parked, resumed and created; remove does
    // nothing when suspended is absent.
    statesNoSuspended.remove(TaskState.SUSPENDED);

    var workerFilter = PersistentFilter.newBuilder()
            .filter(workerFilter(userToken, substituteInclusion))
              .and(stateFilter(statesNoSuspended))
              .toFilter();
    return PersistentQuery.newBuilder()
            .addColumn(selectColumn)
            .filter(workerFilter)
            .toQuery();
  }

  /**
   * Unlike the other methods, it returns a plain filter on the worker and state columns, not an IN
   * subquery, so the factory's two columns play no part.
   */
  public PersistentFilter hasWorkedOnFilter(IUserToken userToken)
  {
    var substituteInclusion = WorkflowConfiguration.getWorkflowSubstituteHistory();
    return PersistentFilter.newBuilder()
            .filter(workerFilter(userToken, substituteInclusion))
            .and(stateFilter(TASK_STATES_USER_HAS_WORKED_ON))
            .toFilter();
  }

  /**
   * Selects the ids of suspended tasks whose responsible, of the given kinds, matches the user
   * token.
   */
  private PersistentQuery suspendedResponsibleQuery(IUserToken userToken, ResponsibleKind ... kinds)
  {
    var suspendedResponsibleFilter = PersistentFilter.newBuilder()
            .filter(stateFilter(TaskState.SUSPENDED))
            .and(responsibleFilter(userToken))
            .toFilter();
    return TaskResponsibleJoiner.create()
            .selectColumn(selectColumn)
            .filter(suspendedResponsibleFilter)
            .kind(kinds)
            .build();
  }

  @SuppressWarnings("deprecation")
  private static PersistentFilter responsibleFilter(IUserToken userToken)
  {
    // The member filter runs against the responsible column and includes substitutes.
    var options = SecurityMemberFilterOptions.create()
            .column(DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID)
            .substitute(SubstituteInclusion.INCLUDE)
            .toOptions();
    return PersistentFilter.newBuilder()
            .filter(SecurityMemberFilterFactory.createSecurityMemberFilter(userToken, options))
            .toFilter();
  }

  public PersistentFilter hasWorkedOnFilter(IRole role)
  {
	  // Built from a one-element role list against the responsible column, with no user token or
	  // options.
	  var responsibleFilter = SecurityMemberFilterFactory.createSecurityMemberFilter(
              List.of(role),
              DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID);
    var stateFilter = stateFilter(TASK_STATES_USER_HAS_WORKED_ON);
    // Only current responsibles are checked, although the states are those of finished work.
    return roleResponsibleFilter(responsibleFilter, stateFilter,
            ResponsibleKind.CURRENT);
  }

  private PersistentFilter roleResponsibleFilter(
          PersistentFilter responsibleFilter, PersistentFilter stateFilter,
          ResponsibleKind... kinds)
  {
    // The responsible condition and the state condition must both hold on the same joined row.
    var filter = PersistentFilter.newBuilder().filter(responsibleFilter).and(stateFilter).toFilter();
    var subQuery = TaskResponsibleJoiner.create()
            .selectColumn(selectColumn)
            .filter(filter)
            .kind(kinds)
            .build();
    return PersistentFilter.newBuilder().in(inColumn, subQuery).toFilter();
  }

  @SuppressWarnings("deprecation")
  private static PersistentFilter workerFilter(IUserToken userToken,
          SubstituteInclusion substituteInclusion)
  {
    // Only users are matched, because the worker column is checked; substitution follows the
    // argument.
    var options = SecurityMemberFilterOptions.create()
            .column(DbTaskData.COLUMN_WORKER_ID)
            .substitute(substituteInclusion)
            .onlyUsers()
            .toOptions();
    return SecurityMemberFilterFactory.createSecurityMemberFilter(userToken, options);
  }

  public static PersistentFilter createStateFilter(Collection<TaskState> states)
  {
    // Kept as a public alias of stateFilter.
    return stateFilter(states);
  }

  public static PersistentFilter createStateFilter(TaskState... states)
  {
    return stateFilter(states);
  }

  public static PersistentFilter stateFilter(Collection<TaskState> states)
  {
    // Converts the collection to an array and uses the varargs form.
    return stateFilter(states.toArray(TaskState[]::new));
  }

  public static PersistentFilter stateFilter(TaskState... states)
  {
    // One IN condition over the state column with the given states.
    return PersistentFilter.newBuilder()
            .in(DbTaskData.COLUMN_STATE, states)
            .toFilter();
  }

  /**
   * Maps the user and role cases of an operation expression to the task-level involved filters.
   */
  public static class IsMemberInvolvedTaskFilter extends AbstractOperationExpressionFilter
  {
    public IsMemberInvolvedTaskFilter(String memberName, String applicationName,
            Supplier<Long> securitySystemId)
    {
      super(memberName, applicationName, securitySystemId);
    }

    @Override
    protected PersistentFilter userFilter(IUser user)
    {
      // createForTask makes the filter compare task ids with the task's own ids.
      return createForTask().isInvolvedFilter(user.getUserToken());
    }

    @Override
    protected PersistentFilter roleFilter(IRole role)
    {
      return createForTask().isInvolvedFilter(role);
    }
  }

  public static class IsUserOrHisRolesInvolvedTaskFilter extends AbstractOperationExpressionFilter
  {
    public IsUserOrHisRolesInvolvedTaskFilter(String memberName, String applicationName,
            Supplier<Long> securitySystemId)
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
      // Only users are supported here, so a role operand fails with IllegalArgumentException.
      throw new IllegalArgumentException("Roles are not supported");
    }

  }

  /**
   * Maps members to the can-work-on rules: current responsible of suspended tasks or worker of
   * open ones.
   */
  public static class CanWorkOnFilter extends AbstractOperationExpressionFilter
  {
    public CanWorkOnFilter(String name, String applicationName, Supplier<Long> securitySystemId)
    {
      super(name, applicationName, securitySystemId);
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
   * Maps members to the worked-on rules: worker for users, current responsible for roles.
   */
  public static class HasWorkedOnFilter extends AbstractOperationExpressionFilter
  {
    public HasWorkedOnFilter(String name, String applicationName, Supplier<Long> securitySystemId)
    {
      super(name, applicationName, securitySystemId);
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
