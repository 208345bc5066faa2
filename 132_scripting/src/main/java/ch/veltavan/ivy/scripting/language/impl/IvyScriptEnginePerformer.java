/*
 * Runs a parsed script as a loop over two stacks: an instruction stack of pending work and a value
 * stack of intermediate results. Visiting a composite instruction does no computing itself; it
 * pushes a control instruction and then its sub-instructions above it, so the children run first
 * and the control instruction then consumes the values they left. A null result is carried as a
 * NullWrapper holding its static type, so later member and overload lookups still have a type. A
 * thrown script error unwinds the instruction stack to the nearest catch, finally or scope-removal
 * marker. InterpreterState copies a run's stacks so that resume can continue it later with a
 * pushed call result.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.breakpoint.impl.IvyScriptBreakpointContext;
import ch.veltavan.ivy.scripting.breakpoint.impl.IvyScriptBreakpointManager;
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
import ch.veltavan.ivy.scripting.language.IIvyScriptAborter;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyAdapterRule;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.classmembers.impl.BeanPropertyField;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.Pair;
import ch.veltavan.util.collections.ArrayStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.iterators.ArrayIterator;

/**
 * Performs script instructions.
 */
public class IvyScriptEnginePerformer implements ControlInstructionVisitor<Object> {

  /**
   * Current variable scope; replaced by a nested context on a context ADD and set back to its
   * outer context on a REMOVE, so ADD and REMOVE must stay paired on the instruction stack.
   */
  private IIvyScriptContext fContext;
  /**
   * Root instruction of the current run; attached to an exception that no handler in the script
   * catches.
   */
  private Instruction fScript;
  private final IIvyScriptClassRepository fClassRepository;
  private final IIvyScriptFunctionRepository fFunctionRepository;

  /**
   * May be null, in which case shouldAbort never throws.
   */
  private final IIvyScriptAborter fAborter;
  /**
   * One-element argument type list used to look up the "+" method that takes an integer when a
   * variable is incremented.
   */
  private final List<IIvyClass<?>> INTEGER_TYPE;

  /**
   * Shared empty source for iterating a null collection, so a for-each over null runs zero times.
   */
  private static Iterable<Object> EMPTY_ITERABLE = new ArrayList<>(0);

  /**
   * Performer stacks
   */
  private final ArrayStack<Instruction> fInstructionStack = new ArrayStack<>(100);
  /**
   * Operands and results. When the instruction stack is empty, at most one value may remain, and
   * that value is the script's result.
   */
  private final ArrayStack<Object> fValueStack = new ArrayStack<>(100);

  /**
   * Optional; when null, no breakpoint check happens before each instruction.
   */
  private final IvyScriptBreakpointManager fBreakpointManager;

  IvyScriptEnginePerformer(IIvyScriptClassRepository classRepository, IIvyScriptFunctionRepository functionRepository, IIvyScriptAborter aborter,
                           IvyScriptBreakpointManager breakpointManager) {
    super();
    fAborter = aborter;
    fClassRepository = classRepository;
    fFunctionRepository = functionRepository;
    fBreakpointManager = breakpointManager;
    // Built once so every variable increment reuses the same argument type list.
    INTEGER_TYPE = List.of(classRepository.getIntegerClass());
  }

  /**
   * Both stacks are cleared first, so nothing left over from an earlier run on this performer can
   * leak into this one.
   */
  public Object execute(IIvyScriptInstruction script, IIvyScriptContext context) throws IvyScriptRuntimeException {
    fScript = (Instruction) script;
    fContext = context;

    fInstructionStack.clear();
    fValueStack.clear();
    fInstructionStack.push((Instruction) script);
    return execute();
  }

  /**
   * Goes on with a run whose state was kept: the script, the context and both stacks are restored,
   * the result of the call the run stopped at is pushed, and the remaining instructions run.
   */
  Object resume(InterpreterState state, Object result) throws IvyScriptRuntimeException {
    fScript = state.script;
    fContext = state.context;
    fInstructionStack.clear();
    fInstructionStack.addAll(state.instructionStack);
    fValueStack.clear();
    fValueStack.addAll(state.valueStack);
    // The result takes the place of the value the interrupted call would have pushed, so the
    // instruction that consumes it finds it on top.
    fValueStack.push(result);
    return execute();
  }

  /**
   * Pops and visits one instruction at a time until no work is left. A visit may push values, push
   * more instructions, or throw.
   */
  private Object execute() throws IvyScriptRuntimeException {
    while (!fInstructionStack.isEmpty()) {
      try {
        Instruction nextInstr = fInstructionStack.pop();
        if (fBreakpointManager != null) {
          // The breakpoint context is given the live stacks, after the current instruction has
          // been popped and before it runs.
          fBreakpointManager.breakIfNecessary(new IvyScriptBreakpointContext(
                  nextInstr, fContext, fValueStack, fInstructionStack, fClassRepository));
        }
        nextInstr.acceptInstructionVisitor(this);
      } catch (IvyScriptRuntimeException ex) {
        // Either rearranges the stacks so execution goes on at a handler, or rethrows, which ends
        // this loop and leaves execute.
        handleException(ex, fScript);
      }
    }
    // Blocks insert a Clear before each statement, so normally only the last expression's value
    // survives; two leftover values mean the stacks went out of step.
    if (fValueStack.size() > 1) {
      throw new IllegalStateException("Result must contain at most one value at end of script");
    }
    // An empty value stack gives null. A NullWrapper left on top is returned as it is, not
    // unwrapped.
    return fValueStack.size() > 0 ? fValueStack.pop() : null;
  }

