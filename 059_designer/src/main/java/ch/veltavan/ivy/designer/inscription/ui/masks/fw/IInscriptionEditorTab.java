package ch.veltavan.ivy.designer.inscription.ui.masks.fw;

import ch.veltavan.ivy.process.IProcessConfigurator;

public interface IInscriptionEditorTab
{
  /**
   * Gets the name of the editor tab
   *
   * @return the name of the tab
   */
  String getTabName();

  /**
   * Writes the tab's values into the model through the given configurator. It is the counterpart
   * of updateFromModel.
   */
  void applyToModel(IProcessConfigurator processConfigurator);

  /**
   * Update the textelements etc. from model.
   */
  void updateFromModel();

}
