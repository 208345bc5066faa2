/*
 * A workbench window action that opens the preference dialog on one main page. The main page is
 * looked up by id in the workbench preference manager. The ids of its direct sub nodes are
 * collected and passed as the list of pages the dialog displays. The lifecycle and selection
 * callbacks do nothing.
 */
package ch.veltavan.ivy.designer.action;

import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class OpenXpertIvyPreferencesAction implements IWorkbenchWindowActionDelegate
{
  private static final Logger LOGGER = Logger.getPackageLogger(OpenXpertIvyPreferencesAction.class);

  @Override
  public void dispose()
  {}

  @Override
  public void init(IWorkbenchWindow window)
  {}

  @Override
  public void run(IAction dummy)
  {
    PreferenceManager preferenceManager = PlatformUI.getWorkbench().getPreferenceManager();
    String idMainPage = "ch.veltavan.ivy.designer.process.ui.preferences.GeneralPreferencePage";
    IPreferenceNode preferenceNode = preferenceManager.find(idMainPage);
    // If no page is registered under this id, the error is logged and no dialog opens.
    if (preferenceNode == null)
    {
      LOGGER.error("Can not find the preferencepage \"" + idMainPage + "\"");
      return;
    }
    List<String> subNodeList = new ArrayList<String>();

    // Only direct children are collected; pages nested deeper are not added to the list.
    for (IPreferenceNode subNode : preferenceNode.getSubNodes())
    {
      subNodeList.add(subNode.getId());
    }

    PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, idMainPage, subNodeList.toArray(new String[subNodeList.size()]), null);
    dialog.open();
  }

  @Override
  public void selectionChanged(IAction dummy, ISelection selection)
  {}
}
