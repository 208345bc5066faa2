package ch.veltavan.ivy.richdialog.exec.usercontext;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.richdialog.exec.internal.usercontext.RichDialogUserContextManager;
import ch.veltavan.ivy.richdialog.exec.uistate.IComponentStatePersistenceStrategy;

import com.google.inject.ImplementedBy;
import com.solvozo.base.application.ULCComponent;

import java.util.Set;

/**
 * Interface of the {@link IRichDialogUserContextManager}. The {@link IRichDialogUserContextManager} provides each
 * {@link IApplication} its own {@link IApplicationRichDialogUserContextManager} implementation.
 * 
 */
@ImplementedBy(RichDialogUserContextManager.class)
public interface IRichDialogUserContextManager extends IManager
{
  /**
   * Returns the Manager for the specified {@link IApplication}.
   * 
   * @return the Manager for the specified {@link IApplication}. Can be <code>null</code> if the manager hasn't been
   *         started.
   */
  IApplicationRichDialogUserContextManager getRichDialogUserContextManagerForApplication(IApplication app);

  Set<IComponentStatePersistenceStrategy> getUiStateComponentStrategies(Class<? extends ULCComponent> componentClass);

  void addUiStateComponentProvider(IComponentStatePersistenceStrategy provider);

  void removeUiStateComponentProvider(IComponentStatePersistenceStrategy provider);
}
