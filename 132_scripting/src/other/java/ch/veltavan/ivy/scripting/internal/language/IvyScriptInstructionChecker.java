/*
 * Statically type-checks a tree of IvyScript instructions by visiting each node and returning the
 * IIvyClass it would yield, or null when that type is unknown. Problems are not thrown to the
 * caller but collected in a shared error list through addError, so one pass reports many faults,
 * and a null type quietly stops follow-up checks on the same expression. A mutable Context records
 * declared variable types; blocks, loops, for-each and catch clauses swap in a child Context and
 * restore the previous one in finally. List literals are typed late: their className is written
 * from the expected type (variable, field, parameter or check target) before they are visited.
 */
package ch.veltavan.ivy.scripting.internal.language;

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
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.function.IIvyFunction;
import ch.veltavan.ivy.scripting.impl.IvyScriptConstants;
import ch.veltavan.ivy.scripting.internal.function.IvyFunctionRepository;
import ch.veltavan.ivy.scripting.internal.types.ArrayClass;
import ch.veltavan.ivy.scripting.internal.util.StaticHelper;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.objects.util.MetaTypeUtil;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.IIvyField;
import ch.veltavan.ivy.scripting.types.IIvyMethod;
import ch.veltavan.ivy.scripting.types.IJavaListClass;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;
import ch.veltavan.ivy.scripting.types.impl.StaticIvyType;
import ch.veltavan.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Visitor whose return value is the static type of the visited instruction; null means "unknown",
 * not an error by itself.
 */
public class IvyScriptInstructionChecker implements InstructionVisitor<IIvyClass<?>> {
  /**
   * Current variable scope; replaced by a child Context while a nested scope is checked and always
   * restored afterwards.
   */
  private Context context;
  private IIvyScriptClassRepository classRepository;
  private IvyFunctionRepository functionManager;
  /**
   * Grows across every call on this checker; nothing in this class clears it.
   */
  private ArrayList<IvyScriptRuntimeException> errors = new ArrayList<IvyScriptRuntimeException>(
          0);

  IvyScriptInstructionChecker(IIvyScriptClassRepository _classRepository, IvyFunctionRepository _functionManager,
          Context _context) {
    this.context = _context;
    this.classRepository = _classRepository;
    this.functionManager = _functionManager;
  }

  /**
   * Entry point: checks one instruction and, if returnType is given, verifies the result fits it.
   * The returned type is the inferred one even when it does not fit, and any throwable is recorded
   * instead of escaping.
   */
  IIvyClass<?> check(Instruction instruction, IIvyClass<?> returnType) {
    IIvyClass<?> type = null;
    try {
      // Must run before the visit so a top-level list literal takes returnType's list class name.
      typeInferenceForList(returnType, instruction);
      type = instruction.acceptInstructionVisitor(this);
      if (returnType != null) {
        if (type == null) {
          // A null type with no errors so far means the instruction yields nothing, so it is
          // reported as void not castable to returnType; with earlier errors the null is their
          // consequence and no second error is added.
          if (this.errors.isEmpty()) {
            throw new IvyScriptCastException(this.classRepository.getIvyClassForType(void.class),
                    returnType);
          }
        } else if (!returnType.isAssigneableFrom(type, true)) {
          throw new IvyScriptCastException(type, returnType);
        }
      }
    } catch (Throwable th) {
      addError(th, instruction);
    }
    return type;
  }

  @Override
  public IIvyClass<?> visitInstructionList(InstructionCreateList instruction) throws IvyScriptRuntimeException {
    IIvyClass<?> listClass = null;
    IIvyClass<?> memberType = null;
    try {
      listClass = this.classRepository.getIvyClassForName(instruction.className);
      memberType = castToListClass(listClass).getMemberClass();
    } catch (Exception ex) {
      // In runs with assertions enabled a failed lookup stops here; otherwise checking goes on
      // with a list of Object so the elements are still checked.
      assert false : "Wrong type inference";
      addError(ex, instruction);
      memberType = this.classRepository.getObjectClass();
      listClass = memberType.getListClass();
    }

    for (Instruction instr : instruction.elements) {
      // Nested literals inherit the member type, so in a list whose members are lists the inner
      // literals are given that inner list class name.
      typeInferenceForList(memberType, instr);
      IIvyClass<?> elementClass = instr.acceptInstructionVisitor(this);

      if (elementClass != null && !memberType.isAssigneableFrom(elementClass, true)) {
        addError(new IvyScriptCastException(elementClass, memberType), instr);
      }
    }
    return listClass;
  }

