package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptConstructorNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptFieldNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptFunctionNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInvocationException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptMethodNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptWrongExpressionTypeException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.function.IIvyFunction;
import ch.veltavan.ivy.scripting.function.IIvyScriptFunctionRepository;
import ch.veltavan.ivy.scripting.internal.breakpoint.IvyScriptBreakpointContext;
import ch.veltavan.ivy.scripting.internal.breakpoint.IvyScriptBreakpointManager;
import ch.veltavan.ivy.scripting.language.IIvyScriptAborter;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyAdapterRule;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.IIvyField;
import ch.veltavan.ivy.scripting.types.IIvyMethod;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;
import ch.veltavan.ivy.scripting.types.impl.BeanPropertyField;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.Pair;
import ch.veltavan.util.collections.ArrayStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.iterators.ArrayIterator;

/**
 * Used to perform the script.
 */
public class IvyScriptEnginePerformer implements ControlInstructionVisitor<Object> {

  private IIvyScriptContext fContext;
  private Instruction fScript;
  private final IIvyScriptClassRepository fClassRepository;
  private final IIvyScriptFunctionRepository fFunctionRepository;
  /**
   * Argument-type list for the "+" lookup used when a variable is incremented.
   */
  private final List<IIvyClass<?>> INTEGER_TYPE;

  /**
   * a stack to hold the instructions to be performed
   */
  private final ArrayStack<Instruction> fInstructionStack = new ArrayStack<>(100);
  /**
   * a stack to hold temporary values computed during the execution of the script
   */
  private final ArrayStack<Object> fValueStack = new ArrayStack<>(100);
  /**
   * An aborter that allows to abort the execution of the script.
   */
  private final IIvyScriptAborter fAborter;
  /**
   * The breakpoint handling for debug.
   */
  private final IvyScriptBreakpointManager fBreakpointManager;

  /**
   * Shared empty source, used to iterate over null.
   */
  private static Iterable<Object> EMPTY_ITERABLE = new ArrayList<>(0);

  /**
   * Internal exception thrown by IvyScriptEnginePerformer.
   */
  public static class AbortException extends IvyRuntimeException {
  }

  /**
   * Creates a new performer.
   * @param classRepository The class repository used to lookup Ivy classes
   * @param functionRepository The repository used to lookup and execute Ivy functions
   * @param aborter The aborter used to check, if the script shall be aborted
   * @param breakpointManager The manager for all breakpoint
   */
  IvyScriptEnginePerformer(IIvyScriptClassRepository classRepository, IIvyScriptFunctionRepository functionRepository,
          IIvyScriptAborter aborter, IvyScriptBreakpointManager breakpointManager) {
    fAborter = aborter;
    fClassRepository = classRepository;
    fFunctionRepository = functionRepository;
    fBreakpointManager = breakpointManager;
    INTEGER_TYPE = List.of(classRepository.getIntegerClass());
  }

  /**
   * Executes the given script within the given context.
   * @param script The script to be executed.
   * @param context The context where the variables are stored.
   * @return The result of the last action done in the script.
   * @throws IvyScriptRuntimeException in case of any runtime error
   */
  public Object execute(IIvyScriptInstruction script, IIvyScriptContext context)
          throws IvyScriptRuntimeException {
    // One performer runs one script at a time. The script, the context and both stacks are
    // instance state, reset on every call.
    fScript = (Instruction) script;
    fContext = context;
    fInstructionStack.clear();
    fValueStack.clear();

    fInstructionStack.push((Instruction) script);

    return execute();
  }

  /**
   * Executes the instructions on the stack until it is empty.
   * @throws IvyScriptRuntimeException
   */
  private Object execute() throws IvyScriptRuntimeException {
    while (!fInstructionStack.isEmpty()) {
      try {
        Instruction nextInstr = fInstructionStack.pop();

        /* handle breakpoints */
        if (fBreakpointManager != null) {
          // Called before each instruction, with both stacks, so the debugger sees the state just
          // before that instruction runs.
          fBreakpointManager.breakIfNecessary(new IvyScriptBreakpointContext(nextInstr, fContext,
                  fValueStack, fInstructionStack, fClassRepository));
        }
        nextInstr.acceptInstructionVisitor(this);
      } catch (IvyScriptRuntimeException ex) {
        // handle an exception that occurred in an instruction
        handleException(ex, fScript);
      }
    }

    // Every statement and block begins with a clear, so a well-formed script leaves at most its
    // last value.
    if (fValueStack.size() > 1) {
      throw new IllegalStateException("Result must contain at most one value at end of script");
    }
    return fValueStack.size() > 0 ? fValueStack.pop() : null;
  }

