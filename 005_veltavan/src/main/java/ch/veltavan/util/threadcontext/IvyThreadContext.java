package ch.veltavan.util.threadcontext;

import ch.veltavan.util.threadcontext.impl.IvyThreadLocal;
import ch.veltavan.util.threadcontext.impl.IvyThreadLocalDefaultFormatter;
import ch.veltavan.util.threadcontext.impl.IvyThreadLocalStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Note: you probably should use {@code IvyAsyncRunner} instead of that class directly
 */
public class IvyThreadContext {

  /**
   * Registry shared by all threads, keyed by name. Only the values are per thread. Registering a
   * name again replaces the earlier entry.
   */
  private static final ConcurrentMap<String, IIvyThreadLocal<?>> threadLocals =
          new ConcurrentHashMap<String, IIvyThreadLocal<?>>();

  public final static String EXECUTION_CONTEXT = "executionContext";

  private IvyThreadContext() {
  }

  /**
   * Saves all registered thread locals and their values to a memento.
   * The memento can be used to restore the state later on.
   * @return the memento
   */
  public static Object saveToMemento() {
    return saveToMemento(null);
  }

  /**
   * Saves all registered thread locals and their values to memento except for names in {@code nameBlacklist}.
   * The memento can be used to restore the state later on.
   * @param nameBlacklist names of thread locals that shall not stored to memento
   * @return the memento
   */
  public static Object saveToMemento(List<String> nameBlacklist) {
    // Iterates a snapshot, so registrations made meanwhile do not disturb the loop.
    List<IIvyThreadLocal<?>> threadLocalsToSave = getIvyThreadLocals();
    // The memento maps each name to that local's own memento. The readers below cast it back to
    // this map.
    Map<String, Object> memento = new HashMap<>(threadLocalsToSave.size());
    for (IIvyThreadLocal<?> threadLocal : threadLocalsToSave) {
      // A null blacklist saves every registered local.
      if (nameBlacklist != null && nameBlacklist.contains(threadLocal.getName())) {
        continue;
      }
      memento.put(threadLocal.getName(), threadLocal.saveToMemento());
    }
    return memento;
  }

  /**
   * Restores all thread local values from a memento.
   * @param memento the memento
   */
  public static void restoreFromMemento(Object memento) {
    @SuppressWarnings("unchecked")
    Map<String, Object> mem = (Map<String, Object>) memento;
    for (Map.Entry<String, Object> entry : mem.entrySet()) {
      // Every name in the memento must still be registered, otherwise this throws
      // NullPointerException. Registered locals missing from the memento keep their current value.
      IIvyThreadLocal<?> threadLocal = threadLocals.get(entry.getKey());
      threadLocal.restoreFromMemento(entry.getValue());
    }
  }

  /**
   * Creates a new thread local variable
   * @param <T> type of thread local value
   * @param variableName thread local name
   * @param isContextLoggingEnabled
   * @return the new thread local
   */
  public static <T> IIvyThreadLocal<T> createNewIvyThreadLocal(String variableName, boolean isContextLoggingEnabled) {
    // The default formatter appends the value as StringBuilder.append(Object) does.
    return createNewIvyThreadLocal(variableName, isContextLoggingEnabled, new IvyThreadLocalDefaultFormatter());
  }

  /**
   * Creates a new thread local variable
   * @param <T> type of thread local value
   * @param variableName thread local name
   * @param isContextLoggingEnabled
   * @param formatter thread local formatter
   * @return the new thread local
   */
  public static <T> IIvyThreadLocal<T> createNewIvyThreadLocal(String variableName, boolean isContextLoggingEnabled,
          IIvyThreadLocalFormatter formatter) {
    IvyThreadLocal<T> threadLocal = new IvyThreadLocal<>(variableName, isContextLoggingEnabled, formatter);
    // Replaces any local already registered under this name. The old instance still works but is
    // no longer saved, restored or reset here.
    registerThreadLocal(threadLocal);
    return threadLocal;
  }

  /**
   * Creates a new thread local variable
   * @param <T> type of thread local value
   * @param variableName thread local name
   * @param isContextLoggingEnabled
   * @return the new thread local
   */
  public static <T> IIvyThreadLocal<T> createNewIvyThreadLocalReplaceExisting(String variableName, boolean isContextLoggingEnabled) {
    unregisterThreadLocal(variableName);
    return createNewIvyThreadLocal(variableName, isContextLoggingEnabled);
  }

  /**
   * Removes a thread local variable with a given name
   * @param variableName thread local name
   */
  public static void unregisterThreadLocal(String variableName){
    threadLocals.remove(variableName);
  }

  /**
   * Registers a new thread local
   * @param threadLocal a thread local
   */
  public static void registerThreadLocal(IIvyThreadLocal<?> threadLocal){
    threadLocals.put(threadLocal.getName(), threadLocal);
  }

  /**
   * Creates a new thread local variable with stack capability
   * @param <T> type of thread local value
   * @param variableName thread local name
   * @param isContextLoggingEnabled
   * @return a new thread local stack
   */
  public static <T> IIvyThreadLocalStack<T> createNewIvyThreadLocalStack(String variableName, boolean isContextLoggingEnabled) {
    return createNewIvyThreadLocalStack(variableName, isContextLoggingEnabled, new IvyThreadLocalDefaultFormatter());
  }

  /**
   * Creates a new thread local variable with stack capability
   * @param <T> type of thread local value
   * @param variableName thread local name
   * @param isContextLoggingEnabled
   * @param formatter thread local formatter
   * @return a new thread local stack
   */
  public static <T> IIvyThreadLocalStack<T> createNewIvyThreadLocalStack(String variableName, boolean isContextLoggingEnabled,
          IIvyThreadLocalFormatter formatter) {
    IvyThreadLocalStack<T> threadLocal = new IvyThreadLocalStack<>(variableName, isContextLoggingEnabled, formatter);
    registerThreadLocal(threadLocal);
    return threadLocal;
  }

