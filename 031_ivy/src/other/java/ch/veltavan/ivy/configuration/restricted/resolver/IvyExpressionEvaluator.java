/*
 * Evaluates one expression by choosing the first resolver, in RESOLVER_COMPARATOR order, whose
 * prefix starts the expression, and passing it the rest of the text. It starts with the file,
 * decrypt and encrypt resolvers, and more can be added.
 */
package ch.veltavan.ivy.configuration.restricted.resolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Resolves Ivy expressions from custom resolvers.
 */
public class IvyExpressionEvaluator extends ExtendableExpressionEvaluator {

  private final List<ExpressionResolver> resolvers;

  public IvyExpressionEvaluator() {
    this.resolvers = defaultResolvers();
  }

  private static List<ExpressionResolver> defaultResolvers() {
    List<ExpressionResolver> res = new ArrayList<>();
    res.add(new CustomFileResolver());
    res.add(new PasswordDecryptionResolver());
    res.add(new PasswordEncryptionResolver());
    return res;
  }

  /**
   * @param resolver resolves expressions starting with this prefix
   */
  public void addResolver(ExpressionResolver resolver) {
    this.resolvers.add(resolver);
  }

  /**
   * @param extensionResolvers resolves expressions starting with this prefix
   */
  public void addResolvers(Collection<? extends ExpressionResolver> extensionResolvers) {
    this.resolvers.addAll(extensionResolvers);
  }

  @Override
  public Collection<ExpressionResolver> getResolvers() {
    // Sorts the stored list in place on every call, so added resolvers are ordered before the next
    // lookup.
    Collections.sort(resolvers, RESOLVER_COMPARATOR);
    return resolvers;
  }

  /**
   * @return the resolved expression
   */
  @Override
  protected String evaluateInternal(String unresolvedExpression, boolean maskUnresolved) {
    // For example, "file:/tmp/x" matches the file resolver, which receives "/tmp/x".
    var resolved = getResolvers().stream()
      .filter(res -> unresolvedExpression.startsWith(res.resolverPrefix()))
      .findFirst()
      .map(ressolver ->
        ressolver.evaluate(unresolvedExpression.substring(ressolver.resolverPrefix().length())));

    // No matching resolver, or one that returns null, leaves the result empty: "foo" becomes
    // "?{foo}" when masking and "${foo}" otherwise.
    if (resolved.isEmpty() && maskUnresolved) {
      return "?{"+unresolvedExpression+"}";
    }

    return resolved.orElse("${"+unresolvedExpression+"}");
  }

}
