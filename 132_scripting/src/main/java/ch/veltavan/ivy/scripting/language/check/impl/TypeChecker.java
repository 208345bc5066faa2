/*
 * Walks an IvyScript instruction tree as a visitor and computes the static type (IIvyClass) of
 * each instruction without running it. Problems are recorded in the errors list through addError
 * instead of being thrown, so one bad expression does not stop the rest of the check. A visit that
 * cannot find a type returns null, and callers take null to mean "already reported, add nothing".
 * The mutable context field holds declared variables. It is swapped for a nested Context around
 * scoped constructs and restored in finally blocks. List literals have their className rewritten
 * from the expected type before they are visited, and every class, variable, field, method,
 * constructor and function found is reported to typeAnalyser.
 */
package ch.veltavan.ivy.scripting.language.check.impl;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptReservedKeywordException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptClassNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptConstructorNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptFieldNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptFunctionNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptMethodNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptWrongExpressionTypeException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptWrongExpressionTypeException.Type;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.function.IIvyFunction;
import ch.veltavan.ivy.scripting.function.impl.IvyFunctionRepository;
import ch.veltavan.ivy.scripting.impl.IvyScriptConstants;
import ch.veltavan.ivy.scripting.language.TypeAnalyzer;
import ch.veltavan.ivy.scripting.language.impl.AssignmentOperator;
import ch.veltavan.ivy.scripting.language.impl.Context;
import ch.veltavan.ivy.scripting.language.impl.Instruction;
import ch.veltavan.ivy.scripting.language.impl.InstructionBlock;
import ch.veltavan.ivy.scripting.language.impl.InstructionConditional;
import ch.veltavan.ivy.scripting.language.impl.InstructionConditionalOp;
import ch.veltavan.ivy.scripting.language.impl.InstructionConstant;
import ch.veltavan.ivy.scripting.language.impl.InstructionCreateList;
import ch.veltavan.ivy.scripting.language.impl.InstructionDeclareVariable;
import ch.veltavan.ivy.scripting.language.impl.InstructionForEach;
import ch.veltavan.ivy.scripting.language.impl.InstructionGetField;
import ch.veltavan.ivy.scripting.language.impl.InstructionGetVariable;
import ch.veltavan.ivy.scripting.language.impl.InstructionIncrementField;
import ch.veltavan.ivy.scripting.language.impl.InstructionIncrementVariable;
import ch.veltavan.ivy.scripting.language.impl.InstructionInvokeConstructor;
import ch.veltavan.ivy.scripting.language.impl.InstructionInvokeFunction;
import ch.veltavan.ivy.scripting.language.impl.InstructionInvokeMethod;
import ch.veltavan.ivy.scripting.language.impl.InstructionLoop;
import ch.veltavan.ivy.scripting.language.impl.InstructionLoopControl;
import ch.veltavan.ivy.scripting.language.impl.InstructionSetField;
import ch.veltavan.ivy.scripting.language.impl.InstructionSetVariable;
import ch.veltavan.ivy.scripting.language.impl.InstructionStaticAccess;
import ch.veltavan.ivy.scripting.language.impl.InstructionTryCatchFinally;
import ch.veltavan.ivy.scripting.language.impl.InstructionTypeOperation;
import ch.veltavan.ivy.scripting.language.impl.InstructionTypeOperation.Operator;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.objects.util.MetaTypeUtil;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IJavaListClass;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.impl.ArrayClass;
import ch.veltavan.ivy.scripting.types.impl.StaticIvyType;
import ch.veltavan.ivy.scripting.util.StaticHelper;
import ch.veltavan.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("cast")
public class TypeChecker implements InstructionVisitor<IIvyClass<?>>
{
  /**
   * The current variable scope. Blocks that need their own context, loops with a declared init,
   * foreach loops and catch clauses replace it with a child Context and always restore the
   * previous one in a finally block.
   */
  private Context context;
  private final IIvyScriptClassRepository classRepository;
  private final IvyFunctionRepository functionManager;
  /**
   * Collects errors from every check call on this instance and is never cleared; getErrors hands
   * out this same list.
   */
  private final ArrayList<IvyScriptRuntimeException> errors = new ArrayList<IvyScriptRuntimeException>(0);
  /**
   * Built once from the source code and the custom analyzers, and told about each type, member and
   * variable use found during the walk.
   */
  private final TypeAnalyzerNotifier typeAnalyser;

  public TypeChecker(IIvyScriptClassRepository classRepository, IvyFunctionRepository functionManager, Context context, String sourceCode, TypeAnalyzer ... customAnalyser)
  {
    this.context = context;
    this.classRepository = classRepository;
    this.functionManager = functionManager;
    typeAnalyser = TypeAnalyzerNotifier.create(sourceCode, customAnalyser);
  }

