/*
 * Parses IvyScript text into an Instruction tree by recursive descent. parse first drains the
 * scanner into an in-memory token list ending with EOF, then every method reads that list through
 * index via current, at, next and expect. Lookahead such as sym, skipType and isDeclaration peeks
 * ahead without consuming, to tell declarations from expressions. Expressions descend from
 * assignment through ?:, ||, &&, the BINARY_LEVELS rows, unary, power and postfix down to primary,
 * with each level calling the next stronger one for its operands. The import manager and declared
 * variables should be set before parse, since type names, imports and path reads go through them.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.exceptions.compiler.SyntaxError;
import ch.veltavan.ivy.scripting.imprt.ImportManagerException;
import ch.veltavan.ivy.scripting.imprt.ScriptImportManager;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.util.Pair;

import java.util.ArrayList;
import java.util.List;

import java_cup.runtime.Symbol;

/**
 * Recursive descent parser of IvyScript. A script is either one expression without a closing
 * semicolon, which parse gives as its instruction, or imports followed by statements, which parse
 * gives as an InstructionBlock. Operators become method calls on their left operand ("a + b" calls
 * "+" on a, "-a" calls "-" without argument), except && and || (InstructionConditionalOp), ?: and
 * IF(c, a, b) (InstructionConditional), and instanceof and as (InstructionTypeOperation). Type
 * names are qualified through the import manager. Positions are offsets into the script, the end
 * exclusive; the first syntax error ends the parse.
 */
public class Parser
{
  /**
   * Binary operators from the weakest to the strongest binding level; && and || bind weaker still.
   */
  private static final int[][] BINARY_LEVELS = {
    {Symbols.OR},
    {Symbols.XOR},
    {Symbols.AND},
    {Symbols.EQ, Symbols.NOT_EQ_J, Symbols.NOT_EQ_P},
    {Symbols.LESS, Symbols.GREATER, Symbols.LESS_EQ, Symbols.GREATER_EQ, Symbols.INSTANCEOF, Symbols.AS, Symbols.IS_INITIALIZED},
    {Symbols.SHIFT_L, Symbols.SHIFT_R, Symbols.SHIFT_R_SIGN},
    {Symbols.PLUS, Symbols.MINUS},
    {Symbols.TIMES, Symbols.DIVIDE, Symbols.MOD}};

  private final Scanner scanner;
  /**
   * The whole token stream, always ending with EOF; closeTypeArguments may replace the current
   * entry to split a '>>' or '>>>' token.
   */
  private final List<Symbol> tokens = new ArrayList<>();
  /**
   * Index of the current token; next never moves it past the final EOF, so it always stays inside
   * tokens.
   */
  private int index;
  /** End offset of the last symbol taken. */
  private int lastEnd;
  /**
   * Import declarations add to this manager during parse, so it must be set before any script with
   * imports or type names is parsed.
   */
  private ScriptImportManager importManager;
  /**
   * Passed on to ParserUtil.createGetter when a dotted path is read.
   */
  private IIvyScriptContext declaredVariables;

  public Parser(Scanner scanner)
  {
    this.scanner = scanner;
  }

  public void setParserConfig(ScriptImportManager importManager)
  {
    this.importManager = importManager;
  }

  /**
   * The variables of this context are read as variables, never as class names.
   */
  public void setDeclaredVariables(IIvyScriptContext declaredVariables)
  {
    this.declaredVariables = declaredVariables;
  }

