/*
 * Binds rich dialog user context storage to one application. It reads and writes the context
 * stores of the current session user, keyed by the panel's class name and a context name, and it
 * forwards UI-state strategy lookups to the wrapped manager. Both store methods need a logged-in
 * session user and throw IllegalStateException when there is none. The four start and stop
 * lifecycle methods do nothing.
 */
package ch.veltavan.ivy.richdialog.exec.internal.usercontext;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.uistate.IComponentStatePersistenceStrategy;
import ch.veltavan.ivy.richdialog.exec.usercontext.IApplicationRichDialogUserContextManager;
import ch.veltavan.ivy.security.IRichDialogUserContext;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.SecurityManagerFactory;

import com.solvozo.base.application.ULCComponent;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public class ApplicationRichDialogUserContextManager implements
                                                     IApplicationRichDialogUserContextManager
{

  private final IApplication fApplication;

  private final RichDialogUserContextManager fRichDialogUserContextManager;

  public ApplicationRichDialogUserContextManager(RichDialogUserContextManager richDialogUserContextManager,
                  IApplication application)
  {
    fRichDialogUserContextManager = richDialogUserContextManager;
    fApplication = application;
  }

  /**
   * This method only reads from the user: a missing context produces a detached store and does not
   * create a new entry on the user.
   */
  RichDialogUserContextStore getContextStore(IRichDialogPanel richDialogPanel, String contextName)
          throws PersistencyException
  {
    assert (richDialogPanel != null) : "Parameter richDialogPanel must not be null";
    IUser sessionUser = SecurityManagerFactory.getSecurityManager().getCurrentSession().getSessionUser();
    if (sessionUser != null)
    {
      // The concrete panel class name is the key, so each subclass of a dialog gets its own
      // separate context.
      String className = richDialogPanel.getClass().getName();
      IRichDialogUserContext rdUserContext = sessionUser.getRichDialogUserContext(className, contextName);
      if (rdUserContext != null)
      {
        Anything anything = rdUserContext.getContextStore();
        assert (!anything.isNull()) : "Anyhting must not be null";
        return RichDialogUserContextStore.createFromAnything(anything);
      }
      else
      {
        // The new store carries the class name so that setRichDialogContextStore can later write
        // it back under the same key.
        return RichDialogUserContextStore.createNewStore(className, new Anything());
      }
    }
    else
    {
      throw new IllegalStateException("Can't get Context Store. User is not logged in.");
    }
  }

  void setRichDialogContextStore(RichDialogUserContextStore rdStore, String contextName)
          throws PersistencyException
  {
    assert (rdStore != null) : "Parameter rdStore must not be null";
    IUser sessionUser = SecurityManagerFactory.getSecurityManager().getCurrentSession().getSessionUser();
    if (sessionUser != null)
    {
      String className = rdStore.getClassName();
      IRichDialogUserContext richDialogContext = sessionUser.getRichDialogUserContext(className, contextName);
      // An existing user context is updated in place; otherwise one is created, so the first
      // persist of a new store adds it to the user.
      if (richDialogContext != null)
      {
        richDialogContext.setContextStore(rdStore.getAnything());
      }
      else
      {
        sessionUser.createRichDialogUserContext(className, contextName,
                rdStore.getAnything());
      }
    }
    else
    {
      throw new IllegalStateException("Can't set Context Store. User is not logged in.");
    }
  }

  /**
   * Only delegates to the wrapped manager; nothing here filters the strategies by application.
   */
  public Set<IComponentStatePersistenceStrategy> getUiStateStrategies(Class<? extends ULCComponent> componentClass)
  {
    return fRichDialogUserContextManager.getUiStateComponentStrategies(componentClass);
  }

  @Override
  public void start()
  {
    // nothing to do on start
  }

  @Override
  public void stop()
  {
    // nothing to do on stop
  }

  @Override
  public void start(IProgressMonitor monitor) throws Exception
  {
    // nothing to do on start

  }

  @Override
  public void stop(IProgressMonitor monitor) throws Exception
  {
    // nothing to do on stop

  }

  /**
   * Also used as the prefix of toString.
   */
  public String getName()
  {
    return "Rich Dialog User Context Manager of a application";
  }

  @Override
  public IApplication getApplication()
  {
    return fApplication;
  }

  @Override
  public String toString()
  {
    return getName() + " <" + fApplication.toString() + ">";
  }
}