  /**
   * Throws ClassCastException for a non-list class, which visitInstructionList catches and turns
   * into the Object-list fallback.
   */
  private static IJavaListClass<?, ?> castToListClass(IIvyClass<?> listClass) {
    return (IJavaListClass<?, ?>) listClass;
  }

  @Override
  public IIvyClass<?> visitInstructionConditionalOp(InstructionConditionalOp instruction) {
    IIvyClass<?> bc = this.classRepository.getBooleanClass();
    try {
      IIvyClass<?> first = instruction.first.acceptInstructionVisitor(this);
      if (first != null && bc != first) {
        addError(
                new IvyScriptWrongExpressionTypeException(first,
                        IvyScriptWrongExpressionTypeException.Type.BOOLEAN),
                instruction.first);
      }

      IIvyClass<?> second = instruction.second.acceptInstructionVisitor(this);
      if (second != null && bc != second) {
        addError(
                new IvyScriptWrongExpressionTypeException(second,
                        IvyScriptWrongExpressionTypeException.Type.BOOLEAN),
                instruction.second);
      }
    } catch (Throwable th) {
      addError(th, instruction);
      assert false : "Unexpected exception: " + th;
    }
    return bc;
  }

  @Override
  public IIvyClass<?> visitInstructionConditional(InstructionConditional instruction) {
    try {
      IIvyClass<?> cond = instruction.condition.acceptInstructionVisitor(this);
      // An unknown condition type ends the check here without visiting the branches.
      if (cond == null) {
        return null;
      } else if (cond != this.classRepository.getBooleanClass()) {
        addError(new IvyScriptWrongExpressionTypeException(cond,
                IvyScriptWrongExpressionTypeException.Type.BOOLEAN), instruction.condition);
      }

      IIvyClass<?> ifTrue = instruction.ifTrue.acceptInstructionVisitor(this);
      if (instruction.ifFalse == null) {
        return ifTrue;
      }

      IIvyClass<?> ifFalse = instruction.ifFalse.acceptInstructionVisitor(this);
      if (ifTrue == null || ifFalse == null) {
        return null;
      }

      return StaticHelper.getCommonSuperclass(ifTrue, ifFalse);
    } catch (Throwable th) {
      addError(th, instruction);
      assert false : "Unexpected exception: " + th;
      return null;
    }
  }

  @Override
  public IIvyClass<?> visitInstructionBlock(InstructionBlock instruction) {
    try {
      if (!instruction.needsOwnContext) {
        for (Instruction instr : instruction.elements) {
          instr.acceptInstructionVisitor(this);
        }
        return null;
      } else {
        Context oldContext = this.context;
        // Variables declared inside the block go into this child context and disappear once the
        // old one is restored.
        this.context = new Context(oldContext);
        try {
          for (Instruction instr : instruction.elements) {
            instr.acceptInstructionVisitor(this);
          }
        } finally {
          this.context = oldContext;
        }
      }
    } catch (Throwable th) {
      addError(th, instruction);
      assert false : "Unexpected exception: " + th;
    }
    return null;
  }

  @Override
  public IIvyClass<?> visitInstructionLoop(InstructionLoop instruction) throws IvyScriptRuntimeException {
    if (instruction.init instanceof InstructionDeclareVariable) {
      Context oldContext = this.context;
      this.context = new Context(oldContext);
      try {
        instruction.init.acceptInstructionVisitor(this);
        basicLoop(instruction);
      } finally {
        this.context = oldContext;
      }
    } else {
      if (instruction.init != null) {
        instruction.init.acceptInstructionVisitor(this);
      }
      basicLoop(instruction);
    }
    return null;
  }

  /**
   * Each part is optional; a missing condition or increment is skipped without error.
   */
  private void basicLoop(InstructionLoop instruction) throws IvyScriptRuntimeException {
    if (instruction.condition != null) {
      IIvyClass<?> cond = instruction.condition.acceptInstructionVisitor(this);
      // An unknown condition type (null) is not reported again; any other type must be the boolean
      // class itself.
      if (cond != null && cond != this.classRepository.getBooleanClass()) {
        addError(new IvyScriptWrongExpressionTypeException(cond,
                IvyScriptWrongExpressionTypeException.Type.BOOLEAN), instruction.condition);
      }
    }
    if (instruction.inkr != null) {
      instruction.inkr.acceptInstructionVisitor(this);
    }

    instruction.block.acceptInstructionVisitor(this);
  }

