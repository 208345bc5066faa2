package ch.veltavan.ivy.richdialog.exec.display;

import ch.veltavan.ivy.richdialog.exec.internal.display.LoadDisplayRequest;

import com.solvozo.base.application.ULCComponent;

/**
 *
 * Common methods for all panel displays
 *
 */
public interface IDisplayAPI
{
  String getDisplayId();

  /**
   * The shown displays set this right after creating their API and pass 0 from their
   * single-argument constructors.
   */
  int getCapacity();

  boolean isEmpty();

  /**
   * Returns the component with the given name
   * @param componentName
   * @return component or null if not found
   */
  ULCComponent getComponent(String componentName);

  void setCapacity(int capacity);

  /**
   * Puts a new component into the display.
   * Notifies the listeners with a LOAD event.
   * @param loadRequest
   */
  void load(LoadDisplayRequest loadRequest);

  /**
   * Unloads the given component (identified by the component path) from the display.
   * Notifies the listeners with an UNLOAD event.
   * @param unloadRequest
   */
  void unload(UnloadDisplayRequest unloadRequest);

  /**
   * Displays form a tree; listeners are also told about LOAD and UNLOAD events in descendant
   * displays.
   */
  IDisplayAPI getParentDisplayAPI();

  IDisplayAPI[] getChildDisplayAPIs();
}
