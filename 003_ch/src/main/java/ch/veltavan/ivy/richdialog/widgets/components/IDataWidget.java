package ch.veltavan.ivy.richdialog.widgets.components;

/**
 * Every component which uses the ListModel must implement this interface. The model value for the saved
 * configuration is given to the component and it must create a default model if no value is found.
 */
public interface IDataWidget<T>
{

  /**
   * The flag lets a caller set the model without uploading the client-side model.
   */
  public void setModelInternal(T value, boolean uploadClientSideModel);

  public T createDefaultModel(String factoryClass);

  public ModelConfigurationProps getModelConfigurationObject();

  public void setModelToULCComponent(T value);

  public void setEnabled(boolean value);
}