  /**
   * Sets the list type of a top-level list literal from returnType, visits the instruction, then
   * checks the result against returnType when one is given. A null result with no errors so far
   * means the instruction yields no value (blocks and loops always return null), so it is reported
   * as a cast from void. For example, checking a block against String fails as void to String. If
   * errors already exist, a null result is taken as a consequence of them. The computed type is
   * returned even when the cast check fails.
   */
  public IIvyClass<?> check(Instruction instruction, IIvyClass<?> returnType)
  {
    IIvyClass<?> type = null;
    
    try
    {
      typeInferenceForList(returnType, instruction);
      type = instruction.acceptInstructionVisitor(this);
      if (returnType != null)
      {
        if (type == null)
        {
          if (errors.isEmpty())
          {
            throw new IvyScriptCastException(classRepository.getIvyClassForType(void.class), returnType);
          }
        }
        else if (!returnType.isAssigneableFrom(type, true))
        {
          throw new IvyScriptCastException(type, returnType);
        }
      }
    }
    catch(Throwable th)
    {
      addError(th, instruction);
    }
    return type;
  }

  /**
   * By the time a list literal is visited, its className has been set by typeInferenceForList or
   * evaluateDelayedLists. If that name cannot be resolved, or is not a list class, the error is
   * recorded and the literal is checked as a list of Object.
   */
  @Override
  public IIvyClass<?> visitInstructionList(InstructionCreateList instruction) throws IvyScriptRuntimeException
  {
    IIvyClass<?> listClass = null;
    IIvyClass<?> memberType = null;
    try
    {
      listClass = classRepository.getIvyClassForName(instruction.className);
      // The cast throws ClassCastException for a non-list class, and the catch below handles it.
      memberType = castToListClass(listClass).getMemberClass();
    }
    catch(Exception ex)
    {
      addError(ex, instruction);
      memberType = classRepository.getObjectClass();
      listClass = memberType.getListClass();
    }

    for (Instruction instr : instruction.elements)
    {
      // Nested list literals take the member type of this list as their own list type.
      typeInferenceForList(memberType, instr);
      IIvyClass<?> elementClass = instr.acceptInstructionVisitor(this);
      
      // Elements whose type is null have already reported their error, so they are not checked
      // again.
      if (elementClass != null)
      {
        if(!memberType.isAssigneableFrom(elementClass, true))
        {
          addError(new IvyScriptCastException(elementClass, memberType), instr);
        }
      }
    }
    typeAnalyser.foundClassUsage(listClass);
    return listClass;
  }

  /**
   * Unchecked cast; a non-list class fails here with ClassCastException, which the caller catches.
   */
  private static IJavaListClass<?, ?> castToListClass(IIvyClass<?> listClass) 
  {
    return (IJavaListClass<?, ?>) listClass;
  }

  /**
   * Both operands must be exactly the repository's boolean class, compared by identity. The result
   * is boolean whatever the operands are, so checking of the surrounding expression can go on.
   */
  @Override
  public IIvyClass<?> visitInstructionConditionalOp(InstructionConditionalOp instruction)
  {
    IIvyClass<?> ic = classRepository.getBooleanClass();
    try
    {
      IIvyClass<?> first = instruction.first.acceptInstructionVisitor(this);
      if (first != null && ic != first)
      {
        addError(new IvyScriptWrongExpressionTypeException(first, Type.BOOLEAN), instruction.first);
      }
      IIvyClass<?> second = instruction.second.acceptInstructionVisitor(this);
      if (second != null && ic != second)
      {
        addError(new IvyScriptWrongExpressionTypeException(second, Type.BOOLEAN), instruction.second);
      }
    }
    catch(Throwable th)
    {
      addError(th, instruction);
    }
    return ic;
  }

  /**
   * When the condition type is unknown, the branches are not visited at all. A non-boolean
   * condition is reported, but the branches are still checked.
   */
  @Override
  public IIvyClass<?> visitInstructionConditional(InstructionConditional instruction)
  {
    try
    {
      IIvyClass<?> cond = instruction.condition.acceptInstructionVisitor(this);
      if (cond == null)
      {
        return null;
      }
      if (cond != classRepository.getBooleanClass())
      {
        addError(new IvyScriptWrongExpressionTypeException(cond, Type.BOOLEAN), instruction.condition);
      }
      IIvyClass<?> ifTrue = instruction.ifTrue.acceptInstructionVisitor(this);
      // Without an else branch, the whole expression takes the type of the true branch.
      if (instruction.ifFalse == null)
      {
        return ifTrue;
      }

      IIvyClass<?> ifFalse = instruction.ifFalse.acceptInstructionVisitor(this);
      if (ifTrue == null || ifFalse == null)
      {
        return null;
      }
      // With both branches known, the result is their common superclass. It is reported as a class
      // usage only when it differs from at least one branch type, because only then is it a type
      // that neither branch visit yielded.
      IIvyClass<?> commonSuperclass = StaticHelper.getCommonSuperclass(ifTrue, ifFalse);
      if (!Objects.equals(commonSuperclass, ifTrue) || !Objects.equals(commonSuperclass, ifFalse))
      {
        typeAnalyser.foundClassUsage(commonSuperclass);
      }
      return commonSuperclass;
    }
    catch(Throwable th)
    {
      addError(th, instruction);
      return null;
    }
  }

