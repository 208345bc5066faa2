/*
 * Parses a token stream into a tree of IPermissionInstruction objects, using the java_cup LR
 * runtime. The base lr_parser drives the parse from three packed static tables. For each state and
 * lookahead, the action table chooses shift, reduce or error. The production table gives each
 * rule's length and left-hand symbol, and the reduce table gives the state to enter after a
 * reduction. On every reduction the base calls do_action, which hands the parse stack to
 * ParserActions, where each rule combines the values of its right-hand symbols into OR and AND
 * combinations, attribute matches and permission checks. Rules that name a permission look it up
 * through securityManager and tx, so both must be assigned before parsing input that contains one.
 */
package ch.veltavan.ivy.security.internal.permission.instruction;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.log.Logger;

import java.util.Stack;

import java_cup.runtime.Symbol;
import java_cup.runtime.SymbolFactory;
import java_cup.runtime.lr_parser;

public class Parser extends java_cup.runtime.lr_parser {

  public final Class getSymbolContainer() {
    return Symbols.class;
  }

  /** Default constructor. */
  @Deprecated()
  public Parser() {
    // Leaves the scanner unset, so one must be supplied through setScanner before parse is called;
    // otherwise reading the first token fails.
    super();
  }

  /** Constructor which sets the default scanner. */
  @Deprecated()
  public Parser(java_cup.runtime.Scanner s) {
    super(s);
  }

  /** Constructor which sets the default scanner. */
  public Parser(java_cup.runtime.Scanner s, SymbolFactory sf) {
    // The given SymbolFactory is the one every reduction in ParserActions uses, through
    // getSymbolFactory, to build the nonterminal symbols it pushes.
    super(s, sf);
  }

/** Production table. */

protected static final short _production_table[][] = 
  unpackFromStrings(new String[] {
    "\000\026\000\002\002\004\000\002\002\004\000\002\002" +
    "\005\000\002\004\003\000\002\004\005\000\002\003\003" +
    "\000\002\003\005\000\002\005\005\000\002\005\003\000" +
    "\002\005\003\000\002\005\003\000\002\005\003\000\002" +
    "\005\003\000\002\006\005\000\002\010\012\000\002\007" +
    "\012\000\002\012\007\000\002\011\005\000\002\013\002" +
    "\000\002\013\004\000\002\014\003\000\002\014\005" });

/**
 * Access to production table.
 *
 * @see java_cup.runtime.lr_parser#production_table()
 */