  @Override
  public IIvyClass<?> visitInstructionForEach(InstructionForEach instruction) throws IvyScriptRuntimeException {
    Context oldContext = this.context;
    this.context = new Context(oldContext);

    try {
      if (instruction.varTypeName != null) {
        try {
          IIvyClass<?> type = this.classRepository.getIvyClassForName(instruction.varTypeName);
          this.context.declareVariable(instruction.varName, type);
        } catch (Throwable th) {
          addError(th, instruction);
          return null;
        }
      }

      IIvyClass<?> collIvy = instruction.collection.acceptInstructionVisitor(this);

      if (collIvy != null) {
        Class<?> coll = collIvy.getJavaClass();

        // Accepted are Java arrays and Iterable implementations; a class with no Java class is
        // reported as well.
        if (coll == null || (!coll.isArray() && !Iterable.class.isAssignableFrom(coll))) {
          addError(
                  new IvyScriptWrongExpressionTypeException(
                          this.classRepository.getIvyClassForType(coll),
                          IvyScriptWrongExpressionTypeException.Type.ITERABLE),
                  instruction.collection);
        }
      }

      instruction.block.acceptInstructionVisitor(this);
    } finally {
      this.context = oldContext;
    }
    return null;
  }

  @Override
  public IIvyClass<?> visitInstructionLoopControl(InstructionLoopControl instruction) {
    return null;
  }

  @Override
  public IIvyClass<?> visitInstructionConstant(InstructionConstant instruction) {
    // The type comes from the constant's value through the class repository.
    return this.classRepository.getIvyClassOf(instruction.value);
  }

  @Override
  public IIvyClass<?> visitInstructionStaticAccess(InstructionStaticAccess instruction) {
    IIvyClass<?> ivyClass = this.classRepository.getIvyClassForName(instruction.className);

    if (ivyClass == null) {
      addError(new IvyScriptClassNotFoundException(instruction.className), instruction);
    }

    return new StaticIvyType<>(ivyClass);
  }

  @Override
  public IIvyClass<?> visitInstructionGetVariable(InstructionGetVariable instruction) {
    try {
      IIvyClass<?> type = this.context.getVariableTypeOrNull(instruction.variableName);
      if (type != null) {
        return IvyAdapterRuleRepository.getInstance().mapClassToIvy(type, this.classRepository);
      } else {
        addError(new IvyScriptVariableNotFoundException(instruction.variableName), instruction);
      }
    } catch (Throwable th) {
      addError(th, instruction);
    }
    return null;
  }

  @Override
  public IIvyClass<?> visitInstructionIncrementVariable(InstructionIncrementVariable instruction) {
    try {
      IIvyClass<?> type = this.context.getVariableType(instruction.variableName);
      if (!this.classRepository.getNumberClass().isAssigneableFrom(type, true)) {
        addError(new IvyScriptCastException(type, this.classRepository.getNumberClass()),
                instruction);
      }
      return type;
    } catch (Throwable th) {
      addError(th, instruction);
      return null;
    }
  }

  @Override
  public IIvyClass<?> visitInstructionSetVariable(InstructionSetVariable instruction) {
    IIvyClass<?> type = null;
    try {
      if (this.context.hasVariable(instruction.variableName)) {
        type = this.context.getVariableType(instruction.variableName);
        // Lets a list literal on the right-hand side take the variable's list class.
        typeInferenceForList(type, instruction.value);
        IIvyClass<?> value = instruction.value.acceptInstructionVisitor(this);

        // An unknown value type was already reported while visiting it, so no cast check follows.
        if (value == null) {
          return type;
        }

        if (!type.isAssigneableFrom(value, true)) {
          throw new IvyScriptCastException(value, type);
        } else if (instruction.operator != AssignmentOperator.ASSIGN) {
          // A compound operator is valid only if the variable's type has a method of the
          // operator's name that takes the value's type as its single argument; a missing method
          // throws and is recorded below.
          invokeMethodSimple(type, instruction.operator.toMethodName(), value);
        }
      } else {
        addError(new IvyScriptVariableNotFoundException(instruction.variableName), instruction);
      }

    } catch (Throwable th) {
      addError(th, instruction);
    }
    return type;
  }

