package ch.veltavan.util.concurrent;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * A value that is computed on first use, once, and then kept. Thread safe: concurrent first calls
 * wait for one computation. If the computation throws, nothing is kept and the next call tries
 * again.
 *
 * @param <T> type of the value
 */
public final class Lazy<T> implements Supplier<T>
{
  private final Supplier<? extends T> supplier;
  private volatile boolean computed;
  private T value;

  private Lazy(Supplier<? extends T> supplier)
  {
    this.supplier = Objects.requireNonNull(supplier, "supplier");
  }

  /**
   * @param supplier computes the value on first use; may return null
   */
  public static <T> Lazy<T> of(Supplier<? extends T> supplier)
  {
    return new Lazy<>(supplier);
  }

  /**
   * @return the value, computed on the first call
   */
  @Override
  public T get()
  {
    if (!computed)
    {
      synchronized (this)
      {
        if (!computed)
        {
          value = supplier.get();
          computed = true;
        }
      }
    }
    return value;
  }
}
