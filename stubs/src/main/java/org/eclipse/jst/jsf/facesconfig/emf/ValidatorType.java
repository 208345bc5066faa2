// Stand-in for the Eclipse JSF tooling faces-config model (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facesconfig.emf;

/** A {@code <validator>} element of a faces-config: its id and its class. */
public class ValidatorType
{
  private ValidatorIdType validatorId;
  private ValidatorClassType validatorClass;

  public ValidatorIdType getValidatorId()
  {
    return validatorId;
  }

  public void setValidatorId(ValidatorIdType validatorId)
  {
    this.validatorId = validatorId;
  }

  public ValidatorClassType getValidatorClass()
  {
    return validatorClass;
  }

  public void setValidatorClass(ValidatorClassType validatorClass)
  {
    this.validatorClass = validatorClass;
  }
}