  /**
   * @return a symbol whose value is the parsed {@link Instruction}
   */
  public Symbol parse() throws IvyScriptParserException
  {
    // Tokenizing everything first is what lets sym(i) look several tokens ahead and lets
    // closeTypeArguments rewrite a token in place; the loop adds the EOF before stopping.
    Symbol token;
    do
    {
      token = scanner.next_token();
      tokens.add(token);
    }
    while (token.sym != Symbols.EOF);

    // Once an import has been read, the script can no longer be a bare expression and is parsed as
    // statements.
    boolean imports = false;
    while (at(Symbols.IMPORT))
    {
      importDeclaration();
      imports = true;
    }
    List<Instruction> statements = new ArrayList<>();
    // The bare-expression form applies only without imports, on a non-empty script whose first
    // token cannot start a statement; for example "a + b" returns the call of "+" itself, while "a
    // + b; c" continues as a block whose first statement is that expression.
    if (!imports && !at(Symbols.EOF) && !startsStatement())
    {
      Instruction expression = expression();
      if (at(Symbols.EOF))
      {
        // An expression that reaches EOF is the whole script, so it is returned unwrapped and its
        // positions are those of the expression.
        return new Symbol(0, expression.getStartPosition(), expression.getEndPosition(), expression);
      }
      // Anything after the expression other than EOF must begin with a semicolon, turning the
      // script into a statement block.
      expect(Symbols.SEMI);
      statements.add(expression);
    }
    while (!at(Symbols.EOF))
    {
      // generated scripts join pieces that each start with their own imports
      if (at(Symbols.IMPORT))
      {
        importDeclaration();
        continue;
      }
      addStatement(statements);
    }
    // With no statements the block is empty and both offsets are those of the EOF token.
    int start = statements.isEmpty() ? current().left : statements.get(0).getStartPosition();
    int end = statements.isEmpty() ? start : statements.get(statements.size() - 1).getEndPosition();
    // The script's own variables are declared in the context it runs in, so that its caller can
    // read them from the result (e.g. the param variable a start declares).
    InstructionBlock block = new InstructionBlock(statements, false, start, end);
    return new Symbol(0, block.getStartPosition(), block.getEndPosition(), block);
  }

  /**
   * import a.b.C; adds a class, import a.b.*; a package.
   */
  private void importDeclaration() throws IvyScriptParserException
  {
    // Skips the import keyword; the name starts at the first identifier.
    next();
    Symbol first = expect(Symbols.IDENTIFIER);
    StringBuilder name = new StringBuilder((String) first.value);
    boolean isPackage = false;
    // A '*' ends the name, so "import a.*.b;" stops after '*' and then fails on the expected
    // semicolon.
    while (at(Symbols.DOT) && !isPackage)
    {
      next();
      if (at(Symbols.TIMES))
      {
        next();
        isPackage = true;
      }
      else
      {
        name.append('.').append(expect(Symbols.IDENTIFIER).value);
      }
    }
    // Taken before the semicolon so that the reported range covers only the imported name,
    // including a trailing '*'.
    int end = lastEnd;
    expect(Symbols.SEMI);
    try
    {
      if (isPackage)
      {
        importManager.addPackage(name.toString());
      }
      else
      {
        importManager.addClass(name.toString(), first.left, end);
      }
    }
    catch (ImportManagerException ex)
    {
      // Errors of the import manager become syntax errors over the import's name range.
      throw syntaxError(first.left, end, ex.getMessage());
    }
  }

  /**
   * Used only by parse to decide whether the script may be a single bare expression.
   */
  private boolean startsStatement()
  {
    switch (current().sym)
    {
      case Symbols.IF:
      case Symbols.FOR:
      case Symbols.WHILE:
      case Symbols.TRY:
      case Symbols.BREAK:
      case Symbols.CONTINUE:
      case Symbols.L_BRACE:
      case Symbols.SEMI:
        return true;
      default:
        return isDeclaration();
    }
  }

  private void addStatement(List<Instruction> statements) throws IvyScriptParserException
  {
    Instruction statement = statement();
    if (statement != null)
    {
      statements.add(statement);
    }
  }

  /**
   * @return the statement, or null for an empty one (a lone semicolon)
   */
  private Instruction statement() throws IvyScriptParserException
  {
    Symbol token = current();
    // Dispatches on the first token of the statement; anything that is no keyword, brace or
    // semicolon is a declaration or an expression.
    switch (token.sym)
    {
      case Symbols.SEMI:
        next();
        return null;
      case Symbols.L_BRACE:
        return block();
      case Symbols.IF:
        return ifStatement();
      case Symbols.FOR:
        return forStatement();
      case Symbols.WHILE:
        next();
        expect(Symbols.L_PARENT);
        Instruction condition = expression();
        expect(Symbols.R_PARENT);
        InstructionBlock body = body();
        // A while loop spans from its keyword to the end of its body.
        return new InstructionLoop(condition, body, token.left, body.getEndPosition());
      case Symbols.TRY:
        return tryStatement();
      case Symbols.BREAK:
      case Symbols.CONTINUE:
        next();
        expect(Symbols.SEMI);
        // The position covers only the keyword, not the semicolon after it.
        return new InstructionLoopControl(token.sym == Symbols.BREAK, token.left, token.right);
      default:
        Instruction instruction = isDeclaration() ? declaration() : expression();
        // The returned instruction's positions end before this semicolon.
        expect(Symbols.SEMI);
        return instruction;
    }
  }