  /**
   * Looks up an ivy method with 1 argument.
   * 
   * @param receiver
   *          the type to look up the method on
   * @param methodName
   *          the name of the method
   * @param argType
   *          the type of the method argument
   * @return the method return type, or null if receiver or argument type is unknown
   * @throws IvyScriptMethodNotFoundException
   *           if a method with this name and these arguments can't be found
   */
  private IIvyClass<?> invokeMethodSimple(IIvyClass<?> receiver, String methodName, IIvyClass<?> argType)
          throws IvyScriptMethodNotFoundException {
    // Unknown types come from earlier errors, so nothing is looked up and nothing is reported.
    if ((receiver == null) || (argType == null)) {
      return null;
    }

    List<IIvyClass<?>> argTypes = new ArrayList<IIvyClass<?>>(1);
    argTypes.add(argType);

    IIvyMethod method = receiver.getMethod(methodName, argTypes);

    if (method == null) {
      throw new IvyScriptMethodNotFoundException(receiver, methodName, argTypes);
    }

    return method.getReturnType();
  }

  @Override
  public IIvyClass<?> visitInstructionInvokeConstructor(InstructionInvokeConstructor instruction) {
    IIvyClass<?> ivyClass = null;
    boolean isVarArgs = false;
    List<IIvyClass<?>> constrTypes = null;

    try {
      List<IIvyClass<?>> argTypes = evaluateArgumentsDelayLists(instruction.elements);

      ivyClass = this.classRepository.getIvyClassForName(instruction.className);
      if (ivyClass == null) {
        throw new IvyScriptClassNotFoundException(instruction.className);
      }

      // A null argument list means some argument's type is unknown, so constructor lookup is
      // skipped rather than reported.
      if (argTypes != null) {
        IIvyConstructor constructor = ivyClass.getConstructor(argTypes);

        if (constructor == null) {
          throw new IvyScriptConstructorNotFoundException(ivyClass, argTypes);
        }

        isVarArgs = constructor.isVarArgs();
        constrTypes = constructor.getArgumentTypes();
      }
    } catch (Throwable th) {
      addError(th, instruction);
    } finally {
      // Runs even after a failure; with constrTypes still null the held-back list literals are not
      // visited.
      evaluateDelayedLists(instruction.elements, constrTypes, isVarArgs);
    }
    return ivyClass;
  }

  @Override
  public IIvyClass<?> visitInstructionInvokeMethod(InstructionInvokeMethod instruction) {
    List<IIvyClass<?>> methodArgTypes = null;
    boolean isVarArgs = false;
    try {
      IIvyClass<?> receiver = instruction.receiver.acceptInstructionVisitor(this);
      List<IIvyClass<?>> argTypes = evaluateArgumentsDelayLists(instruction.elements);
      // Unknown receiver or argument types were already reported, so null is returned without a
      // further error.
      if (receiver == null || argTypes == null) {
        return null;
      }
      IIvyMethod method = receiver.getMethod(instruction.methodName, argTypes);

      if (method == null) {
        throw new IvyScriptMethodNotFoundException(receiver, instruction.methodName, argTypes);
      }

      isVarArgs = method.isVarArgs();
      methodArgTypes = method.getArgumentTypes();

      // Return types go through the adapter rules, as variable and field types do.
      IIvyClass<?> type = IvyAdapterRuleRepository.getInstance().mapClassToIvy(method.getReturnType(), this.classRepository);
      return handleToTypeCast(instruction, type);
    } catch (Throwable th) {
      addError(th, instruction);
    } finally {
      evaluateDelayedLists(instruction.elements, methodArgTypes, isVarArgs);
    }
    return null;
  }

  /**
   * For calls with a single class argument that the instruction marks as isToTypeInstruction or
   * isToTypedListInstruction, the result type comes from that argument rather than the method's
   * declared return type; the typed-list form wraps it in its list class.
   */
  private IIvyClass<?> handleToTypeCast(InstructionInvokeMethod instruction, IIvyClass<?> pType)
          throws IvyScriptRuntimeException {
    IIvyClass<?> type = pType;
    if (instruction.containsSingleClassParam()) {
      boolean isToTypedList = instruction.isToTypedListInstruction();

      if (isToTypedList || instruction.isToTypeInstruction()) {
        type = getTypeOfGivenSingleClassParam(instruction);
        if (isToTypedList) {
          type = type.getListClass();
        }
      }
    }
    return type;
  }

