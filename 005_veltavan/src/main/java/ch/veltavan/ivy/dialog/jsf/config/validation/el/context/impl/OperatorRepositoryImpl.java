/*
 * Gives EL validation the operators it knows. Every query goes to one ElOperators instance, built
 * from the TypeRepository at construction.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.context.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContext;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElOperator;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;

import java.util.List;

import org.apache.el.parser.ArithmeticNode;
import org.apache.el.parser.AstAbstractEmpty;
import org.apache.el.parser.BooleanNode;

public class OperatorRepositoryImpl implements ElContext.OperatorRepository {

  private final ElOperators operators;

  public OperatorRepositoryImpl(TypeRepository types) {
    operators = new ElOperators(types);
  }

  @Override
  public List<ElOperator> all() {
    return operators.all();
  }

  /**
   * Java picks the forNode overload from the argument's static type at compile time, not from the
   * node's runtime class.
   */
  public ElOperator forNode(AstAbstractEmpty empty) {
    return operators.forNode(empty);
  }

  /**
   * The not operator is looked up without a node argument.
   */
  public ElOperator forNotNode() {
    return operators.forNotNode();
  }

  public ElOperator forNode(BooleanNode bool) {
    return operators.forNode(bool);
  }

  public ElOperator forNode(ArithmeticNode arithmetic) {
    return operators.forNode(arithmetic);
  }
}
