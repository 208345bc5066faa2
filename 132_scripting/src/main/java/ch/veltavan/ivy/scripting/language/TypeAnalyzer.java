/*
 * Declares callbacks that an analysis run can use to report each class, constructor, method,
 * function, field and variable it meets. Every callback except foundClassUsage also gets a
 * Position in the script. All of them have empty defaults, so an implementation overrides only the
 * events it cares about.
 */
package ch.veltavan.ivy.scripting.language;

import ch.veltavan.ivy.scripting.function.IIvyFunction;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;

/**
 * analyzer to hook into analyzation process
 */
public interface TypeAnalyzer
{
  default void foundClassUsage(IIvyClass<?> ivyClass)
  {

  }

  default void foundClassReference(IIvyClass<?> ivyClass, Position position)
  {

  }

  default void foundConstructorInvocation(IIvyConstructor constructor, IIvyClass<?> returnClass, Position position)
  {

  }

  default void foundMethodInvocation(IIvyMethod method, IIvyClass<?> targetClass, Position position)
  {

  }

  default void foundFunctionInvocation(IIvyFunction function, Position position)
  {

  }

  default void foundFieldAccess(IIvyField field, IIvyClass<?> targetClass, Position position)
  {

  }

  default void foundVariableAccess(String variable, IIvyClass<?> type, Position position)
  {

  }

  /**
   * Locates a finding by two things: the start and end of the enclosing instruction, and the
   * offset and text of the exact match inside it.
   */
  class Position
  {
    private final int instructionStartPosition;
    private final int instructionEndPosition;
    private final int matchStartPosition;
    private final String matchingString;

    public Position(int instructionStartPosition, int instructionEndPosition, int matchStartPosition, String matchingString)
    {
      this.instructionStartPosition = instructionStartPosition;
      this.instructionEndPosition = instructionEndPosition;
      this.matchStartPosition = matchStartPosition;
      this.matchingString = matchingString;
    }

    public int instructionStartPosition()
    {
      return instructionStartPosition;
    }

    public int instructionEndPosition()
    {
      return instructionEndPosition;
    }

    public int matchStartPosition()
    {
      return matchStartPosition;
    }

    public String matchingString()
    {
      return matchingString;
    }
  }
}
