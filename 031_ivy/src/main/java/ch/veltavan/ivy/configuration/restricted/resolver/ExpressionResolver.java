package ch.veltavan.ivy.configuration.restricted.resolver;

/**
 * Support custom expressions for the Ivy configuration. Each implementation is
 * valid if the expression starts with the resolver prefix. i.e:
 *
 *    file:./config/secret.txt -> we would see "file:" as prefix
 *
 */
public interface ExpressionResolver {

  /**
   * @return the prefix that identifies the scope of this Expression
   */
  String resolverPrefix();

  /**
   * @param expressionWithoutResolverPrefix the unresolved expression that starts with this resolver {@link ExpressionResolver#resolverPrefix()}
   * @return the value of the resolved property
   */
  String evaluate(String expressionWithoutResolverPrefix);

}
