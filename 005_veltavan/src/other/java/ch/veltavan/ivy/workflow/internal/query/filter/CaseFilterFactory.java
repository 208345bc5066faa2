/*
 * Builds persistent filters that select cases by who created them or who is involved in their
 * tasks. Involvement filters are task subqueries over the case scope, unioned with a creator
 * filter wrapped as a case id subquery. How the creator filter treats substitutes depends on the
 * workflow substitute history setting. The nested classes plug these builders into the name-based
 * expression filter, which resolves the user or role before calling them.
 */
package ch.veltavan.ivy.workflow.internal.query.filter;

import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.restricted.ISecurityMemberRepository;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;
import ch.veltavan.ivy.workflow.internal.query.join.CaseTaskJoiner;
import ch.veltavan.ivy.workflow.restricted.WorkflowConfiguration;

import java.util.Set;
import java.util.function.Supplier;

/**
 * Factory class to create filter for cases.
 *
 */
@SuppressWarnings("restriction")
public class CaseFilterFactory {

  /**
   * A case matches if one of its tasks within the scope has the user involved, or if the user
   * created it.
   */
  public static PersistentFilter createInvolvedFilter(String caseScope, IUserToken userToken) {
    PersistentFilter taskFilter = CaseTaskJoiner.subQueryCaseAndBusinessCaseWithTask(caseScope,
            (taskFilterFactory) -> taskFilterFactory.isInvolvedFilter(userToken));
    PersistentFilter creatorFilter = creatorUserFilterAsSubQuery(userToken);
    return CaseTaskJoiner.union(taskFilter, creatorFilter);
  }

  /**
   * Same union as createInvolvedFilter, but the task side uses the user-or-his-roles involvement
   * filter.
   */
  public static PersistentFilter createUserOrHisRolesInvolvedFilter(String caseScope, IUserToken userToken) {
    PersistentFilter taskFilter = CaseTaskJoiner.subQueryCaseAndBusinessCaseWithTask(caseScope,
            (taskFilterFactory) -> taskFilterFactory.userOrHisRolesInvolvedFilter(userToken));
    PersistentFilter creatorFilter = creatorUserFilterAsSubQuery(userToken);
    return CaseTaskJoiner.union(taskFilter, creatorFilter);    
  }

  /**
   * Produces "case id IN (select case id where creator matches)", so the creator condition has the
   * same case id subquery form as the task filter it is unioned with.
   */
  private static PersistentFilter creatorUserFilterAsSubQuery(IUserToken userToken) {
    PersistentFilter creatorFilter = CaseFilterFactory.createCreatorUserFilter(userToken);
    PersistentQuery creatorQuery = PersistentQuery.newBuilder().addColumn(DbCaseData.COLUMN_CASE_ID)
            .filter(creatorFilter).toQuery();
    return PersistentFilter.newBuilder().in(DbCaseData.COLUMN_CASE_ID, creatorQuery).toFilter();
  }

  /**
   * With INCLUDE, one creator filter with substitutes covers cases in every state. Any other
   * setting splits by state: ended cases use the configured setting, while active cases always
   * include substitutes, and the two parts are ORed.
   */
  public static PersistentFilter createCreatorUserFilter(IUserToken userToken) {
    IUserToken.SubstituteInclusion inclusion = WorkflowConfiguration.getWorkflowSubstituteHistory();
    if (inclusion == IUserToken.SubstituteInclusion.INCLUDE) {
      ISecurityMemberRepository.SecurityMemberFilterOptions options = ISecurityMemberRepository.SecurityMemberFilterOptions.create()
              .column(DbCaseData.COLUMN_CREATOR_ID).substitute(IUserToken.SubstituteInclusion.INCLUDE).toOptions();
      return PersistentFilter.newBuilder().filter(SecurityMemberFilterFactory.createSecurityMemberFilter(userToken, options)).toFilter();
    } else {
      return PersistentFilter.newBuilder().filter(createCreatorUserFilterEndedCases(userToken))
              .or(createCreatorUserFilterActiveCases(userToken)).toFilter();
    }
  }
  
