package ch.veltavan.ivy.dialog.jsf.config.validation.el.context;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElArtifact;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElExpression;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.impl.ElCollectionValueVariableTypeResolver;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.impl.ElStaticVariableTypeResolver;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.impl.ElValueVariableTypeResolver;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;

/**
 * An EL variables that is local in a limited scope, for example in a <code>ui:repeat</code>
 * 
 * @param name of the variable
 */
public record ElLocalVariable(String name, ElLocalVariable.ElVariableTypeResolver typeResolver) implements ElArtifact {

  /**
   * The type is fixed at creation and ignores the context it is resolved in.
   */
  public static ElLocalVariable createWithStaticType(String name, ElType type) {
    return new ElLocalVariable(name, new ElStaticVariableTypeResolver(type));
  }

  /**
   * The type is the element type of the collection the expression yields, as for the variable of a
   * ui:repeat. It falls back to object when it cannot be resolved.
   */
  public static ElLocalVariable createWithCollectionValue(String name, ElExpression valueExpression) {
    return new ElLocalVariable(name, new ElCollectionValueVariableTypeResolver(valueExpression));
  }

  /**
   * The type is that of the expression itself, resolved against the context passed to resolveType.
   */
  public static ElLocalVariable createWithValue(String name, ElExpression valueExpression) {
    return new ElLocalVariable(name, new ElValueVariableTypeResolver(valueExpression));
  }

  /**
   * A dynamic resolver that is able to determine what type an EL variable should representation should be.
   * <p>
   * The {@link ElStaticVariableTypeResolver} just returns a static type.
   * </p><p>
   * The {@link ElCollectionValueVariableTypeResolver resolver for collection values} evaluates a collection value expression and returns the {@link ElType#elementType() element type}
   * of that expression.
   * </p>
   */
  public interface ElVariableTypeResolver {

    /**
     * Resolve the type of the variable
     * 
     * @param context the evaluation context of the expression
     * @return the type of the variable
     */
    ElType resolveType(ElContext context);

    /**
     * Provides access to the value expression of the variable.
     * 
     * @return the expression that evaluates to the value of the variable
     */
    ElExpression valueExpression();

  }

}
