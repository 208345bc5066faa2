package ch.veltavan.ivy.scripting;

import ch.veltavan.ivy.scripting.util.ImportManager;
import ch.veltavan.ivy.scripting.util.ImportManagerException;
import ch.veltavan.util.event.IGenericEventListener;

import java.util.List;
import java.util.Set;

/**
 * Source of imports for script engines. An engine configuration without an import provider gets an
 * import manager with an empty import set instead.
 */
public interface IImportProvider {

  /**
   * Name of the event sent if the imports returned by {@link #getImports()} changed.
   */
  String IMPORTS_CHANGED_EVENT_NAME = "importsChangedEvent";

  /**
   * @param listener a listener that will be notified about import changes
   */
  void setListener(IGenericEventListener listener);

  /**
   * @return the current imports
   */
  Set<String> getImports();

  /**
   * @return the current import managers
   */
  List<ImportManager> getImportManagers();

  /**
   * Removes the import markers
   */
  void clearMarkers();

  /**
   * Adds import markers
   *
   * @param exceptions extra exception markers to add
   */
  void addMarkers(List<ImportManagerException> exceptions);
}