  @Override
  public short[][] production_table() {
    // The returned array is the static one shared by every Parser instance, so changing it would
    // change parsing for all of them.
    return _production_table;
  }

/** Parse-action table.  */

protected static final short[][] _action_table = 
  unpackFromStrings(new String[] {
    "\000\057\000\004\007\005\001\002\000\004\002\061\001" +
    "\002\000\012\010\020\014\021\017\016\024\013\001\002" +
    "\000\012\002\ufff8\004\ufff8\005\ufff8\020\ufff8\001\002\000" +
    "\012\002\ufff6\004\ufff6\005\ufff6\020\ufff6\001\002\000\012" +
    "\002\ufff7\004\ufff7\005\ufff7\020\ufff7\001\002\000\012\002" +
    "\ufffe\004\ufffe\005\052\020\ufffe\001\002\000\006\002\000" +
    "\004\047\001\002\000\004\021\054\001\002\000\012\002" +
    "\ufff9\004\ufff9\005\ufff9\020\ufff9\001\002\000\012\002\ufffc" +
    "\004\ufffc\005\ufffc\020\ufffc\001\002\000\010\010\020\017" +
    "\016\024\013\001\002\000\012\002\ufff5\004\ufff5\005\ufff5" +
    "\020\ufff5\001\002\000\006\021\024\023\025\001\002\000" +
    "\004\006\022\001\002\000\004\002\uffff\001\002\000\006" +
    "\011\033\022\031\001\002\000\016\002\uffed\004\uffed\005" +
    "\uffed\011\uffed\020\uffed\022\uffed\001\002\000\014\002\uffef" +
    "\004\uffef\005\uffef\020\uffef\022\027\001\002\000\012\002" +
    "\ufff4\004\ufff4\005\ufff4\020\ufff4\001\002\000\004\021\024" +
    "\001\002\000\014\002\uffee\004\uffee\005\uffee\020\uffee\022" +
    "\031\001\002\000\004\021\032\001\002\000\016\002\uffec" +
    "\004\uffec\005\uffec\011\uffec\020\uffec\022\uffec\001\002\000" +
    "\006\012\034\013\035\001\002\000\004\015\042\001\002" +
    "\000\004\015\036\001\002\000\004\023\037\001\002\000" +
    "\004\022\040\001\002\000\004\021\024\001\002\000\014" +
    "\002\ufff2\004\ufff2\005\ufff2\020\ufff2\022\031\001\002\000" +
    "\004\023\043\001\002\000\004\022\044\001\002\000\004" +
    "\021\024\001\002\000\014\002\ufff3\004\ufff3\005\ufff3\020" +
    "\ufff3\022\031\001\002\000\006\004\047\020\050\001\002" +
    "\000\010\010\020\017\016\024\013\001\002\000\012\002" +
    "\ufffa\004\ufffa\005\ufffa\020\ufffa\001\002\000\012\002\ufffd" +
    "\004\ufffd\005\052\020\ufffd\001\002\000\010\010\020\017" +
    "\016\024\013\001\002\000\012\002\ufffb\004\ufffb\005\ufffb" +
    "\020\ufffb\001\002\000\006\016\055\025\056\001\002\000" +
    "\004\006\057\001\002\000\012\002\ufff0\004\ufff0\005\ufff0" +
    "\020\ufff0\001\002\000\004\025\060\001\002\000\012\002" +
    "\ufff1\004\ufff1\005\ufff1\020\ufff1\001\002\000\004\002\001" +
    "\001\002" });

/**
 * Access to parse-action table.
 *
 * @see java_cup.runtime.lr_parser#action_table()
 */

  @Override
  public short[][] action_table(){
    // Rows are indexed by parser state; the base searches the row for the current lookahead symbol
    // to decide whether to shift, reduce or report an error.
    return _action_table;
  }

/** {@code reduce-goto} table.  */

protected static final short[][] _reduce_table = 
  unpackFromStrings(new String[] {
    "\000\057\000\004\002\003\001\001\000\002\001\001\000" +
    "\022\003\010\004\011\005\014\006\013\007\007\010\005" +
    "\011\016\012\006\001\001\000\002\001\001\000\002\001" +
    "\001\000\002\001\001\000\002\001\001\000\002\001\001" +
    "\000\002\001\001\000\002\001\001\000\002\001\001\000" +
    "\022\003\010\004\045\005\014\006\013\007\007\010\005" +
    "\011\016\012\006\001\001\000\002\001\001\000\004\014" +
    "\022\001\001\000\002\001\001\000\002\001\001\000\002" +
    "\001\001\000\002\001\001\000\004\013\025\001\001\000" +
    "\002\001\001\000\004\014\027\001\001\000\002\001\001" +
    "\000\002\001\001\000\002\001\001\000\002\001\001\000" +
    "\002\001\001\000\002\001\001\000\002\001\001\000\002" +
    "\001\001\000\004\014\040\001\001\000\002\001\001\000" +
    "\002\001\001\000\002\001\001\000\004\014\044\001\001" +
    "\000\002\001\001\000\002\001\001\000\020\003\050\005" +
    "\014\006\013\007\007\010\005\011\016\012\006\001\001" +
    "\000\002\001\001\000\002\001\001\000\016\005\052\006" +
    "\013\007\007\010\005\011\016\012\006\001\001\000\002" +
    "\001\001\000\002\001\001\000\002\001\001\000\002\001" +
    "\001\000\002\001\001\000\002\001\001\000\002\001\001" +
    "" });

/**
 * Access to {@code reduce_goto} table.
 *
 * @see java_cup.runtime.lr_parser#reduce_table()
 */

