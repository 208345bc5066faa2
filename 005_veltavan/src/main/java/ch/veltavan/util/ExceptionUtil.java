package ch.veltavan.util;

import ch.veltavan.util.threadcontext.IIvyThreadLocal;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Exception Utils for Ivy exceptions
 */
public class ExceptionUtil
{
  public static final String ERROR_ID = "Error Id";
  public static final String CONTEXT = "Context";
  
  public static Throwable getRootCause(Throwable aException)
  {
    // Stops at a null cause or at a cause that points to itself.
    if ((aException.getCause() != null) && (aException.getCause() != aException))
    {
      return getRootCause(aException.getCause());
    }
    return aException;
  }

  /**
   * Retrieves the messages of all exceptions
   */
  public static String getAllMessages(Throwable exception)
  {
    // The list starts with the exception itself, followed by its causes. For example, "outer"
    // wrapping "inner" gives "outer:" and "inner" on two lines.
    return ExceptionUtils.getThrowableList(exception).stream()
            .map(ExceptionUtil::getMessage)
            .collect(Collectors.joining(":\n"));
  }

  /** 
   * Recursively search for a cause on this exception, which is an instance of {@code clazz}.
   * @return the first cause that is instance of {@code clazz} or {@code null} if none is found.
   */
  @SuppressWarnings("unchecked")
  public static <T extends Throwable> T getCause(Throwable ex, Class<T> clazz)
  {
    if (ex == null)
    {
      return null;
    }

    // The exception itself is checked before its causes. Reaching the end of the chain yields
    // null.
    if (clazz.isInstance(ex))
    {
      return (T) ex;
    }

    return getCause(ex.getCause(), clazz);
  }

  /**
   * Dumps all Ivy thread local values (if present) to a string.
   */
  public static String getThreadContext(IIvyException exception)
  {
    final StringBuilder b = new StringBuilder(256);
    boolean first = true;
    for (IIvyThreadLocal<?> ivyThreadLocal : IvyThreadContext.getIvyThreadLocals())
    {
      // Only thread locals with context logging enabled and a non-null captured value are written,
      // as "name=value, name=value". The result is empty if none qualify.
      if (ivyThreadLocal.isContextLoggingEnabled() && (exception.getThreadLocalValue(ivyThreadLocal.getName()) != null))
      {
        if (!first)
        {
          b.append(", ");
        }
        first = false;
        b.append(ivyThreadLocal.getName()).append('=');
        exception.formatThreadLocalValue(ivyThreadLocal.getName(), b, false);
      }
    }
    return b.toString();
  }

  /**
   * Gets the context values of the exception
   */
  public static Map<String, String> getThreadLocalValues(IIvyException exception)
  {
    // A HashMap, so the entries have no defined order.
    Map<String, String> values = new HashMap<>();
    for (IIvyThreadLocal<?> ivyThreadLocal : IvyThreadContext.getIvyThreadLocals())
    {
      if (ivyThreadLocal.isContextLoggingEnabled() && (exception.getThreadLocalValue(ivyThreadLocal.getName()) != null))
      {
        String key = ivyThreadLocal.getName();
        StringBuilder sb = new StringBuilder();
        exception.formatThreadLocalValue(ivyThreadLocal.getName(), sb, false);
        String value = sb.toString();
        values.put(key, value);
      }
    }
    return values;
  }

  public static String getMessage(Throwable ex)
  {
    String msg = ex.getMessage();
    // Falls back to toString() so that exceptions without a message still contribute text.
    return (msg != null) ? msg : ex.toString();
  }

  /**
   * Returns the error Id of the first {@link IIvyException} in the cause chain. If no such exception is found; a new
   * Id is generated.
   * 
   * @param ex exception to analyze
   * @return error Id
   */
  public static String getOrGenerateErrorId(Throwable ex)
  {
    // Reusing the id of the first Ivy exception keeps one id for a wrapped error. Only chains
    // without an Ivy exception get a new id.
    return firstIvyException(ex)
            .map(IIvyException::getId)
            .orElseGet(GuidUtil::generateID);
  }

  /**
   * Gets the first exception that is an instance of {@link IIvyException}. The exception itself is seen as first possible cause.
   * 
   * @param ex exception to analyze
   * @return the first ivy exception or {@link Optional#empty()}
   */
  public static Optional<IIvyException> firstIvyException(Throwable ex)
  {
    if (ex == null)
    {
      return Optional.empty();
    }
    
    if (ex instanceof IIvyException)
    {
      return Optional.of((IIvyException) ex);
    }
    
    // ex itself was checked above, so only its causes are searched. A null cause gives an empty
    // list.
    return ExceptionUtils.getThrowableList(ex.getCause()).stream()
            .filter(IIvyException.class::isInstance)
            .map(IIvyException.class::cast)
            .findFirst();
  }

}
