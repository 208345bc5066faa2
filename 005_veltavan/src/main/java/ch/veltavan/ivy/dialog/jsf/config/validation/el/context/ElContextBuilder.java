package ch.veltavan.ivy.dialog.jsf.config.validation.el.context;

import ch.veltavan.ivy.dialog.jsf.config.validation.Namespace;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.impl.ElContextImpl;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.impl.GlobalFunctionsSupplier;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.impl.DefaultNamespaceMapper;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;

import java.util.List;
import java.util.function.Supplier;

/**
 * Builder to create a new {@link ElContext}
 */
public class ElContextBuilder {

  /**
   * Unset suppliers default to empty lists, so toElContext works when only the type repository is
   * given.
   */
  private ManagedBeansSupplier managedBeans = List::of;
  private LocalVariablesSupplier localVariables = List::of;
  private FunctionsSupplier functions;
  private NamespaceMapper namespaces = DefaultNamespaceMapper.INSTANCE;
  private final TypeRepository types;

  public ElContextBuilder(TypeRepository types) {
    this.types = types;
    // Set here rather than in a field initializer because it needs types, which is only assigned
    // in this constructor.
    this.functions = new GlobalFunctionsSupplier(types);
  }

  /**
   * Each call builds a new context with its own call level, so one builder can produce several
   * independent contexts.
   */
  public ElContext toElContext() {
    return new ElContextImpl(types, managedBeans, localVariables, functions, namespaces);
  }

  public ElContextBuilder managedBeans(ManagedBeansSupplier managedBeans) {
    this.managedBeans = managedBeans;
    return this;
  }

  public ElContextBuilder localVariables(LocalVariablesSupplier localVariables) {
    this.localVariables = localVariables;
    return this;
  }

  /**
   * Functions are resolved through the namespace mapper, so replacing the functions also replaces
   * the mapper.
   */
  public ElContextBuilder functions(FunctionsSupplier functions, NamespaceMapper namespaces) {
    this.functions = functions;
    return namespaces(namespaces);
  }

  public ElContextBuilder namespaces(NamespaceMapper namespaces) {
    this.namespaces = namespaces;
    return this;
  }

  /** that creates a {@link ElFunction} */
  public interface FunctionsSupplier extends Supplier<List<ElFunction>> {}

  /**
   * that creates a properties of the composite component passed as attribute. Only available inside the composite
   * itself.
   */
  public interface CompositeComponentSupplier extends Supplier<CompositeComponent> {}

  /** that creates a {@link ManagedBean} */
  public interface ManagedBeansSupplier extends Supplier<List<ManagedBean>> {}

  /** that creates a {@link ElLocalVariable} */
  public interface LocalVariablesSupplier extends Supplier<List<ElLocalVariable>> {}

  /**
   * that maps {@link Namespace namespaces} to prefixes used in the current context
   */
  public interface NamespaceMapper {

    /**
     * Used when a function is looked up by the prefix typed in an expression.
     */
    String namespaceUrnForPrefix(String prefix);

    String prefixForNamespace(Namespace namespace);

  }

}