  /**
   * Values of the failed expression are dropped; pending instructions are discarded one by one.
   * Scope ADD markers and ordinary instructions are simply thrown away.
   */
  private void handleException(IvyScriptRuntimeException ex, IIvyScriptInstruction script) throws IvyScriptRuntimeException {
    // remove instructions till a catch, a context removal, a finally or the end of the stack is reached
    fValueStack.clear();
    while (!fInstructionStack.isEmpty()) {
      Instruction instr = fInstructionStack.pop();
      if (instr instanceof ControlInstructionCatch) {
        // The exception goes on the value stack, where the catch instruction checks for it, and
        // the catch is pushed back so it runs next.
        fValueStack.push(ex);
        fInstructionStack.push(instr);
        return;
      } else if (instr instanceof ControlInstructionContext) {
        if (((ControlInstructionContext) instr).removeContext) {
          // The scope is closed first and the exception raised again afterwards, so unwinding goes
          // on from the outer scope with the context restored.
          fInstructionStack.push(new ControlInstructionThrow(ex));
          fInstructionStack.push(instr);
          return;
        }
      } else if (instr instanceof ControlInstructionFinally) {
        // The finally block runs first; the Throw beneath it then re-raises the exception so
        // unwinding continues past this try.
        fInstructionStack.push(new ControlInstructionThrow(ex));
        fInstructionStack.push(instr);
        return;
      }
    }
    if (fInstructionStack.isEmpty()) {
      // No handler found: the root script is recorded on the exception before it leaves execute.
      ex.setBlockInstruction(script);
      throw ex;
    }
  }

  /**
   * Polled at the start of most visits, so an abort request takes effect at the next instruction
   * step, not in the middle of one.
   */
  void shouldAbort() throws AbortException {
    if (fAborter != null && fAborter.shouldAbort()) {
      throw new AbortException();
    }
  }

  @Override
  public void visitControlInstructionClear(ControlInstructionClear instruction) {
    // Discards values left by the previous statement so they don't pile up across a block or loop.
    fValueStack.clear();
  }

  @Override
  public void visitControlInstructionCloneTop(ControlInstructionCloneTop instruction) {
    // Pops the top value and pushes it back multiplyCount times: a count of 2 duplicates it, a
    // count of 0 just drops it.
    Object topElement = fValueStack.pop();
    for (int i = 0; i < instruction.multiplyCount; i++) {
      fValueStack.push(topElement);
    }
  }

  @Override
  public void visitControlInstructionContext(ControlInstructionContext instruction) {
    // ADD opens a nested scope of the same kind around the current one; REMOVE goes back to the
    // enclosing scope.
    if (instruction.addContext) {
      if (fContext instanceof Context) {
        fContext = new Context((Context) fContext);
      } else if (fContext instanceof ReadOnlyContext) {
        fContext = new ReadOnlyContext(fContext);
      } else {
        // Only Context and ReadOnlyContext can be nested; any other context type fails here.
        throw new IllegalArgumentException("Unknown context type: " + fContext.getClass());
      }
    } else {
      fContext = fContext.getOuterContext();
    }
  }

