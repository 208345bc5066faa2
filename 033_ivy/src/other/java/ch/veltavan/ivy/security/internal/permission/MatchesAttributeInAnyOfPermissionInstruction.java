package ch.veltavan.ivy.security.internal.permission;

import ch.veltavan.ivy.security.restricted.fw.IAuthorisableWithAttribute;

import java.util.List;

/**
 * Succeeds if at least one element of the named list attribute matches the attribute. This is the
 * any counterpart of MatchesAttributeInAllOfPermissionInstruction.
 */
public class MatchesAttributeInAnyOfPermissionInstruction implements IPermissionInstruction
{
  private String fListName;
  private String fAttributeName;

  /**
   * Construct a new instruction just refering to an attribute name.
   * 
   * @param listName name of the attribute list, e.g. "abc" refers to {@link IUser#getAbc()} or
   *          {@link IAuthorisable#getAbc()}, must not be <code>null</code>
   * @param attrName the attribute name must not be <code>null</code>
   */
  public MatchesAttributeInAnyOfPermissionInstruction(String listName, String attrName)
  {
    assert listName != null : "Parameter listName must not be null";
    assert attrName != null : "Parameter attrName must not be null";
    fListName = listName;
    fAttributeName = attrName;
  }

  /*
   * (non-Javadoc)
   * @see ch.veltavan.ivy.security.internal.permission.IPermissionInstruction#execute(ch.veltavan.ivy.security.
   * internal.permission.IPermissionInstructionContext)
   */
  @Override
  public boolean execute(IPermissionInstructionContext context)
  {
    // An empty list yields false, whereas the all-of variant yields true.
    List<IAuthorisableWithAttribute> list = context.getListAttribute(fListName);
    for (IAuthorisableWithAttribute authorisable : list)
    {
      // Returns at the first matching element, so later elements are not evaluated.
      if (context.matchesAttribute(authorisable, fAttributeName))
      {
        return true;
      }
    }
    return false;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder(128);
    sb.append("MATCHES ");
    sb.append(fAttributeName);
    sb.append(" IN ANY OF THIS.");
    sb.append(fListName);
    return sb.toString();
  }
}
