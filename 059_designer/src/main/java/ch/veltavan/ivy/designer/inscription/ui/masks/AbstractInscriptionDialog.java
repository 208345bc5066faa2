/*
 * Base for inscription dialogs: it sets a resizable shell with close, maximize and minimize, and
 * an optional title. It fixes how the dialog area is built, so that a subclass's content gets the
 * dialog font and its dispose hook runs when the parent is disposed. It also rewires the help
 * button so that the help control takes focus before the original action runs.
 */
package ch.veltavan.ivy.designer.inscription.ui.masks;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Superclass for all inscription dialogs with some specific properties, e.g. the help button
 * forces the focus onto the help control before its action runs.
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractInscriptionDialog extends TrayDialog
{
  /**
   * A null title leaves the shell text unchanged in configureShell.
   */
  private String title;

  public AbstractInscriptionDialog(IShellProvider parentShell, String _title)
  {
    this(parentShell.getShell(), _title);
  }

  public AbstractInscriptionDialog(Shell parentShell, String _title)
  {
    super(parentShell);
    this.title = _title;
    setShellStyle(SWT.CLOSE | SWT.MAX | SWT.MIN | SWT.RESIZE);
  }

  /*
   * @see Dialog#createDialogArea(Composite)
   */
  @Override
  protected final Control createDialogArea(Composite parent)
  {
    Control created = createDialogAreaInternal(parent);
    applyDialogFont(created);
    // Ties the dispose hook to the parent's lifetime, so subclasses can free resources whenever
    // the dialog area is torn down.
    parent.addDisposeListener(new DisposeListener()
    {
      @Override
      public void widgetDisposed(DisposeEvent e)
      {
        dispose();
      }
    });
    return created;
  }

  protected abstract Control createDialogAreaInternal(Composite parent);

  /**
   * Empty by default; subclasses override it to release resources when the dialog area's parent is
   * disposed.
   */
  protected void dispose()
  {
    // nothing to do
  }

  @Override
  protected void configureShell(Shell newShell)
  {
    super.configureShell(newShell);
    if (title != null)
    {
      newShell.setText(title);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Control createHelpControl(Composite parent)
  {
    Control helpControl = super.createHelpControl(parent);
    // Only a toolbar with at least one item is changed; any other help control is returned as the
    // superclass built it.
    if (helpControl instanceof ToolBar)
    {
      ToolBar toolbar = (ToolBar) helpControl;
      if (toolbar.getItemCount() > 0)
      {
        ToolItem item = toolbar.getItem(0);
        Listener[] listeners = item.getListeners(SWT.Selection);
        // Each listener of the first item is removed and then added back wrapped, so after the
        // loop the wrappers sit in the original order: for listeners A and B the list goes from
        // A,B to B,wA and then to wA,wB.
        for (Listener listener : listeners)
        {
          item.removeListener(SWT.Selection, listener);
          item.addListener(SWT.Selection, new WrappedSelectionListenerForFocus(listener, helpControl));
        }

        return helpControl;
      }
    }
    return helpControl;
  }

  /**
   * Decorates a selection listener so that focus moves to the help control before the wrapped
   * listener handles the event.
   */
  private final class WrappedSelectionListenerForFocus implements Listener
  {
    private final Listener fListener;
    private final Control fHelpControl;

    private WrappedSelectionListenerForFocus(Listener listener, Control helpControl)
    {
      fListener = listener;
      fHelpControl = helpControl;
    }

    @Override
    public void handleEvent(Event event)
    {
      fHelpControl.forceFocus();
      fListener.handleEvent(event);
    }
  }
}
