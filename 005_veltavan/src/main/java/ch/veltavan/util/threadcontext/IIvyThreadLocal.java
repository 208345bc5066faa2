/*
 * Contract for a named per-thread value that can be read, set, cleared, formatted, and captured
 * into an opaque memento object that is later restored or inspected without touching the live
 * value.
 */
package ch.veltavan.util.threadcontext;

public interface IIvyThreadLocal<T> {
    
  public T set(T value);
  
  public T get();
  
  public boolean isContextLoggingEnabled();
  
  /**
   * @param builder  the appender
   * @param withDetails whether to print details
   */
  public void formatValue(StringBuilder builder, boolean withDetails);

  /**
   * Formats without details into a fresh builder and returns the resulting text.
   */
  public default String toFormatedValue() {
    StringBuilder builder = new StringBuilder();
    formatValue(builder, false);
    return builder.toString();
  }
  
  public T reset();
  
  public void remove();
  
  @Override
  public String toString();
  
  public String getName();
  
  public Object saveToMemento();
  
  public void restoreFromMemento(Object memento);
  
  public void dumpMemento(StringBuilder builder, Object memento);
  
  public T getFromMemento(Object memento);
 
  public void formatValueFromMemento(StringBuilder builder, boolean withDetails, Object memento);
  
}
