/*
 * Compares the named properties of a CompareContext's source and target members and records a
 * PROPERTY issue for each name whose values differ. Each issue's solver writes the source value to
 * the target through CompareContext.setProperty. A null value there means the property is removed.
 */
package ch.veltavan.ivy.security.internal.context.compare.member;

import static ch.veltavan.ivy.security.context.compare.Issue.What.PROPERTY;
import static ch.veltavan.ivy.security.context.compare.Solver.Type.CREATE;
import static ch.veltavan.ivy.security.context.compare.Solver.Type.DELETE;
import static ch.veltavan.ivy.security.context.compare.Solver.Type.UPDATE;

import ch.veltavan.ivy.security.context.compare.Solver;

import java.util.Objects;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class MemberPropertyComparer
{
  private final CompareContext context;

  public MemberPropertyComparer(CompareContext context)
  {
    this.context = context;
  }

  public void compare()
  {
    // Takes the union of names from both sides, with no duplicates and sorted. Issues therefore
    // appear in alphabetical name order.
    var names = Stream.concat(context.propertiesSource().stream(), context.propertiesTarget().stream())
    .distinct()
    .sorted()
    .toList();

    for (var name : names)
    {
      var prop1 = context.propertySource(name);
      var prop2 = context.propertyTarget(name);
      // A null value means the property is absent on that side. Objects.equals treats two nulls as
      // equal, so no issue is made for them.
      if (!Objects.equals(prop2, prop1))
      {
        var shortProp1 = abbreviate(prop1);
        var shortProp2 = abbreviate(prop2);
        var builder = context.issue(PROPERTY)
          .name(name)
          .source(shortProp1)
          .target(shortProp2);

        // Example: source null and target "x" gives DELETE, source "x" and target null gives
        // CREATE, and "x" versus "y" gives UPDATE.
        var type = UPDATE;
        if (prop1 == null)
        {
          type = DELETE;
        }
        else if (prop2 == null)
        {
          type = CREATE;
        }
        var solver = new Solver(type, () -> {
          // Uses the full prop1 rather than the abbreviated text. A null prop1 asks the context to
          // remove the property.
          context.setProperty(name, prop1);
        });
        builder.solver(solver);
      }
    }
  }

  /**
   * StringUtils.abbreviate returns null for null and ends longer text with "..." so it fits in 200
   * characters. It only shortens what the issue shows.
   */
  private String abbreviate(String value)
  {
    return StringUtils.abbreviate(value, 200);
  }
}
