/*
 * Saves and restores the UI state of the widgets in one rich dialog panel into the user context
 * that owns this controller. For each named component UiStateUtil finds in the panel, the
 * component's runtime class is used to ask the manager for persistence strategies. Each strategy
 * receives the component and the widget store the user context keeps under that field name and
 * class. Embedded rich dialogs are handled through their own user contexts: they are stored after
 * the local widgets and restored before them.
 */
package ch.veltavan.ivy.richdialog.exec.internal.uistate;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.exec.internal.usercontext.ApplicationRichDialogUserContextManager;
import ch.veltavan.ivy.richdialog.exec.internal.usercontext.RichDialogUserContext;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.uistate.IComponentStatePersistenceStrategy;
import ch.veltavan.ivy.richdialog.exec.uistate.IUiStatePersistenceStrategy;
import ch.veltavan.ivy.richdialog.exec.usercontext.IRichDialogUserContextWidgetStore;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil.EmbeddedRichDialog;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ULCComponent;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class RichDialogUiStateController
{

  private static final Logger LOGGER = Logger.getPackageLogger(RichDialogUiStateController.class);

  private final ApplicationRichDialogUserContextManager fManager;
  private final IRichDialogPanel fRdPanel;
  /**
   * Owning context, which supplies the widget stores and therefore decides where the state is
   * kept.
   */
  private final RichDialogUserContext fRichDialogUserContext;

  /**
   * UI-state support for RichDialogs
   * 
   * @param manager
   * @param richDialogPanel
   * @param richDialogUserContext
   */
  public RichDialogUiStateController(ApplicationRichDialogUserContextManager manager,
          IRichDialogPanel richDialogPanel, RichDialogUserContext richDialogUserContext)
  {
    assert (manager != null) : "Parameter manager must not be null";
    assert (richDialogPanel != null) : "Parameter richDialogPanel must not be null";
    assert (richDialogUserContext != null) : "Parameter richDialogUserContext must not be null";
    fManager = manager;
    fRdPanel = richDialogPanel;
    fRichDialogUserContext = richDialogUserContext;

  }

  /**
   * Store relevant UI-states of rich dialog
   * 
   * @throws PersistencyException
   */
  public void storeUiState() throws PersistencyException
  {
    // Keys are component names. If a name occurs twice, the HashMap in UiStateUtil keeps only the
    // last component put under it, so only that one is stored. Embedded rich dialog panels are
    // left out of this map.
    Map<String, ULCComponent> widgets = UiStateUtil.getRichDialogComponents(fRdPanel);

    for (Entry<String, ULCComponent> widgetEntry : widgets.entrySet())
    {
      ULCComponent component = widgetEntry.getValue();
      String fieldName = widgetEntry.getKey();
      // The runtime class of the component, not its declared type, is the key passed to the
      // manager for strategy lookup.
      @SuppressWarnings("unchecked")
      Class<? extends ULCComponent> componentClass = (Class<? extends ULCComponent>) component.getClass();

      Set<IComponentStatePersistenceStrategy> uiStateComponentProviders = fManager
              .getUiStateStrategies(componentClass);
      // Widgets with no strategy are skipped before any widget store is requested for them.
      if (uiStateComponentProviders.size() > 0)
      {
        // This call sits outside the try, so a PersistencyException while loading the context
        // store aborts the whole store pass.
        IRichDialogUserContextWidgetStore widgetStore = fRichDialogUserContext.getEmbeddedWidgetStore(fieldName, componentClass);
        for (IUiStatePersistenceStrategy provider : uiStateComponentProviders)
        {
          try
          {
            provider.storeState(component, widgetStore);
          }
          catch (Exception ex)
          {
            // A failing strategy is logged at error level and swallowed, so the remaining
            // strategies and widgets are still stored.
            LOGGER.error("Error while storing UI-state of component ''{0}''.", ex,
                    new WidgetPath(component));
          }
        }
      }
    }

    // store embedded RD
    List<EmbeddedRichDialog> embeddedRichDialogs = RichDialogUtil.getEmbeddedRichDialogPanels(fRdPanel);
    for (EmbeddedRichDialog embeddedRichDialog : embeddedRichDialogs)
    {
      // Each embedded dialog stores through its own user context, which in turn recurses into its
      // own embedded dialogs.
      embeddedRichDialog.getPanelAPI().getUserContext().storeUiState();
    }
  }

  /**
   * Restore relevant UI-states of rich dialog.
   * 
   * @throws PersistencyException
   */
  public void restoreUiState() throws PersistencyException
  {
    // restore embedded RD
    List<EmbeddedRichDialog> embeddedRichDialogs = RichDialogUtil.getEmbeddedRichDialogPanels(fRdPanel);
    // Embedded dialogs are restored first, the reverse of the order used in storeUiState.
    for (EmbeddedRichDialog embeddedRichDialog : embeddedRichDialogs)
    {
      embeddedRichDialog.getPanelAPI().getUserContext().restoreUiState();
    }

    // restore components
    Map<String, ULCComponent> widgets = UiStateUtil.getRichDialogComponents(fRdPanel);

    for (Entry<String, ULCComponent> widgetEntry : widgets.entrySet())
    {
      ULCComponent component = widgetEntry.getValue();
      String fieldName = widgetEntry.getKey();
      @SuppressWarnings("unchecked")
      Class<? extends ULCComponent> componentClass = (Class<? extends ULCComponent>) component.getClass();

      Set<IComponentStatePersistenceStrategy> uiStateComponentProviders = fManager
              .getUiStateStrategies(componentClass);

      if (uiStateComponentProviders.size() > 0)
      {
        IRichDialogUserContextWidgetStore widgetStore = fRichDialogUserContext.getEmbeddedWidgetStore(fieldName, componentClass);

        // An empty store means nothing was saved for this widget, so no strategy runs and the
        // widget keeps its current state.
        if (!widgetStore.isEmpty())
        {
          for (IUiStatePersistenceStrategy provider : uiStateComponentProviders)
          {
            try
            {
              provider.restoreState(component, widgetStore);
            }
            catch (Exception ex)
            {
              // Restore failures are only warnings; the loop moves on to the next strategy and
              // widget.
              LOGGER.warn("Error while restoring UI-state of component ''{0}''.", ex, new WidgetPath(
                      component));
            }
          }
        }
      }
    }
  }
}
