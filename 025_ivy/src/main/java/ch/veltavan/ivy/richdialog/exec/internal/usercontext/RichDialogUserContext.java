/*
 * Holds the per-user context of one rich dialog panel, made up of string attributes and widget UI
 * state in a context store. The store is loaded lazily on first use and then cached. A context
 * without a parent loads its store from the application manager under the expanded context name.
 * An embedded context takes a sub-store from its parent's store and persists by persisting its
 * parent. UI-state store and restore go through a RichDialogUiStateController built with this
 * context, which calls back into getEmbeddedWidgetStore.
 */
package ch.veltavan.ivy.richdialog.exec.internal.usercontext;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.config.usercontext.RichDialogUserContextConfiguration;
import ch.veltavan.ivy.richdialog.config.usercontext.RichDialogUserContextMode;
import ch.veltavan.ivy.richdialog.exec.internal.uistate.RichDialogUiStateController;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.usercontext.IRichDialogUserContextWidgetStore;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil.EmbeddedRichDialog;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ULCComponent;

import java.util.List;

public class RichDialogUserContext
{
  protected final static Logger LOGGER = Logger.getClassLogger(RichDialogUserContext.class);
  private final ApplicationRichDialogUserContextManager fManager;
  private final IRichDialogPanel fRichDialogPanel;
  private final RichDialogUiStateController fRdSettings;

  private final RichDialogUserContextConfiguration fConfiguration;
  /**
   * Null until getContextStore first runs; persistContext treats null as nothing to write.
   */
  private RichDialogUserContextStore fRichDialogStore;
  /**
   * Null for a top-level context; set only by the constructor that takes a parent.
   */
  private RichDialogUserContext fParentContext;
  private String fParentContextKey;

  /**
   * Retrieve the RichDialogUserContext.<br/>
   * 
   * @param application
   * @param richDialogPanel
   * @param rcc
   * @return
   */
  public static RichDialogUserContext create(IApplication application, IRichDialogPanel richDialogPanel,
          RichDialogUserContextConfiguration rcc)
  {
    assert (application != null) : "Parameter application must not be null";
    // Resolves the application's manager. The new context has no parent, so its store comes
    // straight from the session user.
    ApplicationRichDialogUserContextManager rdContextManager = RichDialogUserContextManagerNavigationUtil
            .getRichDialogUserContextManager(application);
    return new RichDialogUserContext(rdContextManager, richDialogPanel, rcc);
  }
  
  /**
   * Retrieve the RichDialogUserContext.<br/>
   * 
   * @param application
   * @param richDialogPanel
   * @param rcc
   * @param parentContext
   * @param parentContextKey
   * @return
   */
  public static RichDialogUserContext create(IApplication application, IRichDialogPanel richDialogPanel,
          RichDialogUserContextConfiguration rcc, RichDialogUserContext parentContext,
          String parentContextKey)
  {
    assert (application != null) : "Parameter application must not be null";

    // Same manager lookup. The parent context and key make this an embedded context whose store is
    // taken from the parent's store.
    ApplicationRichDialogUserContextManager rdContextManager = RichDialogUserContextManagerNavigationUtil
            .getRichDialogUserContextManager(application);
    return new RichDialogUserContext(rdContextManager, richDialogPanel, rcc, parentContext, parentContextKey);
  }

  private RichDialogUserContext(
          ApplicationRichDialogUserContextManager uiStateApplicationManager,
          IRichDialogPanel richDialogPanel, RichDialogUserContextConfiguration configuration)
  {
    assert (uiStateApplicationManager != null) : "Parameter uiStateApplicationManager must not be null.";
    assert (richDialogPanel != null) : "Parameter richDialogPanel must not be null.";
    assert (configuration != null) : "Parameter configuration must not be null.";

    fManager = uiStateApplicationManager;
    fRichDialogPanel = richDialogPanel;
    fConfiguration = configuration;
    // The controller keeps a reference to this context and later calls getEmbeddedWidgetStore on
    // it.
    fRdSettings = new RichDialogUiStateController(fManager, fRichDialogPanel, this);
  }

  private RichDialogUserContext(
          ApplicationRichDialogUserContextManager uiStateApplicationManager,
          IRichDialogPanel richDialogPanel, RichDialogUserContextConfiguration configuration,
          RichDialogUserContext parentContext, String parentContextKey)
  {
    assert (uiStateApplicationManager != null) : "Parameter uiStateApplicationManager must not be null.";
    assert (richDialogPanel != null) : "Parameter richDialogPanel must not be null.";
    assert (configuration != null) : "Parameter configuration must not be null.";
    assert (parentContext != null) : "Parameter parentContext must not be null.";
    assert (parentContextKey != null) : "Parameter parentContextKey must not be null.";
    // With assertions enabled, this constructor accepts only EMBEDDED mode.
    assert (configuration.getMode().equals(RichDialogUserContextMode.EMBEDDED));

    fManager = uiStateApplicationManager;
    fRichDialogPanel = richDialogPanel;
    fConfiguration = configuration;
    fParentContext = parentContext;
    fParentContextKey = parentContextKey;
    fRdSettings = new RichDialogUiStateController(fManager, fRichDialogPanel, this);
  }

