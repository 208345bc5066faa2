// Stand-in for an Eclipse validation framework bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.validation.internal;

/** Description of a validator of the older kind. */
public class ValidatorMetaData
{
  private final String validatorUniqueName;

  public ValidatorMetaData(String validatorUniqueName)
  {
    this.validatorUniqueName = validatorUniqueName;
  }

  public String getValidatorUniqueName()
  {
    return validatorUniqueName;
  }
}
