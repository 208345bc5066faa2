package ch.veltavan.util.adapter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Registers adaptations from one type to another at the {@link IvyAdapterManager} and removes them
 * all again with {@link #unregister()}. Example:
 *
 * <pre>
 * registry.fromType(ZObject.class).toType(IProcess.class).adaptWith(this::getProcessOf);
 * </pre>
 */
public class AdapterRegistry
{
  private final List<Registration> registrations = new ArrayList<>();

  private record Registration(IAdapterFactory factory, Class<?> fromType)
  {
  }

  /**
   * Starts an adaptation of objects of the given type.
   */
  public <F> FromType<F> fromType(Class<F> type)
  {
    return new FromType<>(type);
  }

  /**
   * Removes all adaptations registered by this registry.
   */
  public synchronized void unregister()
  {
    for (Registration registration : registrations)
    {
      IvyAdapterManager.getAdapterManager().unregisterAdapters(registration.factory(), registration.fromType());
    }
    registrations.clear();
  }

  private synchronized void register(IAdapterFactory factory, Class<?> fromType)
  {
    IvyAdapterManager.getAdapterManager().registerAdapters(factory, fromType);
    registrations.add(new Registration(factory, fromType));
  }

  /**
   * The type to adapt from.
   *
   * @param <F> type to adapt from
   */
  public final class FromType<F>
  {
    private final Class<F> fromType;

    private FromType(Class<F> fromType)
    {
      this.fromType = fromType;
    }

    /**
     * The type to adapt to.
     */
    public <T> ToType<F, T> toType(Class<T> type)
    {
      return new ToType<>(fromType, type);
    }
  }

  /**
   * The types to adapt from and to.
   *
   * @param <F> type to adapt from
   * @param <T> type to adapt to
   */
  public final class ToType<F, T>
  {
    private final Class<F> fromType;
    private final Class<T> toType;

    private ToType(Class<F> fromType, Class<T> toType)
    {
      this.fromType = fromType;
      this.toType = toType;
    }

    /**
     * Registers the function that adapts an object; it may return null if the object cannot be
     * adapted.
     */
    public void adaptWith(Function<F, T> adapter)
    {
      register(new FunctionAdapterFactory<>(fromType, toType, adapter), fromType);
    }
  }

  private static final class FunctionAdapterFactory<F, T> implements IAdapterFactory
  {
    private final Class<F> fromType;
    private final Class<T> toType;
    private final Function<F, T> adapter;

    private FunctionAdapterFactory(Class<F> fromType, Class<T> toType, Function<F, T> adapter)
    {
      this.fromType = fromType;
      this.toType = toType;
      this.adapter = adapter;
    }

    @Override
    public <A> A getAdapter(Object adaptableObject, Class<A> adapterType)
    {
      if (adapterType != toType || !fromType.isInstance(adaptableObject))
      {
        return null;
      }
      return adapterType.cast(adapter.apply(fromType.cast(adaptableObject)));
    }

    @Override
    public Class<?>[] getAdapterList()
    {
      return new Class<?>[] {toType};
    }
  }
}
