package ch.veltavan.ivy.designer.webeditor.editors.se.event;

/**
 * After stop, listeners get no further notifications.
 */
public interface IDOMObserver
{
  /**
   * Stops observing.
   */
  void stop();

  /**
   * 
   * @param listener - {@link IDOMListener}
   */
  void addListener(IDOMListener listener);

  /**
   * 
   * @param listener
   */
  void removeListener(IDOMListener listener);
}
