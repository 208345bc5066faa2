/*
 * Tests one named attribute of the checked object itself by delegating to the context.
 */
package ch.veltavan.ivy.security.internal.permission.instruction;

class MatchesAttributePermissionInstruction implements IPermissionInstruction
{
  private final String attributeName;

  MatchesAttributePermissionInstruction(String attributeName)
  {
    this.attributeName = attributeName;
  }

  @Override
  public boolean execute(IPermissionInstructionContext context)
  {
    return context.matchesAttribute(attributeName);
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder(1000)
        .append("MATCHES THIS");
    
    // A null name renders as plain MATCHES THIS, while a name such as owner renders as MATCHES
    // THIS.owner.
    if (attributeName != null)
    {
      builder.append('.').append(attributeName);
    }
    return builder.toString();
  }
}