  private InstructionBlock block() throws IvyScriptParserException
  {
    Symbol open = expect(Symbols.L_BRACE);
    List<Instruction> statements = new ArrayList<>();
    // Stopping at EOF as well lets the following expect report the missing closing brace instead
    // of reading further statements.
    while (!at(Symbols.R_BRACE) && !at(Symbols.EOF))
    {
      addStatement(statements);
    }
    expect(Symbols.R_BRACE);
    // The end is the closing brace, which expect has just taken.
    return new InstructionBlock(statements, open.left, lastEnd);
  }

  /**
   * The body of if, else, for and while: a block, or one statement that is made a block.
   */
  private InstructionBlock body() throws IvyScriptParserException
  {
    if (at(Symbols.L_BRACE))
    {
      return block();
    }
    // Taken before statement() consumes it, so that an empty statement still has a position.
    Symbol token = current();
    Instruction statement = statement();
    if (statement == null)
    {
      // A lone semicolon as body gives an empty block spanning that semicolon.
      return new InstructionBlock(new Instruction[0], token.left, token.right);
    }
    return new InstructionBlock(new Instruction[] {statement}, statement.getStartPosition(), statement.getEndPosition());
  }

  private Instruction ifStatement() throws IvyScriptParserException
  {
    // next returns the if keyword, whose start begins the instruction.
    Symbol token = next();
    expect(Symbols.L_PARENT);
    Instruction condition = expression();
    expect(Symbols.R_PARENT);
    InstructionBlock ifTrue = body();
    InstructionBlock ifFalse = null;
    // An else belongs to the nearest if, since a nested ifStatement in the body sees and takes the
    // else first.
    if (at(Symbols.ELSE))
    {
      next();
      ifFalse = body();
    }
    int end = (ifFalse != null ? ifFalse : ifTrue).getEndPosition();
    return new InstructionConditional(condition, ifTrue, ifFalse, token.left, end);
  }

  /**
   * for (init; condition; increment), for (Type name : collection) or for (name : collection).
   */
  private Instruction forStatement() throws IvyScriptParserException
  {
    Symbol token = next();
    expect(Symbols.L_PARENT);
    // Two-token lookahead for "for (x : list)", the untyped for-each.
    if (sym(index) == Symbols.IDENTIFIER && sym(index + 1) == Symbols.COLON)
    {
      Symbol name = next();
      next();
      Instruction collection = expression();
      expect(Symbols.R_PARENT);
      InstructionBlock block = body();
      return new InstructionForEach((String) name.value, collection, block, token.left, block.getEndPosition());
    }
    // Typed for-each lookahead: for "for (String s : list)" skipType stops at s, which is followed
    // by the colon.
    int afterType = skipType(index);
    if (afterType >= 0 && sym(afterType) == Symbols.IDENTIFIER && sym(afterType + 1) == Symbols.COLON)
    {
      String typeName = type();
      Symbol name = next();
      next();
      Instruction collection = expression();
      expect(Symbols.R_PARENT);
      InstructionBlock block = body();
      return new InstructionForEach(typeName, (String) name.value, collection, block, token.left, block.getEndPosition());
    }
    // The classic form with each part optional: "for (;;)" gives null init, condition and
    // increment.
    Instruction init = at(Symbols.SEMI) ? null : isDeclaration() ? declaration() : expression();
    expect(Symbols.SEMI);
    Instruction condition = at(Symbols.SEMI) ? null : expression();
    expect(Symbols.SEMI);
    Instruction increment = at(Symbols.R_PARENT) ? null : expression();
    expect(Symbols.R_PARENT);
    InstructionBlock block = body();
    return new InstructionLoop(init, condition, increment, block, token.left, block.getEndPosition());
  }

