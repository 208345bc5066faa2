/*
 * Builds the catalogue of EL operators used by validation. In the constructor, a static table of
 * operator metadata is turned into ElOperator objects whose argument and return types are looked
 * up in the TypeRepository. Callers can list the unary or binary operators that apply to an
 * operand type. They can also map parsed Apache EL AST nodes (boolean, arithmetic, empty and not)
 * to an operator. The node lookups use only the named constants, so they yield symbolic spellings
 * such as == or && and never word forms such as eq or and.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.context.impl;

import static ch.veltavan.ivy.java.config.index.JavaClassName.NUMBER;
import static ch.veltavan.ivy.java.config.index.JavaClassName.OBJECT;
import static ch.veltavan.ivy.java.config.index.JavaClassName.PRIMITIVE_BOOLEAN;
import static ch.veltavan.ivy.java.config.index.JavaClassName.STRING;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElOperator;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;
import ch.veltavan.ivy.java.config.index.JavaClassName;

import java.util.List;
import java.util.function.Predicate;

import org.apache.el.parser.ArithmeticNode;
import org.apache.el.parser.AstAbstractEmpty;
import org.apache.el.parser.AstAnd;
import org.apache.el.parser.AstDiv;
import org.apache.el.parser.AstEmpty;
import org.apache.el.parser.AstEqual;
import org.apache.el.parser.AstFalse;
import org.apache.el.parser.AstGreaterThan;
import org.apache.el.parser.AstGreaterThanEqual;
import org.apache.el.parser.AstLessThan;
import org.apache.el.parser.AstLessThanEqual;
import org.apache.el.parser.AstMinus;
import org.apache.el.parser.AstMod;
import org.apache.el.parser.AstMult;
import org.apache.el.parser.AstNotEmpty;
import org.apache.el.parser.AstNotEqual;
import org.apache.el.parser.AstOr;
import org.apache.el.parser.AstPlus;
import org.apache.el.parser.AstTrue;
import org.apache.el.parser.BooleanNode;

public class ElOperators {

  /**
   * Holds types as JavaClassName rather than ElType; they become ElType only when of() runs
   * against the instance's repository, and unary separates prefix operators from infix ones.
   */
  private record ElOperatorMeta(
          String name,
          JavaClassName argType,
          JavaClassName returnType,
          boolean unary,
          String documentation) {}

  /**
   * The constants below are referenced both from OPERATORS and from the forNode methods, while the
   * word-form aliases and a few other entries are built inline in the list only.
   */
  private static final ElOperatorMeta EMPTY =
          new ElOperatorMeta("empty", PRIMITIVE_BOOLEAN, PRIMITIVE_BOOLEAN, true,
                  "The empty operator is a prefix operator that can be used to determine if a value is null or empty.");
  private static final ElOperatorMeta NOT = new ElOperatorMeta("not", PRIMITIVE_BOOLEAN, PRIMITIVE_BOOLEAN, true,
          "Logical operator that reverses a value");
  private static final ElOperatorMeta EQ =
          new ElOperatorMeta("==", OBJECT, PRIMITIVE_BOOLEAN, false,
                  """
                          Relational operator that checks if two values are equal.
                          For native types works like the == operator in Java.
                          For non native types works like a.equals(b)""");
  private static final ElOperatorMeta NE =
          new ElOperatorMeta("!=", OBJECT, PRIMITIVE_BOOLEAN, false,
                  """
                          Relational operator that checks if two values are not equal.
                          For native types works like the != operator in Java.
                          For non native types works like !a.equals(b)""");
  private static final ElOperatorMeta AND =
          new ElOperatorMeta("&&", PRIMITIVE_BOOLEAN, PRIMITIVE_BOOLEAN, false,
                  "Logical AND operator\nExample: a && b");
  private static final ElOperatorMeta OR =
          new ElOperatorMeta("||", PRIMITIVE_BOOLEAN, PRIMITIVE_BOOLEAN, false,
                  "Logical OR operator\nExample: a || b");
  private static final ElOperatorMeta LT =
          new ElOperatorMeta("<", NUMBER, PRIMITIVE_BOOLEAN, false,
                  "Relational less than operator\nExample: a < b");
  private static final ElOperatorMeta GT =
          new ElOperatorMeta(">", NUMBER, PRIMITIVE_BOOLEAN, false,
                  "Relational greater than operator\nExample: a > b");
  private static final ElOperatorMeta LE =
          new ElOperatorMeta("<=", NUMBER, PRIMITIVE_BOOLEAN, false,
                  "Relational less or equal than operator\nExample: a <= b");
  private static final ElOperatorMeta GE =
          new ElOperatorMeta(">=", NUMBER, PRIMITIVE_BOOLEAN, false,
                  "Relational greater or equal than operator\nExample: a >= b");
  private static final ElOperatorMeta PLUS =
          new ElOperatorMeta("+", NUMBER, NUMBER, false,
                  "Arithmetic add operator\nExample: a + b");
  private static final ElOperatorMeta MINUS =
          new ElOperatorMeta("-", NUMBER, NUMBER, false,
                  "Arithmetic subtract operator\nExample: a - b");
  private static final ElOperatorMeta MULT =
          new ElOperatorMeta("*", NUMBER, NUMBER, false,
                  "Arithmetic multiply operator\nExample: a * b");
  private static final ElOperatorMeta DIV =
          new ElOperatorMeta("/", NUMBER, NUMBER, false,
                  "Arithmetic divide operator\nExample: a / b");
  private static final ElOperatorMeta MOD =
          new ElOperatorMeta("%", NUMBER, NUMBER, false,
                  "Arithmetic modulo operator\nExample: a % b");

  /**
   * This order is the order of all(), unaryOperators and binaryOperators. The name "-" appears
   * twice, once binary (MINUS) and once unary, and the unary flag decides which filtered list each
   * shows up in. "." and "?" carry a null return type.
   */
  private static final List<ElOperatorMeta> OPERATORS = List.of(
          EMPTY,
          NOT,
          new ElOperatorMeta("!", PRIMITIVE_BOOLEAN, PRIMITIVE_BOOLEAN, true,
                  "Logical operator that reverses a value"),
          new ElOperatorMeta(".", OBJECT, null, false, "Selects a property or method"),
          EQ,
          new ElOperatorMeta("eq", OBJECT, PRIMITIVE_BOOLEAN, false,
                  """
                          Relational operator that checks if two values are equal.
                          For native types works like the == operator in Java.
                          For non native types works like a.equals(b)"""),
          NE,
          new ElOperatorMeta("ne", OBJECT, PRIMITIVE_BOOLEAN, false,
                  """
                          Relational operator that checks if two values are not equal.
                          For native types works like the != operator in Java.
                          For non native types works like !a.equals(b)"""),
          AND,
          new ElOperatorMeta("and", PRIMITIVE_BOOLEAN, PRIMITIVE_BOOLEAN, false,
                  "Logical AND operator\nExample: a and b"),
          OR,
          new ElOperatorMeta("or", PRIMITIVE_BOOLEAN, PRIMITIVE_BOOLEAN, false,
                  "Logical OR operator\nExample: a or b"),
          new ElOperatorMeta("?", PRIMITIVE_BOOLEAN, null, false,
                  "Conditional operator that evaluates b or c, depending on the result of the evaluation of a.\nExample: a ? b : c"),
          new ElOperatorMeta("=", OBJECT, OBJECT, false,
                  "Assignment operator.\nExample: a = b"),
          new ElOperatorMeta(";", OBJECT, OBJECT, false,
                  "Semicolon operator.\nExample: a ; b"),
          LT,
          GT,
          LE,
          GE,
          new ElOperatorMeta("lt", NUMBER, PRIMITIVE_BOOLEAN, false,
                  "Relational less than operator\nExample: a lt b"),
          new ElOperatorMeta("gt", NUMBER, PRIMITIVE_BOOLEAN, false,
                  "Relational greater than operator\nExample: a gt b"),
          new ElOperatorMeta("le", NUMBER, PRIMITIVE_BOOLEAN, false,
                  "Relational less or equal than operator\nExample: a le b"),
          new ElOperatorMeta("ge", NUMBER, PRIMITIVE_BOOLEAN, false,
                  "Relational greater or equal than operator\nExample: a ge b"),
          PLUS,
          MINUS,
          new ElOperatorMeta("-", NUMBER, NUMBER, true,
                  "Unary minus operator\nExample: - a"),
          MULT,
          DIV,
          new ElOperatorMeta("div", NUMBER, NUMBER, false,
                  "Arithmetic divide operator\nExample: a div b"),
          MOD,
          new ElOperatorMeta("mod", NUMBER, NUMBER, false,
                  "Arithmetic modulo operator\nExample: a % b"),
          new ElOperatorMeta("+=", STRING, STRING, false,
                  "String concatenation operator\nExample: 'Hello' += ' ' += 'World")
  );

  /**
   * Built once in the constructor from OPERATORS and returned as is by all(); toList() makes it
   * unmodifiable.
   */
  private final List<ElOperator> operators;
  private final TypeRepository types;

  public ElOperators(TypeRepository types) {
    this.types = types;
    // types must be assigned before this line because of() reads it for every entry; an exception
    // from getOrThrow propagates out of the constructor.
    operators = OPERATORS.stream().map(this::of).toList();
  }

  private ElOperator of(ElOperatorMeta meta) {
    // A null return type is kept as null rather than looked up, so the "." and "?" operators end
    // up with no return type.
    var returnType = meta.returnType() == null ? null : types.getOrThrow(meta.returnType());
    return new ElOperator(meta.name(),
            types.getOrThrow(meta.argType()),
            returnType,
            meta.unary(),
            meta.documentation());
  }

  /**
   * Keeps unary entries whose argument type accepts the operand per ElType.isAssignableFrom; for
   * example, unary minus is kept only when the NUMBER type accepts the given type.
   */
  public List<ElOperator> unaryOperators(ElType type) {
    return all().stream()
            .filter(ElOperator::unary)
            .filter(op -> op.argType().isAssignableFrom(type))
            .toList();
  }

  /**
   * Same filter as unaryOperators but on non-unary entries, so binary "-" can appear here while
   * unary "-" appears only in the other list.
   */
  public List<ElOperator> binaryOperators(ElType type) {
    return all().stream()
            .filter(Predicate.not(ElOperator::unary))
            .filter(op -> op.argType().isAssignableFrom(type))
            .toList();
  }

  List<ElOperator> all() {
    return operators;
  }

  /**
   * Each call resolves types again through of() and returns a new ElOperator, not the instance
   * held in operators.
   */
  ElOperator forNode(BooleanNode node) {
    return switch (node) {
      case AstAnd ignored -> of(AND);
      case AstEqual ignored -> of(EQ);
      // Literal true and false nodes map to null instead of throwing.
      case AstFalse ignored -> null;
      case AstGreaterThan ignored -> of(GT);
      case AstGreaterThanEqual ignored -> of(GE);
      case AstLessThan ignored -> of(LT);
      case AstLessThanEqual ignored -> of(LE);
      case AstNotEqual ignored -> of(NE);
      case AstOr ignored -> of(OR);
      case AstTrue ignored -> null;
      // Any other BooleanNode subtype is rejected with an IllegalArgumentException naming the
      // node.
      default -> throw new IllegalArgumentException("Unknown node " + node);
    };
  }

  /**
   * Only the five binary arithmetic nodes are mapped; the div and mod word forms from the table
   * are never returned here.
   */
  ElOperator forNode(ArithmeticNode node) {
    return switch (node) {
      case AstDiv ignored -> of(DIV);
      case AstMinus ignored -> of(MINUS);
      case AstMod ignored -> of(MOD);
      case AstPlus ignored -> of(PLUS);
      case AstMult ignored -> of(MULT);
      default -> throw new IllegalArgumentException("Unknown node " + node);
    };
  }

  /**
   * Takes no node; the caller has already decided it is a negation and gets the "not" entry, never
   * the "!" alias.
   */
  ElOperator forNotNode() {
    return of(NOT);
  }

  /**
   * Dispatches the two empty-test node types; any other subtype throws IllegalArgumentException.
   */
  ElOperator forNode(AstAbstractEmpty node) {
    return switch (node) {
      case AstEmpty ignored -> of(EMPTY);
      case AstNotEmpty ignored -> of(NOT);
      default -> throw new IllegalArgumentException("Unknown node " + node);
    };
  }

}