  /**
   * Tries to handle an exception by finding the next catch-block.
   * @param ex The exception that occurred during the runtime execution
   * @param script The script that was executed.
   * @throws IvyScriptRuntimeException A possibly changed exception that occurred during handling
   */
  private void handleException(IvyScriptRuntimeException ex, IIvyScriptInstruction script)
          throws IvyScriptRuntimeException {
    // The catch handler expects the exception on top of the value stack. Leftover operands from
    // the failed expression must not sit above or below it.
    fValueStack.clear(); // remove junk values (if possible)

    // Unwinds the instruction stack after a failure. Ordinary pending instructions are dropped.
    // The unwinding stops at the first catch handler, at a context removal or at a finally
    // handler, so that each of these still gets to run.
    while (!fInstructionStack.isEmpty()) {
      // remove values from the stack until an exception can be processed (= a catch-block is found)
      Instruction instr = fInstructionStack.pop();

      if (instr instanceof ControlInstructionCatch) {
        // execute this catch-block
        fValueStack.push(ex);
        fInstructionStack.push(instr);
        return;
      } else if (instr instanceof ControlInstructionContext) {
        // remove the context of a block
        if (((ControlInstructionContext) instr).removeContext) {
          // Leaving a block with its own context must restore the outer context. The REMOVE runs
          // first, then the re-thrown exception continues unwinding below it. Context ADDs that
          // had not yet run are simply dropped.
          fInstructionStack.push(new ControlInstructionThrow(ex));
          fInstructionStack.push(instr);
          return;
        }
      } else if (instr instanceof ControlInstructionFinally) {
        // remove a finally-block (after it was executed, the exception is thrown again)
        fInstructionStack.push(new ControlInstructionThrow(ex));
        fInstructionStack.push(instr);
        return;
      }
    }

    // Reached only when nothing on the stack could take the exception. The whole script is
    // recorded as the block before the exception leaves execute.
    if (fInstructionStack.isEmpty()) {
      ex.setBlockInstruction(script);
      throw ex; // we didn't find an instruction in our stack, so rethrow it
    }
  }

  /**
   * Checks, if we shall abort the execution of the script.
   * @throws AbortException thrown if asked to abort.
   */
  void shouldAbort() throws AbortException {
    if (fAborter != null) {
      if (fAborter.shouldAbort()) {
        throw new AbortException();
      }
    }
  }

  /**
   * Handler for instruction ControlInstructionClear.
   * Clears the value stack.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public void visitControlInstructionClear(ControlInstructionClear instruction) {
    fValueStack.clear();
  }

  /**
   * Handler for instruction ControlInstructionCloneTop.
   * Clones the top element of the value stack.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public void visitControlInstructionCloneTop(ControlInstructionCloneTop instruction) {
    Object topElement = fValueStack.pop();

    for (int i = 0; i < instruction.multiplyCount; ++i) {
      fValueStack.push(topElement);
    }
  }

  /**
   * Handler for instruction ControlInstructionContext.
   * Creates or removes a new context.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public void visitControlInstructionContext(ControlInstructionContext instruction) {
    // The nested context keeps the kind of its parent, so a read-only context stays read-only
    // inside blocks.
    if (instruction.addContext) {
      if (fContext instanceof Context) {
        fContext = new Context((Context) fContext);
      } else if (fContext instanceof ReadOnlyContext) {
        fContext = new ReadOnlyContext(fContext);
      } else {
        throw new IllegalArgumentException("Unknown context type: " + fContext.getClass());
      }
    } else {
      // Undoes one ADD. ADD and REMOVE must stay balanced, or later lookups use the wrong scope.
      fContext = fContext.getOuterContext();
    }
  }

  /**
   * Handler for instruction ControlInstructionType.
   * Checks the type of an object.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public void visitControlInstructionType(ControlInstructionType instruction)
          throws IvyScriptRuntimeException {
    try {
      Object obj = fValueStack.pop();

      switch (instruction.typeOperator) {
        case INSTANCEOF:
          fValueStack.push(instruction.type.isInstance(obj));
          break;
        case AS:
          // Casting null yields a null typed as the cast type, so that method lookup after the
          // cast uses that type.
          if (obj instanceof NullWrapper || obj == null) { // NullWrapper or null (real Java object)
            fValueStack.push(new NullWrapper(instruction.type));
          } else {
            fValueStack.push(instruction.type.castInto(obj));
          }
          break;
      }
    } catch (Throwable th) {
      wrapException(th, instruction);
    }
  }

  /**
   * Handler for instruction ControlInstructionSet.
   * Sets a variable.
   *
   * @param ctrlInstruction The instruction to handle
   */
  @Override
  public void visitControlInstructionSetVariable(ControlInstructionSet ctrlInstruction)
          throws IvyScriptRuntimeException {

    shouldAbort();
    try {
      // Peek keeps the value on the stack, so the assignment expression itself evaluates to the
      // assigned value.
      Object value = fValueStack.peek(); // Do not remove value (used by assignment)
      value = value instanceof NullWrapper ? null : value; // for NullWrapper use null Java object
      fContext.setObject(ctrlInstruction.memberName, value);
    } catch (Throwable th) {
      wrapException(th, ctrlInstruction);
    }
  }

  /**
   * Handler for instruction ControlInstructionSet.
   * Sets a field.
   *
   * @param ctrlInstruction The instruction to handle
   */
  @Override
  public void visitControlInstructionSetField(ControlInstructionSet ctrlInstruction) throws IvyScriptRuntimeException {

    shouldAbort();
    try {
      // The target is on top and the value to assign lies beneath it, because the value is
      // evaluated first.
      Object target = fValueStack.pop(); // The target on which to set the field
      if (target == null || target instanceof NullWrapper) {
        throw new NullPointerException();
      }
      IIvyClass<?> ivyClass = getIvyClassFor(target);
      IIvyField field = ivyClass.getField(ctrlInstruction.memberName);
      if (field == null) {
        throw new IvyScriptFieldNotFoundException(ivyClass, ctrlInstruction.memberName);
      }

      Object value = fValueStack.peek(); // Do not remove value (used by assignment)
      field.set(target, value instanceof NullWrapper ? null : value);
    } catch (Throwable th) {
      wrapException(th, ctrlInstruction);
    }
  }

  /**
   * Handler for instruction ControlInstructionGet.
   * Gets a variable.
   *
   * @param ctrlInstruction The instruction to handle
   */
  @Override
  public void visitControlInstructionGetVariable(ControlInstructionGet ctrlInstruction) throws IvyScriptRuntimeException {
    shouldAbort();
    try {
      Object value = fContext.getObject(ctrlInstruction.memberName);
      // a null value is wrapped with the declared type of the variable
      if (value == null) {
        value = new NullWrapper(fContext.getVariableType(ctrlInstruction.memberName));
      }
      fValueStack.push(value);
    } catch (Throwable th) {
      wrapException(th, ctrlInstruction);
    }
  }