  @Override
  public short[][] reduce_table() {
    // Consulted right after each reduction: the state left exposed on the stack and the left-hand
    // symbol of the reduced rule together select the next state.
    return _reduce_table;
  }

/** Instance of action encapsulation class. */
protected Parser.ParserActions action_obj;

/** Action encapsulation object initializer. */

  @Override
  protected void init_actions() {
    // The base class calls this at the start of parse, so action_obj is null until then and
    // do_action cannot work earlier.
    action_obj = new ParserActions(this);
  }

/** Invoke a user supplied parse action. */

  @Override
  public Symbol do_action(int act_num, lr_parser parser, Stack stack, int top) throws Exception {
    // The stack holds Symbol objects with the newest at index top; after this returns, the base
    // pops the rule's right-hand symbols and pushes the returned Symbol in their place.
    return action_obj.doAction(act_num, parser, stack, top);
  }

/** Indicates start state. */

  @Override
  public int start_state() {
    // The parse stack begins holding a single symbol in this state.
    return 0;
  }

/** Indicates start production. */

  @Override
  public int start_production() {
    // This is the production that case 0 of doActionPart reduces, which is where the input is
    // accepted.
    return 0;
  }

/** Indicates end-of-file symbol. */

  @Override
  public int EOF_sym() {
    // Must match the code the scanner gives its end-of-input token, otherwise the start rule can
    // never be reduced and parsing never completes.
    return 0;
  }

/** Indicates {@code error} symbol. */

  @Override
  public int error_sym() {
    // Code the runtime uses for the error symbol while attempting recovery; it has to differ from
    // EOF_sym and every real token code.
    return 1;
  }

/** <p>Encapsulated embedded action code.</p>
 */

