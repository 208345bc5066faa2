/*
 * Holds when at least one entry of a named list on the checked object matches an attribute. The
 * list comes from the context, and each entry is tested through it.
 */
package ch.veltavan.ivy.security.internal.permission.instruction;

import ch.veltavan.ivy.security.restricted.fw.IAuthorisableWithAttribute;

import java.util.List;

public class MatchesAttributeInAnyOfPermissionInstruction implements IPermissionInstruction
{
  private final String listName;
  private final String attributeName;

  public MatchesAttributeInAnyOfPermissionInstruction(String listName, String attrName)
  {
    this.listName = listName;
    this.attributeName = attrName;
  }

  @Override
  public boolean execute(IPermissionInstructionContext context)
  {
    // Returns at the first matching entry. An empty list yields false; for entries [a, b, c] where
    // only b matches, a and b are tested and c is never asked.
    List<IAuthorisableWithAttribute> list = context.getListAttribute(listName);
    for (IAuthorisableWithAttribute entry : list)
    {
      if (context.matchesAttribute(entry, attributeName))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public String toString()
  {
    return new StringBuilder(128)
            .append("MATCHES ")
            .append(attributeName)
            .append(" IN ANY OF THIS.")
            .append(this.listName)
            .toString();
  }
}