  /**
   * A block always returns null, so it has no value type. When needsOwnContext is set,
   * declarations inside the block live in a child context and vanish once the block has been
   * checked.
   */
  @Override
  public IIvyClass<?> visitInstructionBlock(InstructionBlock instruction)
  {
    try
    {
      if (!instruction.needsOwnContext)
      {
        for (Instruction instr : instruction.elements)
        {
          instr.acceptInstructionVisitor(this);
        }
      }
      else
      {
        Context oldContext = context;
        context = new Context(oldContext);
        try
        {
          for (Instruction instr : instruction.elements)
          {
            instr.acceptInstructionVisitor(this);
          }
        }
        finally
        {
          context = oldContext;
        }
      }
    }
    catch(Throwable th)
    {
      addError(th, instruction);
    }
    return null;
  }

  /**
   * A declared init variable gets a fresh context, so it is visible in the condition, increment
   * and body but not after the loop. Any other init, such as an assignment, is checked in the
   * current context.
   */
  @Override
  public IIvyClass<?> visitInstructionLoop(InstructionLoop instruction) throws IvyScriptRuntimeException
  {
    if( instruction.init instanceof InstructionDeclareVariable )
    {
            
      // create declare Variable for-init in new context //
      Context oldContext = context;
      context = new Context(oldContext);
          
      try
      {
        instruction.init.acceptInstructionVisitor(this);
        basicLoop(instruction);
      }
      finally
      {
        context = oldContext;
      }
    }
    else
    {
      if (instruction.init != null)
      {
        instruction.init.acceptInstructionVisitor(this);
      }
      basicLoop(instruction);
    }
    return null;
  }

  /**
   * Condition and increment are both optional. A condition whose type is known must be the boolean
   * class. Exceptions from the visits here go to the caller instead of being recorded.
   */
  private void basicLoop(InstructionLoop instruction) throws IvyScriptRuntimeException
  {
    if (instruction.condition != null)
    {
      IIvyClass<?> cond = instruction.condition.acceptInstructionVisitor(this);
      if (cond != null && cond != classRepository.getBooleanClass())
      {
        addError(new IvyScriptWrongExpressionTypeException(cond, Type.BOOLEAN), instruction.condition);
      }
    }

    if (instruction.inkr != null)
    {
      instruction.inkr.acceptInstructionVisitor(this);
    }
    instruction.block.acceptInstructionVisitor(this);
  }

  /**
   * The loop variable lives in its own context and is discarded when the loop has been checked. If
   * its declared type cannot be resolved, the error is recorded and neither the collection nor the
   * body is checked.
   */
  @Override
  public IIvyClass<?> visitInstructionForEach(InstructionForEach instruction) throws IvyScriptRuntimeException
  {
    // create declare Variable for-init in new context //
    Context oldContext = context; 
    context = new Context(oldContext);
    try
    {
      if (instruction.varTypeName != null)
      {
        try
        {
          IIvyClass<?> type = classRepository.getIvyClassForName(instruction.varTypeName);
          typeAnalyser.foundClassReference(type, instruction, instruction.varTypeName);
          // The variable is declared with the written type only; it is not compared with the
          // collection's element type.
          context.declareVariable(instruction.varName, type);
        }
        catch(Throwable th)
        {
          addError(th, instruction);
          return null;
        }
      }
      IIvyClass<?> collIvy = instruction.collection.acceptInstructionVisitor(this);
      if (collIvy != null)
      {
        Class<?> coll = collIvy.getJavaClass();
        // The collection is accepted when its Java class is an array or implements Iterable. A
        // null Java class is reported as well.
        if (coll == null || !coll.isArray() && !Iterable.class.isAssignableFrom(coll))
        {
          addError(new IvyScriptWrongExpressionTypeException(classRepository.getIvyClassForType(coll), Type.ITERABLE), instruction.collection);
        }
      }

      instruction.block.acceptInstructionVisitor(this);
    }
    finally
    {
      context = oldContext;
    }
    return null;
  }

  /**
   * break and continue have no value type.
   */
  @Override
  public IIvyClass<?> visitInstructionLoopControl(InstructionLoopControl instruction)
  {
    return null;
  }

  @Override
  public IIvyClass<?> visitInstructionConstant(InstructionConstant instruction)
  {
    // The type is taken from the runtime value stored in the literal.
    IIvyClass<?> constClass = classRepository.getIvyClassOf(instruction.value);
    typeAnalyser.foundClassUsage(constClass);
    return constClass;
  }

