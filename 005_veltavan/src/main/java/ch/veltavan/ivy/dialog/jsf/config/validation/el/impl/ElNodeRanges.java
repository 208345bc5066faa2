/*
 * Records where each name in an EL expression sits in the source text by walking the parsed AST
 * once, in the constructor, while an ExpressionCursor moves forward through the text. Literals,
 * brackets and braces move the cursor past their text. Identifiers, dot-suffix names and function
 * names are matched with consumeIdentifier and their ranges stored. Operators and other inner
 * nodes only recurse. Every handler returns Result.UNKNOWN because this visitor tracks positions,
 * not types. Callers then look up a node's range with of.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElStaticAnalyzer.Result;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.TextRange;

import java.util.IdentityHashMap;
import java.util.Map;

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
import org.apache.el.parser.AstListData;
import org.apache.el.parser.AstLiteralExpression;
import org.apache.el.parser.AstMapData;
import org.apache.el.parser.AstMapEntry;
import org.apache.el.parser.AstNegative;
import org.apache.el.parser.AstNot;
import org.apache.el.parser.AstNull;
import org.apache.el.parser.AstSemicolon;
import org.apache.el.parser.AstSetData;
import org.apache.el.parser.AstString;
import org.apache.el.parser.AstValue;
import org.apache.el.parser.BooleanNode;
import org.apache.el.parser.Node;

public final class ElNodeRanges extends ElNodeVisitor {

  /**
   * Keyed by node reference, so two nodes whose contents are equal still get their own ranges.
   */
  private final Map<Node, TextRange> ranges = new IdentityHashMap<>();
  private final ExpressionCursor cursor;

  /**
   * The cursor only moves forward, so the whole tree must be visited in source order here, before
   * any call to of.
   */
  public ElNodeRanges(Node root, String expression) {
    cursor = new ExpressionCursor(expression);
    visit(root, null);
  }

  /**
   * Returns null for nodes that were never mapped, such as literals, operators and containers.
   */
  public TextRange of(Node node) {
    return ranges.get(node);
  }

  @Override
  Result unexpected(Node dynamic) {
    return visitChildren(dynamic);
  }

  @Override
  Result arithmetic(ArithmeticNode arithmetic) {
    return visitChildren(arithmetic);
  }

  @Override
  Result empty(AstAbstractEmpty empty) {
    return visitChildren(empty);
  }

  @Override
  Result assign(AstAssign assign) {
    return visitChildren(assign);
  }

  @Override
  Result bracketSuffix(AstBracketSuffix suffix, Arg arg) {
    return visitChildren(suffix);
  }

  @Override
  Result choice(AstChoice choice) {
    return visitChildren(choice);
  }

  @Override
  Result composite(AstCompositeExpression composite) {
    return visitChildren(composite);
  }

  /**
   * The cursor calls wrap the children, so they are consumed as the body of a #{...} expression;
   * dynamic uses the same pair for ${...}.
   */
  @Override
  Result deferred(AstDeferredExpression deferred) {
    cursor.enterExpression();
    visitChildren(deferred);
    cursor.leaveExpression();
    return Result.UNKNOWN;
  }

  @Override
  Result concatenation(AstConcatenation concatenation) {
    return visitChildren(concatenation);
  }

  /**
   * Only the property name after the dot is recorded; the arg from the caller is ignored, and the
   * suffix has no children to visit.
   */
  @Override
  Result dotSuffix(AstDotSuffix suffix, Arg arg) {
    mapName(suffix, suffix.getImage());
    return Result.UNKNOWN;
  }

  @Override
  Result dynamic(AstDynamicExpression dynamic) {
    cursor.enterExpression();
    visitChildren(dynamic);
    cursor.leaveExpression();
    return Result.UNKNOWN;
  }

  @Override
  Result floatingPoint(AstFloatingPoint f) {
    cursor.consumeLiteral(f.getImage());
    return Result.UNKNOWN;
  }

  /**
   * The name is mapped before the arguments are visited, matching source order. Only the local
   * name is recorded, without any prefix such as fn.
   */
  @Override
  Result function(AstFunction function) {
    mapName(function, function.getLocalName());
    return visitChildren(function);
  }

  @Override
  Result identifier(AstIdentifier identifier) {
    mapName(identifier, identifier.getImage());
    return Result.UNKNOWN;
  }

  @Override
  Result integer(AstInteger i) {
    cursor.consumeLiteral(i.getImage());
    return Result.UNKNOWN;
  }

  @Override
  Result lambda(AstLambdaExpression lambda) {
    return visitChildren(lambda);
  }

  /**
   * Brackets are consumed around the elements so the cursor passes them in text order; map and set
   * do the same with braces.
   */
  @Override
  Result list(AstListData list) {
    cursor.consumeLiteral("[");
    visitChildren(list);
    cursor.consumeLiteral("]");
    return Result.UNKNOWN;
  }

  @Override
  Result literal(AstLiteralExpression literal) {
    cursor.consumeLiteral(literal.getImage());
    return Result.UNKNOWN;
  }

  @Override
  Result map(AstMapData map) {
    cursor.consumeLiteral("{");
    visitChildren(map);
    cursor.consumeLiteral("}");
    return Result.UNKNOWN;
  }

  @Override
  Result mapEntry(AstMapEntry entry) {
    return visitChildren(entry);
  }

  @Override
  Result negative(AstNegative negative) {
    return visitChildren(negative);
  }

  @Override
  Result not(AstNot not) {
    return visitChildren(not);
  }

  @Override
  Result nil(AstNull nil) {
    cursor.consumeLiteral("null");
    return Result.UNKNOWN;
  }

  @Override
  Result semicolon(AstSemicolon semicolon) {
    return visitChildren(semicolon);
  }

  @Override
  Result set(AstSetData set) {
    cursor.consumeLiteral("{");
    visitChildren(set);
    cursor.consumeLiteral("}");
    return Result.UNKNOWN;
  }

  /**
   * A string is skipped as a whole quoted span instead of being matched by its content.
   */
  @Override
  Result string(AstString string) {
    cursor.skipQuotedString();
    return Result.UNKNOWN;
  }

  @Override
  Result value(AstValue value) {
    return visitChildren(value);
  }

  /**
   * A childless BooleanNode is a literal and consumes its image, or its lowercased node text when
   * the image is null. A BooleanNode with children is an operator and only recurses.
   */
  @Override
  Result bool(BooleanNode bool) {
    if (bool.jjtGetNumChildren() == 0) {
      cursor.consumeLiteral(bool.getImage() == null ? bool.toString().toLowerCase() : bool.getImage());
      return Result.UNKNOWN;
    }
    return visitChildren(bool);
  }

  /**
   * Consumes the name from the cursor's current position and stores the returned range for this
   * exact node.
   */
  private void mapName(Node node, String name) {
    ranges.put(node, cursor.consumeIdentifier(name));
  }

  /**
   * Children are visited in index order, which for this parser is source order; the cursor depends
   * on that.
   */
  private Result visitChildren(Node node) {
    for (int i = 0; i < node.jjtGetNumChildren(); i++) {
      visit(node.jjtGetChild(i), null);
    }
    return Result.UNKNOWN;
  }
}
