/*
 * Turns the value given for the isInvolved field into a filter over cases and their nested tasks.
 * An empty value means the current session, a value starting with # names a user looked up in the
 * current security context, and anything else is taken as a role name. User filters match cases
 * where the user's member names appear as task worker or case creator, combined with sets of task
 * or case states; role filters match task responsibles. The state sets are precomputed once as
 * sorted, space-separated enum names.
 */
package ch.veltavan.ivy.workflow.stats.caze.impl;

import ch.veltavan.ivy.searchengine.model.Expression;
import ch.veltavan.ivy.searchengine.model.filter.AndFilter;
import ch.veltavan.ivy.searchengine.model.filter.Filter;
import ch.veltavan.ivy.searchengine.model.filter.OrFilter;
import ch.veltavan.ivy.searchengine.model.filter.SimpleFilter;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.internal.session.AbstractUserToken;
import ch.veltavan.ivy.security.internal.session.TemporaryUserToken;
import ch.veltavan.ivy.security.restricted.ISecurityMemberRepository;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.internal.query.filter.TaskFilterFactory;
import ch.veltavan.ivy.workflow.restricted.WorkflowConfiguration;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

public class IsInvolvedExpression implements Expression {

  /**
   * Joined once at class load; each is a space-separated list used directly as a filter value.
   */
  private static final String TASK_INVOLVED_STATES = join(TaskFilterFactory.INVOLVED_STATES);
  private static final String TASK_CAN_WORK_ON_STATES = join(TaskFilterFactory.TASK_STATES_USER_CAN_WORK_ON);
  private static final String TASK_HAS_WORKED_ON_STATES = join(TaskFilterFactory.TASK_STATES_USER_HAS_WORKED_ON);
  private static final String CASE_ACTIVE_STATES = join(CaseState.ACTIVE_STATES);
  private static final String CASE_END_STATES = join(CaseState.END_STATES);

  @Override
  public Filter evaluate(String value) {
    if (value == null || value.isEmpty()) {
      // Use case: Filter by the current session
      ISession currentSession = ISession.current();
      return toUserFilter(currentSession);
    }
    if (value.startsWith("#")) {
      // Use case: Filter by a user of the current security context
      IUser user = ISecurityContext.current().users().find(value.substring(1));
      if (user == null) {
        // With no such user, falls back to matching worker or creator against the whole value,
        // leading # included, with no exclusion list.
        return toWorkerOrCreatorFilter(new String[] { value }, null);
      }
      // Wraps the found user in a token so the same member-name logic as for sessions applies.
      IUserToken token = new TemporaryUserToken(user);
      return toUserFilter(token);
    }
    // Use case: Filter by a role
    return toRoleFilter(value);
  }

  private Filter toUserFilter(IUserToken token) {
    // Member names are gathered with substitutes included.
    AbstractUserToken.Filter result = getMemberNames(token, IUserToken.SubstituteInclusion.INCLUDE);
    return switch (result.match()) {
      case NONE -> {
        throw new IllegalStateException("anonymous sessions are not supported");
      }
      // ALL drops the name match, leaving any case with a task in an involved state.
      case ALL -> Filter.and(toTaskInvolvedStateFilter());
      case SPECIFIED ->
        toWorkerOrCreatorFilter(result.values(), getSubstituteHistoryMemberNames(token));
    };
  }

  private AbstractUserToken.Filter getMemberNames(IUserToken token, IUserToken.SubstituteInclusion substituteInclusion) {
    var options = ISecurityMemberRepository.SecurityMemberFilterOptions.create()
            .substitute(substituteInclusion)
            .toOptions();
    // The cast requires every token passed in to be an AbstractUserToken; any other IUserToken
    // type fails with ClassCastException.
    return ((AbstractUserToken)token)
            .createSecurityMemberFilter(options, ISecurityMember::getMemberName);
  }

  private String[] getSubstituteHistoryMemberNames(IUserToken token) {
    // Null tells toWorkerOrCreatorFilter to use one name list for past and present work; otherwise
    // past work is matched only against names gathered without substitutes.
    if (WorkflowConfiguration.getWorkflowSubstituteHistory() == IUserToken.SubstituteInclusion.INCLUDE) {
      return null;
    }
    return getMemberNames(token, IUserToken.SubstituteInclusion.EXCLUDE).values();
  }