  /**
   * Handler for instruction ControlInstructionGet.
   * Gets a field.
   *
   * @param ctrlInstruction The instruction to handle
   */
  @Override
  public void visitControlInstructionGetField(ControlInstructionGet ctrlInstruction) throws IvyScriptRuntimeException {
    shouldAbort();

    try {
      Object target = fValueStack.pop(); // The target on which to get the field
      if (target == null) {
        throw new NullPointerException();
      }
      // A typed null target may still be read, giving the field type's default.
      // Auto-initialization needs a real object to store into, so there it fails.
      if (target instanceof NullWrapper) {
        if (ctrlInstruction.autoInitialize) {
          throw new NullPointerException();
        }
      }
      IIvyClass<?> ivyClass = getIvyClassFor(target);
      IIvyField field = ivyClass.getField(ctrlInstruction.memberName);
      if (field == null) {
        throw new IvyScriptFieldNotFoundException(ivyClass, ctrlInstruction.memberName);
      }
      Object value;
      if (target instanceof NullWrapper) {
        value = null;
      } else if (field instanceof BeanPropertyField) {
        value = getBeanPropertyValue((BeanPropertyField) field, target);
      } else {
        value = field.get(target);
      }

      if (value == null) {
        IIvyClass<?> fieldType = field.getType();
        // An auto-initialized value is written back into the target, so later reads see the same
        // instance.
        if (ctrlInstruction.autoInitialize) {
          value = fieldType.newAutoInitializedInstance();
        } else {
          value = IvyDefaultValues.getDefaultObject(fieldType.getJavaClass());
        }
        if (value == null) {
          value = new NullWrapper(fieldType);
        } else if (!(value instanceof NullWrapper) && ctrlInstruction.autoInitialize) {
          assert !(target instanceof NullWrapper) : "Can not auto-init field on NullWrapper target";
          assert !(value instanceof NullWrapper) : "Can not auto-init field with a NullWrapper value";
          assert fieldType.getJavaClass().isAssignableFrom(value.getClass()) :
                  "Value <" + value + "> has wrong type for field <" + field.getName() + ">" + 
                  " of type " + field.getType().getJavaClass();
          field.set(target, value);
        }
      }
      if (!(value instanceof NullWrapper)) {
        value = IvyAdapterRuleRepository.getInstance().mapToIvy(value);
      }
      fValueStack.push(value);
    } catch (Throwable th) {
      wrapException(th, ctrlInstruction);
    }
  }

  private Object getBeanPropertyValue(BeanPropertyField field, Object target) throws IvyScriptException {
    return field.get(target);
  }

  /**
   * Handler for instruction ControlInstructionInvoke.
   * Calls a function (= static method, normal method or constructor).
   *
   * @param ctrlInstruction The instruction to handle
   */
  @Override
  public void visitControlInstructionInvoke(ControlInstructionInvoke ctrlInstruction) throws IvyScriptRuntimeException {
    shouldAbort();

    try {
      Object callResult = null;

      switch (ctrlInstruction.invokeType) {
        case FUNCTION: {
          EvaluatedArguments args = getEvaluatedArguments(ctrlInstruction.argumentCount);
          // The first lookup uses the declared types of null arguments. The second lookup, tried
          // only when some argument is null, passes null as the type so that any compatible
          // overload can match.
          IIvyFunction function = fFunctionRepository.getFunction(ctrlInstruction.callableName, args.argTypesNotNull);
          if (function == null) {
            if (args.hasNulls) {
              function = fFunctionRepository.getFunction(ctrlInstruction.callableName, args.argTypesMaybeNull);
            }
            if (function == null) {
              throw new IvyScriptFunctionNotFoundException(ctrlInstruction.callableName, args.argTypesMaybeNull);
            }
          }
          callResult = getReturnValue(function.getReturnType(), function.invoke(args.argValues));
          break;
        }

        case METHOD: {
          // The receiver is the last value produced, so it is popped before the arguments.
          Object receiver = fValueStack.pop();
          IIvyClass<?> ivyClass = getIvyClassFor(receiver);
          receiver = (receiver instanceof NullWrapper) ? null : receiver;

          EvaluatedArguments args = getEvaluatedArguments(ctrlInstruction.argumentCount);
          IIvyMethod method = ivyClass.getMethod(ctrlInstruction.callableName, args.argTypesNotNull);
          if (method == null) {
            if (args.hasNulls) {
              method = ivyClass.getMethod(ctrlInstruction.callableName, args.argTypesMaybeNull);
            }
            if (method == null) {
              // No method was found and the receiver is null, so this is reported as a null
              // dereference instead of a missing method.
              if (receiver == null) {
                throw new NullPointerException("Receiver of method '" + ctrlInstruction.callableName + "' is null");
              } else {
                throw new IvyScriptMethodNotFoundException(ivyClass, ctrlInstruction.callableName,
                        args.argTypesMaybeNull);
              }
            }
          }

          IIvyClass<?> returnType = method.getReturnType();
          callResult = getReturnValue(returnType, method.invoke(receiver, args.argValues));
          break;
        }

        case CONSTRUCTOR: {
          EvaluatedArguments args = getEvaluatedArguments(ctrlInstruction.argumentCount);
          IIvyConstructor constructor = ctrlInstruction.constructorType.getConstructor(args.argTypesNotNull);
          if (constructor == null) {
            if (args.hasNulls) {
              constructor = ctrlInstruction.constructorType.getConstructor(args.argTypesMaybeNull);
            }
            if (constructor == null) {
              throw new IvyScriptConstructorNotFoundException(ctrlInstruction.constructorType, args.argTypesNotNull);
            }
          }

          callResult = constructor.newInstance(args.argValues);
          break;
        }
      }

      assert callResult != null : "Call result must not be null";
      fValueStack.push(callResult);

    } catch (Throwable th) {
      wrapException(th, ctrlInstruction);
    }
  }