  /**
   * try {...} followed by catch (Type name) {...} or a bare catch {...}, any number of times, and
   * finally {...}; at least one catch or the finally.
   */
  private Instruction tryStatement() throws IvyScriptParserException
  {
    Symbol token = next();
    // The try body must be braced, since block expects '{'.
    InstructionBlock mainBlock = block();
    List<Pair<InstructionDeclareVariable, InstructionBlock>> catchBlocks = new ArrayList<>();
    while (at(Symbols.CATCH))
    {
      next();
      InstructionDeclareVariable exception = null;
      // A bare catch pairs a null declaration with its block.
      if (at(Symbols.L_PARENT))
      {
        next();
        int start = current().left;
        String typeName = type();
        Symbol name = expect(Symbols.IDENTIFIER);
        expect(Symbols.R_PARENT);
        // The exception variable is declared without an initial value and spans from its type to
        // its name.
        exception = new InstructionDeclareVariable(typeName, (String) name.value, null, start, name.right);
      }
      catchBlocks.add(new Pair<>(exception, block()));
    }
    InstructionBlock finallyBlock = null;
    if (at(Symbols.FINALLY))
    {
      next();
      finallyBlock = block();
    }
    // "try {}" alone fails at the token after the try block.
    if (catchBlocks.isEmpty() && finallyBlock == null)
    {
      throw syntaxError(current().left, current().right, "catch or finally expected");
    }
    // lastEnd is the closing brace of the last catch or finally block.
    return new InstructionTryCatchFinally(mainBlock, catchBlocks, finallyBlock, token.left, lastEnd);
  }

  /**
   * A declaration starts with a type followed by the variable name.
   */
  private boolean isDeclaration()
  {
    // Pure lookahead that consumes nothing: "String s" and "List<String> x" are declarations,
    // while for "a = 1" the type ends at '=' and for "a < b;" skipTypeArguments meets ';' and
    // gives -1, so both are expressions.
    int afterType = skipType(index);
    return afterType >= 0 && sym(afterType) == Symbols.IDENTIFIER;
  }

  private Instruction declaration() throws IvyScriptParserException
  {
    int start = current().left;
    String typeName = type();
    Symbol name = expect(Symbols.IDENTIFIER);
    Instruction initValue = null;
    if (at(Symbols.ASSIGN))
    {
      next();
      initValue = expression();
    }
    return new InstructionDeclareVariable(typeName, (String) name.value, initValue, start, lastEnd);
  }

  /**
   * @return the index after the type that starts at the given index, or -1 if none starts there
   */
  private int skipType(int i)
  {
    // A tuple type: "<>" is one token, "<T a, U b>" ends at the '>' that closes its first '<'.
    if (sym(i) == Symbols.NOT_EQ_P)
    {
      // "<>" is scanned as a single NOT_EQ_P token, so the empty tuple type is one token long.
      return i + 1;
    }
    if (sym(i) == Symbols.LESS)
    {
      // A type that starts with '<' is a tuple type, possibly followed by array brackets.
      i = skipTypeArguments(i);
      return i < 0 ? -1 : skipArrayBrackets(i);
    }
    if (sym(i) != Symbols.IDENTIFIER)
    {
      return -1;
    }
    i++;
    // Takes dotted names only while a name follows each dot, so a trailing dot is left outside the
    // type.
    while (sym(i) == Symbols.DOT && sym(i + 1) == Symbols.IDENTIFIER)
    {
      i += 2;
    }
    if (sym(i) == Symbols.LESS)
    {
      i = skipTypeArguments(i);
      if (i < 0)
      {
        return -1;
      }
    }
    return skipArrayBrackets(i);
  }

  /**
   * @return the index after the '&gt;' that closes the '&lt;' at the given index, or -1
   */
  private int skipTypeArguments(int i)
  {
    // The token at i must be the '<', which both callers check; it raises depth to 1 in the first
    // pass of the loop.
    int depth = 0;
    do
    {
      switch (sym(i))
      {
        case Symbols.LESS -> depth++;
        case Symbols.GREATER -> depth--;
        // '>>' and '>>>' close two and three levels: for "Map<String, List<Integer>>" depth goes
        // 1, 2, then 0 at '>>', and the index after it is returned.
        case Symbols.SHIFT_R -> depth -= 2;
        case Symbols.SHIFT_R_SIGN -> depth -= 3;
        case Symbols.IDENTIFIER, Symbols.DOT, Symbols.COMMA, Symbols.L_BRACKET, Symbols.R_BRACKET -> {}
        // Any token that cannot occur in type arguments, EOF included, ends the lookahead with -1.
        default -> depth = -1;
      }
      i++;
    }
    while (depth > 0);
    // A token that closes more levels than are open, as '>>' in "A<B>>", leaves depth negative and
    // gives -1.
    return depth < 0 ? -1 : i;
  }

  private int skipArrayBrackets(int i)
  {
    // Only empty pairs count, so "a[0]" is not taken as an array type.
    while (sym(i) == Symbols.L_BRACKET && sym(i + 1) == Symbols.R_BRACKET)
    {
      i += 2;
    }
    return i;
  }

