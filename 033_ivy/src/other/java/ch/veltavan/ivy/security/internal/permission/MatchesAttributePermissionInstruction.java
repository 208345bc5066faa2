/*
 * Rule leaf that asks the context whether the checked object matches one named attribute; the
 * context caches that answer per name for the length of one check.
 */
package ch.veltavan.ivy.security.internal.permission;

class MatchesAttributePermissionInstruction implements IPermissionInstruction
{
  private String fAttributeName;
  
  MatchesAttributePermissionInstruction(String attributeName)
  {
    fAttributeName = attributeName;
  }

  @Override
  public boolean execute(IPermissionInstructionContext context)
  {
    return context.matchesAttribute(fAttributeName);
  }
  
  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder(1000);
    sb.append("MATCHES THIS");
    
    // With a null name it prints MATCHES THIS; with the name owner it prints MATCHES THIS.owner.
    if (fAttributeName!=null)
    {
      sb.append('.');
      sb.append(fAttributeName);
    }
    
    return sb.toString();
  }
}