  private static PersistentFilter createCreatorUserFilterEndedCases(IUserToken userToken) {
    // The setting is read again here rather than passed in; on the normal path it is the
    // non-INCLUDE value the caller just checked.
    IUserToken.SubstituteInclusion substituteInclusion = WorkflowConfiguration.getWorkflowSubstituteHistory();
    ISecurityMemberRepository.SecurityMemberFilterOptions options = ISecurityMemberRepository.SecurityMemberFilterOptions.create()
            .column(DbCaseData.COLUMN_CREATOR_ID).substitute(substituteInclusion)
            .toOptions();
    return PersistentFilter.newBuilder().filter(SecurityMemberFilterFactory.createSecurityMemberFilter(userToken, options))
            .and(createStateFilter(CaseState.END_STATES)).toFilter();
  }
  
  private static PersistentFilter createStateFilter(Set<CaseState> states) {
    // The state set is copied to an array because the IN builder takes the values as an array.
    return PersistentFilter.newBuilder().in(DbCaseData.COLUMN_STATE, states.toArray(CaseState[]::new)).toFilter();
  }

  private static PersistentFilter createCreatorUserFilterActiveCases(IUserToken userToken) {
    // Substitutes are always included for active cases, whatever the configured setting.
    ISecurityMemberRepository.SecurityMemberFilterOptions options = ISecurityMemberRepository.SecurityMemberFilterOptions.create()
            .column(DbCaseData.COLUMN_CREATOR_ID).substitute(IUserToken.SubstituteInclusion.INCLUDE)
            .toOptions();
    return PersistentFilter.newBuilder().filter(SecurityMemberFilterFactory.createSecurityMemberFilter(userToken, options))
            .and(createStateFilter(CaseState.ACTIVE_STATES)).toFilter();
  }
  
  /**
   * Filter for cases or business cases in which a security member is involved
   *
   */
  public static class IsMemberInvolvedCaseFilter extends AbstractOperationExpressionFilter {

    private final String caseScope;

    public IsMemberInvolvedCaseFilter(String memberName, String applicationName, Supplier<Long> securitySystemId, String caseScope) {
      super(memberName, applicationName, securitySystemId);
      this.caseScope = caseScope;
    }

    @Override
    protected PersistentFilter userFilter(IUser user) {
      // For a user, creator matches are added through createInvolvedFilter.
      return createInvolvedFilter(caseScope, user.getUserToken());
    }

    @Override
    protected PersistentFilter roleFilter(IRole role) {
      // For a role, only task involvement counts; no creator part is added.
      return CaseTaskJoiner.subQueryCaseAndBusinessCaseWithTask(caseScope,
              (taskFilterFactory) -> taskFilterFactory.isInvolvedFilter(role));
    }

  }
  
  /**
   * Filter for cases or business cases in which a user or one of his roles is involved
   *
   */
  public static class IsUserOrHisRolesInvolvedCaseFilter extends AbstractOperationExpressionFilter {

    private final String caseScope;

    public IsUserOrHisRolesInvolvedCaseFilter(String memberName, String applicationName,
            Supplier<Long> securitySystemId, String caseScope) {
      super(memberName, applicationName, securitySystemId);
      this.caseScope = caseScope;
    }

    @Override
    protected PersistentFilter userFilter(IUser user) {
      return createUserOrHisRolesInvolvedFilter(caseScope, user.getUserToken());
    }

    @Override
    protected PersistentFilter roleFilter(IRole role) {
      // Thrown from acceptVisitor only when a name without '#' resolves to an existing role; a
      // role that cannot be found still yields the fallback filter.
      throw new IllegalArgumentException("Roles are not supported");
    }
  }
  
  /**
   * Matches cases created by the named user, with substitute handling as in
   * createCreatorUserFilter.
   */
  public static class UserStartedFilter extends AbstractOperationExpressionFilter {

    public UserStartedFilter(String userName, String applicationName, Supplier<Long> securitySystemId) {
      super(userName, applicationName, securitySystemId);
    }

    @Override
    protected PersistentFilter userFilter(IUser user) {
      return createCreatorUserFilter(user.getUserToken());
    }

    @Override
    protected PersistentFilter roleFilter(IRole role) {
      // As in the involved-role case, this is only hit once an existing role has been found;
      // unknown names fall back quietly.
      throw new IllegalStateException("roles are no longer supported");
    }
  }
}
