/*
 * Sits between the engine's instruction walk and the registered TypeAnalyzers. It filters out
 * unresolved elements and turns each instruction into a source Position. Reports of class
 * references, constructor invocations and variable accesses first emit a class-usage event for the
 * involved class. Method, field and function reports do not. The Position pairs the instruction's
 * span in the source with where the matched name starts inside that span. With no analyzers, a
 * shared instance that ignores every call is used instead.
 */
package ch.veltavan.ivy.scripting.language.check.impl;

import ch.veltavan.ivy.scripting.function.IIvyFunction;
import ch.veltavan.ivy.scripting.language.TypeAnalyzer;
import ch.veltavan.ivy.scripting.language.impl.Instruction;
import ch.veltavan.ivy.scripting.language.impl.InstructionInvokeConstructor;
import ch.veltavan.ivy.scripting.language.impl.InstructionInvokeFunction;
import ch.veltavan.ivy.scripting.language.impl.InstructionInvokeMethod;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;

import java.util.List;

/**
 * Notifies {@link TypeAnalyzer}s about recognized scripting artefacts
 */
class TypeAnalyzerNotifier
{
  private final List<TypeAnalyzer> analyzers;
  private final String sourceCode;

  private TypeAnalyzerNotifier(String sourceCode, List<TypeAnalyzer> analyzers)
  {
    this.sourceCode = sourceCode;
    this.analyzers = analyzers;
  }

  /**
   * A null or empty analyzer array returns the shared NOOP. Otherwise List.of copies the array
   * into an unmodifiable list, which rejects null elements.
   */
  static TypeAnalyzerNotifier create(String sourceCode, TypeAnalyzer ... analyzers)
  {
    if (analyzers == null || analyzers.length <= 0)
    {
      return NOOP;
    }
    return new TypeAnalyzerNotifier(sourceCode, List.of(analyzers));
  }

  void foundClassUsage(IIvyClass<?> usedClass)
  {
    if (usedClass == null)
    {
      return;
    }
    analyzers.forEach(a -> a.foundClassUsage(usedClass));
  }

  void foundClassReference(IIvyClass<?> referencedClass, Instruction instruction, String typeName)
  {
    if (referencedClass == null)
    {
      return;
    }
    // The usage event goes out before the reference event, so every analyzer sees a referenced
    // class as a used class as well.
    foundClassUsage(referencedClass);
    var position = createPosition(instruction, typeName);
    analyzers.forEach(a -> a.foundClassReference(referencedClass, position));
  }

  void foundConstructorInvocation(IIvyConstructor constructor, IIvyClass<?> targetClass,
          InstructionInvokeConstructor instruction)
  {
    if (constructor == null)
    {
      return;
    }
    // The class being constructed is reported as used, even though the constructor itself may be
    // the only element named in the source.
    foundClassUsage(targetClass);
    var position = createPosition(instruction, instruction.className);
    analyzers.forEach(a -> a.foundConstructorInvocation(constructor, targetClass, position));
  }

  void foundMethodInvocation(IIvyMethod method, IIvyClass<?> targetClass, InstructionInvokeMethod instruction)
  {
    if (method == null)
    {
      return;
    }
    // The receiver class is not reported as used here, unlike constructors and variable types.
    var position = createPosition(instruction, instruction.methodName);
    analyzers.forEach(a -> a.foundMethodInvocation(method, targetClass, position));
  }

  void foundFunctionInvocation(IIvyFunction function, InstructionInvokeFunction instruction)
  {
    if (function == null)
    {
      return;
    }
    var position = createPosition(instruction, instruction.functionName);
    analyzers.forEach(a -> a.foundFunctionInvocation(function, position));
  }

  void foundFieldAccess(IIvyField field, IIvyClass<?> targetClass, Instruction instruction, String fieldName)
  {
    if (field == null)
    {
      return;
    }
    var position = createPosition(instruction, fieldName);
    analyzers.forEach(a -> a.foundFieldAccess(field, targetClass, position));
  }

  void foundVariableAccess(IIvyClass<?> type, Instruction instruction, String variableName)
  {
    if (type == null)
    {
      return;
    }
    foundClassUsage(type);

    var position = createPosition(instruction, variableName);
    analyzers.forEach(a -> a.foundVariableAccess(variableName, type, position));
  }

  private TypeAnalyzer.Position createPosition(Instruction instruction, String match)
  {
    // The Position keeps both the instruction's full span and the start of the matched name within
    // it.
    var matchStart = findMatchStart(instruction, match);
    return new TypeAnalyzer.Position(instruction.getStartPosition(), instruction.getEndPosition(), matchStart, match);
  }

  /**
   * If the instruction's text is exactly the name, the result is the instruction start. Otherwise
   * the first occurrence decides. For example, "a.foo()" starting at 20 with match "foo" gives 22.
   */
  private int findMatchStart(Instruction instruction, String match)
  {
    String instructionSource = getSourceCode(instruction);
    if (instructionSource.equals(match))
    {
      return instruction.getStartPosition();
    }
    int offset = instructionSource.indexOf(match);
    return instruction.getStartPosition() + offset;
  }

  private String getSourceCode(Instruction instruction)
  {
    // Start and end are offsets into the whole script, and the end is exclusive.
    return sourceCode.substring(instruction.getStartPosition(), instruction.getEndPosition());
  }

  /**
   * Every notify method is overridden to do nothing, so the null analyzer list and null source are
   * never used.
   */
  private static final TypeAnalyzerNotifier NOOP = new TypeAnalyzerNotifier(null, null)
  {
    @Override
    void foundVariableAccess(IIvyClass<?> variableType, Instruction instruction, String variableName) {}
    @Override
    void foundFunctionInvocation(IIvyFunction function, InstructionInvokeFunction instruction) {}
    @Override
    void foundFieldAccess(IIvyField field, IIvyClass<?> targetClass, Instruction instruction, String fieldName) {}
    @Override
    void foundMethodInvocation(IIvyMethod method, IIvyClass<?> receiverClass, InstructionInvokeMethod instruction) {}
    @Override
    void foundConstructorInvocation(IIvyConstructor constructor, IIvyClass<?> receiverClass,InstructionInvokeConstructor instruction) {}
    @Override
    void foundClassUsage(IIvyClass<?> usedClass) {}
    @Override
    void foundClassReference(IIvyClass<?> referencedClass, Instruction instruction, String typeName) {}
  };
}
