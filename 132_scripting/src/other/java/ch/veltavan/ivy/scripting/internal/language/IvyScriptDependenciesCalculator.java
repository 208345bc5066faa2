/*
 * Collects the Java classes behind the types that instruction checking yields for an expression.
 * Each visit override lets the superclass checker compute the instruction's type, records that
 * type through addDependency, and returns it unchanged, so the checking result is the same as in
 * the superclass. check is the entry point: it empties the set, runs the checking, and drops any
 * null entry, and getDependencies then returns what was gathered. The set is per-instance state,
 * so each call to check replaces the result of the previous one.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.function.IvyFunctionRepository;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IArrayClass;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IJavaListClass;
import ch.veltavan.ivy.scripting.types.ITupleClass;
import ch.veltavan.ivy.scripting.types.impl.StaticIvyType;

import java.util.HashSet;
import java.util.Set;

/**
 * This checker browses through the instructions and calculates the Java classes 
 * used by this expression.
 *
 */
public class IvyScriptDependenciesCalculator extends IvyScriptInstructionChecker {
	
	/**
	 * Filled during one check and cleared at the start of the next. Because it is a HashSet, a
	 * class met by many instructions is stored once.
	 */
	Set<Class<?>> dependencies = new HashSet<Class<?>>();

	public IvyScriptDependenciesCalculator(IIvyScriptClassRepository _classRepository, IvyFunctionRepository _functionManager, Context _context) {
		super(_classRepository, _functionManager, _context);
	}
	
	/**
	 * Every override below follows this pattern: delegate to the checker, record the type it
	 * returns, and return that type unchanged. A list type is not stored itself; addDependency
	 * unwraps it to its member class.
	 */
	@Override
	public IIvyClass<?> visitInstructionList(InstructionCreateList instruction) throws IvyScriptRuntimeException {
		IIvyClass<?> clazz = super.visitInstructionList(instruction);
		addDependency(clazz);
		return clazz;
	}

	@Override
	public IIvyClass<?> visitInstructionConditionalOp(InstructionConditionalOp instruction) {
		// If the superclass returns null for an instruction, addDependency records nothing for it.
		IIvyClass<?> clazz = super.visitInstructionConditionalOp((InstructionConditionalOp) instruction);
		addDependency(clazz);
		return clazz;
	}

	@Override
	public IIvyClass<?> visitInstructionConditional(InstructionConditional instruction) {
		IIvyClass<?> clazz = super.visitInstructionConditional((InstructionConditional) instruction);
		addDependency(clazz);
		return clazz;
	}

	@Override
	public IIvyClass<?> visitInstructionBlock(InstructionBlock instruction) {
		IIvyClass<?> clazz = super.visitInstructionBlock((InstructionBlock) instruction);
		addDependency(clazz);
		return clazz;
	}

	@Override
	public IIvyClass<?> visitInstructionLoop(InstructionLoop instruction) throws IvyScriptRuntimeException {
		IIvyClass<?> clazz = super.visitInstructionLoop((InstructionLoop) instruction);
		addDependency(clazz);
		return clazz;
	}

	@Override
	public IIvyClass<?> visitInstructionForEach(InstructionForEach instruction) throws IvyScriptRuntimeException {
		IIvyClass<?> clazz = super.visitInstructionForEach((InstructionForEach) instruction);
		addDependency(clazz);
		return clazz;
	}

	@Override
	public IIvyClass<?> visitInstructionLoopControl(InstructionLoopControl instruction) {
		// Loop control is recorded the same way. A null result adds nothing.
		IIvyClass<?> clazz = super.visitInstructionLoopControl((InstructionLoopControl) instruction);
		addDependency(clazz);
		return clazz;
	}

	@Override
	public IIvyClass<?> visitInstructionConstant(InstructionConstant instruction) {
		IIvyClass<?> clazz = super.visitInstructionConstant((InstructionConstant) instruction);
		addDependency(clazz);
		return clazz;
	}

	@Override
	public IIvyClass<?> visitInstructionStaticAccess(InstructionStaticAccess instruction) {
		// If the result is a StaticIvyType, addDependency records the class of its non-static
		// instance, not the static type.
		IIvyClass<?> clazz = super.visitInstructionStaticAccess((InstructionStaticAccess) instruction);
		addDependency(clazz);
		return clazz;
	}

	@Override
	public IIvyClass<?> visitInstructionGetVariable(InstructionGetVariable instruction) {
		IIvyClass<?> clazz = super.visitInstructionGetVariable((InstructionGetVariable) instruction);
		addDependency(clazz);
		return clazz;
	}

	@Override
	public IIvyClass<?> visitInstructionIncrementVariable(InstructionIncrementVariable instruction) {
		IIvyClass<?> clazz = super.visitInstructionIncrementVariable((InstructionIncrementVariable) instruction);
		addDependency(clazz);
		return clazz;
	}

	@Override
	public IIvyClass<?> visitInstructionSetVariable(InstructionSetVariable instruction) {
		IIvyClass<?> clazz = super.visitInstructionSetVariable((InstructionSetVariable) instruction);
		addDependency(clazz);
		return clazz;
	}

