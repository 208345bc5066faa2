/*
 * Relays what the analysis finds to a fixed list of TypeAnalyzer instances, turning each
 * instruction and the name it uses into a Position within the analyzed source. Each relay method
 * ignores a null subject. The class, constructor and variable relays first report the class
 * involved through foundClassUsage, so analyzers see that usage before the more specific callback.
 * create returns a shared do-nothing instance when no analyzers are given, so callers can send
 * notifications without checking.
 */
package ch.veltavan.ivy.scripting.internal.language.check;

import ch.veltavan.ivy.scripting.function.IIvyFunction;
import ch.veltavan.ivy.scripting.internal.language.Instruction;
import ch.veltavan.ivy.scripting.internal.language.InstructionInvokeConstructor;
import ch.veltavan.ivy.scripting.internal.language.InstructionInvokeFunction;
import ch.veltavan.ivy.scripting.internal.language.InstructionInvokeMethod;
import ch.veltavan.ivy.scripting.language.TypeAnalyzer;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.IIvyField;
import ch.veltavan.ivy.scripting.types.IIvyMethod;

import java.util.List;

class TypeAnalyzerNotifier
{
  /**
   * Built with List.of, so it cannot change after creation and holds no null analyzer.
   */
  private final List<TypeAnalyzer> analyzers;
  private final String sourceCode;

  private TypeAnalyzerNotifier(String sourceCode, List<TypeAnalyzer> analyzers)
  {
    this.sourceCode = sourceCode;
    this.analyzers = analyzers;
  }
  
  static TypeAnalyzerNotifier create(String sourceCode, TypeAnalyzer... analyzers)
  {
    // Both a null array and an empty varargs array lead to NOOP.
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
    analyzers.forEach(analyzer -> analyzer.foundClassUsage(usedClass));
  }

  void foundClassReference(IIvyClass<?> referencedClass, Instruction instruction, String typeName)
  {
    if (referencedClass == null)
    {
      return;
    }
    foundClassUsage(referencedClass);
    TypeAnalyzer.Position position = createPosition(instruction, typeName);
    analyzers.forEach(analyzer -> analyzer.foundClassReference(referencedClass, position));
  }

  void foundConstructorInvocation(IIvyConstructor constructor, IIvyClass<?> targetClass, InstructionInvokeConstructor instruction)
  {
    if (constructor == null)
    {
      return;
    }
    // targetClass may be null here; foundClassUsage then skips it, but the constructor callback
    // still goes out.
    foundClassUsage(targetClass);
    TypeAnalyzer.Position position = createPosition(instruction, instruction.className);
    analyzers.forEach(analyzer -> analyzer.foundConstructorInvocation(constructor, targetClass, position));
  }

  void foundMethodInvocation(IIvyMethod method, IIvyClass<?> targetClass, InstructionInvokeMethod instruction)
  {
    if (method == null)
    {
      return;
    }
    // Unlike constructors, method calls report no class usage for the receiver.
    TypeAnalyzer.Position position = createPosition(instruction, instruction.methodName);
    analyzers.forEach(analyzer -> analyzer.foundMethodInvocation(method, targetClass, position));
  }

  void foundFunctionInvocation(IIvyFunction function, InstructionInvokeFunction instruction)
  {
    if (function == null)
    {
      return;
    }
    TypeAnalyzer.Position position = createPosition(instruction, instruction.functionName);
    analyzers.forEach(analyzer -> analyzer.foundFunctionInvocation(function, position));
  }

  void foundFieldAccess(IIvyField field, IIvyClass<?> targetClass, Instruction instruction, String fieldName)
  {
    if (field == null)
    {
      return;
    }
    TypeAnalyzer.Position position = createPosition(instruction, fieldName);
    analyzers.forEach(analyzer -> analyzer.foundFieldAccess(field, targetClass, position));
  }

  void foundVariableAccess(IIvyClass<?> type, Instruction instruction, String variableName)
  {
    if (type == null)
    {
      return;
    }
    foundClassUsage(type);
    TypeAnalyzer.Position position = createPosition(instruction, variableName);
    analyzers.forEach(analyzer -> analyzer.foundVariableAccess(variableName, type, position));
  }

  private TypeAnalyzer.Position createPosition(Instruction instruction, String match)
  {
    int matchStart = findMatchStart(instruction, match);
    return new TypeAnalyzer.Position(instruction.getStartPosition(), instruction.getEndPosition(), matchStart, match);
  }
  
  /**
   * Locates the name inside the instruction's own text. Take an instruction spanning 20 to 33 as
   * obj.getName() and the name getName: indexOf gives 4, so the match starts at 24. Only the first
   * occurrence counts, and the name must appear in that text.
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
    // Start is inclusive and end exclusive, so both positions must lie within the source.
    return sourceCode.substring(instruction.getStartPosition(), instruction.getEndPosition());
  }
  
  /**
   * Overrides every package-level method, so its null source and null analyzer list are never
   * read.
   */
  private static final TypeAnalyzerNotifier NOOP = new TypeAnalyzerNotifier(null, null)
  {
    @Override
    void foundClassReference(IIvyClass<?> referencedClass, Instruction instruction, String typeName)
    {}
    
    @Override
    void foundClassUsage(IIvyClass<?> usedClass)
    {}
    
    @Override
    void foundConstructorInvocation(IIvyConstructor constructor, IIvyClass<?> targetClass, InstructionInvokeConstructor instruction)
    {}
    
    @Override
    void foundMethodInvocation(IIvyMethod method, IIvyClass<?> targetClass, InstructionInvokeMethod instruction)
    {}

    @Override
    void foundFunctionInvocation(IIvyFunction function, InstructionInvokeFunction instruction)
    {}
    
    @Override
    void foundFieldAccess(IIvyField field, IIvyClass<?> targetClass, Instruction instruction, String fieldName)
    {}
    
    @Override
    void foundVariableAccess(IIvyClass<?> type, Instruction instruction, String variableName)
    {}
  };
  
}