  private EvaluatedArguments getEvaluatedArguments(int argumentCount) {
    if (argumentCount == 0) {
      return EvaluatedArguments.EMPTY;
    }
    Object[] argValues = new Object[argumentCount];
    // Values are popped last argument first. Filling from the end puts argValues[0] at the first
    // argument.
    for (int i = argValues.length - 1; i >= 0; --i) {
      argValues[i] = fValueStack.pop();
    }
    return new EvaluatedArguments(argValues, fClassRepository);
  }

  /**
   * Handler for instruction ControlInstructionSelect.
   * Branching based on condition.
   *
   * @param ctrlInstruction The instruction to handle
   */
  @Override
  public void visitControlInstructionSelect(ControlInstructionSelect ctrlInstruction) {
    shouldAbort();
    boolean condition = ((Boolean) fValueStack.pop()).booleanValue();

    // With no else branch and a false condition, nothing runs.
    if (condition) {
      fInstructionStack.push(ctrlInstruction.ifExpr);
    } else if (ctrlInstruction.elseExpr != null) {
      fInstructionStack.push(ctrlInstruction.elseExpr);
    }
  }

  /**
   * Handler for instruction ControlInstructionMakeList.
   * Creates a new list.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public void visitControlInstructionMakeList(ControlInstructionMakeList instruction) throws IvyScriptRuntimeException {
    shouldAbort();
    try {
      ch.veltavan.ivy.scripting.objects.List<Object> list =
              (ch.veltavan.ivy.scripting.objects.List<Object>) instruction.listType.newInstance();
      for (int i = 0; i < instruction.listSize; ++i) {
        list.add(fValueStack.pop());
      }
      // For example, [1, 2, 3] pops as 3, 2, 1, and the reversal restores 1, 2, 3.
      Collections.reverse(list); // the value stack has reverse order
      fValueStack.push(list);
    } catch (Exception ex) {
      wrapException(ex, instruction);
    }
  }

  /**
   * Handler for instruction ControlInstructionConditional.
   * Branching based on condition.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public void visitControlInstructionConditional(ControlInstructionConditional instruction) {
    boolean result = ((Boolean) fValueStack.pop()).booleanValue();

    // Short-circuit: the second operand is evaluated only when it decides the result, and its
    // value then becomes the result.
    if (result) {
      switch (instruction.condOp) {
        case AND:
          // the first argument was true, so now we can compute the second part
          fInstructionStack.push(instruction.condExpr);
          break;
        case OR:
          // the first argument was true, so the overall expression is true
          fValueStack.push(result);
          break;
      }
    } else {
      switch (instruction.condOp) {
        case AND:
          // the first argument is false, so the overall cond. op. is false
          fValueStack.push(result);
          break;
        case OR:
          // the first argument is false, so now we can compute the second part
          fInstructionStack.push(instruction.condExpr);
          break;
      }
    }
  }

  /**
   * Handler for instruction ControlInstructionLoop.
   * Loops over the loop expression.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public void visitControlInstructionLoop(ControlInstructionLoop instruction) {
    // A loop without a condition repeats until a break removes it from the instruction stack.
    boolean loopAgain = instruction.loopCondition == null ? true : ((Boolean) fValueStack.pop()).booleanValue();

    if (loopAgain) {
      // These are pushed in reverse, so they run as: block, increment, clear of the increment's
      // value, condition, then this loop instruction again. The condition's Boolean must be the
      // top value when the loop is visited next.
      fInstructionStack.push(instruction);
      if (instruction.loopCondition != null) {
        fInstructionStack.push(instruction.loopCondition);
      }
      if (instruction.loopIncrement != null) {
        fInstructionStack.push(ControlInstructionClear.INSTANCE);
        fInstructionStack.push(instruction.loopIncrement);
      }
      fInstructionStack.push(instruction.loopBlock);
    }
  }

  /**
   * Handler for the for-each variant of instruction ControlInstructionLoop.
   * Iterates over the elements of a collection.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public void visitControlInstructionForEach(ControlInstructionLoop instruction)
          throws IvyScriptRuntimeException {
    // The iterator is created on the first visit only and kept on this loop instruction, so later
    // visits continue the same iteration. Each for-each statement creates a new loop instruction,
    // so a second run of the statement starts a fresh iterator.
    if (instruction.loopIterator == null) {
      try {
        instruction.loopIterator = createIterator(fValueStack.pop());
      } catch (IvyScriptWrongExpressionTypeException ex) {
        wrapException(ex, instruction);
      }
    }

    assert instruction.loopIterator != null : "Iterator must be defined";

    // Runs as: assign the element from the value stack to the loop variable, run the block, then
    // revisit the loop. Once hasNext is false nothing is pushed, and the loop ends.
    if (instruction.loopIterator.hasNext()) {
      fValueStack.push(instruction.loopIterator.next());
      fInstructionStack.push(instruction);
      fInstructionStack.push(instruction.loopBlock);
      fInstructionStack.push(instruction.loopAssign);
    }
  }

  /**
   * Creates an iterator for a collection.
   *
   * @param collection The collection that can be iterated over
   * @return A corresponding iterator
   * @throws IvyScriptWrongExpressionTypeException if the collection is not iterable
   */
  private Iterator<?> createIterator(Object collection) throws IvyScriptWrongExpressionTypeException {
    if (collection instanceof Iterable) {
      return ((Iterable) collection).iterator();
    }
    // Iterating over null gives zero iterations rather than an error.
    if (collection == null) {
      // A foreach over a null should have no elements.
      return EMPTY_ITERABLE.iterator();
    }
    // Handles arrays of any component type, including primitive arrays, through commons
    // ArrayIterator.
    if (collection.getClass().isArray()) {
      return new ArrayIterator(collection);
    }
    throw new IvyScriptWrongExpressionTypeException(collection, IvyScriptWrongExpressionTypeException.Type.ITERABLE);
  }