  /**
   * A type such as a.b.C, C&lt;D, E&gt; or C[], with each class name qualified through the imports.
   */
  private String type() throws IvyScriptParserException
  {
    if (at(Symbols.NOT_EQ_P) || at(Symbols.LESS))
    {
      // Both "<>" and "<...>" start a tuple type.
      return tupleType();
    }
    ArrayList<PathElement> path = new ArrayList<>();
    Symbol name = expect(Symbols.IDENTIFIER);
    path.add(new PathElement((String) name.value, name.left));
    while (at(Symbols.DOT))
    {
      next();
      name = expect(Symbols.IDENTIFIER);
      path.add(new PathElement((String) name.value, name.left));
    }
    StringBuilder typeName = new StringBuilder(ParserUtil.pathString(path, importManager));
    if (at(Symbols.LESS))
    {
      next();
      // Type arguments are joined by ',' without spaces and may nest, each qualified by the
      // recursive call.
      typeName.append('<').append(type());
      while (at(Symbols.COMMA))
      {
        next();
        typeName.append(',').append(type());
      }
      // Also accepts the first '>' of '>>' or '>>>', so that "List<List<String>>" closes both
      // levels.
      closeTypeArguments();
      typeName.append('>');
    }
    while (at(Symbols.L_BRACKET))
    {
      next();
      expect(Symbols.R_BRACKET);
      typeName.append("[]");
    }
    return typeName.toString();
  }

  /**
   * A tuple type such as &lt;String a, Number b&gt; or the empty &lt;&gt;, named as its members
   * with their qualified types.
   */
  private String tupleType() throws IvyScriptParserException
  {
    // The empty tuple is the single "<>" token.
    if (at(Symbols.NOT_EQ_P))
    {
      next();
      return "<>";
    }
    next();
    StringBuilder typeName = new StringBuilder("<");
    // Each member is its qualified type, a space and its name; members are joined by ',', so
    // "<String a, Number b>" becomes '<', the qualified String, " a,", the qualified Number, " b"
    // and '>'.
    typeName.append(type()).append(' ').append(expect(Symbols.IDENTIFIER).value);
    while (at(Symbols.COMMA))
    {
      next();
      typeName.append(',').append(type()).append(' ').append(expect(Symbols.IDENTIFIER).value);
    }
    closeTypeArguments();
    return typeName.append('>').toString();
  }

  /**
   * Takes one '&gt;'; of a '&gt;&gt;' or '&gt;&gt;&gt;' the rest is left for the enclosing types.
   */
  private void closeTypeArguments() throws IvyScriptParserException
  {
    Symbol token = current();
    if (token.sym == Symbols.SHIFT_R || token.sym == Symbols.SHIFT_R_SIGN)
    {
      // '>>' leaves '>' and '>>>' leaves '>>' for the enclosing type arguments.
      int rest = token.sym == Symbols.SHIFT_R ? Symbols.GREATER : Symbols.SHIFT_R;
      // The current token is replaced in place and index is not advanced, so the remainder,
      // starting one character later, becomes the current token.
      tokens.set(index, new Symbol(rest, token.left + 1, token.right, ((String) token.value).substring(1)));
      // The '>' taken here is one character long, so it ends one offset after the token's start.
      lastEnd = token.left + 1;
    }
    else
    {
      expect(Symbols.GREATER);
    }
  }

  private Instruction expression() throws IvyScriptParserException
  {
    // Assignment binds weakest and groups to the right, since the value is parsed by calling
    // expression again: "a = b = 1" sets b first.
    Instruction left = conditional();
    AssignmentOperator operator = assignmentOperator(current().sym);
    if (operator == null)
    {
      return left;
    }
    Symbol token = next();
    Instruction value = expression();
    if (left instanceof InstructionGetVariable variable)
    {
      return new InstructionSetVariable(variable.variableName, operator, value, left.getStartPosition(), value.getEndPosition());
    }
    if (left instanceof InstructionGetField field)
    {
      return new InstructionSetField(field.target, field.fieldName, operator, value, left.getStartPosition(), value.getEndPosition());
    }
    // Any other left side, such as a method call, fails at the assignment operator.
    throw syntaxError(token.left, token.right, "Left side of '" + token.value + "' is no variable or field");
  }