  class ParserActions {
    /**
     * Lets the actions reach the enclosing parser's symbol factory; the permission and check
     * helpers resolve to the enclosing instance as well.
     */
    private final Parser parser;

/** Constructor. */
    ParserActions(Parser parser) {
      this.parser = parser;
    }

/** Action code embedded as part of large switch statement. */
    public final Symbol doActionPart(int actNum, lr_parser lrParser, Stack stack, int top) throws Exception {
      // Every case assigns s and the default case throws, so a returned symbol is never null.
      Symbol s = null;
      // actNum is the index of the production being reduced; a rule of n symbols spans
      // elementAt(top-(n-1)) up to peek(), so each case reads its values at top minus their
      // distance from the end of the rule.
      switch (actNum) {
        case 0 :
          { Object RESULT =null;
// (IPermissionInstruction start_val) 
int start_valleft = ((Symbol)stack.elementAt(top-1)).left;
int start_valright = ((Symbol)stack.elementAt(top-1)).right;
// The start rule has two symbols; its value comes from the lower one at top-1, and the top symbol
// contributes no value.
IPermissionInstruction start_val = (IPermissionInstruction)((Symbol) stack.elementAt(top-1)).value;
		 RESULT = start_val; 
              s = parser.getSymbolFactory().newSymbol("$START",0, ((Symbol)stack.elementAt(top-1)), ((Symbol)stack.peek()), RESULT);
          }
          // Marks parsing finished, so the base loop stops and parse returns this symbol, whose
          // value is the whole instruction tree.
          lrParser.done_parsing();
          break;
        case 1 :
          { IPermissionInstruction RESULT =null;
// (IPermissionInstruction or) 
int orleft = ((Symbol)stack.peek()).left;
int orright = ((Symbol)stack.peek()).right;
// Two-symbol rule whose result is just the top symbol's value; the lower symbol only widens the
// recorded span.
IPermissionInstruction or = (IPermissionInstruction)((Symbol) stack.peek()).value;
		 RESULT = or; 
              s = parser.getSymbolFactory().newSymbol("PermissionRule",0, ((Symbol)stack.elementAt(top-1)), ((Symbol)stack.peek()), RESULT);
          }
          break;
        case 2 :
          { IPermissionInstruction RESULT =null;
		 // A three-symbol rule that carries no values; it yields a fresh
		 // IsSystemPermissionInstruction, while its span from top-2 to top still records where it
		 // came from.
		 RESULT = new IsSystemPermissionInstruction(); 
              s = parser.getSymbolFactory().newSymbol("PermissionRule",0, ((Symbol)stack.elementAt(top-2)), ((Symbol)stack.peek()), RESULT);
          }
          break;
        case 3 :
          { IPermissionInstruction RESULT =null;
// (IPermissionInstruction and) 
int andleft = ((Symbol)stack.peek()).left;
int andright = ((Symbol)stack.peek()).right;
IPermissionInstruction and = (IPermissionInstruction)((Symbol) stack.peek()).value;
		 RESULT = and; 
              // A single AND term passes through unchanged, so an OR with one alternative adds no
              // wrapper node.
              s = parser.getSymbolFactory().newSymbol("OrExpression",2, ((Symbol)stack.peek()), ((Symbol)stack.peek()), RESULT);
          }
          break;
        case 4 :
          { IPermissionInstruction RESULT =null;
// (IPermissionInstruction or) 
int orleft = ((Symbol)stack.elementAt(top-2)).left;
int orright = ((Symbol)stack.elementAt(top-2)).right;
IPermissionInstruction or = (IPermissionInstruction)((Symbol) stack.elementAt(top-2)).value;
// (IPermissionInstruction and) 
int andleft = ((Symbol)stack.peek()).left;
int andright = ((Symbol)stack.peek()).right;
IPermissionInstruction and = (IPermissionInstruction)((Symbol) stack.peek()).value;
// The left operand is the OR built so far, so the tree grows to the left: three alternatives A, B
// and C reduce to Or(Or(A,B),C).
RESULT = new OrPermissionInstruction(or, and); 
              // The right operand is a finished AndExpression value, so AND groups more tightly
              // than OR in the resulting tree.
              s = parser.getSymbolFactory().newSymbol("OrExpression",2, ((Symbol)stack.elementAt(top-2)), ((Symbol)stack.peek()), RESULT);
          }
          break;
        case 5 :
          { IPermissionInstruction RESULT =null;
// (IPermissionInstruction at) 
int atleft = ((Symbol)stack.peek()).left;
int atright = ((Symbol)stack.peek()).right;
IPermissionInstruction at = (IPermissionInstruction)((Symbol) stack.peek()).value;
		 RESULT = at; 
              // A single atomic term passes through unchanged, so an AND with one operand adds no
              // wrapper node.
              s = parser.getSymbolFactory().newSymbol("AndExpression",1, ((Symbol)stack.peek()), ((Symbol)stack.peek()), RESULT);
          }
          break;
        case 6 :
          { IPermissionInstruction RESULT =null;
// (IPermissionInstruction and) 
int andleft = ((Symbol)stack.elementAt(top-2)).left;
int andright = ((Symbol)stack.elementAt(top-2)).right;
IPermissionInstruction and = (IPermissionInstruction)((Symbol) stack.elementAt(top-2)).value;
// (IPermissionInstruction at) 
int atleft = ((Symbol)stack.peek()).left;
int atright = ((Symbol)stack.peek()).right;
IPermissionInstruction at = (IPermissionInstruction)((Symbol) stack.peek()).value;
// Grows to the left like the OR rule: operands A, B and C reduce to And(And(A,B),C).
RESULT = new AndPermissionInstruction(and, at); 
              s = parser.getSymbolFactory().newSymbol("AndExpression",1, ((Symbol)stack.elementAt(top-2)), ((Symbol)stack.peek()), RESULT);
          }
          break;
        case 7 :
          { IPermissionInstruction RESULT =null;
// (IPermissionInstruction ex) 
int exleft = ((Symbol)stack.elementAt(top-1)).left;
int exright = ((Symbol)stack.elementAt(top-1)).right;
IPermissionInstruction ex = (IPermissionInstruction)((Symbol) stack.elementAt(top-1)).value;
// The value is the middle symbol of three; the outer two only delimit it, so the nested expression
// is returned without a wrapper node.
RESULT = ex; 
              s = parser.getSymbolFactory().newSymbol("Atomic",3, ((Symbol)stack.elementAt(top-2)), ((Symbol)stack.peek()), RESULT);
          }
          break;
        case 8 :
          { IPermissionInstruction RESULT =null;
// (IPermissionInstruction attr) 
int attrleft = ((Symbol)stack.peek()).left;
int attrright = ((Symbol)stack.peek()).right;
IPermissionInstruction attr = (IPermissionInstruction)((Symbol) stack.peek()).value;
 // Each single-symbol alternative of Atomic here and in the next cases passes its instruction up
 // unchanged, only giving it a common symbol.
 RESULT = attr; 
              s = parser.getSymbolFactory().newSymbol("Atomic",3, ((Symbol)stack.peek()), ((Symbol)stack.peek()), RESULT);
          }
          break;
        case 9 :
          { IPermissionInstruction RESULT =null;
// (IPermissionInstruction someAttr) 
int someAttrleft = ((Symbol)stack.peek()).left;
int someAttrright = ((Symbol)stack.peek()).right;
IPermissionInstruction someAttr = (IPermissionInstruction)((Symbol) stack.peek()).value;
 RESULT = someAttr; 
              s = parser.getSymbolFactory().newSymbol("Atomic",3, ((Symbol)stack.peek()), ((Symbol)stack.peek()), RESULT);
          }
          break;
        case 10 :
          { IPermissionInstruction RESULT =null;
// (IPermissionInstruction anyAttr) 
int anyAttrleft = ((Symbol)stack.peek()).left;
int anyAttrright = ((Symbol)stack.peek()).right;
IPermissionInstruction anyAttr = (IPermissionInstruction)((Symbol) stack.peek()).value;

	      RESULT = anyAttr; 
              s = parser.getSymbolFactory().newSymbol("Atomic",3, ((Symbol)stack.peek()), ((Symbol)stack.peek()), RESULT);
          }
          break;
        case 11 :
          { IPermissionInstruction RESULT =null;
// (IPermissionInstruction sp) 
int spleft = ((Symbol)stack.peek()).left;
int spright = ((Symbol)stack.peek()).right;
IPermissionInstruction sp = (IPermissionInstruction)((Symbol) stack.peek()).value;
 RESULT = sp; 
              s = parser.getSymbolFactory().newSymbol("Atomic",3, ((Symbol)stack.peek()), ((Symbol)stack.peek()), RESULT);
          }
          break;
        case 12 :
          { IPermissionInstruction RESULT =null;
// (IPermissionInstruction p) 
int pleft = ((Symbol)stack.peek()).left;
int pright = ((Symbol)stack.peek()).right;
IPermissionInstruction p = (IPermissionInstruction)((Symbol) stack.peek()).value;
 RESULT = p; 
              s = parser.getSymbolFactory().newSymbol("Atomic",3, ((Symbol)stack.peek()), ((Symbol)stack.peek()), RESULT);
          }
          break;
        case 13 :
          { IPermissionInstruction RESULT =null;
// (String attr) 
int attrleft = ((Symbol)stack.peek()).left;
int attrright = ((Symbol)stack.peek()).right;
String attr = (String)((Symbol) stack.peek()).value;
 	// The attribute name is the only value of this three-symbol rule and sits on top of the stack.
 	checkAttributeName(attr); 
	RESULT = new MatchesAttributePermissionInstruction(attr); 
              s = parser.getSymbolFactory().newSymbol("MatchesAttribute",4, ((Symbol)stack.elementAt(top-2)), ((Symbol)stack.peek()), RESULT);
          }
          break;
        case 14 :
          { IPermissionInstruction RESULT =null;
// (String attr) 
int attrleft = ((Symbol)stack.elementAt(top-6)).left;
int attrright = ((Symbol)stack.elementAt(top-6)).right;
String attr = (String)((Symbol) stack.elementAt(top-6)).value;
// (String list) 
int listleft = ((Symbol)stack.peek()).left;
int listright = ((Symbol)stack.peek()).right;
String list = (String)((Symbol) stack.peek()).value;
 // In this eight-symbol rule the attribute name sits at top-6 and the list name on top; both reach
 // the instruction in list-then-attribute order.
 checkListAndAttributeName(list, attr); 
	RESULT = new MatchesAttributeInAllOfPermissionInstruction(list, attr); 
              s = parser.getSymbolFactory().newSymbol("MatchesAttributeInAllOf",6, ((Symbol)stack.elementAt(top-7)), ((Symbol)stack.peek()), RESULT);
          }
          break;
        case 15 :
          { IPermissionInstruction RESULT =null;
// (String attr) 
int attrleft = ((Symbol)stack.elementAt(top-6)).left;
int attrright = ((Symbol)stack.elementAt(top-6)).right;
String attr = (String)((Symbol) stack.elementAt(top-6)).value;
// (String list) 
int listleft = ((Symbol)stack.peek()).left;
int listright = ((Symbol)stack.peek()).right;
String list = (String)((Symbol) stack.peek()).value;
 // Same shape and positions as the all-of rule; only the instruction built differs.
 checkListAndAttributeName(list, attr); 
	RESULT = new MatchesAttributeInAnyOfPermissionInstruction(list, attr); 
              s = parser.getSymbolFactory().newSymbol("MatchesAttributeInAnyOf",5, ((Symbol)stack.elementAt(top-7)), ((Symbol)stack.peek()), RESULT);
          }
          break;
        case 16 :
          { IPermissionInstruction RESULT =null;
// (String p) 
int pleft = ((Symbol)stack.elementAt(top-3)).left;
int pright = ((Symbol)stack.elementAt(top-3)).right;
String p = (String)((Symbol) stack.elementAt(top-3)).value;
 	// The name is read at top-3 of a five-symbol rule; getPermission throws for an unknown name,
 	// which aborts the whole parse instead of yielding a partial tree.
 	RESULT = new OwnsSystemPermissionPermissionInstruction(getPermission(p)); 
              s = parser.getSymbolFactory().newSymbol("OwnsSystemPermission",8, ((Symbol)stack.elementAt(top-4)), ((Symbol)stack.peek()), RESULT);
          }
          break;
        case 17 :
          { IPermissionInstruction RESULT =null;
// (String p) 
int pleft = ((Symbol)stack.elementAt(top-1)).left;
int pright = ((Symbol)stack.elementAt(top-1)).right;
String p = (String)((Symbol) stack.elementAt(top-1)).value;
 	// The name is read at top-1 of a three-symbol rule and resolved the same way, failing the
 	// parse if no such permission exists.
 	RESULT = new OwnsPermissionPermissionInstruction(getPermission(p)); 
              s = parser.getSymbolFactory().newSymbol("OwnsPermission",7, ((Symbol)stack.elementAt(top-2)), ((Symbol)stack.peek()), RESULT);
          }
          break;
        case 18 :
          { String RESULT =null;
		 // Empty rule: nothing is popped, so the symbol is positioned at the current top and its
		 // value is null, marking the identifier as absent.
		 RESULT = null; 
              s = parser.getSymbolFactory().newSymbol("ComplexIdentifierOpt",9, ((Symbol)stack.peek()), RESULT);
          }
          break;
        case 19 :
          { String RESULT =null;
// (String id) 
int idleft = ((Symbol)stack.peek()).left;
int idright = ((Symbol)stack.peek()).right;
String id = (String)((Symbol) stack.peek()).value;
 // The identifier is the top symbol of a two-symbol rule; the lower symbol contributes only
 // position.
 RESULT = id; 
              s = parser.getSymbolFactory().newSymbol("ComplexIdentifierOpt",9, ((Symbol)stack.elementAt(top-1)), ((Symbol)stack.peek()), RESULT);
          }
          break;
        case 20 :
          { String RESULT =null;
// (String id) 
int idleft = ((Symbol)stack.peek()).left;
int idright = ((Symbol)stack.peek()).right;
String id = (String)((Symbol) stack.peek()).value;
 RESULT = id; 
              s = parser.getSymbolFactory().newSymbol("ComplexIdentifier",10, ((Symbol)stack.peek()), ((Symbol)stack.peek()), RESULT);
          }
          break;
        case 21 :
          { String RESULT =null;
// (String ci) 
int cileft = ((Symbol)stack.elementAt(top-2)).left;
int ciright = ((Symbol)stack.elementAt(top-2)).right;
String ci = (String)((Symbol) stack.elementAt(top-2)).value;
// (String id) 
int idleft = ((Symbol)stack.peek()).left;
int idright = ((Symbol)stack.peek()).right;
String id = (String)((Symbol) stack.peek()).value;
 // Left recursion joins parts with dots: reading a, b and c in turn gives "a", then "a.b", then
 // "a.b.c".
 RESULT = ci+"."+id; 
              s = parser.getSymbolFactory().newSymbol("ComplexIdentifier",10, ((Symbol)stack.elementAt(top-2)), ((Symbol)stack.peek()), RESULT);
          }
          break;
        default :
          // Reached only when the tables name a production with no case in this switch, meaning
          // the tables and the actions are out of step.
          throw new Exception("Invalid action number "+actNum+"found in internal parse table");
      }
      return s;
    }

/** Action encapsulated code, invoked as actions are executed. */
    public final Symbol doAction(int actNum, lr_parser lrParser, Stack stack, int top) throws Exception {
      // Called once per reduction through Parser.do_action.
      return doActionPart(actNum,lrParser,stack,top);
    }
  }



/* Error Recovery */

