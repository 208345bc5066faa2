package ch.veltavan.ivy.process.extension.ui;

import ch.veltavan.ivy.process.extension.IProcessExtensionConfigurationEditorEnvironment;
import ch.veltavan.ivy.process.extension.impl.ConfigurableExtensionEditor;

/**
 * Implement the {@link #initUiFields(ExtensionUiBuilder)} method to build
 * the User Interface for the extension configuration.
 */
public abstract class UiEditorExtension extends ConfigurableExtensionEditor
{
  /**
   * Build your UI during calls to this method.
   *
   * @param builder The builder
   */
  public abstract void initUiFields(ExtensionUiBuilder builder);

  /**
   * @param environment The editor environment
   *
   * @deprecated is not required anymore and will have no effect
   */
  @Deprecated(forRemoval = true, since = "13.2")
  @Override
  public void setEnvironment( IProcessExtensionConfigurationEditorEnvironment environment )
  {
     // noop
  }
}