  private static AssignmentOperator assignmentOperator(int sym)
  {
    switch (sym)
    {
      case Symbols.ASSIGN:
        return AssignmentOperator.ASSIGN;
      case Symbols.PLUS_ASSIGN:
        return AssignmentOperator.PLUS_ASSIGN;
      case Symbols.MINUS_ASSIGN:
        return AssignmentOperator.MINUS_ASSIGN;
      case Symbols.TIMES_ASSIGN:
        return AssignmentOperator.TIMES_ASSIGN;
      case Symbols.DIVIDE_ASSIGN:
        return AssignmentOperator.DIVIDE_ASSIGN;
      case Symbols.MOD_ASSIGN:
        return AssignmentOperator.MOD_ASSIGN;
      case Symbols.POWER_ASSIGN:
        return AssignmentOperator.POWER_ASSIGN;
      default:
        return null;
    }
  }

  private Instruction conditional() throws IvyScriptParserException
  {
    // The condition binds tighter than ?:, as it is parsed at the || level.
    Instruction condition = logical(Symbols.OR_OR);
    if (!at(Symbols.QUESTION))
    {
      return condition;
    }
    next();
    // The middle part is a full expression, so it may itself contain an assignment or another ?:.
    Instruction ifTrue = expression();
    expect(Symbols.COLON);
    // The false branch recurses into conditional, so "a ? b : c ? d : e" nests to the right.
    Instruction ifFalse = conditional();
    return new InstructionConditional(condition, ifTrue, ifFalse, condition.getStartPosition(), ifFalse.getEndPosition());
  }

  /**
   * || over && over the binary operators.
   */
  private Instruction logical(int operator) throws IvyScriptParserException
  {
    // Called with OR_OR from conditional; each operand of || is an && chain, so && binds tighter.
    Instruction left = operator == Symbols.OR_OR ? logical(Symbols.AND_AND) : binary(0);
    while (at(operator))
    {
      next();
      Instruction right = operator == Symbols.OR_OR ? logical(Symbols.AND_AND) : binary(0);
      // The loop groups to the left: "a || b || c" gives (a || b) || c.
      left = new InstructionConditionalOp(left, right, 
              operator == Symbols.OR_OR ? InstructionConditionalOp.Operators.OR : InstructionConditionalOp.Operators.AND, 
              left.getStartPosition(), right.getEndPosition());
    }
    return left;
  }

  private Instruction binary(int level) throws IvyScriptParserException
  {
    // Past the last row of BINARY_LEVELS the operands come from unary.
    if (level == BINARY_LEVELS.length)
    {
      return unary();
    }
    // Operands come from the next stronger level, so "1 + 2 * 3" calls "+" on 1 with the result of
    // "*" on 2 and 3, and the loop groups equal levels to the left: "a - b - c" is (a - b) - c.
    Instruction left = binary(level + 1);
    while (isOneOf(current().sym, BINARY_LEVELS[level]))
    {
      Symbol operator = next();
      if (operator.sym == Symbols.INSTANCEOF || operator.sym == Symbols.AS)
      {
        // instanceof and as take a type, not an expression, as their right side, and end where the
        // type ends.
        String typeName = type();
        left = new InstructionTypeOperation(left, 
                operator.sym == Symbols.AS ? InstructionTypeOperation.Operator.AS : InstructionTypeOperation.Operator.INSTANCEOF, 
                typeName, left.getStartPosition(), lastEnd);
      }
      else if (operator.sym == Symbols.IS_INITIALIZED)
      {
        // "is initialized" is a postfix operator whose call has no argument; its method name is
        // the text the scanner gives.
        left = new InstructionInvokeMethod(left, (String) operator.value, left.getStartPosition(), operator.right);
      }
      else
      {
        Instruction right = binary(level + 1);
        // '<>' is named "!=", so both spellings of inequality call the same method.
        String methodName = operator.sym == Symbols.NOT_EQ_P ? "!=" : (String) operator.value;
        left = new InstructionInvokeMethod(left, methodName, right, left.getStartPosition(), right.getEndPosition());
      }
    }
    return left;
  }

  private static boolean isOneOf(int sym, int[] symbols)
  {
    for (int candidate : symbols)
    {
      if (candidate == sym)
      {
        return true;
      }
    }
    return false;
  }

