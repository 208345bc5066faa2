/*
 * A tree change listener whose cached events pair a TreePath with a TreeChangedEvent. Subclasses
 * must implement changed themselves, so whether to queue or forward is up to them.
 */
package ch.veltavan.ivy.richdialog.widgets.components.models;

import ch.veltavan.ivy.scripting.objects.util.ITreeChangeListener;
import ch.veltavan.ivy.scripting.objects.util.TreeChangedEvent;
import ch.veltavan.util.Pair;

import com.solvozo.base.application.tree.TreePath;

public abstract class AbstractTreeChangeListener extends
    AbstractCachingChangeListener<TreeChangedEvent, Pair<TreePath, TreeChangedEvent>> implements
    ITreeChangeListener
{
  @Override
  public abstract void changed(TreeChangedEvent event);

}
