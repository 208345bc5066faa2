package ch.veltavan.ivy.process.extension;

/**
 * Defines an extended interface for UI configuration editors.
 * In addition to the parent interface, this interface receives the environment of the editor.
 */
@Deprecated(forRemoval = true, since = "13.2")
public interface IProcessExtensionConfigurationEditorEx extends ICommonProcessExtensionConfigurationEditor
{
  /**
   * Provide data from the parent scope (process model version)
   * 
   * @param environment Representation of the context-data from the parent scope, see {@link IProcessExtensionConfigurationEditorEnvironment}
   */
  @Deprecated(forRemoval = true, since = "13.2")
  public void setEnvironment(IProcessExtensionConfigurationEditorEnvironment environment);

}
