package ch.veltavan.ivy.security.internal.permission;

import java_cup.runtime.Symbol;

/** 
  * Represents a terminal symbol returned from the scanner.  This is a 
  * wrapper class to allow for the diagnostics (name) to be included.
 */
class TerminalSymbol extends Symbol
{

  /**
   * Carried for diagnostics only. The id passed to Symbol is what identifies the token.
   */
  private String name;

  TerminalSymbol(
      int _id, 
      String _name, 
      int _left, 
      int _right,
      Object _value)
  {
    super(_id, _left, _right, _value);
    this.name = _name;
  }

  /**
   * Constructors without left and right leave the positions at the Symbol defaults.
   */
  TerminalSymbol(
      int _id, 
      String _name, 
      int _left, 
      int _right
  )
  {
    super(_id, _left, _right);
    this.name = _name;
  }

  TerminalSymbol(
      int _id, 
      String _name, 
      Object _value
  )
  {
    super(_id, _value);
    this.name = _name;
  }

  TerminalSymbol(
      int id, 
      String _name)
  {
    super(id);
    this.name = _name;
  }

  String getName()
  {
    return this.name;
  }

}