  /**
   * The class is wrapped in StaticIvyType, which marks an expression that names a class rather
   * than an instance. getTypeOfGivenSingleClassParam unwraps it again.
   */
  @Override
  public IIvyClass<?> visitInstructionStaticAccess(InstructionStaticAccess instruction)
  {
    IIvyClass<?> ivyClass = classRepository.getIvyClassForName(instruction.className);
    if (ivyClass == null)
    {
      addError(new IvyScriptClassNotFoundException(instruction.className), instruction);
    }
    typeAnalyser.foundClassReference(ivyClass, instruction, instruction.className);
    return new StaticIvyType<>(ivyClass);
  }

  @Override
  public IIvyClass<?> visitInstructionGetVariable(InstructionGetVariable instruction)
  {
    try
    {
      // Uses the OrNull lookup so that an unknown name becomes a recorded error instead of an
      // exception.
      IIvyClass<?> type = context.getVariableTypeOrNull(instruction.variableName);
      if (type != null)
      {
        typeAnalyser.foundVariableAccess(type, instruction, instruction.variableName);
        // The declared type is passed through the adapter rules, so the expression gets the Ivy
        // form of the variable's type.
        return IvyAdapterRuleRepository.getInstance().mapClassToIvy(type, classRepository);
      }
      
      addError(new IvyScriptVariableNotFoundException(instruction.variableName), instruction);
    }
    catch(Throwable th)
    {
      addError(th, instruction);
    }
    return null;
  }

  @Override
  public IIvyClass<?> visitInstructionIncrementVariable(InstructionIncrementVariable instruction)
  {
    try
    {
      // A failing lookup for an unknown variable is caught below and recorded.
      IIvyClass<?> type = context.getVariableType(instruction.variableName);
      // The operand must be assignable to the Number class. A mismatch is recorded, but the
      // variable type is still returned so that checking continues.
      if (!classRepository.getNumberClass().isAssigneableFrom(type, true))
      {
        // e.g. "string++" is encompassed by non java numbers: "varChar++".
        addError(new IvyScriptCastException(type, classRepository.getNumberClass()), instruction);
      }
      typeAnalyser.foundVariableAccess(type, instruction, instruction.variableName);
      return type;
    }
    catch(Throwable th)
    {
      addError(th, instruction);
    }
    return null;
  }

  @Override
  public IIvyClass<?> visitInstructionSetVariable(InstructionSetVariable instruction)
  {
    IIvyClass<?> type = null;
    try
    {
      // An unknown variable is recorded as not found, and its value expression is not checked.
      if (context.hasVariable(instruction.variableName))
      {
        type = context.getVariableType(instruction.variableName);
        typeAnalyser.foundVariableAccess(type, instruction, instruction.variableName);

        // The declared type drives list inference, so "List<String> l; l = []" types the literal
        // as that list type.
        typeInferenceForList(type, instruction.value);
        IIvyClass<?> value = instruction.value.acceptInstructionVisitor(this);
        // A value of unknown type is already reported, so the declared type is returned without a
        // cast check.
        if (value == null)
        {
          return type;
        }
        if (!type.isAssigneableFrom(value, true))
        {
          // Thrown to reach the catch below. type is already set, so the declared type is still
          // returned.
          throw new IvyScriptCastException(value, type);
        }
        // A compound operator such as += is valid only if the variable type has a method named by
        // toMethodName() that takes the value type. If that method is missing, the exception is
        // recorded by the catch below.
        if(instruction.operator != AssignmentOperator.ASSIGN)
        {
          typeAnalyser.foundClassUsage(value);
          invokeMethodSimple(type, instruction.operator.toMethodName(), value);
        }
      }
      else
      {
        addError(new IvyScriptVariableNotFoundException(instruction.variableName), instruction);
      }
    }
    catch(Throwable th)
    {
      addError(th, instruction);
    }
    return type;
  }

  /**
   * Looks up a one-argument method on the receiver and returns its return type, or throws when
   * there is none. The callers here only use it to check that the method exists.
   */
  private IIvyClass<?> invokeMethodSimple(IIvyClass<?> receiver, String methodName, IIvyClass<?> argType) throws IvyScriptMethodNotFoundException
  {
    if (receiver == null || argType == null)
    {
      // an error has occurred but we dont have to report that one //
      return null;
    }
    List<IIvyClass<?>> argTypes = new ArrayList<IIvyClass<?>>(1);
    argTypes.add(argType);
    IIvyMethod method = receiver.getMethod(methodName, argTypes);
    
    if (method == null)
    {
      throw new IvyScriptMethodNotFoundException(receiver, methodName, argTypes);
    }

    return method.getReturnType();
  }

