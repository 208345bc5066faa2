package ch.veltavan.ivy.configuration.restricted.resolver;

import java.util.Comparator;

import javax.annotation.Priority;

/**
 * Finds the expressions "${...}" in a value and lets the subclass resolve each of them.
 */
public abstract class ExtendableExpressionEvaluator implements ExpressionEvaluator {

  /**
   * Orders resolvers by their {@link Priority}, the highest first; a resolver without one has
   * priority 0.
   */
  protected static final Comparator<ExpressionResolver> RESOLVER_COMPARATOR =
          Comparator.comparingInt(ExtendableExpressionEvaluator::priorityOf).reversed()
                  .thenComparing(resolver -> resolver.getClass().getName());

  private static int priorityOf(ExpressionResolver resolver) {
    Priority priority = resolver.getClass().getAnnotation(Priority.class);
    return priority == null ? 0 : priority.value();
  }

  @Override
  public String evaluateExpression(String key, String unresolvedExpression, boolean maskUnresolved) {
    if (unresolvedExpression == null) {
      return null;
    }
    StringBuilder result = new StringBuilder();
    int pos = 0;
    while (pos < unresolvedExpression.length()) {
      int start = unresolvedExpression.indexOf("${", pos);
      int end = start < 0 ? -1 : findEnd(unresolvedExpression, start + 2);
      if (end < 0) {
        result.append(unresolvedExpression, pos, unresolvedExpression.length());
        break;
      }
      result.append(unresolvedExpression, pos, start);
      result.append(evaluateInternal(unresolvedExpression.substring(start + 2, end), maskUnresolved));
      pos = end + 1;
    }
    return result.toString();
  }

  /**
   * @return the index of the "}" that closes the expression whose content starts at from; -1 if
   *         it is not closed
   */
  private static int findEnd(String value, int from) {
    int depth = 0;
    for (int i = from; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '{') {
        depth++;
      } else if (c == '}') {
        if (depth == 0) {
          return i;
        }
        depth--;
      }
    }
    return -1;
  }

  /**
   * @param unresolvedExpression the text between "${" and "}"
   * @param maskUnresolved whether an expression that no resolver resolves is masked
   * @return the resolved expression
   */
  protected abstract String evaluateInternal(String unresolvedExpression, boolean maskUnresolved);
}
