/*
 * Holds one named validation configuration: its ANYTHING model and the ULC data type built for it.
 * The descriptive getters read keys from the model on every call and fall back to defaults.
 * Equality, hash code and ordering all depend on the name alone.
 */
package ch.veltavan.ivy.richdialog.widgets.validation.internal;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.richdialog.widgets.validation.IValidationConfiguration;

import com.solvozo.base.application.datatype.IDataType;

public class ValidationConfigurationImpl implements IValidationConfiguration
{
  private Anything fDataModel;
  private IDataType fUlcDataType;
  private String fName;

  public ValidationConfigurationImpl(String name, Anything dataModel, IDataType ulcDataType)
  {
    fName = name;
    fDataModel = dataModel;
    fUlcDataType = ulcDataType;
  }

  @Override
  public String getName()
  {
    return fName;
  }

  @Override
  public String getDescription()
  {
    return fDataModel.get(ValidationConstants.CONFIG_DESCRIPTION).asString("");
  }

  @Override
  public IDataType getUlcDataType()
  {
    return fUlcDataType;
  }

  @Override
  public String getMessage()
  {
    return fDataModel.get(ValidationConstants.CONFIG_VALIDATION_MESSAGE).asString("");
  }

  @Override
  public String getValidationState()
  {
    // With no stored state, the value defaults to "Error".
    return fDataModel.get(ValidationConstants.CONFIG_VALIDATION_STATE).asString("Error");
  }

  @Override
  public String toString()
  {
    return fName;
  }

  /**
   * Two configurations with the same name are equal even when their models or data types differ.
   * hashCode and compareTo use the same name, so the three stay consistent.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    else if (obj instanceof ValidationConfigurationImpl)
    {
      ValidationConfigurationImpl other = (ValidationConfigurationImpl) obj;
      return fName.equals(other.fName);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return fName.hashCode();
  }

  @Override
  public int compareTo(IValidationConfiguration other)
  {
    return getName().compareTo(other.getName());
  }
}
