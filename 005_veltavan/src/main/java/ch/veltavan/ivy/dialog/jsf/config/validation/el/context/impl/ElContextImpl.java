package ch.veltavan.ivy.dialog.jsf.config.validation.el.context.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContext;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContextBuilder;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;

/**
 * The call level is a plain unsynchronized int, so concurrent use of one instance can miscount it.
 */
public class ElContextImpl implements ElContext {

  /**
   * the maximum nesting of {@link #increaseCallLevel()} calls. A higher value will be treated as a potential
   * circular reference
   */
  private static final int CALL_LEVEL_LIMIT = 50;

  private final ManagedBeanRepository managedBeans;
  private final LocalVariableRepository localVariables;
  private final FunctionRepository functions;
  private final OperatorRepositoryImpl operators;
  private final TypeRepository types;

  private int callLevel = 0;

  public ElContextImpl(TypeRepository types,
          ElContextBuilder.ManagedBeansSupplier managedBeans, ElContextBuilder.LocalVariablesSupplier localVariables,
          ElContextBuilder.FunctionsSupplier functions, ElContextBuilder.NamespaceMapper namespaces) {
    this.types = types;
    this.managedBeans = new ManagedBeanRepositoryImpl(managedBeans);
    this.localVariables = new LocalVariableRepositoryImpl(localVariables);
    this.functions = new FunctionRepositoryImpl(functions, namespaces);
    // Operators depend only on the types, not on any supplier.
    operators = new OperatorRepositoryImpl(types);
  }

  @Override
  public ManagedBeanRepository managedBeans() {
    return managedBeans;
  }

  @Override
  public FunctionRepository functions() {
    return functions;
  }

  @Override
  public LocalVariableRepository localVariables() {
    return localVariables;
  }

  @Override
  public OperatorRepositoryImpl operators() {
    return operators;
  }

  @Override
  public TypeRepository types() {
    return types;
  }

  /**
   * Increases the call level, that prevents that a circular reference leads to an infinite recursion.
   * <p>
   * Example: A dynamic local variable definition may use the value expression of an attribute, and the attribute
   * expression may use the local variable itself.
   * </p>
   * 
   * @return a marker that has to be closed (may be wrapped in a try-with-resources)
   */
  public CallLevel increaseCallLevel() {
    // The increment comes before the check, so the 51st nested level throws. The counter then
    // stays raised, because no CallLevel is returned to close it.
    callLevel++;
    if (callLevel > CALL_LEVEL_LIMIT) {
      throw new IllegalStateException("Call level exceeded the limit of "
              + CALL_LEVEL_LIMIT + ". It seems you have a circular dependency in your local variables.");
    }
    return new CallLevel();
  }

  public final class CallLevel implements AutoCloseable {

    @Override
    public void close() {
      // Must run exactly once per increaseCallLevel call. Otherwise the level drifts and later
      // lookups hit the limit early.
      callLevel--;
    }

  }

}
