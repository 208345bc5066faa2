/*
 * Turns the value of the canWorkOn search term into a search engine filter that selects tasks a
 * user or role may work on. evaluate picks the case: no value means the current session's user, a
 * value starting with '#' names a user, and anything else is taken as a role name. User cases go
 * through the token's security member filter and end in an OR of a responsible filter and a worker
 * filter, each ANDed with a task state filter. All field names share the prefix given at
 * construction.
 */
package ch.veltavan.ivy.workflow.stats.task.impl;

import ch.veltavan.ivy.searchengine.model.Expression;
import ch.veltavan.ivy.searchengine.model.filter.AndFilter;
import ch.veltavan.ivy.searchengine.model.filter.Filter;
import ch.veltavan.ivy.searchengine.model.filter.SimpleFilter;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.IUserToken.SubstituteInclusion;
import ch.veltavan.ivy.security.internal.session.AbstractUserToken;
import ch.veltavan.ivy.security.internal.session.TemporaryUserToken;
import ch.veltavan.ivy.security.restricted.ISecurityMemberRepository.SecurityMemberFilterOptions;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.query.filter.TaskFilterFactory;

import java.util.Arrays;
import java.util.stream.Collectors;

public class CanWorkOnExpression implements Expression
{
  private final String workerField;
  private final String responsibleField;
  private final String stateField;

  public CanWorkOnExpression()
  {
    this("");
  }

  /**
   * The prefix is prepended verbatim, so "task." yields "task.worker.name",
   * "task.responsibles.name" and "task.state"; the no-arg constructor uses no prefix.
   */
  public CanWorkOnExpression(String prefix)
  {
    this.workerField = prefix + "worker.name";
    this.responsibleField = prefix + "responsibles.name";
    this.stateField = prefix + "state";
  }

  @Override
  public Filter evaluate(String value)
  {
    if (value == null || value.isEmpty())
    {
      return toUserFilter(ISession.current());
    }
    if (value.startsWith("#"))
    {
      IUser user = ISecurityContext.current().users().find(value.substring(1));
      // If no user has the name after '#', the whole value, '#' included, is matched as given
      // against responsibles and worker.
      if (user == null)
      {
        return Filter.or(
            toResponsibleFilter(value),
            toWorkerFilter(value));
      }

      var token = new TemporaryUserToken(user);
      return toUserFilter(token);
    }
    else
    {
      return toRoleFilter(value);
    }
  }

  private Filter toUserFilter(IUserToken token)
  {
    var options = SecurityMemberFilterOptions.create()
        .substitute(SubstituteInclusion.INCLUDE)
        .onlyUsers().toOptions();
    AbstractUserToken.Filter result = ((AbstractUserToken) token).createSecurityMemberFilter(options, ISecurityMember::getMemberName);
    
    // ALL leaves only the state condition with no member restriction, NONE is rejected with an
    // exception, and SPECIFIED matches tasks the user is responsible for or is working on.
    return switch (result.match())
    {
      case ALL -> Filter.and(
          toStateFilter(TaskFilterFactory.CAN_WORK_ON_STATES_FOR_USERS));
      case NONE -> throw new IllegalStateException("anonymous sessions are not supported");
      case SPECIFIED -> Filter.or(
          toUserResponsibleFilter(token),
          toWorkerFilter(result.values()));
    };
  }
  
  /**
   * Unlike toUserFilter, these options do not restrict the result to users, so the responsible
   * names are not limited to user members; substitutes are included in both.
   */
  private Filter toUserResponsibleFilter(IUserToken token)
  {
    var options = SecurityMemberFilterOptions.create()
        .substitute(SubstituteInclusion.INCLUDE)
        .toOptions();
    AbstractUserToken.Filter result = ((AbstractUserToken) token).createSecurityMemberFilter(options, ISecurityMember::getMemberName);
    return toResponsibleFilter(result.values());
  }

  /**
   * All names go into one simple filter value, each quoted and separated by spaces: the names a
   * and b"c give "a" "b\"c".
   */
  private Filter toWorkerFilter(String ... memberNames)
  {
    return Filter.and(
        Filter.simple(workerField, Arrays.stream(memberNames)
            .map(this::escape)
            .collect(Collectors.joining(" "))),
        toStateFilter(TaskFilterFactory.CAN_WORK_ON_STATES_FOR_USERS));
  }

  /**
   * Responsible matches are limited to SUSPENDED tasks, whereas worker matches accept any state in
   * CAN_WORK_ON_STATES_FOR_USERS.
   */
  private Filter toResponsibleFilter(String ... memberNames)
  {
    return Filter.and(
        Filter.simple(responsibleField, Arrays.stream(memberNames)
            .map(this::escape)
            .collect(Collectors.joining(" "))),
        toStateFilter(TaskState.SUSPENDED));
  }

  private String escape(String memberName)
  {
    return "\"" + memberName.replace("\"", "\\\"") + "\"";
  }
  
  private SimpleFilter toStateFilter(TaskState ... states)
  {
    return Filter.simple(stateField,
        Arrays.stream(states)
        .map(TaskState::name)
        .collect(Collectors.joining(" ")));
  }

  private AndFilter toRoleFilter(String value)
  {
    return Filter.and(
            Filter.simple(responsibleField, escape(value)),
            toStateFilter(TaskFilterFactory.CAN_WORK_ON_STATES_FOR_ROLES));
  }
}
