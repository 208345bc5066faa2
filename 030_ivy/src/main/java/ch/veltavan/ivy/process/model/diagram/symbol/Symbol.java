package ch.veltavan.ivy.process.model.diagram.symbol;

import ch.veltavan.api.API;

import java.util.Objects;

/**
 * Immutable value type. Equality covers the name, base and both decorators, so aliases resolved
 * through StandardSymbols share one instance.
 */
public final class Symbol
{
  /**
   * Normalizes a decorator for the base. Bases that cannot carry one always get NO_DECORATOR,
   * whatever was passed. The others get the small or normal size variant as the base requires.
   */
  private static Decorator toDecorator(Decorator decorator, BaseSymbol base)
  {
    if (!base.canHaveDecorator())
    {
      return Decorator.NO_DECORATOR;
    }
    if (base.needsSmallDecorator())
    {
      return decorator.toSmallSize();
    }
    return decorator.toNormalSize();
  }
  
  private final BaseSymbol base;
  private final Decorator standardDecorator;
  private final Decorator decorator;
  private final String name;

  public Symbol(String name, BaseSymbol base, Decorator standardDecorator)
  {
    // A symbol built this way has its standard decorator and hasStandardDecorator() returns true.
    this(name, base, standardDecorator, standardDecorator);
  }

  public Symbol(String name, BaseSymbol base, Decorator standardDecorator, Decorator decorator)
  {
    // The checks must run before toDecorator, which dereferences base and calls methods on both
    // decorators.
    API.checkNotNull(name, "name");
    API.checkNotNull(base, "base");
    API.checkNotNull(standardDecorator, "standardDecorator");
    API.checkNotNull(decorator, "decorator");
    this.name = name;
    this.base = base;
    // Both fields are stored in normalized form, so comparisons between them are not affected by
    // size variants.
    this.standardDecorator = toDecorator(standardDecorator, base);
    this.decorator = toDecorator(decorator, base);
  }

  public BaseSymbol base()
  {
    return base;
  }

  public Decorator decorator()
  {
    return decorator;
  }
  
  /**
   * Returns the "default" decorator of this symbol.
   * 
   * @return the standard {@link #decorator()}
   * @see #decorator()
   */
  public Decorator standardDecorator()
  {
    return standardDecorator;
  }

  /**
   * The name of this symbol, e.g. BpmnTaskIcon.
   * 
   * @return the icon name
   */
  public String name()
  {
    return name;
  }

  /**
   * Returns a new Symbol instance with the specified {@link #decorator()} and
   * the same values for all other fields as this instance.
   * 
   * @param newDecorator the new decorator of the new instance
   */
  public Symbol decorator(Decorator newDecorator)
  {
    // standardDecorator is already normalized here and goes through toDecorator once more in the
    // constructor.
    return new Symbol(name, base, standardDecorator, newDecorator);
  }

  /**
   * Returns true if the actual decorator matches the standard decorator.
   *
   * @return true if the standard decorator is assigned
   */
  public boolean hasStandardDecorator()
  {
    // Compares normalized forms. For a base that cannot have a decorator, both are NO_DECORATOR,
    // so this is always true.
    return standardDecorator.equals(decorator);
  }

  public boolean canHaveDecorator()
  {
    return base.canHaveDecorator();
  }

  @Override
  public String toString()
  {
    return "Symbol [name=" + name + ", base=" + base + ", decorator=" + decorator + "]";
  }

  @Override
  public boolean equals(Object object)
  {
    if (this == object)
    {
      return true;
    }
    if (object == null)
    {
      return false;
    }
    // Exact class match. Symbol is final, so this behaves like instanceof apart from rejecting
    // null, which is handled above.
    if (object.getClass() != Symbol.class)
    {
      return false;
    }
    Symbol other = (Symbol) object;
    if (Objects.equals(name, other.name) && Objects.equals(base, other.base)
            && Objects.equals(standardDecorator, other.standardDecorator)
            && Objects.equals(decorator, other.decorator))
    {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(name, base, standardDecorator, decorator);
  }

}