  /**
   * Arguments are checked first, with list literals held back. The class is then resolved, and a
   * constructor is looked up only when every argument type is known. The finally step types and
   * visits held-back list literals from the chosen constructor's parameters. It does nothing when
   * no constructor was found, so such literals are not visited. The class is returned even after a
   * failed lookup, and the notifier may receive a null constructor.
   */
  @Override
  public IIvyClass<?> visitInstructionInvokeConstructor(InstructionInvokeConstructor instruction)
  {
    IIvyClass<?> ivyClass = null;
    List<IIvyClass<?>> constrTypes = null;
    IIvyConstructor constructor = null;
    try
    {
      List<IIvyClass<?>> argTypes = evaluateArgumentsDelayLists(instruction.elements);
      
      // Ensure that the type exists first
      ivyClass = classRepository.getIvyClassForName(instruction.className);
      if (ivyClass == null)
      {
        throw new IvyScriptClassNotFoundException(instruction.className);
      }
      if (argTypes != null)
      {
        constructor = ivyClass.getConstructor(argTypes);
        if (constructor == null)
        {
          throw new IvyScriptConstructorNotFoundException(ivyClass, argTypes);
        }
        constrTypes = constructor.getArgumentTypes();
      }
    }
    catch(Throwable th)
    {
      addError(th, instruction);
    }    
    finally
    {
      evaluateDelayedLists(instruction.elements, constrTypes);
    }
    typeAnalyser.foundConstructorInvocation(constructor, ivyClass, instruction);
    return ivyClass;
  }

  /**
   * Receiver, then arguments, then the method lookup. If any of them is unknown, the result is
   * null with no further error. The finally step types held-back list literal arguments from the
   * parameters of the resolved method.
   */
  @Override
  public IIvyClass<?> visitInstructionInvokeMethod(InstructionInvokeMethod instruction)
  {
    List<IIvyClass<?>> methodArgTypes = null;
    try
    {
      IIvyClass<?> receiver = instruction.receiver.acceptInstructionVisitor(this);
      List<IIvyClass<?>> argTypes = evaluateArgumentsDelayLists(instruction.elements);
      if (receiver == null || argTypes == null)
      {
        // an error has occurred but we dont have to report that one //
        return null;
      }
      
      IIvyMethod method = receiver.getMethod(instruction.methodName, argTypes);
      if (method == null)
      {
        throw new IvyScriptMethodNotFoundException(receiver, instruction.methodName, argTypes);
      }
      methodArgTypes = method.getArgumentTypes();
      typeAnalyser.foundMethodInvocation(method, receiver, instruction);
      IIvyClass<?> type = method.getReturnType();
      typeAnalyser.foundClassUsage(type);
      // The declared return type is mapped by the adapter rules and may then be replaced by a
      // class given as an argument (see handleToTypeCast).
      IIvyClass<?> ivyType = IvyAdapterRuleRepository.getInstance().mapClassToIvy(method.getReturnType(), classRepository);
      IIvyClass<?> castType = handleToTypeCast(instruction, ivyType);
      // The cast type is reported separately only when it differs from the raw return type, which
      // was already reported.
      if (!Objects.equals(type, castType))
      {
        typeAnalyser.foundClassUsage(castType);
      }
      return castType;
    }
    catch(Throwable th)
    {
      addError(th, instruction);
    }
    finally
    {
      evaluateDelayedLists(instruction.elements, methodArgTypes);
    }
    return null;
  }

  /**
   * For toType-style calls with a single class argument, the static result becomes that class. For
   * example, toType(Project.class) gives Project, and toTypedList(Project.class) gives the list of
   * Project. Any other call keeps the mapped return type.
   */
  private IIvyClass<?> handleToTypeCast(InstructionInvokeMethod instruction, IIvyClass<?> type) throws IvyScriptRuntimeException
  {
    IIvyClass<?> result = type;
    if (instruction.containsSingleClassParam())
    {
      boolean isToTypedList = instruction.isToTypedListInstruction();
      if (isToTypedList || instruction.isToTypeInstruction())
      {
        result = getTypeOfGivenSingleClassParam(instruction);
        if (isToTypedList)
        { // create e.g. List<Project> if .toTypedList is used
          result = result.getListClass();
        }        
      }
    }    
    return result;
  }

  private IIvyClass<?> getTypeOfGivenSingleClassParam(InstructionInvokeMethod instruction) throws IvyScriptRuntimeException
  {
    // The single argument is treated as a field access such as X.class, and its target X is
    // visited again to get the class. That target is a StaticIvyType, so it is unwrapped to the
    // instance type.
    InstructionGetField classTypeParam = (InstructionGetField)instruction.elements[0];
    IIvyClass<?> type = classTypeParam.target.acceptInstructionVisitor(this);
    if (type instanceof StaticIvyType)
    {
      type = ((StaticIvyType<?>)type).getNonStaticInstance(); 
    }
    return type;    
  }
  