  public void persistContext() throws PersistencyException
  {
    // If no attribute or widget store was ever requested, the store was never loaded and nothing
    // is written.
    if (fRichDialogStore == null)
    {
      // nothing to store
      return;
    }
    // Only a context without a parent writes to the user through the manager. One with a parent
    // calls persistContext on that parent, recursing up to the root context.
    if (fParentContext == null)
    {
      fManager.setRichDialogContextStore(fRichDialogStore, fConfiguration.getExpandedContextName());
    }
    else
    {
      assert (fConfiguration.getMode().equals(RichDialogUserContextMode.EMBEDDED));
      fParentContext.persistContext();
    }
  }

  // -
  // private implementation

  /**
   * Retrieve the context store form the user
   * 
   * @return context store
   * @throws PersistencyException
   */
  private RichDialogUserContextStore getContextStore() throws PersistencyException
  {
    if (fRichDialogStore == null)
    {
      // Because of the mode check, a context that has a parent but STANDALONE mode loads its own
      // store from the manager.
      if (fParentContext != null
              && !fConfiguration.getMode().equals(RichDialogUserContextMode.STANDALONE))
      {
        // Loads the parent's store first, possibly recursing up the chain, then takes this
        // dialog's sub-store keyed by context name, parent key and panel class.
        fRichDialogStore = fParentContext.getContextStore().getEmbeddedRichDialogStore(
                fConfiguration.getExpandedContextName(), fParentContextKey, fRichDialogPanel.getClass());
      }
      else
      {
        // A PersistencyException, or an IllegalStateException when no user is logged in, surfaces
        // on whichever public method first needed the store.
        fRichDialogStore = fManager.getContextStore(fRichDialogPanel,
                fConfiguration.getExpandedContextName());
      }
    }

    return fRichDialogStore;
  }

  // -
  // public implementation

  /**
   * Add value for user context attribute
   * 
   * @param key
   * @param value
   * @throws PersistencyException
   */
  public void setAttribute(String key, String value) throws PersistencyException
  {
    // This may trigger the lazy store load, so it can fail when no user is logged in.
    RichDialogUserContextStore contextStore = getContextStore();
    assert (contextStore != null) : "Context Store must exist";
    contextStore.setUserAttribute(key, value);
  }

  /**
   * Retrieve a user context attribute's value
   * 
   * @param key
   * @return value or <b>null</b>
   * @throws PersistencyException
   */
  public String getAttribute(String key) throws PersistencyException
  {
    RichDialogUserContextStore contextStore = getContextStore();
    assert (contextStore != null) : "Context Store must exist";
    return contextStore.getUserAttribute(key);
  }

  public RichDialogUserContextConfiguration getRichDialogContextConfiguration()
  {
    return fConfiguration;
  }

  @Override
  public String toString()
  {
    // For example, panel class AddressPanel, mode EMBEDDED and expanded name main give
    // RichDialogUserContext:AddressPanel:EMBEDDED:main.
    StringBuilder builder = new StringBuilder("RichDialogUserContext:");

    if (fRichDialogPanel != null)
    {
      builder.append(fRichDialogPanel.getClass().getSimpleName());
    }

    if (getRichDialogContextConfiguration() != null)
    {
      builder.append(":");
      builder.append(getRichDialogContextConfiguration().getMode());
      builder.append(":");
      builder.append(getRichDialogContextConfiguration().getExpandedContextName());
    }
    else
    {
      builder.append("::");
    }
    return builder.toString();
  }

  public RichDialogUserContext getParentContext()
  {
    return fParentContext;
  }

  public void storeUiState() throws PersistencyException
  {
    // The cast to ULCComponent throws ClassCastException for a panel that is not one.
    LOGGER.debug("Store UI-state of : <"+new WidgetPath((ULCComponent)fRichDialogPanel)+" ("+fRichDialogPanel.getClass().getSimpleName()+")>");
    fRdSettings.storeUiState();
  }

  public void restoreUiState() throws PersistencyException
  {
    LOGGER.debug("Restore UI-state of : <"+new WidgetPath((ULCComponent)fRichDialogPanel)+" ("+fRichDialogPanel.getClass().getSimpleName()+")>");
    fRdSettings.restoreUiState();
  }

  public IRichDialogUserContextWidgetStore getEmbeddedWidgetStore(String fieldName,
          Class<?> componentClass) throws PersistencyException
  {
    assert (fieldName != null) : "Parameter fieldName must not be null";
    assert (componentClass != null) : "Parameter componentClass must not be null";
    // Passes null as the first key part, so widgets are told apart only by field name and
    // component class.
    return getContextStore().getEmbeddedWidgetStore(null, fieldName, componentClass);
  }

  /**
   * Persists this context and the standalone contexts of all embedded rich dialogs.
   * 
   * @throws PersistencyException
   */
  public void persistStandaloneContexts() throws PersistencyException
  {
    persistStandaloneContextsInternal(true);
  }

  private void persistStandaloneContextsInternal(boolean forceStore) throws PersistencyException
  {
    // The dialog the call started on is persisted whatever its mode; below it, only STANDALONE
    // contexts are. For example, with top dialog A, EMBEDDED child B and STANDALONE child C, A and
    // C persist, B is skipped, and the walk still descends into B's embedded dialogs.
    if (forceStore || fConfiguration.getMode().equals(RichDialogUserContextMode.STANDALONE))
    {
      persistContext();
    }

    List<EmbeddedRichDialog> embeddedRds = RichDialogUtil.getEmbeddedRichDialogPanels(fRichDialogPanel);
    for (EmbeddedRichDialog embeddedRd : embeddedRds)
    {
      // The recursion passes false so that forcing applies only to the dialog the call started on.
      embeddedRd.getPanelAPI().getUserContext().persistStandaloneContextsInternal(false);
    }
  }
}
