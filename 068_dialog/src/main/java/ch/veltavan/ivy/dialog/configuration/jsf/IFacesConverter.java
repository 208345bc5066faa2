package ch.veltavan.ivy.dialog.configuration.jsf;

/**
 * One JSF converter declared by a project, as collected by JsfProjectConfiguration.
 */
public interface IFacesConverter
{
  /**
   * The identifier of this converter.
   */
  public String getConverterId();

  /**
   * The class name of the converter.
   */
  public String getConverterClass();

  /**
   * The class name of the model object to which this converter can be applied.
   */
  public String getForClass();
}
