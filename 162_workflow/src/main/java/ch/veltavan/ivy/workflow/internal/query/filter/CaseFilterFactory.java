/*
 * Builds PersistentFilter conditions that select cases a user or role is involved in, or that a
 * user created. The involvement filters combine a task-based subquery from CaseTaskJoiner with a
 * creator subquery through a union. The creator filter depends on the configured substitute
 * history setting. The nested classes plug these builders into AbstractOperationExpressionFilter,
 * which resolves a member name to a user or role when the expression is visited.
 */
package ch.veltavan.ivy.workflow.internal.query.filter;

import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.IUserToken.SubstituteInclusion;
import ch.veltavan.ivy.security.restricted.ISecurityMemberRepository.SecurityMemberFilterOptions;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;
import ch.veltavan.ivy.workflow.internal.query.join.CaseTaskJoiner;
import ch.veltavan.ivy.workflow.restricted.WorkflowConfiguration;

import java.util.Set;
import java.util.function.Supplier;

public class CaseFilterFactory
{
  /**
   * Cases in which the user is involved through a task or which the user created.
   */
  public static PersistentFilter createInvolvedFilter(String caseScope, IUserToken userToken)
  {
    // The task part checks the user's involvement through tasks of the case or its business case
    // within caseScope.
    PersistentFilter taskFilter = CaseTaskJoiner.subQueryCaseAndBusinessCaseWithTask(caseScope,
            (caseTaskJoiner) -> caseTaskJoiner.isInvolvedFilter(userToken));
    // The creator part is added so that cases the user started match even when the user has no
    // task on them.
    PersistentFilter creatorFilter = creatorUserFilterAsSubQuery(userToken);
    return CaseTaskJoiner.union(taskFilter, creatorFilter);
  }

  /**
   * Cases in which the user or one of his roles is involved through a task or which the user created.
   */
  public static PersistentFilter createUserOrHisRolesInvolvedFilter(String caseScope, IUserToken userToken)
  {
    PersistentFilter taskFilter = CaseTaskJoiner.subQueryCaseAndBusinessCaseWithTask(caseScope,
            (caseTaskJoiner) -> caseTaskJoiner.userOrHisRolesInvolvedFilter(userToken));
    PersistentFilter creatorFilter = creatorUserFilterAsSubQuery(userToken);
    return CaseTaskJoiner.union(taskFilter, creatorFilter);
  }

  private static PersistentFilter creatorUserFilterAsSubQuery(IUserToken userToken)
  {
    // The creator condition is wrapped as "case id IN (select case id where creator matches)", so
    // the union receives a filter on the case id column.
    PersistentFilter creatorFilter = createCreatorUserFilter(userToken);
    PersistentQuery creatorQuery = PersistentQuery.newBuilder()
            .addColumn(DbCaseData.COLUMN_CASE_ID)
            .filter(creatorFilter).toQuery();
    return PersistentFilter.newBuilder().in(DbCaseData.COLUMN_CASE_ID, creatorQuery).toFilter();
  }

  public static PersistentFilter createCreatorUserFilter(IUserToken userToken)
  {
    // With INCLUDE, creator matching always covers substitutes. Otherwise substitutes count only
    // for active cases, while ended cases use the configured inclusion.
    SubstituteInclusion inclusion = WorkflowConfiguration.getWorkflowSubstituteHistory();
    if (inclusion == SubstituteInclusion.INCLUDE)
    {
      // A single creator condition without a state restriction, because substitutes apply to every
      // state here.
      SecurityMemberFilterOptions options = SecurityMemberFilterOptions.create()
              .column(DbCaseData.COLUMN_CREATOR_ID)
              .substitute(SubstituteInclusion.INCLUDE)
              .toOptions();
      return PersistentFilter.newBuilder()
              .filter(SecurityMemberFilterFactory.createSecurityMemberFilter(userToken, options)).toFilter();
    }
    // The two branches are ORed: ended cases use the configured substitute setting, and active
    // cases always include substitutes.
    return PersistentFilter.newBuilder()
            .filter(createCreatorUserFilterEndedCases(userToken))
            .or(createCreatorUserFilterActiveCases(userToken))
            .toFilter();
  }