  private Instruction unary() throws IvyScriptParserException
  {
    Symbol operator = current();
    switch (operator.sym)
    {
      case Symbols.MINUS:
      case Symbols.PLUS:
      case Symbols.NOT:
      case Symbols.TILDE:
        next();
        // Prefix operators nest by recursion; the call is made on the operand without argument,
        // named by the operator's text, so "-a" calls "-" on a.
        Instruction operand = unary();
        return new InstructionInvokeMethod(operand, (String) operator.value, operator.left, operand.getEndPosition());
      case Symbols.PLUS_PLUS:
      case Symbols.MINUS_MINUS:
        next();
        // Prefix ++ and -- take a plain dotted name, not an expression; the last argument is true
        // here and false for the postfix form in pathExpression.
        return ParserUtil.createVariableIncr(path(), operator.sym == Symbols.PLUS_PLUS ? 1 : -1, true);
      default:
        return power();
    }
  }

  /**
   * ** binds to the right and stronger than the other binary operators.
   */
  private Instruction power() throws IvyScriptParserException
  {
    // A unary operator reaches power through unary, so "-2 ** 2" calls "-" on the result of "**".
    Instruction base = postfix();
    if (!at(Symbols.POWER))
    {
      return base;
    }
    next();
    // The exponent is parsed by unary, which comes back to power, so "2 ** 3 ** 2" is 2 ** (3 **
    // 2) and "2 ** -1" is allowed.
    Instruction exponent = unary();
    return new InstructionInvokeMethod(base, "**", exponent, base.getStartPosition(), exponent.getEndPosition());
  }

  /**
   * A primary followed by any number of .field and .method(arguments).
   */
  private Instruction postfix() throws IvyScriptParserException
  {
    Instruction instruction = primary();
    while (at(Symbols.DOT))
    {
      next();
      // Member names may also be hash identifiers.
      Symbol name = expectName();
      if (at(Symbols.L_PARENT))
      {
        List<Instruction> arguments = list(Symbols.L_PARENT, Symbols.R_PARENT);
        instruction = new InstructionInvokeMethod(instruction, (String) name.value, arguments, instruction.getStartPosition(), lastEnd);
      }
      else
      {
        instruction = new InstructionGetField(instruction, (String) name.value, instruction.getStartPosition(), name.right);
      }
    }
    return instruction;
  }

  private Instruction primary() throws IvyScriptParserException
  {
    Symbol token = current();
    switch (token.sym)
    {
      case Symbols.CONSTANT_LITERAL:
        next();
        // The value is the String or Number the scanner has already produced.
        return new InstructionConstant(token.value, token.left, token.right);
      case Symbols.TRUE:
      case Symbols.FALSE:
        next();
        return new InstructionConstant(token.sym == Symbols.TRUE, token.left, token.right);
      case Symbols.NULL:
        next();
        return new InstructionConstant(null, token.left, token.right);
      case Symbols.L_PARENT:
        // The parentheses add no node, so the inner instruction keeps positions without them.
        next();
        Instruction expression = expression();
        expect(Symbols.R_PARENT);
        return expression;
      case Symbols.L_BRACKET:
        // A list literal such as "[1, 2]"; its end is the closing bracket.
        List<Instruction> elements = list(Symbols.L_BRACKET, Symbols.R_BRACKET);
        return new InstructionCreateList(elements, token.left, lastEnd);
      case Symbols.NEW:
        next();
        // The argument list is required, so "new Foo" without parentheses fails.
        String className = type();
        List<Instruction> arguments = list(Symbols.L_PARENT, Symbols.R_PARENT);
        return new InstructionInvokeConstructor(className, arguments, token.left, lastEnd);
      case Symbols.IF_MACRO:
        next();
        List<Instruction> parts = list(Symbols.L_PARENT, Symbols.R_PARENT);
        // IF(c, a) gives a null false branch; fewer than two or more than three parts are rejected
        // over the whole macro.
        if (parts.size() < 2 || parts.size() > 3)
        {
          throw syntaxError(token.left, lastEnd, "IF needs a condition and one or two values");
        }
        return new InstructionConditional(parts.get(0), parts.get(1), parts.size() == 3 ? parts.get(2) : null, token.left, lastEnd);
      case Symbols.IDENTIFIER:
      case Symbols.HASH_IDENTIFIER:
        return pathExpression();
      default:
        throw unexpected(token);
    }
  }

