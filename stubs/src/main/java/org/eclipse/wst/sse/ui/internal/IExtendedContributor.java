// Stand-in for the Eclipse web tools structured source editing (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.ui.internal;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IEditorActionBarContributor;

/** An editor action bar contributor that also fills pop-up menus and updates its tool bar. */
public interface IExtendedContributor extends IEditorActionBarContributor
{
  void contributeToMenu(IMenuManager menu);

  void contributeToToolBar(IToolBarManager toolBarManager);

  void contributeToStatusLine(IStatusLineManager manager);

  void contributeToPopupMenu(IMenuManager menu);

  void updateToolbarActions();
}
