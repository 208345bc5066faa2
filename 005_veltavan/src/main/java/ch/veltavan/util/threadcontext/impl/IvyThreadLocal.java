/*
 * Wraps one Java ThreadLocal with a name, a logging flag and a formatter. Its memento is the
 * current value itself, not a copy, so saveToMemento, getFromMemento and restoreFromMemento only
 * pass the object through, and dumping writes name=formatted value. The withDetails flag is
 * ignored here, and formatting always goes through the injected formatter.
 */
package ch.veltavan.util.threadcontext.impl;

import ch.veltavan.util.threadcontext.IIvyThreadLocal;
import ch.veltavan.util.threadcontext.IIvyThreadLocalFormatter;

public class IvyThreadLocal<T> implements IIvyThreadLocal<T>
{

  private final ThreadLocal<T> variableValue = new ThreadLocal<T>();

  private final boolean isContextLoggingEnabled;
  private final String variableName;
  private final IIvyThreadLocalFormatter formatter;

  public IvyThreadLocal(String variableName, boolean isContextLoggingEnabled, IIvyThreadLocalFormatter formatter)
  {
    this.variableName = variableName;
    this.formatter = formatter;
    this.isContextLoggingEnabled = isContextLoggingEnabled;
  }

  @Override
  public T set(T value) {
    // Reads before writing so the caller gets the replaced value, or null if none was set on this
    // thread.
    T oldValue = variableValue.get();
    variableValue.set(value);
    return oldValue;
  }

  @Override
  public T get() {
    return variableValue.get();
  }
  
  @Override
  public boolean isContextLoggingEnabled() {
    return isContextLoggingEnabled;
  }

  /**
   * Unlike remove, this stores null, so the thread keeps an entry, and it returns the previous
   * value.
   */
  @Override
  public T reset() {
    T oldValue = variableValue.get();
    variableValue.set(null);
    return oldValue;
  }

  /**
   * Shows the calling thread's value as name=value; for example, value 5 under the name x gives
   * x=5 with the default formatter.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    dumpMemento(builder, saveToMemento());
    return builder.toString();
  }
  
  @Override
  public String getName() {
    return variableName;
  }
  
  @Override
  public void dumpMemento(StringBuilder builder, Object memento) {
    builder.append(variableName);
    builder.append('=');
    formatValue(builder, memento);    
  }

  @Override
  public void restoreFromMemento(Object memento) {
    @SuppressWarnings("unchecked")
    T t = (T) memento;
    this.set(t);
  }
   
  @Override
  public Object saveToMemento() {
    return this.get();
  }

  @Override
  public void remove() {
    variableValue.remove();

  }
  
  @SuppressWarnings("unchecked")
  @Override
  public T getFromMemento(Object memento) {
    return (T) memento;
  }  

  @Override
  public void formatValue(StringBuilder builder, boolean withDetails) {
    formatValue(builder, get());  
  }
  
  private void formatValue(StringBuilder builder, Object value) {
    formatter.format(value, builder);
  }

  @Override
  public void formatValueFromMemento(StringBuilder builder, boolean withDetails, Object memento) {
    formatValue(builder, memento);    
  }
}
