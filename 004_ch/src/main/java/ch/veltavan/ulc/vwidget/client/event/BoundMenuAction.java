/*
 * Provides a Swing action base that chains two steps for one event: the action given at
 * construction runs first with the same event, then the subclass hook runs.
 */
package ch.veltavan.ulc.vwidget.client.event;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Runs an optional first action and then {@link #lastActionPerformed(ActionEvent)}.
 */
public abstract class BoundMenuAction extends AbstractAction
{
    
    private static final long  serialVersionUID = 1L;
    private Action             fFirstAction;
    
    public BoundMenuAction(Action firstAction)
    {
        fFirstAction = firstAction;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // A null first action is allowed; in that case only the subclass hook runs.
        if (fFirstAction != null)
        {
            fFirstAction.actionPerformed(e);
        }
        
        lastActionPerformed(e);
    }

    public abstract void lastActionPerformed(ActionEvent e);
}