  /**
   * The first argument is cast to a field access and its target is visited to get the named class.
   * The static wrapper added by visitInstructionStaticAccess is removed so the result is the plain
   * instance type.
   */
  private IIvyClass<?> getTypeOfGivenSingleClassParam(InstructionInvokeMethod instruction)
          throws IvyScriptRuntimeException {
    Instruction[] subElements = instruction.elements;
    InstructionGetField classTypeParam = (InstructionGetField) subElements[0];
    IIvyClass<?> type = classTypeParam.target.acceptInstructionVisitor(this);
    if (type instanceof StaticIvyType) {
      type = ((StaticIvyType<?, ?>) type).getNonStaticInstance();
    }
    return type;
  }

  @Override
  public IIvyClass<?> visitInstructionTypeOperation(InstructionTypeOperation instruction) {
    IIvyClass<?> type;
    try {
      type = this.classRepository.getIvyClassForName(instruction.typeName);

      if (type == null) {
        throw new IvyScriptClassNotFoundException(instruction.typeName);
      }

      if (instruction.operator == InstructionTypeOperation.Operator.AS) {
        // Only the cast form feeds the target type into a list literal; an instanceof test leaves
        // it untyped.
        typeInferenceForList(type, instruction.object);
      }
    } catch (Exception ex) {
      addError(ex, instruction);
      type = null;
    }

    IIvyClass<?> object;
    try {
      object = instruction.object.acceptInstructionVisitor(this);
    } catch (Throwable th) {
      addError(th, instruction);
      object = null;
    }

    switch (instruction.operator) {
      case AS:
        // An unresolved target type falls back to the object's own type so checking can go on.
        return type != null ? type : object;

      case INSTANCEOF:
        // instanceof always yields boolean, even if the type lookup failed.
        return this.classRepository.getBooleanClass();

      default:
        assert false : "Unexpected type operator: " + instruction.operator;
        return null;
    }
  }

  @Override
  public IIvyClass<?> visitInstructionInvokeFunction(InstructionInvokeFunction instruction) {
    List<IIvyClass<?>> functionArgTypes = null;
    boolean isVarArgs = false;
    try {
      List<IIvyClass<?>> argTypes = evaluateArgumentsDelayLists(instruction.elements);
      if (argTypes == null) {
        return null;
      }

      IIvyFunction function = this.functionManager.getFunction(instruction.functionName, argTypes);

      if (function == null) {
        throw new IvyScriptFunctionNotFoundException(instruction.functionName, argTypes);
      }

      isVarArgs = function.isVarArgs();
      functionArgTypes = function.getArgumentTypes();

      return function.getReturnType();
    } catch (Throwable th) {
      addError(th, instruction);
    } finally {
      evaluateDelayedLists(instruction.elements, functionArgTypes, isVarArgs);
    }
    return null;
  }

  /**
   * Evaluate all arguments except create_list instructions. Those create_list instructions should be
   * evaluated as soon as we know the expected method argument type. This way typed list can be
   * evaluated (created) correctly.
   * 
   * @param instructions
   *          The array with the instructions for the arguments.
   * @return The list with evaluated (IvyScript wise) java types of all arguments.
   * 
   * @see #evaluateDelayedLists(Instruction[], List, boolean)
   */
  protected List<IIvyClass<?>> evaluateArgumentsDelayLists(Instruction[] instructions) {
    if ((instructions == null) || (instructions.length == 0)) {
      // No arguments give an empty list, not null, so a lookup of the no-argument overload still
      // happens.
      return Collections.emptyList();
    } else {
      ArrayList<IIvyClass<?>> argTypes = new ArrayList<IIvyClass<?>>(instructions.length);
      for (Instruction instruction : instructions) {
        try {
          IIvyClass<?> arg;
          if (instruction instanceof InstructionCreateList) {
            arg = this.classRepository.getNullClass().getListClass();
          } else {
            arg = instruction.acceptInstructionVisitor(this);
          }

          if (arg != null) {
            argTypes.add(arg);
          }
        } catch (Throwable th) {
          addError(th, instruction);
        }
      }

      // A shorter list signals an unknown argument type: with three arguments where one fails, two
      // types are collected and null is returned, so callers skip the lookup.
      return (argTypes.size() == instructions.length) ? argTypes : null;
    }
  }

