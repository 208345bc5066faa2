/*
 * Parsed script instruction with its start and end position and a statement flag.
 */
package ch.veltavan.ivy.scripting.language;

public interface IIvyScriptInstruction
{
  @Override
  String toString();
  int getStartPosition();
  int getEndPosition();
  boolean isStatement();
}
