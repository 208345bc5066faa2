package ch.veltavan.ivy.runtime.log;

/**
 * Listener to listen to changes of the Runtime-Logs.
 * 
 */
public interface RuntimeLogListener
{  
  /**
   * gets called when Runtime-Log has been cleared
   */
  public void entriesCleared();
  
  /**
   * Gets called when a new entry has been added to the Runtime-Log
   * 
   * @param entry new entry
   */
  public void entryAdded(RuntimeLogEntry entry);
}