  /**
   * Evaluate the delayed create_list instructions.
   * 
   * @param instructions
   *          the array with the instructions to evaluate the arguments
   * @param types
   *          the list with the expected types for the arguments
   * @param isVarArgs
   *          whether the last expected type is a varargs parameter
   * 
   * @see #evaluateArgumentsDelayLists(Instruction[])
   */
  private void evaluateDelayedLists(Instruction[] instructions, List<IIvyClass<?>> types,
          boolean isVarArgs) {
    if ((instructions == null) || (instructions.length == 0)) {
      assert ((types == null) || (types.isEmpty()) || (isVarArgs && (types.size() == 1))) :
      "instructions and types should have the same length";
      return;
    } else if (types == null) {
      return;
    }

    int lastTypeIndex = types.size() - 1;
    assert (instructions.length == types.size())
            || (isVarArgs && (instructions.length >= lastTypeIndex)) :
            "Instructions and types should have the same length";

    for (int i = 0; i < instructions.length; i++) {
      if (instructions[i] instanceof InstructionCreateList) {
        // Example: two parameter types and four arguments give lastTypeIndex 1, so arguments at
        // index 1, 2 and 3 all use types.get(1).
        IIvyClass<?> argType = types.get(Math.min(i, lastTypeIndex));
        if (argType instanceof IJavaListClass) {
          ((InstructionCreateList) instructions[i]).className = argType.getName();
        } else if (argType instanceof ArrayClass) {
          MetaType<?> argTypeAsList = MetaTypeUtil.metaTypeAsList(argType.getJavaClass());
          ((InstructionCreateList) instructions[i]).className = argTypeAsList.getName();
        }

        try {
          instructions[i].acceptInstructionVisitor(this);
        } catch (Exception ex) {
          addError(ex, instructions[i]);
        }
      }
    }
  }

  @Override
  public IIvyClass<?> visitInstructionGetField(InstructionGetField instruction) {
    try {
      IIvyClass<?> ivyClass = instruction.target.acceptInstructionVisitor(this);
      if (ivyClass == null) {
        return null;
      }

      IIvyField field = ivyClass.getField(instruction.fieldName);
      if (field == null) {
        throw new IvyScriptFieldNotFoundException(ivyClass, instruction.fieldName);
      } else {
        return IvyAdapterRuleRepository.getInstance().mapClassToIvy(field.getType(), this.classRepository);
      }
    } catch (Throwable th) {
      addError(th, instruction);
      return null;
    }
  }

  @Override
  public IIvyClass<?> visitInstructionIncrementField(InstructionIncrementField instruction) {
    try {
      IIvyClass<?> ivyTargetClass = instruction.target.acceptInstructionVisitor(this);
      if (ivyTargetClass == null) {
        return null;
      }

      IIvyField field = ivyTargetClass.getField(instruction.fieldName);
      if (field == null) {
        throw new IvyScriptFieldNotFoundException(ivyTargetClass, instruction.fieldName);
      } else {
        IIvyClass<?> type = field.getType();
        if (!this.classRepository.getNumberClass().isAssigneableFrom(type, true)) {
          addError(new IvyScriptCastException(type, this.classRepository.getNumberClass()), instruction);
        }
        return type;
      }
    } catch (Throwable th) {
      addError(th, instruction);
      return null;
    }
  }

  @Override
  public IIvyClass<?> visitInstructionSetField(InstructionSetField instruction) {
    try {
      IIvyClass<?> target = instruction.target.acceptInstructionVisitor(this);
      if (target == null) {
        return instruction.value.acceptInstructionVisitor(this);
      }

      IIvyField field = target.getField(instruction.fieldName);
      if (field == null) {
        addError(new IvyScriptFieldNotFoundException(target, instruction.fieldName), instruction);
        return instruction.value.acceptInstructionVisitor(this);
      }

      // Lets a list literal on the right-hand side take the field's list class.
      typeInferenceForList(field.getType(), instruction.value);
      IIvyClass<?> value = instruction.value.acceptInstructionVisitor(this);

      if (value == null) {
        return field.getType();
      }

      if (!field.getType().isAssigneableFrom(value, true)) {
        addError(new IvyScriptCastException(value, field.getType()), instruction);
      } else if (instruction.operator != AssignmentOperator.ASSIGN) {
        // invoke method silently without creating instruction
        try {
          // Same check of the operator's method as for variables, but a failure is recorded here
          // and the field type is still returned.
          invokeMethodSimple(field.getType(), instruction.operator.toMethodName(), value);
        } catch (Exception ex) {
          addError(ex, instruction);
        }
      }
      return field.getType();
    } catch (Throwable th) {
      addError(th, instruction);
      assert false : "Unexpected exception: " + th;
      return null;
    }
  }

