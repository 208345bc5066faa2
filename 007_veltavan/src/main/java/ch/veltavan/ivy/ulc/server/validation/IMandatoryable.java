package ch.veltavan.ivy.ulc.server.validation;

/**
 * An input element that can be mandatory: as long as it holds no input, its container is not
 * valid.
 */
public interface IMandatoryable
{
  boolean isMandatory();

  void setMandatory(boolean mandatory);
}
