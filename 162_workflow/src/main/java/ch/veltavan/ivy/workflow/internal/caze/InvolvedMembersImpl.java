/*
 * Collects the security members involved in one case: its creators, workers and responsibles. Each
 * public query runs inside Sudo.get. For a persisted case it builds a task or case query limited
 * to this case, groups the query by the id column it needs, and turns the ids in the resulting
 * recordset into users or members through the case's security context. For a case not yet
 * persisted, workers and creators come from the in-memory first task and creator instead of a
 * query. members() joins the creator set, the current and original responsible set, and the worker
 * set.
 */
package ch.veltavan.ivy.workflow.internal.caze;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.query.CaseQuery;
import ch.veltavan.ivy.workflow.query.TaskQuery;
import ch.veltavan.ivy.workflow.restricted.caze.InvolvedMembers;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleKind;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class InvolvedMembersImpl implements InvolvedMembers {

  private final Case caze;
  private final WorkflowContext workflowContext;
  private final ISecurityContext securityContext;

  public InvolvedMembersImpl(Case caze) {
    this.caze = caze;
    this.workflowContext = caze.getWorkflowContext();
    this.securityContext = this.workflowContext.getSecurityContext();
  }

  @Override
  public Set<ISecurityMember> members() {
    // The three sets are merged into one HashSet, so a member who is both creator and worker
    // appears only once. The returned view cannot be changed.
    return Sudo.get(() -> {
      var all = new HashSet<ISecurityMember>();
      all.addAll(creators());
      all.addAll(responsibles(ResponsibleKind.CURRENT, ResponsibleKind.ORIGINAL));
      all.addAll(workers());
      return Collections.unmodifiableSet(all);
    });
  }

  @Override
  public Set<IUser> workers() {
    return Sudo.get(() -> {
      // A case that is not persisted has no stored tasks to query, so the worker of the first task
      // held in memory is used. A null worker gives an empty set.
      if (isTransient()) {
        return setOf(caze.getFirstTask().getWorkerUser());
      }
      var taskQuery = TaskQuery.create(workflowContext.getTaskQueryExecutor());
      // Tasks in SUSPENDED or DELAYED state are excluded, so their workers are not counted.
      taskQuery.where().not(TaskQuery.create().where().state().isIn(TaskState.SUSPENDED, TaskState.DELAYED));
      // For a business case, tasks are matched by their business case id rather than by their own
      // case id.
      if (caze.isBusinessCase()) {
        taskQuery.where().businessCaseId().isEqual(caze.getId());
      } else {
        taskQuery.where().caseId().isEqual(caze.getId());
      }
      // Grouping by worker id gives one row per distinct worker id.
      taskQuery.groupBy().workerId();
      var results = taskQuery.executor().recordset();
      return toUsers(results, DbTaskData.COLUMN_WORKER_ID);
    });
  }

  @Override
  public Set<IUser> creators() {
    return Sudo.get(() -> {
      if (isTransient()) {
        return setOf(caze.getCreatorUser());
      }
      var caseQuery = CaseQuery.create(workflowContext.getCaseQueryExecutor());
      // A BUSINESS case matches the cases attached to it and also its own id. INITIAL and SUB
      // cases match only their own id. Any other kind adds no filter to the query.
      switch (caze.getKind()) {
        case BUSINESS:
          caseQuery.where().businessCaseId().isEqual(caze.getId()).or().caseId().isEqual(caze.getId());
          break;
        case INITIAL:
        case SUB:
          caseQuery.where().caseId().isEqual(caze.getId());
          break;
        default:
          break;
      }
      caseQuery.groupBy().creatorId();
      var results = caseQuery.executor().recordset();
      return toUsers(results, DbCaseData.COLUMN_CREATOR_ID);
    });
  }

  @Override
  public Set<ISecurityMember> responsibles() {
    return responsibles(ResponsibleKind.CURRENT);
  }

  @Override
  public Set<ISecurityMember> originalResponsibles() {
    return responsibles(ResponsibleKind.ORIGINAL);
  }

  @Override
  public Set<ISecurityMember> expiryResponsibles() {
    return responsibles(ResponsibleKind.EXPIRY);
  }

  /**
   * There is no shortcut for a transient case here, and no task state is excluded, unlike in
   * workers().
   */
  private Set<ISecurityMember> responsibles(ResponsibleKind... kinds) {
    return Sudo.get(() -> {
      var taskQuery = TaskQuery.create(workflowContext.getTaskQueryExecutor());
      if (caze.isBusinessCase()) {
        taskQuery.where().businessCaseId().isEqual(caze.getId());
      } else {
        taskQuery.where().caseId().isEqual(caze.getId());
      }

      // Each kind adds one group-by column. With CURRENT and ORIGINAL, the rows are the distinct
      // pairs of responsible id and original activator id.
      groupBy(taskQuery, kinds);
      var results = taskQuery.executor().recordset();
      return toSecurityMembers(results);
    });
  }

  /**
   * Kinds are applied in the order given. Any kind other than CURRENT, ORIGINAL or EXPIRY throws
   * IllegalArgumentException.
   */
  private void groupBy(TaskQuery taskQuery, ResponsibleKind... kinds) {
    var groupBy = taskQuery.groupBy();
    for (ResponsibleKind kind : kinds) {
      if (ResponsibleKind.CURRENT.equals(kind)) {
        groupBy.responsibleId();
      } else if (ResponsibleKind.ORIGINAL.equals(kind)) {
        groupBy.originalActivatorId();
      } else if (ResponsibleKind.EXPIRY.equals(kind)) {
        groupBy.expiryResponsibleId();
      } else {
        throw new IllegalArgumentException("Column name " + kind + " not supported");
      }
    }
  }

  private Set<ISecurityMember> toSecurityMembers(Recordset results) {
    var result = new HashSet<ISecurityMember>();
    // All three columns are read from every record, whichever ones were grouped. A field that
    // comes back null maps to null and is dropped by the filter.
    var columnNames = List.of("OriginalActivatorId", "ResponsibleId", "ExpiryResponsibleId");
    for (String columnName : columnNames) {
      results.getRecords().stream()
          .map(rec -> rec.getField(columnName))
          .map(String.class::cast)
          .map(this::toSecurityMember)
          .filter(Objects::nonNull)
          .forEach(result::add);
    }
    return result;
  }

  /**
   * Null ids, and any lookup that returns null, are dropped before the ids are collected into a
   * set that cannot be changed.
   */
  private Set<IUser> toUsers(Recordset results, ColumnName columnName) {
    return results.getRecords().stream()
        .map(rec -> rec.getField(columnName.getName()))
        .map(String.class::cast)
        .map(this::toUser)
        .filter(Objects::nonNull)
        .collect(Collectors.toUnmodifiableSet());
  }

  private IUser toUser(String userId) {
    if (userId == null) {
      return null;
    }
    return securityContext.users().findById(userId);
  }

  private ISecurityMember toSecurityMember(String securityMemberId) {
    if (securityMemberId == null) {
      return null;
    }
    return securityContext.members().findById(securityMemberId);
  }

  private boolean isTransient() {
    return !caze.isPersistent();
  }

  /**
   * Set.of does not accept null, so a missing user becomes an empty set.
   */
  private static Set<IUser> setOf(IUser user) {
    if (user == null) {
      return Set.of();
    }
    return Set.of(user);
  }
}
