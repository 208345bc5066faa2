/*
 * Command state that holds only an in-memory value, used to hand the current editor to a command's
 * handler under ID. shouldPersist returns false, and load and save throw.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action;

import org.eclipse.jface.commands.PersistentState;
import org.eclipse.jface.preference.IPreferenceStore;

public class CommandState extends PersistentState
{
  
  public static final String ID = "ch.veltavan.ivy.designer.ui.command.ivyscripteditor.state";

  @Override
  public boolean shouldPersist()
  {
    return false;
  }

  @Override
  public void load(IPreferenceStore store, String preferenceKey)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void save(IPreferenceStore store, String preferenceKey)
  {
    throw new UnsupportedOperationException();
  }

}