  /**
   * Handler for instruction ControlInstructionCatch.
   * Handles runtime exceptions of the try-block.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public void visitControlInstructionCatch(ControlInstructionCatch instruction)
          throws IvyScriptRuntimeException {
    // The catch handler also runs after the try block finishes normally. With no exception on top
    // it does nothing, and the value left by the try block stays in place.
    if (fValueStack.isEmpty() || !(fValueStack.peek() instanceof IvyScriptRuntimeException)) {
      return; // have no exception to handle
    }

    // get the exception
    IvyScriptRuntimeException ex = (IvyScriptRuntimeException) fValueStack.pop();

    Throwable th = ex.getCause();
    assert th != null : "IvyScriptRuntimeException should have a cause";
    // An invocation exception that carries a cause is unwrapped, so that catch types are matched
    // against the exception raised inside the called code.
    if (th.getCause() != null && (th instanceof IvyScriptInvocationException)) {
      // unwrap exception if cause has a cause and the thrown exception is of type IvyScriptInvocationException
      th = th.getCause();
    }

    for (Pair<InstructionDeclareVariable, InstructionBlock> pair : instruction.fCatchBlocks) {
      InstructionDeclareVariable exceptDecl = pair.getLeft();
      InstructionBlock catchBlock = pair.getRight();
      IIvyClass<?> exceptionClass = null;
      if (exceptDecl != null) {
        exceptionClass = exceptDecl.getType(fClassRepository);
      }
      // A catch without a declaration matches anything. Any catch blocks listed after it are never
      // reached.
      if (exceptDecl == null) {
        // default catch
        fInstructionStack.push(catchBlock);
        return;
      }
      if (exceptionClass != null && exceptionClass.isInstance(th)) {
        fValueStack.push(th);
        // The pushes run in reverse: ADD a context, declare the catch variable, set it from the
        // exception still on the value stack, run the catch block, then REMOVE. The catch variable
        // is therefore scoped to the catch block only.
        fInstructionStack.push(ControlInstructionContext.REMOVE);
        fInstructionStack.push(catchBlock);
        fInstructionStack.push(new ControlInstructionSet(exceptDecl));
        fInstructionStack.push(exceptDecl);
        fInstructionStack.push(ControlInstructionContext.ADD);
        return;
      }
    }

    // we have an exception, but we did not find an appropriate catch-block, so forward the exception
    throw ex;
  }

  /**
   * Handler for instruction ControlInstructionThrow.
   * Throws the exception held by the instruction.
   *
   * @param instruction The instruction to handle
   * @throws IvyScriptRuntimeException an exception containing additional information where it was thrown
   */
  @Override
  public void visitControlInstructionThrow(ControlInstructionThrow instruction)
          throws IvyScriptRuntimeException {
    throw instruction.exception;
  }

