/*
 * Holds when every entry of a named list on the checked object matches an attribute. The list
 * comes from the context, and each entry is tested through the context.
 */
package ch.veltavan.ivy.security.internal.permission.instruction;

import ch.veltavan.ivy.security.restricted.fw.IAuthorisableWithAttribute;

import java.util.List;

public class MatchesAttributeInAllOfPermissionInstruction implements IPermissionInstruction
{
  private final String listName;
  private final String attributeName;

  public MatchesAttributeInAllOfPermissionInstruction(String listName, String attrName)
  {
    this.listName = listName;
    this.attributeName = attrName;
  }

  @Override
  public boolean execute(IPermissionInstructionContext context)
  {
    // Stops at the first entry that does not match. An empty list yields true because the loop
    // never runs; for entries [a, b] where a fails, the result is false and b is never tested.
    List<IAuthorisableWithAttribute> list = context.getListAttribute(listName);
    for (IAuthorisableWithAttribute entry : list)
    {
      if (!context.matchesAttribute(entry, attributeName))
      {
        return false;
      }
    }
    return true;
  }

  @Override
  public String toString()
  {
    return new StringBuilder(128)
            .append("MATCHES ")
            .append(attributeName)
            .append(" IN ALL OF THIS.")
            .append(this.listName)
            .toString();
  }
}
