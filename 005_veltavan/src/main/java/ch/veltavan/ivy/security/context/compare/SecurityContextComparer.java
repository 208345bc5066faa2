/*
 * Compares two security contexts by running a user comparer and a role comparer over the same
 * source and target, then joins their results, user results first, and turns each into an Issue.
 */
package ch.veltavan.ivy.security.context.compare;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.internal.context.compare.role.RolesComparer;
import ch.veltavan.ivy.security.internal.context.compare.user.UsersComparer;

import java.util.List;
import java.util.stream.Stream;

public class SecurityContextComparer
{
  private final ISecurityContext source;
  private final ISecurityContext target;

  public SecurityContextComparer(ISecurityContext source, ISecurityContext target)
  {
    this.source = source;
    this.target = target;
  }

  public List<Issue> run()
  {
    // New comparers are built on each call, so run can be called repeatedly; Stream.concat keeps
    // all user issues ahead of all role issues in the returned unmodifiable list.
    return Stream.concat(
            new UsersComparer(source, target).run().stream(),
            new RolesComparer(source, target).run().stream())
            .map(Issue.Builder::toIssue)
            .toList();
  }
}