  /**
   * The type name and the object are checked in separate try blocks, so an error in one does not
   * hide errors in the other.
   */
  @Override
  public IIvyClass<?> visitInstructionTypeOperation(InstructionTypeOperation instruction)
  {
    IIvyClass<?> type;
    try
    {
      type = classRepository.getIvyClassForName(instruction.typeName);
      if (type == null)
      {
        throw new IvyScriptClassNotFoundException(instruction.typeName);
      }
      typeAnalyser.foundClassReference(type, instruction, instruction.typeName);
      
      // Only the AS operator passes its target type into a list literal operand.
      if( instruction.operator == Operator.AS )
      {
        // a list literal cast with 'as' gets the target list type
        typeInferenceForList(type, instruction.object);
      }
    }
    catch(Exception ex)
    {
      addError(ex, instruction);
      type = null;
    }

    IIvyClass<?> object;
    try
    {
      object = instruction.object.acceptInstructionVisitor(this);
    }
    catch(Throwable th)
    {
      addError(th, instruction);
      object = null;
    }

    IIvyClass<?> result;
    switch (instruction.operator)
    {
      case INSTANCEOF:
        result = classRepository.getBooleanClass();
        break;
      // When the target type could not be resolved, AS falls back to the object's own type to
      // limit follow-up errors.
      case AS:
        result = (type != null ? type : object);
        break;
      // Any operator other than INSTANCEOF and AS has no result type here.
      default:
        result = null;
    }
    return result;
  }

  @Override
  public IIvyClass<?> visitInstructionInvokeFunction(InstructionInvokeFunction instruction)
  {
    List<IIvyClass<?>> functionArgTypes = null;
    try
    {
      // A null list means some argument already failed. The function lookup is then skipped
      // without a new error, and the finally call does nothing.
      List<IIvyClass<?>> argTypes = evaluateArgumentsDelayLists(instruction.elements);
      if (argTypes == null)
      {
        // an error has occurred but we dont have to report that one //
        return null;
      }
      IIvyFunction function = functionManager.getFunction(instruction.functionName, argTypes);
      // The notifier is called before the null check, so it also sees a null function for unknown
      // names.
      typeAnalyser.foundFunctionInvocation(function, instruction);
      if (function == null)
      {
        throw new IvyScriptFunctionNotFoundException(instruction.functionName, argTypes);
      }
      functionArgTypes = function.getArgumentTypes();
      IIvyClass<?> returnType = function.getReturnType();
      typeAnalyser.foundClassUsage(returnType);
      return returnType;
    }
    catch(Throwable th)
    {
      addError(th, instruction);
      return null;
    }    
    finally
    {
      // List literal arguments are typed from the chosen function's parameter types and then
      // checked.
      evaluateDelayedLists(instruction.elements, functionArgTypes);
    }
  }

  /**
   * Computes the argument types for overload lookup. A list literal stands in as the list class of
   * the null class and is not visited yet, because its real type depends on the overload chosen.
   * The list returned for no arguments is empty and immutable, not null. Any argument whose type
   * is null or whose visit throws makes the whole result null. For example, three arguments with
   * one failing give a size of 2, not 3, so the result is null.
   */
  protected List<IIvyClass<?>> evaluateArgumentsDelayLists(Instruction[] instructions)
  {
    if (instructions == null || instructions.length == 0)
    {
      return Collections.emptyList();
    }

    ArrayList<IIvyClass<?>> argTypes = new ArrayList<IIvyClass<?>>(instructions.length);
    for (Instruction instruction : instructions)
    {
      try
      {
        IIvyClass<?> arg;
        if (instruction instanceof InstructionCreateList)
        {
          arg = classRepository.getNullClass().getListClass();
        }
        else
        {
          arg = instruction.acceptInstructionVisitor(this);
        }
        if (arg != null)
        {
          argTypes.add(arg);
        }
      }
      catch(Throwable th)
      {
        addError(th, instruction);
      }
    }
    return (argTypes.size() == instructions.length ? argTypes : null);
  }

  /**
   * Visits the list literals that evaluateArgumentsDelayLists held back, after setting their
   * className from the matching parameter type. A null types list, which means no signature was
   * found, skips this work.
   */
  private void evaluateDelayedLists(Instruction[] instructions, List<IIvyClass<?>> types)
  {
    if (instructions == null || instructions.length == 0 || types == null)
    {
      return;
    }
    
    int lastTypeIndex = types.size() - 1;
    for (int i=0; i<instructions.length; i++)
    {
      if (instructions[i] instanceof InstructionCreateList)
      {
        // Positions past the last parameter use the last parameter type, which covers a trailing
        // varargs parameter. For example, with parameters (String, X[]) and four arguments, index
        // 3 uses min(3, 1) = 1.
        IIvyClass<?> argType = types.get(Math.min(i, lastTypeIndex));
        if (argType instanceof IJavaListClass)
        {
          ((InstructionCreateList)instructions[i]).className = argType.getName();
        }
        else if (argType instanceof ArrayClass)
        {
          // An array parameter, such as a varargs one, is turned into the matching list meta type,
          // and its name becomes the literal's class name.
          @SuppressWarnings("unchecked")
          MetaType<?> argTypeAsList = MetaTypeUtil.metaTypeAsList((Class<Object>)argType.getJavaClass());
          ((InstructionCreateList)instructions[i]).className = argTypeAsList.getName();
        }
        // A literal whose parameter is neither a list nor an array keeps its current className and
        // is visited with it.
        try
        {
          instructions[i].acceptInstructionVisitor(this);
        }
        catch(Exception ex)
        {
          addError(ex, instructions[i]);
        }
      }
    }
  }

