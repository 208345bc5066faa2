package ch.veltavan.ivy.process.extension.ui;

/**
 * Field editor that also exposes a config key identifying it.
 */
public interface IUiFieldConfigurable extends IUiFieldEditor
{
  /**
   * Unique identifier for this configurable field
   *
   * @return the config key of this field
   */
  String getConfigKey();
}