  @Override
  public void visitControlInstructionType(ControlInstructionType instruction) throws IvyScriptRuntimeException {
    try {
      Object obj = fValueStack.pop();
      switch (instruction.typeOperator) {
        case INSTANCEOF:
          // Pushes a Boolean for the tested value.
          fValueStack.push(instruction.type.isInstance(obj));
          break;
        case AS:
          // A cast of null yields a NullWrapper of the target type, so later lookups on the result
          // use the cast type.
          if (obj instanceof NullWrapper || obj == null) {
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

  @Override
  public void visitControlInstructionSetVariable(ControlInstructionSet instruction) throws IvyScriptRuntimeException {
    shouldAbort();
    try {
      // Peeked, not popped: the assigned value stays as the result of the assignment expression,
      // so it can be used again as in a chained assignment.
      Object value = fValueStack.peek();
      value = value instanceof NullWrapper ? null : value;
      fContext.setObject(instruction.memberName, value);
    } catch (Throwable th) {
      wrapException(th, instruction);
    }
  }

  @Override
  public void visitControlInstructionSetField(ControlInstructionSet instruction) throws IvyScriptRuntimeException {
    shouldAbort();
    try {
      // The target was evaluated after the value, so it sits on top and the value lies below it.
      Object target = fValueStack.pop();
      if (target == null || target instanceof NullWrapper) {
        throw new NullPointerException();
      }
      IIvyClass<?> ivyClass = getIvyClassFor(target);
      IIvyField field = ivyClass.getField(instruction.memberName);
      if (field == null) {
        throw new IvyScriptFieldNotFoundException(ivyClass, instruction.memberName);
      }
      // Peeked for the same reason as a variable set: the stored value remains the expression's
      // result.
      Object value = fValueStack.peek();
      field.set(target, value instanceof NullWrapper ? null : value);
    } catch (Throwable th) {
      wrapException(th, instruction);
    }
  }

  @Override
  public void visitControlInstructionGetVariable(ControlInstructionGet instruction) throws IvyScriptRuntimeException {
    shouldAbort();
    try {
      // Used to read the variable in a compound assignment; unlike a normal variable read, the
      // value is not passed through the adapter rules.
      Object value = fContext.getObject(instruction.memberName);
      if (value == null) {
        // An unset variable becomes a NullWrapper of its declared type, so the following operator
        // method can still be found.
        value = new NullWrapper(fContext.getVariableType(instruction.memberName));
      }
      fValueStack.push(value);
    } catch (Throwable th) {
      wrapException(th, instruction);
    }
  }

  @Override
  public void visitControlInstructionGetField(ControlInstructionGet instruction) throws IvyScriptRuntimeException {
    shouldAbort();
    try {
      Object target = fValueStack.pop();
      if (target == null) {
        throw new NullPointerException();
      }
      // Auto-initialization stores a new instance into the parent, which is impossible when the
      // parent is only a typed null.
      if (target instanceof NullWrapper && instruction.autoInitialize) { // auto initialization needs a real parent object
        throw new NullPointerException();
      }

      IIvyClass<?> ivyClass = getIvyClassFor(target);
      IIvyField field = ivyClass.getField(instruction.memberName);
      if (field == null) {
        throw new IvyScriptFieldNotFoundException(ivyClass, instruction.memberName);
      }
      Object value;
      // A NullWrapper parent still lets the field be looked up through the wrapper's type, but the
      // value read is always null.
      if (target instanceof NullWrapper) { // null class but maybe other field type
        value = null;
      } else if (field instanceof BeanPropertyField) {
        value = getBeanPropertyValue((BeanPropertyField) field, target);
      } else {
        value = field.get(target);
      }
      // A null field value becomes either a fresh auto-initialized instance or the default object
      // for the field's Java type; if neither exists, it becomes a NullWrapper of the field type.
      if (value == null) {
        IIvyClass<?> fieldType = field.getType();
        if (instruction.autoInitialize) {
          value = fieldType.newAutoInitializedInstance();
        } else {
          value = IvyDefaultValues.getDefaultObject(fieldType.getJavaClass());
        }
        if (value == null) {
          value = new NullWrapper(fieldType);
        } else if (!(value instanceof NullWrapper) && instruction.autoInitialize) {
          // Writing the new instance back to the field means the next read returns the same object
          // instead of creating another.
          field.set(target, value);
        }
      }
      if (!(value instanceof NullWrapper)) {
        // Real values are converted to their script representation through the adapter rules;
        // typed nulls are left unchanged.
        value = IvyAdapterRuleRepository.getInstance().mapToIvy(value);
      }
      fValueStack.push(value);
    } catch (Throwable th) {
      wrapException(th, instruction);
    }
  }

  /**
   * Delegates directly to the field; kept separate so bean property reads take their own path.
   */
  private Object getBeanPropertyValue(BeanPropertyField field, Object target) throws IvyScriptException {
    return field.get(target);
  }

  @Override
  public void visitControlInstructionInvoke(ControlInstructionInvoke instruction) throws IvyScriptRuntimeException {
    shouldAbort();
    try {
      Object callResult = null;
      switch (instruction.invokeType) {
        case FUNCTION:
          EvaluatedArguments args = getEvaluatedArguments(instruction.argumentCount);
          // First lookup uses the static types of null arguments (from their NullWrappers). Only
          // if that fails and some argument is null is a second lookup tried with null in those
          // positions. Example: f(s) with s an unset String variable tries [String], then [null].
          IIvyFunction function = fFunctionRepository.getFunction(instruction.callableName, args.argTypesNotNull);
          if (function == null) {
            if (args.hasNulls) {
              function = fFunctionRepository.getFunction(instruction.callableName, args.argTypesMaybeNull);
            }
            if (function == null) {
              throw new IvyScriptFunctionNotFoundException(instruction.callableName, args.argTypesMaybeNull);
            }
          }

          callResult = getReturnValue(function.getReturnType(), function.invoke(args.argValues));
          break;

        case METHOD:
          // The receiver was evaluated after the arguments, so it is on top and is popped before
          // them.
          Object receiver = fValueStack.pop();
          IIvyClass<?> ivyClass = getIvyClassFor(receiver);
          // A static receiver or typed-null receiver still gave the class for the lookup; a null
          // receiver is passed on as plain null.
          receiver = receiver instanceof NullWrapper ? null : receiver;

          args = getEvaluatedArguments(instruction.argumentCount);
          IIvyMethod method = ivyClass.getMethod(instruction.callableName, args.argTypesNotNull);
          if (method == null) {
            if (args.hasNulls) {
              method = ivyClass.getMethod(instruction.callableName, args.argTypesMaybeNull);
            }
            if (method == null) {
              // With a null receiver, a failed lookup is reported as a null dereference, not as a
              // missing method.
              throw receiver == null
                      ? new NullPointerException("Receiver of method '" + instruction.callableName + "' is null")
                      : new IvyScriptMethodNotFoundException(ivyClass, instruction.callableName, args.argTypesMaybeNull);
            }
          }
          IIvyClass<?> returnType = method.getReturnType();

          // A null or void result becomes a default value or typed null of the declared return
          // type.
          callResult = getReturnValue(returnType, method.invoke(receiver, args.argValues));
          break;

        case CONSTRUCTOR:
          args = getEvaluatedArguments(instruction.argumentCount);
          IIvyConstructor constructor = instruction.constructorType.getConstructor(args.argTypesNotNull);
          if (constructor == null) {
            if (args.hasNulls) {
              constructor = instruction.constructorType.getConstructor(args.argTypesMaybeNull);
            }
            if (constructor == null) {
              throw new IvyScriptConstructorNotFoundException(instruction.constructorType, args.argTypesNotNull);
            }
          }
          // Unlike function and method results, the new instance is pushed without going through
          // getReturnValue.
          callResult = constructor.newInstance(args.argValues);
          break;
      }
      fValueStack.push(callResult);
    } catch (Throwable th) {
      wrapException(th, instruction);
    }
  }

  /**
   * Arguments were pushed left to right, so they are popped from last to first and stored back in
   * their original positions. A zero count returns the shared empty instance.
   */
  private EvaluatedArguments getEvaluatedArguments(int argumentCount) {
    if (argumentCount == 0) {
      return EvaluatedArguments.EMPTY;
    }

    Object[] argValues = new Object[argumentCount];
    for (int i = argValues.length - 1; i >= 0; i--) {
      argValues[i] = fValueStack.pop();
    }
    return new EvaluatedArguments(argValues, fClassRepository);
  }

  @Override
  public void visitControlInstructionSelect(ControlInstructionSelect instruction) {
    shouldAbort();
    // The value the condition left is popped; with no else branch and a false condition nothing
    // runs.
    boolean condition = (Boolean) fValueStack.pop();
    if (condition) {
      fInstructionStack.push(instruction.ifExpr);
    } else if (instruction.elseExpr != null) {
      fInstructionStack.push(instruction.elseExpr);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public void visitControlInstructionMakeList(ControlInstructionMakeList instruction) throws IvyScriptRuntimeException {
    shouldAbort();
    try {
      ch.veltavan.ivy.scripting.objects.List<Object> list = (ch.veltavan.ivy.scripting.objects.List<Object>) instruction.listType.newInstance();
      // Elements come off the stack last first, hence the reverse. Example: [1, 2, 3] pops 3, 2,
      // 1, and reversing gives 1, 2, 3.
      for (int i = 0; i < instruction.listSize; i++) {
        list.add(fValueStack.pop());
      }
      Collections.reverse(list);
      fValueStack.push(list);
    } catch (Exception ex) {
      wrapException(ex, instruction);
    }
  }

  @Override
  public void visitControlInstructionConditional(ControlInstructionConditional instruction) {
    // Short-circuit: AND with true and OR with false evaluate the second operand, whose value
    // becomes the result. The other two cases push the first operand's value and never evaluate
    // the second.
    boolean result = (Boolean) fValueStack.pop();
    if (result) {
      switch (instruction.condOp) {
        case AND:
          fInstructionStack.push(instruction.condExpr);
          break;
        case OR:
          fValueStack.push(result);
          break;
      }
    } else {
      switch (instruction.condOp) {
        case AND:
          fValueStack.push(result);
          break;
        case OR:
          fInstructionStack.push(instruction.condExpr);
          break;
      }
    }
  }

  @Override
  public void visitControlInstructionLoop(ControlInstructionLoop instruction) {
    // A loop with no condition keeps going until a break unwinds it.
    boolean loopAgain = instruction.loopCondition == null ? true : (Boolean) fValueStack.pop();
    if (loopAgain) {
      // Pushed in reverse of running order: block, then increment, then a Clear that drops the
      // increment's value, then condition, then this loop again to read the condition.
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

  @Override
  public void visitControlInstructionForEach(ControlInstructionLoop instruction) throws IvyScriptRuntimeException {
    // The iterator is created on the first visit from the evaluated collection and stored on this
    // loop instruction, so later visits continue the same iteration.
    if (instruction.loopIterator == null) {
      try {
        instruction.loopIterator = createIterator(fValueStack.pop());
      } catch (IvyScriptWrongExpressionTypeException ex) {
        wrapException(ex, instruction);
      }
    }
    if (instruction.loopIterator.hasNext()) {
      // Each round pushes the next element, assigns it to the loop variable, runs the body and
      // comes back here. When the iterator is exhausted nothing is pushed and the loop ends.
      fValueStack.push(instruction.loopIterator.next());
      fInstructionStack.push(instruction);
      fInstructionStack.push(instruction.loopBlock);
      fInstructionStack.push(instruction.loopAssign);
    }
  }

  /**
   * Arrays of any component type are walked by ArrayIterator; any other non-iterable value is
   * rejected.
   */
  private Iterator<?> createIterator(Object collection) throws IvyScriptWrongExpressionTypeException {
    if (collection instanceof Iterable) {
      return ((Iterable<?>) collection).iterator();
    } else if (collection == null) {
      return EMPTY_ITERABLE.iterator();
    } else if (collection.getClass().isArray()) {
      return new ArrayIterator(collection);
    } else {
      throw new IvyScriptWrongExpressionTypeException(collection, IvyScriptWrongExpressionTypeException.Type.ITERABLE);
    }
  }

  @Override
  public void visitControlInstructionCatch(ControlInstructionCatch instruction) throws IvyScriptRuntimeException {
    // On the normal path the try block leaves no exception on top, so every catch clause is
    // skipped.
    if (fValueStack.isEmpty() || !(fValueStack.peek() instanceof IvyScriptRuntimeException)) {
      // no exception: omit all catch blocks
      return;
    }

    // check the exception class ...
    IvyScriptRuntimeException ex = (IvyScriptRuntimeException) fValueStack.pop();
    // The runtime exception wraps what actually failed; an invocation wrapper with a cause is
    // unwrapped one level further so catch types match the exception thrown by the invoked code.
    Throwable th = ex.getCause();
    if ((th.getCause() != null) && ((th instanceof IvyScriptInvocationException))) {
      th = th.getCause();
    }
    // Clauses are checked in declaration order and the first match wins; a clause with no
    // declaration matches any exception.
    for (Pair<InstructionDeclareVariable, InstructionBlock> pair : instruction.fCatchBlocks) {
      InstructionDeclareVariable exceptDecl = pair.getLeft();
      InstructionBlock catchBlock = pair.getRight();
      IIvyClass<?> exceptionClass = null;
      if (exceptDecl != null) { // otherwise we have a bare block
        exceptionClass = exceptDecl.getType(fClassRepository);
      }

      // match if nothing is declared or the exception is an instance
      // of the declared class (meaning thrown class is derived from declared)
      if (exceptDecl == null) {
        // bare block
        fInstructionStack.push(catchBlock);
        // A bare catch block runs with no exception variable and no scope of its own.
        return;
      } else if (exceptionClass != null && exceptionClass.isInstance(th)) {
        // push exception value
        fValueStack.push(th);
        // the catch block runs in its own context, removed afterwards
        fInstructionStack.push(ControlInstructionContext.REMOVE);

        // Runs as: ADD scope, declare the variable, assign the exception still on the value stack,
        // run the block, REMOVE scope.
        fInstructionStack.push(catchBlock);
        ControlInstructionSet setVar = new ControlInstructionSet(exceptDecl);
        fInstructionStack.push(setVar);
        // ... declare the exception variable, then assign the exception to it ...
        fInstructionStack.push(exceptDecl);

        fInstructionStack.push(ControlInstructionContext.ADD);
        return;
      }
    }
    // no catch block found, rethrow exception
    throw ex;
  }

  @Override
  public void visitControlInstructionThrow(ControlInstructionThrow instruction) throws IvyScriptRuntimeException {
    // Restarts unwinding from this point; placed below a finally block or a scope removal during
    // exception handling.
    throw instruction.exception;
  }

  @Override
  public void visitControlInstructionFinally(ControlInstructionFinally instruction) {
    // Reached after the try and catch on the normal path, or with a Throw beneath it when an
    // exception is pending.
    fInstructionStack.push(instruction.fFinallyBlock);
  }

  @Override
  public Object visitInstructionList(InstructionCreateList instruction) {
    shouldAbort();
    // do it in reverse order
    fInstructionStack.push(new ControlInstructionMakeList(instruction, fClassRepository));
    for (int i = instruction.elements.length - 1; i >= 0; i--) {
      fInstructionStack.push(instruction.elements[i]);
    }
    return null;
  }

  @Override
  public Boolean visitInstructionConditionalOp(InstructionConditionalOp instruction) {
    shouldAbort();
    // The first operand runs, then the conditional control decides whether the second one runs.
    fInstructionStack.push(new ControlInstructionConditional(instruction));
    fInstructionStack.push(instruction.first);
    return null;
  }

  @Override
  public Object visitInstructionConditional(InstructionConditional instruction) {
    shouldAbort();
    // The condition runs first; the select then pops its Boolean and pushes the chosen branch.
    fInstructionStack.push(new ControlInstructionSelect(instruction));
    fInstructionStack.push(instruction.condition);
    return null;
  }

  @Override
  public Object visitInstructionBlock(InstructionBlock instruction) {
    shouldAbort();
    if (instruction.needsOwnContext) {
      // Running order: ADD (if needed), then Clear before each element, then REMOVE. Each
      // statement starts with an empty value stack, and only the last statement's value stays as
      // the block's result.
      fInstructionStack.push(ControlInstructionContext.REMOVE);
    }
    for (int i = instruction.elements.length - 1; i >= 0; i--) {
      fInstructionStack.push(instruction.elements[i]);
      fInstructionStack.push(ControlInstructionClear.INSTANCE);
    }
    if (instruction.needsOwnContext) {
      fInstructionStack.push(ControlInstructionContext.ADD);
    }
    return null;
  }

  @Override
  public Object visitInstructionLoop(InstructionLoop instruction) {
    shouldAbort();
    // A variable declared in the init gets a scope around the whole loop; the REMOVE lies below
    // the loop instruction, so a break still closes it.
    if (instruction.init instanceof InstructionDeclareVariable) {
      fInstructionStack.push(ControlInstructionContext.REMOVE);
    }
    // Running order: init, condition, then the loop instruction, which reads the condition's
    // value.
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

  @Override
  public Object visitInstructionForEach(InstructionForEach instruction) {
    shouldAbort();
    // Running order: ADD, declare the loop variable with no initial value, evaluate the
    // collection, loop, REMOVE.
    if (instruction.varTypeName != null) { // declares its own loop variable
      fInstructionStack.push(ControlInstructionContext.REMOVE);
    }
    fInstructionStack.push(new ControlInstructionLoop(instruction));
    fInstructionStack.push(instruction.collection);
    if (instruction.varTypeName != null) {
      fInstructionStack.push(new InstructionDeclareVariable(
              instruction.varTypeName,
              instruction.varName,
              null, instruction.getStartPosition(), instruction.getEndPosition() ));
      fInstructionStack.push(ControlInstructionContext.ADD);
    }
    return null;
  }

  @Override
  public Object visitInstructionLoopControl(InstructionLoopControl instruction) {
    shouldAbort();
    // break or continue statement
    // clear stack
    fValueStack.clear();

    // find the 'loop block end' on the control stack
    Instruction instr;
    // Relies on a ControlInstructionLoop being on the stack. Every pending instruction above it,
    // including the rest of the loop body, is discarded; context removals among them still run.
    do {
      // Scope removals found on the way are applied at once, so scopes opened inside the loop body
      // are closed before the loop resumes or ends.
      instr = fInstructionStack.pop();
      if (instr instanceof ControlInstructionContext && ((ControlInstructionContext) instr).removeContext) {
        visitControlInstructionContext((ControlInstructionContext) instr);
      }
    } while (!(instr instanceof ControlInstructionLoop));

    // A break leaves the loop instruction popped, so execution continues with what lay below it,
    // such as the loop's own scope removal.
    if (!instruction.isBreak) {
      // continue, so push back the loop, to execute increment & condition before the next run
      ControlInstructionLoop loopInstr = (ControlInstructionLoop) instr;
      fInstructionStack.push(loopInstr);
      // push condition and increment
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

  @Override
  public Object visitInstructionConstant(InstructionConstant instruction) {
    // Returns what push returns; the caller ignores the return value.
    return fValueStack.push(instruction.value);
  }

  @Override
  public Object visitInstructionStaticAccess(InstructionStaticAccess instruction) {
    // A class name used as a receiver; getIvyClassFor resolves it by name, so a method call on it
    // looks up members of that class.
    return fValueStack.push(new StaticAccess(instruction.className));
  }

  @Override
  public Object visitInstructionGetVariable(InstructionGetVariable instruction) throws IvyScriptRuntimeException {
    shouldAbort();
    try {
      Object value;
      if (instruction.autoInitialize) {
        // The auto-initializing read lets a member chain start from a variable that has no value
        // yet.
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
      return null;
    } catch (Throwable th) {
      // Any failure, including one that is already a script runtime exception, is wrapped again
      // with this instruction.
      throw new IvyScriptRuntimeException(th, instruction);
    }
  }

  @Override
  public Object visitInstructionSetVariable(InstructionSetVariable instruction) {
    shouldAbort();
    // plain assignment:
    // -> value
    // compound assignment:
    // -> get(variable) op value
    fInstructionStack.push(new ControlInstructionSet(instruction));
    // A compound assignment such as x op= v becomes a call of the operator's method on the current
    // value of x with v as argument, and its result is assigned.
    if (instruction.operator != AssignmentOperator.ASSIGN) {
      Instruction preAssignOp = new InstructionInvokeMethod(
              new ControlInstructionGet(instruction),
              instruction.operator.toMethodName(),
              instruction.value, instruction.getStartPosition(), instruction.getEndPosition());
      fInstructionStack.push(preAssignOp);
    } else { // =
      fInstructionStack.push(instruction.value);
    }
    return null;
  }

  @Override
  public Object visitInstructionIncrementVariable(InstructionIncrementVariable instruction) throws IvyScriptRuntimeException {
    shouldAbort();
    try {
      // Increments via the "+" method of the value's class with an integer argument. Example: x =
      // 5, increment 1, suffix: x becomes 6 and 5 is pushed; prefix pushes 6.
      Object oldValue = fContext.getObjectOrNull(instruction.variableName);
      IIvyClass<?> ivyClass = getIvyClassFor(oldValue);
      IIvyMethod method = ivyClass.getMethod("+", INTEGER_TYPE);
      if (method == null) {
        throw new IvyScriptMethodNotFoundException(ivyClass, "+", INTEGER_TYPE);
      }
      Object newValue = method.invoke(oldValue, new Object[]{instruction.incr});
      fContext.setObject(instruction.variableName, newValue);
      fValueStack.push(instruction.prefix ? newValue : oldValue);
      return null;
    } catch (Throwable th) {
      return wrapException(th, instruction);
    }
  }

  @Override
  public Object visitInstructionInvokeFunction(InstructionInvokeFunction instruction) {
    shouldAbort();
    fInstructionStack.push(new ControlInstructionInvoke(instruction));
    // Arguments run left to right, leaving their values in order for the invoke to pop.
    for (int i = instruction.elements.length - 1; i >= 0; i--) {
      fInstructionStack.push(instruction.elements[i]);
    }
    return null;
  }

  @Override
  public Object visitInstructionInvokeConstructor(InstructionInvokeConstructor instruction) {
    shouldAbort();
    // The class repository is passed so the invoke can resolve the constructor's type.
    fInstructionStack.push(new ControlInstructionInvoke(instruction, fClassRepository));
    for (int i = instruction.elements.length - 1; i >= 0; i--) {
      fInstructionStack.push(instruction.elements[i]);
    }
    return null;
  }

  @Override
  public Object visitInstructionInvokeMethod(InstructionInvokeMethod instruction) {
    shouldAbort();
    // the receiver is evaluated first, then the arguments, then the invocation

    fInstructionStack.push(new ControlInstructionInvoke(instruction));
    // Pushed below the arguments, so all arguments run first, left to right, and the receiver runs
    // last, leaving it on top for the METHOD case to pop.
    fInstructionStack.push(instruction.receiver);
    for (int i = instruction.elements.length - 1; i >= 0; i--) {
      fInstructionStack.push(instruction.elements[i]);
    }
    return null;
  }

  @Override
  public Object visitInstructionTypeOperation(InstructionTypeOperation instruction) {
    shouldAbort();
    // The object expression runs first, then the type check or cast on its value.
    fInstructionStack.push(new ControlInstructionType(instruction, fClassRepository));
    fInstructionStack.push(instruction.object);
    return null;
  }

  /**
   * A null or void result becomes the default script object of the return type, or a NullWrapper
   * of that type when there is no default; other results are mapped through the adapter rules.
   */
  private Object getReturnValue(IIvyClass<?> resultType, Object result) {
    if (result == null) {
      // The call returned nothing (void) or null.
      // Return the default Ivy object of the return type; if there is none,
      // return a null object with the correct return type.
      result = getDefaultIvyObject(resultType);
      if (result == null) {
        return new NullWrapper(resultType);
      }
    } else {
      // map the result object to its Ivy representation
      result = IvyAdapterRuleRepository.getInstance().mapToIvy(result);
    }
    return result;
  }

  @Override
  public Object visitInstructionGetField(InstructionGetField instruction) {
    shouldAbort();
    fInstructionStack.push(new ControlInstructionGet(instruction));
    // The target runs first; the field read then pops it.
    fInstructionStack.push(instruction.target);
    return null;
  }

  @Override
  public Object visitInstructionSetField(InstructionSetField instruction) {
    shouldAbort();
    fInstructionStack.push(new ControlInstructionSet(instruction));
    // Running order: value, then target, then the set. For a compound assignment the target
    // expression also runs inside the field read, so it is evaluated twice.
    fInstructionStack.push(instruction.target);

    if (instruction.operator != AssignmentOperator.ASSIGN) {
      Instruction preAssignOp = new InstructionInvokeMethod(
              new InstructionGetField(instruction.target, instruction.fieldName,
                      instruction.getStartPosition(), instruction.getEndPosition()),
              instruction.operator.toMethodName(),
              instruction.value, instruction.getStartPosition(), instruction.getEndPosition());
      fInstructionStack.push(preAssignOp);
    } else { // =
      fInstructionStack.push(instruction.value);
    }
    return null;
  }

  @Override
  public Object visitInstructionIncrementField(InstructionIncrementField instruction) {
    shouldAbort();
    // Prefix running order: increment constant, target, field read, invoke, target, set. The
    // invoke leaves the new value, the set peeks it, so the new value is the result.
    if (instruction.prefix) {
      fInstructionStack.push(new ControlInstructionSet(instruction));
      fInstructionStack.push(instruction.target);
      fInstructionStack.push(new ControlInstructionInvoke(instruction));
      fInstructionStack.push(new ControlInstructionGet(instruction, true));
      fInstructionStack.push(instruction.target);
      fInstructionStack.push(new InstructionConstant(instruction.incr, -1, -1));
    } else { // suffix
      // Suffix run order: target, get (old value), incr, target, get (old value), invoke, target,
      // set, CONSUME_ONE. The first get keeps a copy of the old value below the sum. The set stores
      // the new value by peeking, and CONSUME_ONE then pops it, so the old value is the result.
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

  @Override
  public Object visitInstructionDeclareVariable(InstructionDeclareVariable instruction) throws IvyScriptRuntimeException {
    shouldAbort();
    try {
      IIvyClass<?> type = instruction.getType(fClassRepository);
      // The variable is declared before its initializer runs; the set then assigns the value the
      // initializer leaves and keeps it on the stack.
      fContext.declareVariable(instruction.varName, type);
      if (instruction.initValue != null) {
        fInstructionStack.push(new ControlInstructionSet(instruction));
        fInstructionStack.push(instruction.initValue);
      }
      return null;
    } catch (Throwable th) {
      return wrapException(th, instruction);
    }
  }

  @Override
  public Object visitInstructionTryCatchFinally(InstructionTryCatchFinally instruction) {
    shouldAbort();
    // Running order: main block, then the catch check, then the finally. On an exception,
    // handleException stops at whichever of these comes first.
    if (instruction.finallyBlock != null) {
      fInstructionStack.push(new ControlInstructionFinally(instruction));
    }
    if (instruction.catchBlocks != null) {
      fInstructionStack.push(new ControlInstructionCatch(instruction));
    }
    fInstructionStack.push(instruction.mainBlock);
    return null;
  }

  private IIvyClass<?> getIvyClassFor(Object object) {
    if (object instanceof NullWrapper) {
      IIvyClass<?> type = ((NullWrapper) object).type;
      // A NullWrapper without a static type falls back to the repository's null class.
      return type != null ? type : fClassRepository.getNullClass();
    } else if (object instanceof StaticAccess) {
      return fClassRepository.getIvyClassForName(((StaticAccess) object).className);
    } else {
      return fClassRepository.getIvyClassOf(object);
    }
  }

  /**
   * Never returns normally. Abort and existing script runtime exceptions pass through unchanged;
   * anything else is wrapped with the instruction where it happened. The Object return type lets
   * callers write it as a return.
   */
  private static Object wrapException(Throwable th, Instruction instruction) throws IvyScriptRuntimeException {
    if (th instanceof AbortException) {
      throw (AbortException) th;
    } else if (th instanceof IvyScriptRuntimeException) {
      throw (IvyScriptRuntimeException) th;
    } else {
      throw new IvyScriptRuntimeException(th, instruction);
    }
  }

  private static Object getDefaultIvyObject(IIvyClass<?> ivyClass) {
    MetaType<?> type = ivyClass.getMetaType();
    // When a default adapter rule exists for the type, the default is taken for the rule's target
    // type instead.
    IIvyAdapterRule<?, ?> rule = IvyAdapterRuleRepository.getInstance().getDefaultRule(type);
    if (rule != null) {
      type = rule.getTargetType();
    }
    return IvyDefaultValues.getDefaultObject(type.getJavaClass());
  }

  /**
   * The two type lists differ only where an argument is a typed null: the first holds the
   * wrapper's static type there, the second holds null.
   */
  private static class EvaluatedArguments {

    Object[] argValues;
    List<IIvyClass<?>> argTypesNotNull;
    List<IIvyClass<?>> argTypesMaybeNull;
    boolean hasNulls;

    /**
     * Shared for calls without arguments; it has no nulls.
     */
    static final EvaluatedArguments EMPTY = new EvaluatedArguments();

    private EvaluatedArguments() {
      argValues = new Object[0];
      argTypesNotNull = Collections.emptyList();
      argTypesMaybeNull = Collections.emptyList();
    }

    EvaluatedArguments(Object[] _values, IIvyScriptClassRepository classRepository) {
      argValues = _values;
      argTypesNotNull = new ArrayList<>(argValues.length);
      argTypesMaybeNull = new ArrayList<>(argValues.length);
      for (int i = 0; i < argValues.length; i++) {
        Object object = argValues[i];
        if (object instanceof NullWrapper) {
          argTypesNotNull.add(((NullWrapper) object).type);
          argTypesMaybeNull.add(null);
          // Typed nulls are replaced by plain null in the given array, so the invoked code
          // receives null, not the wrapper.
          argValues[i] = null;
          hasNulls = true;
        } else {
          IIvyClass<?> type = classRepository.getIvyClassOf(object);
          argTypesNotNull.add(type);
          argTypesMaybeNull.add(type);
        }
      }
    }
  }

  /**
   * Thrown when the aborter requests it; wrapException passes it through unchanged.
   */
  @SuppressWarnings("serial")
  public static class AbortException extends IvyRuntimeException {
  }

  /**
   * The state of a run, kept so that the run can go on later: script, context and copies of both
   * stacks.
   */
  public static class InterpreterState {

    private final Instruction script;
    private final IIvyScriptContext context;
    private final List<Instruction> instructionStack;
    private final List<Object> valueStack;

    InterpreterState(IvyScriptEnginePerformer performer) {
      script = performer.fScript;
      context = performer.fContext;
      // The stacks are copied into new lists so the performer can go on running without changing
      // the saved state. The context is kept as the same reference.
      instructionStack = new ArrayList<>(performer.fInstructionStack);
      valueStack = new ArrayList<>(performer.fValueStack);
    }

    public IIvyScriptContext getContext() {
      return context;
    }
  }
}