  /** Logger. */
  private static final Logger logger = Logger.getPackageLogger(Parser.class);

/**
 * The base calls this when a syntax error cannot be recovered from; throwing here makes parse fail
 * rather than return a result.
 */
@Override
  public void unrecovered_syntax_error(Symbol _cur_token) throws Exception {

    logger.debug("Unrecovered syntax error on symbol {0}", _cur_token);
    // The token's string form goes into the message so the caller can see where the input stopped
    // matching.
    throw new Exception("Unrecovered syntax error on symbol " + _cur_token);
  }

/*   Additional User Code */

  public ch.veltavan.ivy.security.internal.SecurityManager securityManager;

  /**
   * Read, together with securityManager, only when a permission rule is reduced, not when the
   * parser is constructed.
   */
  public IPersistentTransaction tx;


  public IPermission getPermission(String permissionName) throws Exception
  {
	  // The lookup runs within tx; a null result, as for a misspelled name x, becomes an exception
	  // reading Permission 'x' does not exist.
	  IPermission permission = 
			  securityManager.getPermissionRepository().findByName(tx, permissionName);
	  if (permission == null)
		  throw new Exception("Permission '" + permissionName + "' does not exist");

	  return permission;
  }

  /**
   * Called for each single-attribute rule before its instruction is built; it returns normally for
   * any name, null included.
   */
  public void checkAttributeName(String attributeName)
  {
	  // no validation is performed
  }

  /**
   * Called with the list name first, matching the argument order of the list-based instructions.
   */
  public void checkListAndAttributeName(String listName, String attributeName)
  {
	  // no validation is performed
  }




}
