package ch.veltavan.ivy.configuration.internal;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.time.LocalTime;
import java.util.List;
import java.util.Objects;

/**
 * The (possibly generic) type a configuration value is converted to. A generic type is captured
 * by an anonymous subclass, e.g. {@code new TypeLiteral<List<String>>() {}}.
 *
 * @param <T> the type
 */
public class TypeLiteral<T>
{
  public static final TypeLiteral<String> STRING = of(String.class);
  public static final TypeLiteral<Integer> INTEGER = of(Integer.class);
  public static final TypeLiteral<Long> LONG = of(Long.class);
  public static final TypeLiteral<Boolean> BOOLEAN = of(Boolean.class);
  public static final TypeLiteral<LocalTime> LOCAL_TIME = of(LocalTime.class);
  public static final TypeLiteral<List<String>> LIST = new TypeLiteral<List<String>>() {};

  private final Type type;

  /**
   * Captures the type argument of the anonymous subclass.
   */
  protected TypeLiteral()
  {
    var superType = getClass().getGenericSuperclass();
    if (!(superType instanceof ParameterizedType parameterized))
    {
      throw new IllegalStateException("TypeLiteral must be created with a type argument");
    }
    this.type = parameterized.getActualTypeArguments()[0];
  }

  private TypeLiteral(Type type)
  {
    this.type = type;
  }

  public static <T> TypeLiteral<T> of(Class<T> type)
  {
    return new TypeLiteral<>(type);
  }

  /**
   * @return the type
   */
  public Type getType()
  {
    return type;
  }

  /**
   * @return the class of the type, without its type arguments
   */
  @SuppressWarnings("unchecked")
  public Class<T> getRawType()
  {
    if (type instanceof ParameterizedType parameterized)
    {
      return (Class<T>) parameterized.getRawType();
    }
    return (Class<T>) type;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    return obj instanceof TypeLiteral<?> other && Objects.equals(type, other.type);
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(type);
  }

  @Override
  public String toString()
  {
    return type.getTypeName();
  }
}
