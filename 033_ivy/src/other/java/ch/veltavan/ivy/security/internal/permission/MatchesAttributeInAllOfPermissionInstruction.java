package ch.veltavan.ivy.security.internal.permission;

import ch.veltavan.ivy.security.restricted.fw.IAuthorisableWithAttribute;

import java.util.List;

public class MatchesAttributeInAllOfPermissionInstruction implements IPermissionInstruction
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
  public MatchesAttributeInAllOfPermissionInstruction(String listName, String attrName)
  {
    assert listName != null : "Parameter listName must not be null";
    assert attrName != null : "Parameter attrName must not be null";
    fListName = listName;
    fAttributeName = attrName;
  }

  @Override
  public boolean execute(IPermissionInstructionContext context)
  {
    // The context caches the list per list name for the duration of one check.
    List<IAuthorisableWithAttribute> list = context.getListAttribute(fListName);
    // An empty list passes: with no element to fail, the rule evaluates to true.
    for (IAuthorisableWithAttribute authorisable : list)
    {
      // Stops at the first element that does not match, so later elements are not evaluated.
      if (!context.matchesAttribute(authorisable, fAttributeName))
      {
        return false;
      }
    }
    return true;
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
    sb.append(" IN ALL OF THIS.");
    sb.append(fListName);
    return sb.toString();
  }
}