  /**
   * Handler for instruction ControlInstructionFinally.
   * Evaluates the statements in the finally-block.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public void visitControlInstructionFinally(ControlInstructionFinally instruction) {
    fInstructionStack.push(instruction.fFinallyBlock);
  }

  /**
   * Handler for instruction InstructionList.
   * Creates a new list.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public Object visitInstructionList(InstructionCreateList instruction) {
    shouldAbort();
    fInstructionStack.push(new ControlInstructionMakeList(instruction, fClassRepository));

    for (int i = instruction.elements.length - 1; i >= 0; --i) {
      fInstructionStack.push(instruction.elements[i]);
    }
    return null;
  }

  /**
   * Handler for instruction InstructionConditionalOp.
   * Branching based on condition.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public Boolean visitInstructionConditionalOp(InstructionConditionalOp instruction) {
    shouldAbort();
    fInstructionStack.push(new ControlInstructionConditional(instruction));
    fInstructionStack.push(instruction.first);
    return null;
  }

  /**
   * Handler for instruction InstructionConditional.
   * Branching based on condition.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public Object visitInstructionConditional(InstructionConditional instruction) {
    shouldAbort();
    fInstructionStack.push(new ControlInstructionSelect(instruction));
    fInstructionStack.push(instruction.condition);
    return null;
  }

  /**
   * Handler for instruction InstructionBlock.
   * Executes a block of instructions.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public Object visitInstructionBlock(InstructionBlock instruction) {
    shouldAbort();
    if (instruction.needsOwnContext) {
      fInstructionStack.push(ControlInstructionContext.REMOVE);
    }

    // Each element is preceded by a clear, so only the last element's value stays on the value
    // stack. For example, {a; b} runs as: ADD, clear, a, clear, b, REMOVE.
    for (int i = instruction.elements.length - 1; i >= 0; --i) {
      fInstructionStack.push(instruction.elements[i]);
      fInstructionStack.push(ControlInstructionClear.INSTANCE);
    }

    if (instruction.needsOwnContext) {
      fInstructionStack.push(ControlInstructionContext.ADD);
    }
    return null;
  }

  /**
   * Handler for instruction InstructionLoop.
   * Loops over a block of instructions.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public Object visitInstructionLoop(InstructionLoop instruction) {
    shouldAbort();
    // Only a declaring init needs its own context, so that the loop variable disappears once the
    // loop ends.
    if (instruction.init instanceof InstructionDeclareVariable) {
      fInstructionStack.push(ControlInstructionContext.REMOVE);
    }

    fInstructionStack.push(new ControlInstructionLoop(instruction));

    if (instruction.condition != null) {
      fInstructionStack.push(instruction.condition);
    }
    if (instruction.init != null) {
      fInstructionStack.push(instruction.init);
    }
    if (instruction.init instanceof InstructionDeclareVariable) {
      fInstructionStack.push(ControlInstructionContext.ADD);
    }
    return null;
  }

  /**
   * Handler for instruction InstructionForEach.
   * Loops over a block of instructions.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public Object visitInstructionForEach(InstructionForEach instruction) {
    shouldAbort();
    // A typed loop variable is declared in a new context that is removed after the loop. It is
    // declared without an initial value, and the loop assigns each element to it.
    if (instruction.varTypeName != null) {
      fInstructionStack.push(ControlInstructionContext.REMOVE);
    }

    fInstructionStack.push(new ControlInstructionLoop(instruction));

    fInstructionStack.push(instruction.collection);
    if (instruction.varTypeName != null) {
      fInstructionStack.push(new InstructionDeclareVariable(instruction.varTypeName, instruction.varName, null,
              instruction.getStartPosition(), instruction.getEndPosition()));
      fInstructionStack.push(ControlInstructionContext.ADD);
    }

    return null;

  }

  /**
   * Handler for instruction InstructionLoopControl.
   * Breaks or goes to the next iteration of a loop.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public Object visitInstructionLoopControl(InstructionLoopControl instruction) {
    shouldAbort();
    fValueStack.clear();

    // Drops every pending instruction of the current iteration, up to the nearest loop
    // instruction, running any context REMOVE among them. A context REMOVE pushed below that loop
    // instruction by the loop's own init stays on the stack, so break still closes it.
    Instruction instr;
    do {
      instr = fInstructionStack.pop();
      if (instr instanceof ControlInstructionContext && ((ControlInstructionContext) instr).removeContext) {
        visitControlInstructionContext((ControlInstructionContext) instr);
      }
    } while (!(instr instanceof ControlInstructionLoop));

    // A continue takes the same path as the end of a normal iteration, minus the block: increment,
    // clear, condition, loop.
    if (!instruction.isBreak) {
      ControlInstructionLoop loopInstr = (ControlInstructionLoop) instr;
      fInstructionStack.push(loopInstr);
      if (loopInstr.loopCondition != null) {
        fInstructionStack.push(loopInstr.loopCondition);
      }
      if (loopInstr.loopIncrement != null) {
        fInstructionStack.push(ControlInstructionClear.INSTANCE);
        fInstructionStack.push(loopInstr.loopIncrement);
      }
    }
    return null;
  }

  /**
   * Handler for instruction InstructionConstant.
   * Pushes a constant value on the value stack.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public Object visitInstructionConstant(InstructionConstant instruction) {
    return fValueStack.push(instruction.value);
  }

  /**
   * Handler for instruction InstructionStaticAccess.
   * Pushes a class name on the value stack (for access to static members).
   *
   * @param instruction The instruction to handle
   */
  @Override
  public Object visitInstructionStaticAccess(InstructionStaticAccess instruction) {
    return fValueStack.push(new StaticAccess(instruction.className));
  }

  /**
   * Handler for instruction InstructionGetVariable.
   * Returns the value of a variable.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public Object visitInstructionGetVariable(InstructionGetVariable instruction)
          throws IvyScriptRuntimeException {
    shouldAbort();
    try {
      Object value;
      if (instruction.autoInitialize) {
        value = fContext.getObjectInitialized(instruction.variableName);
      } else {
        value = fContext.getObject(instruction.variableName);
      }
      if (value == null) {
        value = new NullWrapper(fContext.getVariableType(instruction.variableName));
      } else {
        value = IvyAdapterRuleRepository.getInstance().mapToIvy(value);
      }
      fValueStack.push(value);
    } catch (Throwable th) {
      throw new IvyScriptRuntimeException(th, instruction);
    }

    return null;
  }

  /**
   * Handler for instruction InstructionSetVariable.
   * Sets a variable.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public Object visitInstructionSetVariable(InstructionSetVariable instruction) {
    shouldAbort();
    fInstructionStack.push(new ControlInstructionSet(instruction));

    // The compound operator becomes a method call on the current value of the variable, with the
    // right-hand side as argument. The result is then assigned like a plain value.
    if (instruction.operator != AssignmentOperator.ASSIGN) { // pre-assignment operation needed
      Instruction preAssignOp = new InstructionInvokeMethod(new ControlInstructionGet(instruction),
              instruction.operator.toMethodName(), instruction.value, instruction.getStartPosition(), instruction.getEndPosition());
      fInstructionStack.push(preAssignOp);
    } else {
      fInstructionStack.push(instruction.value);
    }

    return null;
  }

  /**
   * Handler for instruction InstructionIncrementVariable.
   * Increments or decrements a variable.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public Object visitInstructionIncrementVariable(InstructionIncrementVariable instruction)
          throws IvyScriptRuntimeException {
    shouldAbort();
    try {
      Object oldValue = fContext.getObjectOrNull(instruction.variableName);
      IIvyClass<?> ivyClass = getIvyClassFor(oldValue);
      // The increment is done through the type's "+" method with an Integer argument. incr carries
      // the step, whether it increases or decreases the value.
      IIvyMethod method = ivyClass.getMethod("+", INTEGER_TYPE);
      if (method == null) {
        throw new IvyScriptMethodNotFoundException(ivyClass, "+", INTEGER_TYPE);
      }
      Object newValue = method.invoke(oldValue, new Object[] {instruction.incr});
      fContext.setObject(instruction.variableName, newValue);
      // Prefix yields the new value, postfix the old one. The variable is updated in both cases.
      fValueStack.push(instruction.prefix ? newValue : oldValue);
    } catch (Throwable th) {
      return wrapException(th, instruction);
    }
    return null;
  }

  /**
   * Handler for instruction InstructionInvokeFunction.
   * Calls a function (= static method, normal method or constructor).
   *
   * @param instruction The instruction to handle
   */
  @Override
  public Object visitInstructionInvokeFunction(InstructionInvokeFunction instruction) {
    shouldAbort();
    fInstructionStack.push(new ControlInstructionInvoke(instruction));

    // push the arguments on the stack (if first element is pushed last, we have correct evaluation order)
    for (int i = instruction.elements.length - 1; i >= 0; --i) {
      fInstructionStack.push(instruction.elements[i]);
    }

    return null;
  }