  /**
   * An unknown target type was already reported, so it returns null silently. The raw field type
   * is reported to the notifier, and the adapter-mapped type is returned.
   */
  @Override
  public IIvyClass<?> visitInstructionGetField(InstructionGetField instruction)
  {
    try
    {
      IIvyClass<?> ivyClass = instruction.target.acceptInstructionVisitor(this);
      if (ivyClass == null)
      {
        return null;
      }
      
      IIvyField field = ivyClass.getField(instruction.fieldName);
      if (field == null)
      {
        throw new IvyScriptFieldNotFoundException(ivyClass, instruction.fieldName);
      }
      IIvyClass<?> type = field.getType();
      typeAnalyser.foundFieldAccess(field, ivyClass, instruction, instruction.fieldName);
      typeAnalyser.foundClassUsage(type);
      return IvyAdapterRuleRepository.getInstance().mapClassToIvy(type, classRepository);
    }
    catch(Throwable th)
    {
      addError(th, instruction);
    }
    return null;
  }

  /**
   * The field must hold a Number-compatible type. A mismatch is recorded, but the raw field type
   * is still returned.
   */
  @Override
  public IIvyClass<?> visitInstructionIncrementField(InstructionIncrementField instruction)
  {
    try
    {
      IIvyClass<?> ivyTargetClass = instruction.target.acceptInstructionVisitor(this);
      if (ivyTargetClass == null)
      {
        return null;
      }
      
      IIvyField field = ivyTargetClass.getField(instruction.fieldName);
      if (field == null)
      {
        throw new IvyScriptFieldNotFoundException(ivyTargetClass, instruction.fieldName);
      }
      IIvyClass<?> type = field.getType();
      if (!classRepository.getNumberClass().isAssigneableFrom(type, true))
      {
        // e.g. "string++" is encompassed by non java numbers: "varChar++".
        addError(new IvyScriptCastException(type, classRepository.getNumberClass()), instruction);
      }
      typeAnalyser.foundFieldAccess(field, ivyTargetClass, instruction, instruction.fieldName);
      typeAnalyser.foundClassUsage(type);
      return type;
    }
    catch(Throwable th)
    {
      addError(th, instruction);
    }
    return null;
  }

  /**
   * When the target or the field is unknown, the value is still visited so that errors inside it
   * are reported, and the value's own type becomes the result.
   */
  @Override
  public IIvyClass<?> visitInstructionSetField(InstructionSetField instruction)
  {
    try
    {
      IIvyClass<?> target = instruction.target.acceptInstructionVisitor(this);
      if (target == null)
      {
        return instruction.value.acceptInstructionVisitor(this);
      }
      
      IIvyField field = target.getField(instruction.fieldName);
      if (field == null)
      {
        addError(new IvyScriptFieldNotFoundException(target, instruction.fieldName), instruction);
        return instruction.value.acceptInstructionVisitor(this);
      }
      typeAnalyser.foundFieldAccess(field, target, instruction, instruction.fieldName);
           
      // The field type drives list literal inference before the value is visited.
      typeInferenceForList(field.getType(), instruction.value);
      typeAnalyser.foundClassUsage(field.getType());
      IIvyClass<?> value = instruction.value.acceptInstructionVisitor(this);
      if (value == null)
      {
        return field.getType();
      }
      else if (!field.getType().isAssigneableFrom(value, true))
      {
        addError(new IvyScriptCastException(value, field.getType()), instruction);
      }
      else if(instruction.operator != AssignmentOperator.ASSIGN)
      {
        // The compound-operator lookup has its own try, so a missing operator method is recorded
        // without skipping the field type return below.
        try
        {
          invokeMethodSimple(field.getType(), instruction.operator.toMethodName(), value);
        }
        catch(Exception ex)
        {
          addError(ex, instruction);
        }
      }
      return field.getType();
    }
    catch(Throwable th)
    {
      addError(th, instruction);
    }
    return null;
  }