  /**
   * Get or Creates a new thread local variable with stack capability 
   * @param <T> type of thread local value
   * @param variableName thread local name
   * @param isContextLoggingEnabled
   * @return a new thread local stack
   */
  @SuppressWarnings("unchecked")
  public static <T> IIvyThreadLocalStack<T> getOrCreateNewIvyThreadLocalStack(String variableName, boolean isContextLoggingEnabled) {
    // An existing local with this name is returned as is and ignores isContextLoggingEnabled. If
    // it is not a stack, the cast throws ClassCastException.
    IIvyThreadLocal<?> threadLocal = getIvyThreadLocal(variableName);
    if (threadLocal != null) {
      return (IIvyThreadLocalStack<T>) threadLocal;
    }
    return createNewIvyThreadLocalStack(variableName, isContextLoggingEnabled);
  }
  
  /**
   * Returns a thread local from a given name
   * @param variableName thread local name
   * @return the thread local
   */
  public static IIvyThreadLocal<?> getIvyThreadLocal(String variableName) {
    return threadLocals.get(variableName);
  }
  
  /**
   * Get the thread local value of a given thread local.
   * @param variableName thread local name
   * @return value of the thread local or {@code null} if the thread local does not with the given name exist.
   */
  public static Object getIvyThreadLocalValue(String variableName) {
    IIvyThreadLocal<?> threadLocal = threadLocals.get(variableName);
    if (threadLocal == null) {
      return null;
    }
    return threadLocal.get();
  }

  /**
   * Get a thread value of a given thread local from a memento.
   *  @param variableName thread local name
   *  @param memento
   * @return value of the thread local or {@code null} if the thread local does not with the given name exist.
   */
  public static Object getIvyThreadLocalValueFromMemento(String variableName, Object memento) {
    IIvyThreadLocal<?> threadLocal = getIvyThreadLocal(variableName);
    if (threadLocal == null) {
      return null;
    }
    // Null both when the name is absent from the memento and when the saved value itself was null.
    Object threadLocalMemento = getThreadLocalMemento(variableName, memento);
    if (threadLocalMemento == null) {
      return null;
    }
    return threadLocal.getFromMemento(threadLocalMemento);
  }

  /**
   * Append the formated value of a given thread local from a memento
   * @param builder the appender
   * @param variableName thread local name
   * @param withDetails whether to print details
   * @param memento
   */
  public static void formatIvyThreadLocalValueFromMemento(String variableName, StringBuilder builder, boolean withDetails, Object memento) {
    IIvyThreadLocal<?> threadLocal = getIvyThreadLocal(variableName);
    if (threadLocal == null) {
      // The cast selects append(Object), which writes "null". A bare null argument would be
      // ambiguous between overloads.
      builder.append((Object) null);
      return;
    }
    Object threadLocalMemento = getThreadLocalMemento(variableName, memento);
    if (threadLocalMemento == null) {
      builder.append((Object) null);
      return;
    }
    threadLocal.formatValueFromMemento(builder, withDetails, threadLocalMemento);
  }

  private static Object getThreadLocalMemento(String variableName, Object memento) {
    @SuppressWarnings("unchecked")
    Map<String, Object> mem = (Map<String, Object>) memento;
    return mem.get(variableName);
  }

  /**
   * Resets the thread locals, removing all thread local values
   */
  public static void reset() {
    // Sets every value to null for the calling thread only. Use remove to drop the per-thread
    // entries instead.
    for (IIvyThreadLocal<?> threadLocal : getIvyThreadLocals()) {
      threadLocal.reset();
    }
  }

  /**
   * Removes threadhreadlocal-local values, a further call to set() or get() will trigger the initial value process
   */
  public static void remove() {
    for (IIvyThreadLocal<?> threadLocal : getIvyThreadLocals()) {
      threadLocal.remove();
    }
  }

  /**
   * Removes the threadlocal-local values
   */
  public static void removeAllThreadLocals() {
    // Copies before clearing so the locals can still be reached afterwards. Only the calling
    // thread's values are removed.
    HashMap<String, IIvyThreadLocal<?>> tmpThreadLocals = new HashMap<String, IIvyThreadLocal<?>>(threadLocals);
    threadLocals.clear();
    for (IIvyThreadLocal<?> threadLocal : tmpThreadLocals.values()) {
      threadLocal.remove();
    }
  }

  public static List<IIvyThreadLocal<?>> getIvyThreadLocals() {
    // A copy of the registry, in no defined order.
    return Collections.unmodifiableList(new ArrayList<IIvyThreadLocal<?>>(threadLocals.values()));
  }

  public static void dump(StringBuilder builder) {
    // Goes through a fresh memento, so a stack is printed from a copy.
    dumpMemento(builder, saveToMemento());
  }

  private static void dumpMemento(StringBuilder builder, Object memento) {
    boolean first = true;

    @SuppressWarnings("unchecked")
    Map<String, Object> mem = (Map<String, Object>) memento;
    // One line per local, in HashMap order.
    for (Map.Entry<String, Object> entry : mem.entrySet()) {
      if (!first) {
        builder.append('\n');
      }
      first = false;
      getIvyThreadLocal(entry.getKey()).dumpMemento(builder, entry.getValue());
    }
  }

  public static String dump() {
    StringBuilder builder = new StringBuilder();
    dump(builder);
    return builder.toString();
  }

  public static String dumpMemento(Object memento) {
    StringBuilder builder = new StringBuilder();
    dumpMemento(builder, memento);
    return builder.toString();
  }

}
