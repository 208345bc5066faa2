/*
 * Walks a parsed IvyScript snippet with the type checker and reports the class references,
 * variable accesses, field accesses and method invocations it resolves, each with a Match holding
 * its source offset and text. The constructor parses the source once. Subclasses call search() to
 * run the walk and override the found hooks, which do nothing by default. Each visit first lets
 * the checker compute the static type and reports only when a type came back. Offsets come from
 * searching the instruction's own source slice for the name and adding the instruction's start
 * position.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.api.API;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.function.IvyFunctionRepository;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptSearchService.Match;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyField;
import ch.veltavan.ivy.scripting.types.IIvyMethod;
import ch.veltavan.ivy.scripting.types.impl.StaticIvyType;

import java.util.List;

public abstract class ArtefactFinder extends IvyScriptInstructionChecker
{
  /**
   * This is the full text that is parsed in the constructor. Instruction positions index into it,
   * so it must be the string the instruction tree came from.
   */
  private String sourceCode;
  private Instruction instructionCode;

  protected ArtefactFinder(String sourceCode, IvyScriptEngine engine, IIvyScriptContext context) throws IvyScriptParserException
  {
    super(engine.getClassRepository(), (IvyFunctionRepository) engine.getFunctionRepository(), (Context)context);
    API.checkParameterNotNull(sourceCode, "sourceCode");
    this.sourceCode = sourceCode;
    // Parsing is done here, so a syntax error surfaces as IvyScriptParserException from the
    // constructor rather than from search().
    this.instructionCode = (Instruction) engine.parseBasic(sourceCode, context);
  }

  protected final void search() throws IvyScriptRuntimeException
  {
    this.check(instructionCode, null);
    // The checker collects errors instead of throwing them. Only the first one is rethrown, after
    // the whole tree was walked, so hooks may already have fired for valid parts.
    if (!getErrors().isEmpty())
    {
      throw (IvyScriptRuntimeException) getErrors().get(0);
    }
  }

  protected void foundClassReference(IIvyClass<?> ivyClass, Match match)
  {
    // ignore
  }

  protected void foundMethodInvocation(IIvyMethod method, IIvyClass<?> receiverClass, Match match)
  {
    // ignore

  }

  protected void foundFieldAccess(IIvyField field, IIvyClass<?> targetClass, Match match)
  {
    // ignore

  }

  protected void foundVariableAccess(String varName, IIvyClass<?> variableType, Match match)
  {
    // ignore
  }

  @Override
  public IIvyClass<?> visitInstructionDeclareVariable(InstructionDeclareVariable instruction) throws IvyScriptRuntimeException
  {
    IIvyClass<?> variableType = super.visitInstructionDeclareVariable(instruction);
    foundClassReference(variableType, calculateMatch(instruction, instruction.typeName));
    // The variable name is searched only after the type name. For the declaration source "Integer
    // e = 1", typeName ends at index 7, so "e" is found at 8 rather than inside "Integer" at 3.
    int afterTypeName = getSourceCode(instruction).indexOf(instruction.typeName) + instruction.typeName.length();
    foundVariableAccess(instruction.varName, variableType, calculateMatch(instruction, instruction.varName, afterTypeName));
    return variableType;
  }

  @Override
  public IIvyClass<?> visitInstructionGetVariable(InstructionGetVariable instruction)
  {
    IIvyClass<?> variableType = super.visitInstructionGetVariable(instruction);
    foundVariableAccess(instruction.variableName, variableType, calculateMatch(instruction, instruction.variableName));
    return variableType;
  }

  @Override
  public IIvyClass<?> visitInstructionSetVariable(InstructionSetVariable instruction)
  {
    IIvyClass<?> variableType = super.visitInstructionSetVariable(instruction);
    foundVariableAccess(instruction.variableName, variableType, calculateMatch(instruction, instruction.variableName));
    return variableType;
  }

  @Override
  public IIvyClass<?> visitInstructionGetField(InstructionGetField instruction)
  {
    IIvyClass<?> fieldType = super.visitInstructionGetField(instruction);
    // A null type means the checker did not resolve the access, so no hook fires and null is
    // passed on.
    if (fieldType == null)
    {
      return null;
    }
    foundFieldAccess(instruction, instruction.target, instruction.fieldName);
    return fieldType;
  }

  @Override
  public IIvyClass<?> visitInstructionSetField(InstructionSetField instruction)
  {
    IIvyClass<?> valueType = super.visitInstructionSetField(instruction);
    if (valueType == null)
    {
      return null;
    }
    foundFieldAccess(instruction, instruction.target, instruction.fieldName);
    return valueType;
  }

  @Override
  public IIvyClass<?> visitInstructionIncrementField(InstructionIncrementField instruction)
  {
    IIvyClass<?> fieldType = super.visitInstructionIncrementField(instruction);
    if (fieldType == null)
    {
      return null;
    }
    foundFieldAccess(instruction, instruction.target, instruction.fieldName);
    return fieldType;
  }

  @Override
  public IIvyClass<?> visitInstructionInvokeMethod(InstructionInvokeMethod instruction)
  {
    IIvyClass<?> methodReturnType = super.visitInstructionInvokeMethod(instruction);
    if (methodReturnType == null)
    {
      return null;
    }
    foundMethodInvocation(instruction);
    return methodReturnType;
  }

  @Override
  public IIvyClass<?> visitInstructionStaticAccess(InstructionStaticAccess instruction)
  {
    // The checker's result for a static access is cast to StaticIvyType. The reported class is its
    // non-static instance, located by searching the instruction's source for that class's name.
    StaticIvyType<?> staticIvyClass = (StaticIvyType<?>) super.visitInstructionStaticAccess(instruction);
    if (staticIvyClass == null || staticIvyClass.getNonStaticInstance() == null)
    {
      return null;
    }
    IIvyClass<?> clazz = staticIvyClass.getNonStaticInstance();
    foundClassReference(clazz, calculateMatch(instruction, clazz.getName()));
    return staticIvyClass;
  }

  private Match calculateMatch(Instruction instruction, String matchingString)
  {
    return calculateMatch(instruction, matchingString, 0);
  }

  private Match calculateMatch(Instruction instruction, String matchingString, int fromIndex)
  {
    String instructionSource = getSourceCode(instruction);
    // When the instruction's source is exactly the searched text, for example a bare variable
    // reference "x", the match starts at the instruction start whatever fromIndex is.
    if (instructionSource.equals(matchingString))
    {
      return new Match(instruction.getStartPosition(), matchingString);
    }

    // indexOf works on the instruction's slice, so its result is shifted by the start position.
    // With an instruction at 20 with source "a.size()", receiver "a" ending at 21 gives fromIndex
    // 1, "size" is found at 2, and the match starts at 22.
    int offset = instructionSource.indexOf(matchingString, fromIndex);
    return new Match(instruction.getStartPosition() + offset, matchingString);
  }

  private void foundFieldAccess(Instruction instruction, Instruction targetInstruction, String fieldName)
  {
    try
    {
      // The target is visited again through this finder to get its type, so hooks for instructions
      // inside the target may be reported once more. A runtime exception here only skips
      // reporting.
      IIvyClass<?> targetClass = targetInstruction.acceptInstructionVisitor(this);
      IIvyField field = targetClass.getField(fieldName);
      // The search starts after the target's end, so in "name.name" the second occurrence is
      // matched as the field.
      foundFieldAccess(field, targetClass, calculateMatch(instruction, field.getName(),
          targetInstruction.getEndPosition() - instruction.getStartPosition()));
    }
    catch (IvyScriptRuntimeException ex)
    {
      // ignore
    }
  }

  private void foundMethodInvocation(InstructionInvokeMethod instruction)
  {
    try
    {
      IIvyClass<?> receiverClass = instruction.receiver.acceptInstructionVisitor(this);
      // Argument types are recomputed so getMethod can pick the overload by name and argument
      // types. The search for the method name again starts after the receiver's end.
      List<IIvyClass<?>> argTypes = evaluateArgumentsDelayLists(instruction.elements);
      IIvyMethod method = receiverClass.getMethod(instruction.methodName, argTypes);
      foundMethodInvocation(method, receiverClass, calculateMatch(instruction, method.getName(),
          instruction.receiver.getEndPosition() - instruction.getStartPosition()));
      }
    catch (IvyScriptRuntimeException ex)
    {
      // ignore
    }
  }

  private String getSourceCode(Instruction instruction)
  {
    // Positions are used as start-inclusive, end-exclusive offsets into the full source.
    return sourceCode.substring(instruction.getStartPosition(), instruction.getEndPosition());
  }
}
