package ch.veltavan.ivy.richdialog.component.event;

import com.solvozo.base.application.event.IEventListener;

/**
 * <p>
 * Interface for listener of tree load event.
 * </p>
 * 
 */
public interface ITreeLoadListener extends IEventListener
{
    /**
     * Receives the event that carries the tree node to be loaded.
     */
    public void treeNeedsLoading(TreeLoadEvent ev);
}
