/*
 * Contract for an editor's tabs: adding, inserting, removing, listing and selecting by index. The
 * dialog uses it to select tabs, read the current one and refresh the tab icons.
 */
package ch.veltavan.ivy.designer.inscription.ui.masks;

import ch.veltavan.ivy.designer.inscription.ui.masks.fw.IInscriptionEditorTab;

import java.util.List;

public interface TabManager
{
  void add(IInscriptionEditorTab tab);

  void add(IInscriptionEditorTab tab, int index);

  void remove(IInscriptionEditorTab tab);

  int getSelectedTabIndex();

  void setSelectedTab(int tabIndex);

  List<IInscriptionEditorTab> getTabs();

  void updateTabBarIcons();
}