  @Override
  public IIvyClass<?> visitInstructionDeclareVariable(InstructionDeclareVariable instruction) throws IvyScriptRuntimeException
  {
    // Reserved names are compared case-insensitively. A clash is recorded, and the declaration
    // still goes ahead.
    for (String reserved : IvyScriptConstants.RESERVED_VARIABLE_NAMES)
    {
      if (reserved.equalsIgnoreCase(instruction.varName))
      {
        addError(new IvyScriptReservedKeywordException(instruction.varName), instruction);
      }
    }
    IIvyClass<?> type;
    try
    {
      // A lookup exception is treated like an unknown class, so exactly one not-found error is
      // recorded.
      type = classRepository.getIvyClassForName(instruction.typeName);
    }
    catch(Exception ex)
    {
      type = null;
    }
    if (type == null)
    {
      addError(new IvyScriptClassNotFoundException(instruction.typeName), instruction);
    }
    else
    {
      try
      {
        // A failed declaration in the current context is recorded, and checking goes on.
        context.declareVariable(instruction.varName, type);
      }
      catch(Throwable th)
      {
        addError(th, instruction);
      }
    }
    // The initial value is checked even when the type is unknown. List inference ignores a null
    // type, and the cast check needs both types.
    if (instruction.initValue != null)
    {
      typeInferenceForList(type, instruction.initValue);
      IIvyClass<?> initValue = instruction.initValue.acceptInstructionVisitor(this);
      if (type != null && initValue != null && !type.isAssigneableFrom(initValue, true))
      {
        addError(new IvyScriptCastException(initValue, type), instruction);
      }
    }
    // The notifier is also called when type is null, and the method returns null in that case.
    typeAnalyser.foundClassReference(type, instruction, instruction.typeName);
    return type;
  }

  /**
   * The main block is checked first, then each catch clause in its own context, then the finally
   * block in the outer context. The method returns null, like other statements.
   */
  @Override
  public IIvyClass<?> visitInstructionTryCatchFinally(InstructionTryCatchFinally instruction) 
          throws IvyScriptRuntimeException
  {
    instruction.mainBlock.acceptInstructionVisitor(this);
    for (Pair<InstructionDeclareVariable, InstructionBlock> pair : instruction.catchBlocks)
    {
      Context oldContext = context;
      // catch variable in extra context //
      context = new Context(oldContext);
      try
      {
        InstructionDeclareVariable exceptDecl = pair.getLeft();
        if (exceptDecl != null)
        {
          // Visiting the declaration already declares the catch variable in the fresh context when
          // its type resolves. The hasVariable check below keeps the second declaration from
          // running then.
          exceptDecl.acceptInstructionVisitor(this);
          String exTypeName = exceptDecl.typeName;
          
          IIvyClass<?> ivyClass = classRepository.getIvyClassForName(exTypeName);
          typeAnalyser.foundClassReference(ivyClass, exceptDecl, exceptDecl.typeName);
          // The catch type must resolve to a class whose Java class is a Throwable. Otherwise the
          // error is attached to the whole try instruction.
          if (ivyClass == null || !Throwable.class.isAssignableFrom(ivyClass.getJavaClass()))
          {
            addError(new IvyScriptException(exTypeName + " is not an exception type") { }, instruction );
          }
          try
          {
            if (ivyClass != null && !context.hasVariable(exceptDecl.varName))
            {
              context.declareVariable(exceptDecl.varName, ivyClass);
            }
          }
          catch (Exception e)
          {
            addError(new IvyScriptException(e) {}, instruction);
          }
        }

        pair.getRight().acceptInstructionVisitor(this);
      }
      finally
      {
        context = oldContext;
      }
    }
    if (instruction.finallyBlock != null)
    {
      instruction.finallyBlock.acceptInstructionVisitor(this);
    }
    return null;
  }
  
  /**
   * Script runtime exceptions are stored as they are. Any other throwable, including
   * IvyScriptException, is wrapped together with the instruction it came from.
   */
  private void addError(Throwable th, Instruction i)
  {
    if (th instanceof IvyScriptRuntimeException)
    {
      errors.add((IvyScriptRuntimeException)th);
    }
    else
    {
      errors.add(new IvyScriptRuntimeException(th, i));
    }
  }
  
  /**
   * Overwrites the className of a list literal with the expected type's name, but only when the
   * expected type is a list class. Any other instruction, or a null or non-list type, leaves the
   * tree unchanged.
   */
  private void typeInferenceForList(IIvyClass<?> listType, Instruction i)
  {
    if( (i instanceof InstructionCreateList)
        && (listType != null)
        && (listType instanceof IJavaListClass) )
    {
      ((InstructionCreateList)i).className = listType.getName();
    }    
  }
  
  /**
   * Returns the live list that this checker keeps adding to, not a copy.
   */
  public ArrayList<IvyScriptRuntimeException> getErrors()
  {
    return errors;
  }

  public IIvyScriptClassRepository getClassRepository()
  {
    return classRepository;
  }
}
