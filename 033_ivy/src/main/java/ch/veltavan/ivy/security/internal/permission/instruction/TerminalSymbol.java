/*
 * Parser token that also carries a name string beside the id, source positions and optional value
 * held by the java_cup Symbol base class.
 */
package ch.veltavan.ivy.security.internal.permission.instruction;

import java_cup.runtime.Symbol;

class TerminalSymbol extends Symbol
{
  private final String name;
  
  TerminalSymbol(int id, String name, int leftPosition, int rightPosition, Object value)
  {
    super(id, leftPosition, rightPosition, value);
    this.name = name;
  }
  
  TerminalSymbol(int id, String name, int leftPosition, int rightPosition)
  {
    super(id, leftPosition, rightPosition);
    this.name = name;
  }

  String getName()
  {
    return name;
  }
  
}