  /**
   * Handler for instruction InstructionInvokeConstructor.
   * Calls a function (= static method, normal method or constructor).
   *
   * @param instruction The instruction to handle
   */
  @Override
  public Object visitInstructionInvokeConstructor(InstructionInvokeConstructor instruction) {
    shouldAbort();
    fInstructionStack.push(new ControlInstructionInvoke(instruction, fClassRepository));

    // push the arguments on the stack (if first element is pushed last, we have correct evaluation order)
    for (int i = instruction.elements.length - 1; i >= 0; --i) {
      fInstructionStack.push(instruction.elements[i]);
    }
    return null;
  }

  /**
   * Handler for instruction InstructionInvokeMethod.
   * Calls a function (= static method, normal method or constructor).
   *
   * @param instruction The instruction to handle
   */
  @Override
  public Object visitInstructionInvokeMethod(InstructionInvokeMethod instruction) {
    shouldAbort();
    fInstructionStack.push(new ControlInstructionInvoke(instruction));

    // The arguments are pushed below the receiver, so they are evaluated before it. The receiver
    // ends up on top of the value stack when the invoke runs.
    fInstructionStack.push(instruction.receiver);

    // push the arguments on the stack (if first element is pushed last, we have correct evaluation order)
    for (int i = instruction.elements.length - 1; i >= 0; --i) {
      fInstructionStack.push(instruction.elements[i]);
    }
    return null;
  }

  /**
   * Handler for instruction InstructionTypeOperation.
   * Checks type or casts an object.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public Object visitInstructionTypeOperation(InstructionTypeOperation instruction) {
    shouldAbort();
    fInstructionStack.push(new ControlInstructionType(instruction, fClassRepository));
    fInstructionStack.push(instruction.object);
    return null;
  }

  private Object getReturnValue(IIvyClass<?> resultType, Object result) {
    // A call result is never null: null becomes the default value of the return type, or a typed
    // NullWrapper when that type has no default.
    if (result == null) {
      result = getDefaultIvyObject(resultType);
      if (result == null) { // There is no default object -> return NullWrapper
        return new NullWrapper(resultType);
      }
    } else {
      result = IvyAdapterRuleRepository.getInstance().mapToIvy(result);
    }
    return result;
  }

  /**
   * Handler for instruction InstructionGetField.
   * Gets a field.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public Object visitInstructionGetField(InstructionGetField instruction) {
    shouldAbort();
    fInstructionStack.push(new ControlInstructionGet(instruction));

    // push the instruction on which the field shall be returned
    fInstructionStack.push(instruction.target);
    return null;
  }

  /**
   * Handler for instruction InstructionSetField.
   * Sets a field.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public Object visitInstructionSetField(InstructionSetField instruction) {
    shouldAbort();
    fInstructionStack.push(new ControlInstructionSet(instruction));

    // push the target (so we can find out on which field to set)
    fInstructionStack.push(instruction.target);

    // The compound operator is rewritten as a method call on the current field value, with the
    // right-hand side as argument. This pre-assignment call is pushed last, so it runs before the
    // second target evaluation and the set. Side effects of the target expression happen twice.
    if (instruction.operator != AssignmentOperator.ASSIGN) { // pre-assignment operation needed
      Instruction preAssignOp = new InstructionInvokeMethod(new InstructionGetField(instruction.target,
              instruction.fieldName, instruction.getStartPosition(), instruction.getEndPosition()), instruction.operator.toMethodName(),
              instruction.value, instruction.getStartPosition(), instruction.getEndPosition());
      fInstructionStack.push(preAssignOp);
    } else {
      fInstructionStack.push(instruction.value);
    }

    return null;
  }

  /**
   * Handler for instruction InstructionIncrementField.
   * Increments or decrements a field.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public Object visitInstructionIncrementField(InstructionIncrementField instruction) {
    shouldAbort();
    // Prefix runs as: push incr, evaluate target, get the field (auto-initialized), invoke with incr
    // as the argument, evaluate target again, set. The new value stays on the value stack as the
    // result; the target expression is evaluated twice. Suffix runs as: target, get (old value),
    // incr, target, get, invoke, target, set, CONSUME_ONE, so the old value is the result.
    if (instruction.prefix) {
      // stack: ++with.var
      fInstructionStack.push(new ControlInstructionSet(instruction));
      fInstructionStack.push(instruction.target);
      fInstructionStack.push(new ControlInstructionInvoke(instruction));
      fInstructionStack.push(new ControlInstructionGet(instruction, true));
      fInstructionStack.push(instruction.target);
      fInstructionStack.push(new InstructionConstant(instruction.incr, -1, -1));
    } else {
      // stack: with.var++
      fInstructionStack.push(ControlInstructionCloneTop.CONSUME_ONE);
      fInstructionStack.push(new ControlInstructionSet(instruction));
      fInstructionStack.push(instruction.target);
      fInstructionStack.push(new ControlInstructionInvoke(instruction));
      fInstructionStack.push(new ControlInstructionGet(instruction, true));
      fInstructionStack.push(instruction.target);
      fInstructionStack.push(new InstructionConstant(instruction.incr, -1, -1));
      fInstructionStack.push(new ControlInstructionGet(instruction, true));
      fInstructionStack.push(instruction.target);
    }
    return null;
  }

  /**
   * Handler for instruction InstructionDeclareVariable.
   * Declares a variable.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public Object visitInstructionDeclareVariable(InstructionDeclareVariable instruction)
          throws IvyScriptRuntimeException {
    shouldAbort();
    try {
      IIvyClass<?> type = instruction.getType(fClassRepository);
      fContext.declareVariable(instruction.varName, type);
      // The variable is declared first, so the initializer is evaluated with it already in scope.
      if (instruction.initValue != null) {
        fInstructionStack.push(new ControlInstructionSet(instruction));
        fInstructionStack.push(instruction.initValue);
      }
    } catch (Throwable th) {
      return wrapException(th, instruction);
    }
    return null;
  }

  /**
   * Handler for instruction InstructionTryCatchFinally.
   * Executes the try-block and registers the catch- and finally-handlers.
   *
   * @param instruction The instruction to handle
   */
  @Override
  public Object visitInstructionTryCatchFinally(InstructionTryCatchFinally instruction) {
    shouldAbort();
    // Pushed in reverse, so the order is: main block, catch handler, finally handler. On the
    // normal path the catch handler does nothing.
    if (instruction.finallyBlock != null) {
      fInstructionStack.push(new ControlInstructionFinally(instruction));
    }

    if (instruction.catchBlocks != null) {
      fInstructionStack.push(new ControlInstructionCatch(instruction));
    }

    fInstructionStack.push(instruction.mainBlock);
    return null;
  }