	@Override
	public IIvyClass<?> visitInstructionInvokeConstructor(InstructionInvokeConstructor instruction) {
		// Only the type returned for the whole call is recorded here. Other types involved in the
		// call are not added by this method.
		IIvyClass<?> clazz = super.visitInstructionInvokeConstructor((InstructionInvokeConstructor) instruction);
		addDependency(clazz);
		return clazz;
	}

	@Override
	public IIvyClass<?> visitInstructionInvokeMethod(InstructionInvokeMethod instruction) {
		IIvyClass<?> clazz = super.visitInstructionInvokeMethod((InstructionInvokeMethod) instruction);
		addDependency(clazz);
		return clazz;
	}

	@Override
	public IIvyClass<?> visitInstructionTypeOperation(InstructionTypeOperation instruction) {
		IIvyClass<?> clazz = super.visitInstructionTypeOperation((InstructionTypeOperation) instruction);
		addDependency(clazz);
		return clazz;
	}

	@Override
	public IIvyClass<?> visitInstructionInvokeFunction(InstructionInvokeFunction instruction) {
		IIvyClass<?> clazz = super.visitInstructionInvokeFunction((InstructionInvokeFunction) instruction);
		addDependency(clazz);
		return clazz;
	}

	@Override
	public IIvyClass<?> visitInstructionGetField(InstructionGetField instruction) {
		IIvyClass<?> clazz = super.visitInstructionGetField((InstructionGetField) instruction);
		addDependency(clazz);
		return clazz;
	}

	@Override
	public IIvyClass<?> visitInstructionIncrementField(InstructionIncrementField instruction) {
		IIvyClass<?> clazz = super.visitInstructionIncrementField((InstructionIncrementField) instruction);
		addDependency(clazz);
		return clazz;
	}

	@Override
	public IIvyClass<?> visitInstructionSetField(InstructionSetField instruction) {
		IIvyClass<?> clazz = super.visitInstructionSetField((InstructionSetField) instruction);
		addDependency(clazz);
		return clazz;
	}

	@Override
	public IIvyClass<?> visitInstructionDeclareVariable(InstructionDeclareVariable instruction)
			throws IvyScriptRuntimeException {
		IIvyClass<?> clazz = super.visitInstructionDeclareVariable((InstructionDeclareVariable) instruction);
		// The type returned for the declaration is recorded like any expression type.
		addDependency(clazz);
		return clazz;
	}

	@Override
	public IIvyClass<?> visitInstructionTryCatchFinally(InstructionTryCatchFinally instruction)
			throws IvyScriptRuntimeException {
		IIvyClass<?> clazz = super.visitInstructionTryCatchFinally((InstructionTryCatchFinally) instruction);
		// The try statement's own result type is recorded once, after the superclass has checked
		// the whole statement.
		addDependency(clazz);
		return clazz;
	}

	/**
	 * Adds the Java class of the given type to the dependencies, descending
	 * into member types of arrays, lists and tuples and into the non static
	 * instance of static types.
	 */
	private void addDependency(IIvyClass<?> clazz) {
		// Container types are unwrapped recursively and never stored themselves. For an array of
		// lists of String, the chain goes array to list to String, and only String's Java class is
		// added. The instanceof tests run in order, so a type matching more than one is handled by
		// the first.
		if (clazz instanceof IArrayClass) {
			addDependency(((IArrayClass) clazz).getMemberType());
		}
		else if (clazz instanceof IJavaListClass) {
			addDependency(((IJavaListClass) clazz).getMemberClass());
		}
		else if (clazz instanceof ITupleClass) {
			// For a tuple with two members, i takes the values 0 and 1, and each member type is
			// unwrapped on its own.
			ITupleClass tupleClass = (ITupleClass) clazz;
			int memberCount = tupleClass.getMemberCount();
			for (int i = 0; i < memberCount; i++) {
				addDependency(tupleClass.getMemberType(i));
			}
		}
		else if (clazz instanceof StaticIvyType) {
			// The non-static instance is passed back through addDependency, so it is unwrapped
			// like any other type.
			addDependency(((StaticIvyType) clazz).getNonStaticInstance());
		}
		else if (clazz != null && clazz.getJavaClass() != null) {
			// Null types, and types whose getJavaClass is null, add nothing.
			dependencies.add(clazz.getJavaClass());
		}
	}
	
	@Override
	IIvyClass<?> check(Instruction instruction, IIvyClass<?> returnType) {
		// Clearing first makes each check report only the classes of this instruction. An earlier
		// result is lost, so copy it out of getDependencies before checking again.
		dependencies.clear();
		IIvyClass<?> result = super.check(instruction, returnType);
		// Ensures the set handed out has no null entry, whatever was added while checking ran.
		dependencies.remove(null);
		return result;
	}

	/**
	 * Returns the field itself, not a copy. The next check clears it, and changes the caller makes
	 * show up in this instance.
	 */
	public Set<Class<?>> getDependencies() {
		return dependencies;
	}
	
}
