package ch.veltavan.ivy.request;

import ch.veltavan.ivy.process.model.value.ErrorCode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Binds BPM error information (an error code and attributes) to a thrown exception, so that a
 * BPM error created later for that exception, or for one it caused, takes the information over.
 * The information lives as long as the exception.
 */
public final class RequestBpmError
{
  private static final Map<Throwable, BpmErrorInfo> ERROR_INFOS = Collections.synchronizedMap(new WeakHashMap<>());

  private RequestBpmError()
  {
  }

  /**
   * @param ex the exception to bind information to
   * @return the information bound to the exception, new and empty if none was bound before
   */
  public static BpmErrorInfo buildFor(Throwable ex)
  {
    return ERROR_INFOS.computeIfAbsent(ex, e -> new BpmErrorInfo());
  }

  /**
   * @param cause an exception
   * @return the error code bound to the exception or to the nearest of its causes that has one, or
   *         null
   */
  public static ErrorCode findErrorCode(Throwable cause)
  {
    for (Throwable ex = cause; ex != null; ex = nextCause(ex))
    {
      BpmErrorInfo info = ERROR_INFOS.get(ex);
      if (info != null && info.errorCode != null)
      {
        return info.errorCode;
      }
    }
    return null;
  }

  /**
   * @param cause an exception
   * @return the attributes bound to the exception and its causes; where a name is bound more than
   *         once, the value nearest to the given exception wins
   */
  public static Map<String, Object> findAttributes(Throwable cause)
  {
    Map<String, Object> attributes = new LinkedHashMap<>();
    for (Throwable ex = cause; ex != null; ex = nextCause(ex))
    {
      BpmErrorInfo info = ERROR_INFOS.get(ex);
      if (info != null)
      {
        info.getAttributes().forEach(attributes::putIfAbsent);
      }
    }
    return attributes;
  }

  private static Throwable nextCause(Throwable ex)
  {
    // A cause that refers to itself ends the chain.
    Throwable next = ex.getCause();
    return next == ex ? null : next;
  }

  /**
   * The BPM error information bound to one exception.
   */
  public static final class BpmErrorInfo
  {
    private ErrorCode errorCode;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    private BpmErrorInfo()
    {
    }

    /**
     * @param code the error code of the BPM error
     * @return this
     */
    public BpmErrorInfo errorCode(ErrorCode code)
    {
      this.errorCode = code;
      return this;
    }

    /**
     * @param name name of the attribute
     * @param value value of the attribute
     * @return this
     */
    public synchronized BpmErrorInfo put(String name, Object value)
    {
      attributes.put(name, value);
      return this;
    }

    /**
     * @return a copy of the attributes, in the order they were put
     */
    public synchronized Map<String, Object> getAttributes()
    {
      return new LinkedHashMap<>(attributes);
    }
  }
}