  /**
   * A NullWrapper without a type falls back to the null class. A StaticAccess resolves to the
   * named class, so that static members can be looked up.
   */
  private IIvyClass<?> getIvyClassFor(Object object) {
    if (object instanceof NullWrapper) {
      IIvyClass<?> type = ((NullWrapper) object).type;
      return type != null ? type : fClassRepository.getNullClass();
    } else if (object instanceof StaticAccess) {
      return fClassRepository.getIvyClassForName(((StaticAccess) object).className);
    }
    return fClassRepository.getIvyClassOf(object);
  }

  /**
   * Helper function for exception handling.
   * Wraps a Throwable in an IvyScriptRuntimeException in case of an exception.
   *
   * @param th The exception to wrap.
   * @param instruction The instruction that was evaluated upon occurrence of the exception.
   * @throws IvyScriptRuntimeException if th is not already an IvyScriptRuntimeException
   */
  private static Object wrapException(Throwable th, Instruction instruction) throws IvyScriptRuntimeException {
    // Never returns normally. The return type only lets callers write "return wrapException(...)".
    if (th instanceof AbortException) {
      throw (AbortException) th;
    }
    if (th instanceof IvyScriptRuntimeException) {
      throw (IvyScriptRuntimeException) th;
    }
    throw new IvyScriptRuntimeException(th, instruction);
  }

  /**
   * When a default adapter rule exists for the type, the default comes from the rule's target
   * type.
   */
  private static Object getDefaultIvyObject(IIvyClass<?> ivyClass) {
    MetaType<?> type = ivyClass.getMetaType();
    IIvyAdapterRule<?, ?> rule = IvyAdapterRuleRepository.getInstance().getDefaultRule(type);
    if (rule != null) {
      type = rule.getTargetType();
    }
    return IvyDefaultValues.getDefaultObject(type.getJavaClass());
  }

  /**
   * Helper class to group arguments required for a method or function call.
   */
  private static class EvaluatedArguments {
    Object[] argValues;

    List<IIvyClass<?>> argTypesNotNull;

    List<IIvyClass<?>> argTypesMaybeNull;

    boolean hasNulls; // are there NullWrapper arguments?

    /**
     * Shared by all calls without arguments.
     */
    static final EvaluatedArguments EMPTY = new EvaluatedArguments();

    private EvaluatedArguments() {
      argValues = new Object[0];
      argTypesNotNull = Collections.emptyList();
      argTypesMaybeNull = Collections.emptyList();
    }

    /**
     * Null arguments are recorded twice: with their declared type for the exact lookup, and as
     * null for the fallback lookup. The NullWrapper is replaced in the array by a plain Java null
     * before invocation.
     */
    EvaluatedArguments(Object[] values, IIvyScriptClassRepository classRepository) {
      argValues = values; // initial values
      argTypesNotNull = new ArrayList<>(argValues.length);
      argTypesMaybeNull = new ArrayList<>(argValues.length);
      for (int i = 0; i < argValues.length; ++i) {
        Object object = argValues[i];
        if (object instanceof NullWrapper) {
          argTypesNotNull.add(((NullWrapper) object).type);
          argTypesMaybeNull.add(null);
          argValues[i] = null; // set null value (needed for invocation)
          hasNulls = true;
        } else {
          IIvyClass<?> type = classRepository.getIvyClassOf(object);
          argTypesNotNull.add(type);
          argTypesMaybeNull.add(type);
        }
      }
    }
  }

}
