package ch.veltavan.ivy.dialog.jsf.config.validation.el.context;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.jsf.config.validation.Repository;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.impl.ManagedBeansSupplierImpl;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.impl.DefaultNamespaceMapper;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;

import java.util.Optional;

/**
 * Context in which EL expressions are validated
 */
public interface ElContext {

  ManagedBeanRepository managedBeans();

  LocalVariableRepository localVariables();

  FunctionRepository functions();

  OperatorRepository operators();

  TypeRepository types();

  /**
   * Creates a context for validation of expressions in a user dialog context
   * 
   * @param types what types are supported
   * @param userDialog what is the dialog context
   * @param localVariables what are locally defined variables that are only visible in the current nesting level
   * @param compositeComponent what properties are set inside a composite component context
   * @param namespaces what XML namespaces are accessible within the current context
   * @return new context for the given user dialog
   */
  static ElContext forUserDialog(TypeRepository types, IProjectUserDialog userDialog,
          ElContextBuilder.LocalVariablesSupplier localVariables, ElContextBuilder.CompositeComponentSupplier compositeComponent,
          ElContextBuilder.NamespaceMapper namespaces) {
    // Managed beans come from both the user dialog and the composite component supplier. Functions
    // stay the global ones the builder starts with.
    var managedBeans = new ManagedBeansSupplierImpl(types, userDialog, compositeComponent);
    return create(types)
            .managedBeans(managedBeans)
            .localVariables(localVariables)
            .namespaces(namespaces)
            .toElContext();
  }

  /**
   * Creates a context for validation of expressions in a static page context
   * 
   * @param types what types are supported
   * @param localVariables what are locally defined variables that are only visible in the current nesting level
   * @param compositeComponent what properties are set inside a composite component context
   * @param namespaces what XML namespaces are accessible within the current context
   * @return new context for the given static page
   */
  static ElContext forStaticPage(TypeRepository types, ElContextBuilder.LocalVariablesSupplier localVariables,
          ElContextBuilder.CompositeComponentSupplier compositeComponent, ElContextBuilder.NamespaceMapper namespaces) {
    // Without a user dialog, only the composite component supplier contributes managed beans.
    var managedBeans = new ManagedBeansSupplierImpl(types, compositeComponent);
    return create(types)
            .managedBeans(managedBeans)
            .localVariables(localVariables)
            .namespaces(namespaces)
            .toElContext();
  }

  /**
   * Creates a context for validation of expressions in the context of a form
   * 
   * @param types what types are supported
   * @param dialog the dialog containing the form
   * @param localVariables what are locally defined variables that are only visible in the current nesting level
   * @return new context for the given form
   */
  static ElContext forForm(TypeRepository types, IProjectUserDialog dialog, ElContextBuilder.LocalVariablesSupplier localVariables) {
    // Forms get no composite component properties and the default namespace mapping, so function
    // prefixes resolve the default way.
    return forUserDialog(types, dialog, localVariables, CompositeComponent.NO_COMPOSITE_COMPONENT_SUPPLIER,
            DefaultNamespaceMapper.INSTANCE);
  }

  /**
   * The builder starts with the global functions for these types, no managed beans, no local
   * variables and the default namespace mapper.
   */
  static ElContextBuilder create(TypeRepository types) {
    return new ElContextBuilder(types);
  }

  /**
   * Builder backed by the testing type repository.
   */
  static ElContextBuilder createForTesting() {
    return create(TypeRepository.forTesting());
  }

  interface ManagedBeanRepository extends Repository<ManagedBean> {}

  interface LocalVariableRepository extends Repository<ElLocalVariable> {}

  /**
   * Functions are looked up by prefix, which the namespace mapper of this context binds to a URN,
   * so the same prefix can find different functions in different contexts.
   */
  interface FunctionRepository extends Repository<ElFunction> {

    /**
     * Finds a function by its prefix and name, taking into account namespace declaration that bind the prefix to a URN
     * 
     * @param prefix the prefix as typed in the expression
     * @param name the name of the function after the prefix and colon
     * @return an optional function, if present
     */
    Optional<ElFunction> findByPrefixAndName(String prefix, String name);

  }

  interface OperatorRepository extends Repository<ElOperator> {}

}