  /**
   * A function call f(arguments), or a dotted path up to the first method call, read as variable,
   * class or fields by ParserUtil, or incremented by a following ++ or --.
   */
  private Instruction pathExpression() throws IvyScriptParserException
  {
    Symbol name = next();
    // Only a plain identifier directly followed by '(' is a function call; a hash identifier never
    // is.
    if (name.sym == Symbols.IDENTIFIER && at(Symbols.L_PARENT))
    {
      List<Instruction> arguments = list(Symbols.L_PARENT, Symbols.R_PARENT);
      return new InstructionInvokeFunction((String) name.value, arguments, name.left, lastEnd);
    }
    ArrayList<PathElement> path = new ArrayList<>();
    path.add(new PathElement((String) name.value, name.left));
    // The path stops before a name that is followed by '(', so "a.b.c()" collects a and b, and
    // postfix then calls c on that result.
    while (at(Symbols.DOT) && isName(sym(index + 1)) && sym(index + 2) != Symbols.L_PARENT)
    {
      next();
      name = next();
      path.add(new PathElement((String) name.value, name.left));
    }
    if (at(Symbols.PLUS_PLUS) || at(Symbols.MINUS_MINUS))
    {
      // A trailing ++ or -- increments the whole path, with the last argument false.
      return ParserUtil.createVariableIncr(path, next().sym == Symbols.PLUS_PLUS ? 1 : -1, false);
    }
    return ParserUtil.createGetter(path, declaredVariables, importManager);
  }

  /**
   * Used only by prefix ++ and --; unlike pathExpression it takes every dotted name without
   * looking for a following '('.
   */
  private ArrayList<PathElement> path() throws IvyScriptParserException
  {
    ArrayList<PathElement> path = new ArrayList<>();
    Symbol name = expectName();
    path.add(new PathElement((String) name.value, name.left));
    while (at(Symbols.DOT))
    {
      next();
      name = expectName();
      path.add(new PathElement((String) name.value, name.left));
    }
    return path;
  }

  /**
   * Comma separated expressions between the given opening and closing symbols.
   */
  private List<Instruction> list(int open, int close) throws IvyScriptParserException
  {
    expect(open);
    List<Instruction> expressions = new ArrayList<>();
    // An empty list such as "()" is allowed; a trailing comma as in "(a,)" makes the next
    // expression fail on the closing symbol.
    if (!at(close))
    {
      expressions.add(expression());
      while (at(Symbols.COMMA))
      {
        next();
        expressions.add(expression());
      }
    }
    expect(close);
    return expressions;
  }

  private static boolean isName(int sym)
  {
    return sym == Symbols.IDENTIFIER || sym == Symbols.HASH_IDENTIFIER;
  }

  private Symbol expectName() throws IvyScriptParserException
  {
    if (!isName(current().sym))
    {
      throw unexpected(current());
    }
    return next();
  }

  private Symbol expect(int sym) throws IvyScriptParserException
  {
    if (!at(sym))
    {
      Symbol token = current();
      // The message names the expected terminal and the token found, for example a missing ';'
      // before EOF reports "end of script".
      throw syntaxError(token.left, token.right, Symbols.terminalNames[sym] + " expected but found " + describe(token));
    }
    return next();
  }

  private Symbol current()
  {
    return tokens.get(index);
  }

  /**
   * Takes the current symbol; the closing EOF is never passed.
   */
  private Symbol next()
  {
    // At EOF the token is returned without advancing, so loops that keep calling next cannot run
    // past the list, and lastEnd keeps the end of the last real token.
    Symbol token = tokens.get(index);
    if (token.sym != Symbols.EOF)
    {
      index++;
      lastEnd = token.right;
    }
    return token;
  }

  private boolean at(int sym)
  {
    return current().sym == sym;
  }

  private int sym(int i)
  {
    // Indexes past the end read the final EOF, so lookahead such as sym(index + 2) is safe near
    // the end of the script.
    return tokens.get(Math.min(i, tokens.size() - 1)).sym;
  }

  private IvyScriptParserException unexpected(Symbol token)
  {
    return syntaxError(token.left, token.right, "Unexpected " + describe(token));
  }

  private static String describe(Symbol token)
  {
    if (token.sym == Symbols.EOF)
    {
      // EOF has no text value, so it gets a readable description instead.
      return "end of script";
    }
    return Symbols.terminalNames[token.sym] + " '" + token.value + "'";
  }

  private static IvyScriptParserException syntaxError(int start, int end, String message)
  {
    List<SyntaxError> errors = new ArrayList<>();
    errors.add(new SyntaxError(start, end, message));
    // Each exception carries exactly one error, since the first error ends the parse.
    return IvyScriptParserException.createForSyntaxErrors("Syntax error", errors);
  }
}
