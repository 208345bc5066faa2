/*
 * Compares all users of two security contexts. It collects the user names of both, runs a
 * UserComparer for each name and returns the issue builders they accumulated in one shared list.
 */
package ch.veltavan.ivy.security.internal.context.compare.user;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.context.compare.Issue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class UsersComparer
{

  private final ISecurityContext source;
  private final ISecurityContext target;
  private final List<Issue.Builder> issues = new ArrayList<>();

  public UsersComparer(ISecurityContext source, ISecurityContext target)
  {
    this.source = source;
    this.target = target;
  }

  public List<Issue.Builder> run()
  {
    // Names are de-duplicated and sorted, so each user is compared once and in a fixed order,
    // which also decides which users still fall under UserComparer's 10,000-issue cap.
    Stream.concat(toNames(source), toNames(target))
          .distinct()
          .sorted()
          .forEach(this::compare);
    return issues;
  }

  private void compare(String name)
  {
    // Either lookup may yield null; UserComparer reads a null side as the user existing on the
    // other side only.
    IUser sourceUser     = source.users().find(name);
    IUser targetUser     = target.users().find(name);
    var context = new Context(issues, name, source, sourceUser, target, targetUser);
    new UserComparer(context).run();
  }

  private Stream<String> toNames(ISecurityContext context) {
    return context.users().paged().stream()
            .map(ISecurityMember::getName);
  }

}
