package ch.veltavan.ivy.security.internal.context.compare.role;

import static ch.veltavan.ivy.security.context.compare.Issue.What.ATTRIBUTE;
import static ch.veltavan.ivy.security.context.compare.Solver.Type.UPDATE;

import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.context.compare.Solver;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Compares four role attributes between the context's source and target roles and records an
 * ATTRIBUTE issue for each attribute that differs. Each attribute is given as a label, a getter
 * and a setter. Each issue carries an UPDATE solver that writes the source value onto the target
 * role.
 */
public class RoleAttributeComparer
{
  private final Context context;

  public RoleAttributeComparer(Context context)
  {
    this.context = context;
  }

  public void compare()
  {
    // The name getter comes from ISecurityMember and the setter from IRole.
    compare("Name", ISecurityMember::getName, IRole::setName);
    compare("DisplayName", IRole::getDisplayName, IRole::setDisplayName);
    compare("Description", IRole::getDescription, IRole::setDescription);
    compare("ExternalName", IRole::getExternalName, IRole::setExternalName);
  }

  private void compare(String property, Function<IRole, String> get, BiConsumer<IRole, String> set)
  {
    var source = get.apply(this.context.source());
    var target = get.apply(this.context.target());
    // Objects.equals lets null on both sides count as equal, so a missing value on only one side
    // is reported.
    if (!Objects.equals(source, target))
    {
      var builder = this.context.issue(ATTRIBUTE)
              .name(property)
              .source(source)
              .target(target);
      // A null setter would leave the issue without a solver. All four current callers pass one.
      if (set != null)
      {
        var solver = new Solver(UPDATE, () -> {
          // source was read during the comparison, so the solver writes that earlier value even if
          // the source role changes afterwards.
          set.accept(this.context.target(), source);
        });
        builder.solver(solver);
      }
    }
  }
}
