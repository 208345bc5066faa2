/*
 * Per-thread stack of values layered on the single-value thread local contract.
 */
package ch.veltavan.util.threadcontext;

public interface IIvyThreadLocalStack<T> extends IIvyThreadLocal<T>
{

  public T push(T value);

  public T get();

  public T getFirst();

  public T set(T value);

  public T pop();

  public T peek();

  public boolean isEmpty();
}