  @Override
  public IIvyClass<?> visitInstructionDeclareVariable(InstructionDeclareVariable instruction)
          throws IvyScriptRuntimeException {
    for (String reserved : IvyScriptConstants.RESERVED_VARIABLE_NAMES) {
      if (reserved.equalsIgnoreCase(instruction.varName)) {
        addError(new IvyScriptReservedKeywordException(instruction.varName), instruction);
      }
    }

    IIvyClass<?> type;

    try {
      type = this.classRepository.getIvyClassForName(instruction.typeName);
    } catch (Exception ex) {
      // Lookup failures are folded into null so that every unresolved type gets the same
      // class-not-found error below.
      type = null;
    }

    if (type == null) {
      addError(new IvyScriptClassNotFoundException(instruction.typeName), instruction);
    } else {
      try {
        this.context.declareVariable(instruction.varName, type);
      } catch (Throwable th) {
        addError(th, instruction);
      }
    }

    if (instruction.initValue != null) {
      // With type null nothing is inferred, but the initializer is still visited so its own errors
      // surface.
      typeInferenceForList(type, instruction.initValue);
      IIvyClass<?> initValue = instruction.initValue.acceptInstructionVisitor(this);
      if ((type != null) && (initValue != null)) {
        if (!type.isAssigneableFrom(initValue, true)) {
          addError(new IvyScriptCastException(initValue, type), instruction);
        }
      }
    }

    return type;
  }

  @Override
  public IIvyClass<?> visitInstructionTryCatchFinally(InstructionTryCatchFinally instruction)
          throws IvyScriptRuntimeException {
    instruction.mainBlock.acceptInstructionVisitor(this);

    for (Pair<InstructionDeclareVariable, InstructionBlock> pair : instruction.catchBlocks) {
      Context oldContext = this.context;
      this.context = new Context(oldContext);

      try {
        InstructionDeclareVariable exceptDecl = pair.getLeft();
        if (exceptDecl != null) {
          // Visiting the declaration declares the catch variable when its type resolves and
          // reports an unknown type.
          exceptDecl.acceptInstructionVisitor(this);

          String exTypeName = exceptDecl.typeName;
          IIvyClass<?> ivyClass = this.classRepository.getIvyClassForName(exTypeName);

          // A catch type must resolve to a Java class assignable to Throwable.
          if (ivyClass == null || !Throwable.class.isAssignableFrom(ivyClass.getJavaClass())) {
            addError(new IvyScriptException(exTypeName + " is not an exception type") {
            }, instruction);
          }
          try {
            // Declares the variable only if the declaration visit did not already do so, which
            // avoids a second declaration in the same context.
            if (ivyClass != null && !this.context.hasVariable(exceptDecl.varName)) {
              this.context.declareVariable(exceptDecl.varName, ivyClass);
            }
          } catch (Exception e) {
            addError(new IvyScriptException(e) { }, instruction);
          }
        }
        pair.getRight().acceptInstructionVisitor(this);
      } finally {
        this.context = oldContext;
      }
    }

    if (instruction.finallyBlock != null) {
      instruction.finallyBlock.acceptInstructionVisitor(this);
    }

    return null;
  }

  /**
   * Script runtime exceptions are stored as they are; any other throwable is wrapped together with
   * the instruction that caused it.
   */
  private void addError(Throwable th, Instruction instruction) {
    if (th instanceof IvyScriptRuntimeException) {
      this.errors.add((IvyScriptRuntimeException) th);
    } else {
      this.errors.add(new IvyScriptRuntimeException(th, instruction));
    }
  }

  /**
   * Only a list literal whose expected type is a list class is changed, and its className is
   * overwritten; a null or non-list expected type leaves it as it was.
   */
  private void typeInferenceForList(IIvyClass<?> listType, Instruction instruction) {
    if ((instruction instanceof InstructionCreateList)
            && (listType != null && listType instanceof IJavaListClass<?, ?>)) {
      ((InstructionCreateList) instruction).className = listType.getName();
    }
  }

  /**
   * Returns the live list itself, so errors from later checks appear in it too.
   */
  public ArrayList<IvyScriptRuntimeException> getErrors() {
    return this.errors;
  }

  public IIvyScriptClassRepository getClassRepository() {
    return this.classRepository;
  }
}
