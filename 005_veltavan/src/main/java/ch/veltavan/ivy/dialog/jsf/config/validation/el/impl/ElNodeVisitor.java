/*
 * Dispatches Apache EL AST nodes to one abstract handler per node kind, so subclasses such as the
 * range finder and the type resolver each walk the same tree their own way. visit is the single
 * entry point. It passes the optional Arg only to bracket and dot suffixes, and sends
 * parameter-list nodes to unexpected. The helpers visit a node's children as arguments, check
 * child counts, and compute the common type of two conditional branches.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElStaticAnalyzer.Result;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;

import java.util.ArrayList;
import java.util.List;

import org.apache.el.parser.ArithmeticNode;
import org.apache.el.parser.AstAbstractEmpty;
import org.apache.el.parser.AstAssign;
import org.apache.el.parser.AstBracketSuffix;
import org.apache.el.parser.AstChoice;
import org.apache.el.parser.AstCompositeExpression;
import org.apache.el.parser.AstConcatenation;
import org.apache.el.parser.AstDeferredExpression;
import org.apache.el.parser.AstDotSuffix;
import org.apache.el.parser.AstDynamicExpression;
import org.apache.el.parser.AstFloatingPoint;
import org.apache.el.parser.AstFunction;
import org.apache.el.parser.AstIdentifier;
import org.apache.el.parser.AstInteger;
import org.apache.el.parser.AstLambdaExpression;
import org.apache.el.parser.AstLambdaParameters;
import org.apache.el.parser.AstListData;
import org.apache.el.parser.AstLiteralExpression;
import org.apache.el.parser.AstMapData;
import org.apache.el.parser.AstMapEntry;
import org.apache.el.parser.AstMethodParameters;
import org.apache.el.parser.AstNegative;
import org.apache.el.parser.AstNot;
import org.apache.el.parser.AstNull;
import org.apache.el.parser.AstSemicolon;
import org.apache.el.parser.AstSetData;
import org.apache.el.parser.AstString;
import org.apache.el.parser.AstValue;
import org.apache.el.parser.BooleanNode;
import org.apache.el.parser.Node;

abstract class ElNodeVisitor {

  /**
   * Context handed to a suffix: the result of the expression it is applied to, any evaluated
   * method arguments, and whether arguments were present.
   */
  public static record Arg(Result target, List<Result> methodArgs, boolean hasArgs) {}

  /**
   * The pattern switch picks the first matching case, and the compiler rejects a case placed after
   * a supertype pattern that already covers it. New node types must be added above any broader
   * pattern such as ArithmeticNode or BooleanNode.
   */
  Result visit(Node node, Arg arg) {
    return switch (node) {
      case ArithmeticNode arithmetic -> arithmetic(arithmetic);
      case AstAbstractEmpty empty -> empty(empty);
      case AstAssign assign -> assign(assign);
      case AstBracketSuffix suffix -> bracketSuffix(suffix, arg);
      case AstChoice choice -> choice(choice);
      case AstCompositeExpression composite -> composite(composite);
      case AstConcatenation concatenation -> concatenation(concatenation);
      case AstDeferredExpression deferred -> deferred(deferred);
      case AstDotSuffix suffix -> dotSuffix(suffix, arg);
      case AstDynamicExpression dynamic -> dynamic(dynamic);
      case AstFloatingPoint f -> floatingPoint(f);
      case AstFunction function -> function(function);
      case AstIdentifier identifier -> identifier(identifier);
      case AstInteger i -> integer(i);
      case AstLambdaExpression lambda -> lambda(lambda);
      // Parameter lists are expected to be read by their parent node, not reached through the
      // general dispatch.
      case AstLambdaParameters p -> unexpected(p);
      case AstListData list -> list(list);
      case AstLiteralExpression literal -> literal(literal);
      case AstMapData map -> map(map);
      case AstMapEntry entry -> mapEntry(entry);
      case AstMethodParameters p -> unexpected(p);
      case AstNegative negative -> negative(negative);
      case AstNot not -> not(not);
      case AstNull nil -> nil(nil);
      case AstSemicolon semicolon -> semicolon(semicolon);
      case AstSetData set -> set(set);
      case AstString string -> string(string);
      case AstValue value -> value(value);
      case BooleanNode bool -> bool(bool);
      // Any node class not listed fails fast instead of being silently ignored.
      default -> throw new IllegalArgumentException("Unknown EL AST node " + node);
    };
  }

  abstract Result unexpected(Node dynamic);

  abstract Result arithmetic(ArithmeticNode arithmetic);

  abstract Result empty(AstAbstractEmpty empty);

  abstract Result assign(AstAssign assign);

  abstract Result bracketSuffix(AstBracketSuffix suffix, Arg arg);

  abstract Result choice(AstChoice choice);

  abstract Result composite(AstCompositeExpression composite);

  abstract Result deferred(AstDeferredExpression deferred);

  abstract Result concatenation(AstConcatenation concatenation);

  abstract Result dotSuffix(AstDotSuffix suffix, Arg arg);

  abstract Result dynamic(AstDynamicExpression dynamic);

  abstract Result floatingPoint(AstFloatingPoint f);

  abstract Result function(AstFunction function);

  abstract Result identifier(AstIdentifier identifier);

  abstract Result integer(AstInteger i);

  abstract Result lambda(AstLambdaExpression lambda);

  abstract Result list(AstListData list);

  abstract Result literal(AstLiteralExpression literal);

  abstract Result map(AstMapData map);

  abstract Result mapEntry(AstMapEntry entry);

  abstract Result negative(AstNegative negative);

  abstract Result not(AstNot not);

  abstract Result nil(AstNull nil);

  abstract Result semicolon(AstSemicolon semicolon);

  abstract Result set(AstSetData set);

  abstract Result string(AstString string);

  abstract Result value(AstValue value);

  abstract Result bool(BooleanNode bool);

  /**
   * Returns one Result per child, in order; a node without children yields an empty list.
   */
  List<Result> visitAllArgsOf(Node list) {
    var results = new ArrayList<Result>();
    for (int argNr = 0; argNr < list.jjtGetNumChildren(); argNr++) {
      results.add(visitArgOf(list, argNr));
    }
    return results;
  }

  Result visitFirstArgOf(Node node) {
    return visitArgOf(node, 0);
  }

  /**
   * Always passes a null Arg, so a suffix reached this way gets no target. An index at or beyond
   * the child count throws instead of failing inside the parser node.
   */
  Result visitArgOf(Node node, int arg) {
    if (node.jjtGetNumChildren() <= arg) {
      throw new IllegalArgumentException("Node '" + node + "' must have argument " + arg);
    }
    var argNode = node.jjtGetChild(arg);
    return visit(argNode, null);
  }

  /**
   * Picks the type of a ternary result, e.g. Integer and Integer give Integer; the null type and
   * String give String; Integer and the null type give Integer; Number and Integer give Number,
   * because Number is assignable from Integer; String and Integer give Object. If either side is
   * unknown, the result is UNKNOWN.
   */
  Result inferConditionalResult(ElType left, ElType right,
      TypeRepository types) {
    if (left == null || right == null) {
      return Result.UNKNOWN;
    }
    if (left.equals(right)) {
      return new Result(left);
    }
    if (left.equals(types._null())) {
      return new Result(right);
    }
    if (right.equals(types._null()) || left.isAssignableFrom(right)) {
      return new Result(left);
    }
    if (right.isAssignableFrom(left)) {
      return new Result(right);
    }
    return new Result(types.object());
  }

  /**
   * Requires an exact child count, so both too few and too many children throw.
   */
  void checkArguments(Node node, int expectedArgs) {
    if (node.jjtGetNumChildren() != expectedArgs) {
      throw new IllegalArgumentException(
          "Node '" + node + "' must have '" + expectedArgs + "' arguments but has '" + node.jjtGetNumChildren() + "'");
    }
  }

}