  private static PersistentFilter createCreatorUserFilterEndedCases(IUserToken userToken)
  {
    // The setting is read again here; on the path from createCreatorUserFilter it is anything
    // other than INCLUDE.
    SubstituteInclusion substituteInclusion = WorkflowConfiguration.getWorkflowSubstituteHistory();
    SecurityMemberFilterOptions options = SecurityMemberFilterOptions.create()
            .column(DbCaseData.COLUMN_CREATOR_ID)
            .substitute(substituteInclusion)
            .toOptions();
    return PersistentFilter.newBuilder()
            .filter(SecurityMemberFilterFactory.createSecurityMemberFilter(userToken, options))
            .and(createStateFilter(CaseState.END_STATES)).toFilter();
  }

  private static PersistentFilter createStateFilter(Set<CaseState> states)
  {
    // The set is converted to an array because the in builder is given an array of values.
    return PersistentFilter.newBuilder().in(DbCaseData.COLUMN_STATE, states
            .toArray(CaseState[]::new)).toFilter();
  }

  private static PersistentFilter createCreatorUserFilterActiveCases(IUserToken userToken)
  {
    // Substitutes are always included for active cases, whatever the workflow configuration says.
    SecurityMemberFilterOptions options = SecurityMemberFilterOptions.create()
            .column(DbCaseData.COLUMN_CREATOR_ID)
            .substitute(SubstituteInclusion.INCLUDE)
            .toOptions();
    return PersistentFilter.newBuilder()
            .filter(SecurityMemberFilterFactory.createSecurityMemberFilter(userToken, options))
            .and(createStateFilter(CaseState.ACTIVE_STATES)).toFilter();
  }

  /**
   * Involvement filter that accepts either a user name ('#'-prefixed) or a role name.
   */
  public static class IsMemberInvolvedCaseFilter extends AbstractOperationExpressionFilter
  {
    private final String caseScope;
    public IsMemberInvolvedCaseFilter(String memberName, String applicationName, Supplier<Long> securitySystemId,
            String caseScope)
    {
      super(memberName, applicationName, securitySystemId);
      this.caseScope = caseScope;
    }

    @Override
    protected PersistentFilter userFilter(IUser user)
    {
      // Users match through task involvement or case creation, via the user's token.
      return CaseFilterFactory.createInvolvedFilter(caseScope, user.getUserToken());
    }

    @Override
    protected PersistentFilter roleFilter(IRole role)
    {
      // Roles match only through task involvement, because there is no creator part for a role.
      return CaseTaskJoiner.subQueryCaseAndBusinessCaseWithTask(caseScope,
              (caseTaskJoiner) -> caseTaskJoiner.isInvolvedFilter(role));
    }
  }

  /**
   * Involvement filter for a user and that user's roles; only user names can be resolved.
   */
  public static class IsUserOrHisRolesInvolvedCaseFilter extends AbstractOperationExpressionFilter
  {
    private final String caseScope;
    public IsUserOrHisRolesInvolvedCaseFilter(String memberName, String applicationName, Supplier<Long> securitySystemId,
            String caseScope)
    {
      super(memberName, applicationName, securitySystemId);
      this.caseScope = caseScope;
    }

    @Override
    protected PersistentFilter userFilter(IUser user)
    {
      return CaseFilterFactory.createUserOrHisRolesInvolvedFilter(caseScope, user.getUserToken());
    }

    @Override
    protected PersistentFilter roleFilter(IRole role)
    {
      // Thrown only when the name resolves to an existing role; an unknown role name still yields
      // the fallback filter.
      throw new IllegalArgumentException("Roles are not supported");
    }
  }

  /**
   * Selects cases created by the named user, with substitute handling taken from
   * createCreatorUserFilter.
   */
  public static class UserStartedFilter extends AbstractOperationExpressionFilter
  {
    public UserStartedFilter(String userName, String applicationName, Supplier<Long> securitySystemId)
    {
      super(userName, applicationName, securitySystemId);
    }

    @Override
    protected PersistentFilter userFilter(IUser user)
    {
      return CaseFilterFactory.createCreatorUserFilter(user.getUserToken());
    }

    @Override
    protected PersistentFilter roleFilter(IRole role)
    {
      // As with the involvement filter, this is reached only for a role name that resolves to an
      // existing role.
      throw new IllegalStateException("roles are no longer supported");
    }
  }
}
