package ch.veltavan.ivy.process.extension.impl;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.process.extension.IProcessExtensionConfigurationEditorEnvironment;
import ch.veltavan.ivy.process.extension.IProcessExtensionConfigurationEditorEx;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * This is the abstract base class for all editor panels that can be used to configure {@link IProcessExtension}s.
 */
@PublicAPI
@Deprecated(since = "9.4", forRemoval = true)
public abstract class AbstractProcessExtensionConfigurationEditor extends ConfigurableExtensionEditor
    implements IProcessExtensionConfigurationEditorEx
{

  /** The panel that holds several GUI elements. */
  private Container panel;

  public AbstractProcessExtensionConfigurationEditor()
  {
    super();
  }

  @Override
  public void setEnvironment(IProcessExtensionConfigurationEditorEnvironment environment)
  {
    // Only checked when assertions are enabled; otherwise a null environment is passed on to
    // createEditorPanelContent.
    assert environment != null : "Parameter environment must not be null";
    // Each call builds a new container and replaces the previous one, so content added to an
    // earlier panel is no longer returned by getComponent.
    panel = createEditorPanel();
    // Must run after the panel is created, because subclasses fill the very container that
    // getComponent later returns.
    createEditorPanelContent(panel, environment);
  }

  @Override
  @Deprecated(since = "9.4", forRemoval = true)
  public Component getComponent()
  {
    // Null until setEnvironment has been called.
    return panel;
  }

  /**
   * @return The container that will be displayed to the user. The default implementation returns a {@link JPanel}. You
   *         may override this method in order to return a different container.
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  protected Container createEditorPanel()
  {
    return new JPanel(new GridBagLayout());
  }

  /**
   * Called, before the editor panel is shown to the user.
   * 
   * @param editorPanel the panel that will be shown in the IDE
   * @param editorEnvironment - Information regarding the editor
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  protected void createEditorPanelContent(Container editorPanel,
          IProcessExtensionConfigurationEditorEnvironment editorEnvironment)
  {
    // nothing to do
  }

  /**
   * By default, this method returns false, meaning that the editor should not fill all the space available in the
   * configuration dialog, so that editors with few components do not occupy the whole size of the dialog. Override
   * this method to return true if the editor should fill all the space available.
   * 
   * @return false by default. Override the method to return true if the size of the editor should be stretched to
   *         the dialog size.
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  public boolean shouldEditorFillAllSpace()
  {
    return false;
  }
}