  private OrFilter toWorkerOrCreatorFilter(String[] includedMemberNames, String[] excludedMemberNames) {
    String includedMembers = escape(includedMemberNames);
    if (excludedMemberNames == null) {
      return Filter.or(
              toTaskInvolvedWorkerFilter(includedMembers),
              toCaseCreatorFilter(includedMembers));
    }
    String excludedMembers = escape(excludedMemberNames);
    // Current work (tasks the names can work on, active cases they created) uses the list with
    // substitutes; past work (tasks worked on, ended cases) uses the list without.
    return Filter.or(
            toTaskCanWorkOnFilter(includedMembers),
            toTaskHasWorkedOnFilter(excludedMembers),
            toCaseActiveCreatorFilter(includedMembers),
            toCaseEndedCreatorFilter(excludedMembers));
  }

  /**
   * Quotes each name and joins them with single spaces; the names alice and o"neil give "alice"
   * "o\"neil". An empty array gives an empty string.
   */
  private String escape(String[] includedMemberNames) {
    return Arrays.stream(includedMemberNames)
            .map(IsInvolvedExpression::escape)
            .collect(Collectors.joining(" "));
  }

  private static Filter toTaskInvolvedWorkerFilter(String members) {
    return Filter.and(
            toTaskWorkerFilter(members),
            toTaskInvolvedStateFilter());
  }

  private Filter toCaseActiveCreatorFilter(String members) {
    return Filter.and(
            toCaseCreatorFilter(members),
            toCaseActiveStateFilter());
  }

  private Filter toCaseEndedCreatorFilter(String members) {
    return Filter.and(
            toCaseCreatorFilter(members),
            toCaseEndStateFilter());
  }

  private Filter toTaskCanWorkOnFilter(String members) {
    return Filter.and(
            toTaskWorkerFilter(members),
            toTaskCanWorkOnStateFilter());
  }

  private Filter toTaskHasWorkedOnFilter(String members) {
    return Filter.and(
            toTaskWorkerFilter(members),
            toTaskHasWorkedOnStateFilter());
  }

  private static SimpleFilter toTaskWorkerFilter(String members) {
    return Filter.simple("tasks.worker.name", members);
  }

  private static Filter toCaseCreatorFilter(String members) {
    return Filter.simple("creator.name", members);
  }

  private static String escape(String memberName) {
    return "\"" + memberName.replace("\"", "\\\"") + "\"";
  }

  /**
   * Matches the quoted role as current or original responsible of a task in an involved state.
   */
  private static AndFilter toRoleFilter(String value) {
    OrFilter responsibles = Filter.or(
            Filter.simple("tasks.responsibles.name", escape(value)),
            Filter.simple("tasks.originalResponsibles.name", escape(value)));
    SimpleFilter state = toTaskInvolvedStateFilter();
    return Filter.and(
            responsibles,
            state);
  }

  private static SimpleFilter toTaskInvolvedStateFilter() {
    return Filter.simple("tasks.state", TASK_INVOLVED_STATES);
  }

  private Filter toTaskCanWorkOnStateFilter() {
    return Filter.simple("tasks.state", TASK_CAN_WORK_ON_STATES);
  }

  private Filter toTaskHasWorkedOnStateFilter() {
    return Filter.simple("tasks.state", TASK_HAS_WORKED_ON_STATES);
  }

  private static SimpleFilter toCaseActiveStateFilter() {
    return Filter.simple("state", CASE_ACTIVE_STATES);
  }

  private static SimpleFilter toCaseEndStateFilter() {
    return Filter.simple("state", CASE_END_STATES);
  }

  /**
   * Sorting makes the string independent of the set's iteration order; for example {B, A} gives "A
   * B".
   */
  private static String join(Set<? extends Enum<?>> set) {
    return set.stream().map(Enum::name).sorted().collect(Collectors.joining(" "));
  }
}
