/*
 * Holds a diagram symbol as a name, a base shape, the decorator the symbol was created with and
 * the decorator currently applied, all in final fields. decorator(Decorator) returns a new
 * instance that keeps the standard decorator, so hasStandardDecorator can tell whether the
 * decorator was changed. When the base shape cannot carry a decorator, both decorators are forced
 * to NO_DECORATOR at construction.
 */
package ch.veltavan.ivy.process.model.diagram.symbol;

import ch.veltavan.api.API;

import java.util.Objects;

/**
 * Visual appearance of a process element. A symbol is created from a
 * {@link BaseSymbol} and allows to apply a {@link #decorator() } on it.
 * 
 * @see BaseSymbol
 * @see Decorator
 */
public final class Symbol
{
  private final String name;
  private final BaseSymbol base;
  private final Decorator standardDecorator;
  private final Decorator decorator;
  
  public Symbol(String name, BaseSymbol base, Decorator standardDecorator)
  {
    // The given decorator serves as both the standard and the current one, which is how
    // StandardSymbols builds its constants.
    this(name, base, standardDecorator, standardDecorator);
  }
  
  public Symbol(String name, BaseSymbol base, Decorator standardDecorator, Decorator decorator)
  {
    API.checkNotNull(name, "name");
    API.checkNotNull(base, "base");
    API.checkNotNull(standardDecorator, "standardDecorator");
    API.checkNotNull(decorator, "decorator");
    
    this.name = name;
    this.base = base;
    // Normalized only after the null checks, so a null decorator reaches API.checkNotNull even for
    // a base that ignores decorators.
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
  
  public Decorator standardDecorator()
  {
    return standardDecorator;
  }

  public String name()
  {
    return name;
  }
  
  /**
   * @param newDecorator to use with the base symbol, if supported.
   * @return the clone with a new decorator
   */
  public Symbol decorator(Decorator newDecorator)
  {
    // For a base that cannot have a decorator, newDecorator is replaced by NO_DECORATOR, so the
    // result equals this symbol.
    return new Symbol(name, base, standardDecorator, newDecorator);
  }
  
  public boolean hasStandardDecorator()
  {
    // Always true for bases that cannot carry a decorator, since both fields are then
    // NO_DECORATOR.
    return standardDecorator.equals(decorator);
  }
  
  public boolean canHaveDecorator()
  {
    return base.canHaveDecorator();
  }
  
  @Override
  public String toString() {
    return "Symbol [name=" + name + ", base=" + base + ", decorator=" + decorator + "]";
  }

  @Override
  public boolean equals(Object object)
  {
    if (this == object) { return true; }
    if (object == null) { return false; }
    // Compares exact classes, so only another Symbol can be equal.
    if (object.getClass() != Symbol.class) { return false; }
    Symbol other = (Symbol) object;
    
    if (!Objects.equals(name, other.name)) { return false; }
    if (!Objects.equals(base, other.base)) { return false; }
    if (!Objects.equals(standardDecorator, other.standardDecorator)) { return false; }
    if (!Objects.equals(decorator, other.decorator)) { return false; }
    
    return true;
  }
  
  @Override
  public int hashCode()
  {
    // Hashes the same four fields that equals compares, so equal symbols share a hash code.
    return Objects.hash(name, base, standardDecorator, decorator);
  }
  
  private static Decorator toDecorator(Decorator decorator, BaseSymbol base)
  {
    if (!base.canHaveDecorator()) 
    {
      return Decorator.NO_DECORATOR;
    }
    return decorator;
  }
}
