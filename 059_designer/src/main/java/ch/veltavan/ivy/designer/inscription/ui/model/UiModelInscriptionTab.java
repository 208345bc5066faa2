/*
 * Gives access to the tab-level UI model behind a tab.
 */
package ch.veltavan.ivy.designer.inscription.ui.model;

public interface UiModelInscriptionTab
{
  UiTabModel getModel();
}
