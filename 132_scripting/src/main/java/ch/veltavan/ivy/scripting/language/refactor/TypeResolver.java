/*
 * Resolves types for the refactoring code in two ways. A type name is looked up in the engine's
 * class repository. An instruction is given to a new TypeChecker, which visits it and returns its
 * static type. The engine and context are fixed at construction and shared by both calls.
 */
package ch.veltavan.ivy.scripting.language.refactor;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.function.impl.IvyFunctionRepository;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.language.check.impl.TypeChecker;
import ch.veltavan.ivy.scripting.language.impl.Context;
import ch.veltavan.ivy.scripting.language.impl.Instruction;
import ch.veltavan.ivy.scripting.types.IIvyClass;

/**
 * Resolves a type of an expression
 */
final class TypeResolver {

  private final IIvyScriptEngine engine;
  private final IIvyScriptContext context;

  TypeResolver(IIvyScriptEngine engine, IIvyScriptContext context) {
    this.engine = engine;
    this.context = context;
  }

  IIvyClass<?> resolveType(String typeName) {
    return engine.getClassRepository().getIvyClassForName(typeName);
  }

  IIvyClass<?> resolveType(IIvyScriptInstruction instruction) throws IvyScriptRuntimeException {
    // The checker gets a context that the factory makes from the stored one, not the stored
    // context itself.
    var checkerCntxt = IvyScriptContextFactory.createIvyScriptContext(context);
    // The casts require the engine's function repository to be an IvyFunctionRepository, the new
    // context to be a Context and the instruction to be an Instruction. Other implementations fail
    // with ClassCastException.
    var typeChecker = new TypeChecker(engine.getClassRepository(),
        (IvyFunctionRepository) engine.getFunctionRepository(), (Context) checkerCntxt, "");
    return ((Instruction) instruction).acceptInstructionVisitor(typeChecker);
  }

  IIvyScriptContext context() {
    return context;
  }
}
