/*
 * Rewrites a script so that listed fields of one type, and their get and set accessors, are
 * reached through a new parent field. The Visitor walks the parsed instruction tree as a type
 * checker and registers declared variables in the TypeResolver's context, so that field targets
 * can be typed. It records text replacements in a ScriptRewrite. Field reads and writes whose
 * target resolves to exactly the configured type get the parent field inserted, and accessor calls
 * on a receiver assignable to that type get the parent getter inserted. Failures are stored during
 * the visit and thrown by refactor() before any rewrite is produced.
 */
package ch.veltavan.ivy.scripting.language.refactor;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptClassNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.function.impl.IvyFunctionRepository;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.language.check.impl.TypeChecker;
import ch.veltavan.ivy.scripting.language.impl.Context;
import ch.veltavan.ivy.scripting.language.impl.Instruction;
import ch.veltavan.ivy.scripting.language.impl.InstructionDeclareVariable;
import ch.veltavan.ivy.scripting.language.impl.InstructionGetField;
import ch.veltavan.ivy.scripting.language.impl.InstructionGetVariable;
import ch.veltavan.ivy.scripting.language.impl.InstructionInvokeMethod;
import ch.veltavan.ivy.scripting.language.impl.InstructionSetField;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.text.WordUtils;

final class AddParent extends IvyScriptRefactorer {
  private final String type;
  /**
   * Resolved form of type, filled on first use by Visitor.type() and reused by every later visitor
   * of this instance; null until then.
   */
  private IIvyClass<?> ivyType;
  private final List<String> fieldsToMove;
  private final List<String> methodsToMove;
  private final String newParentField;
  private final String newParentMethod;

  AddParent(IIvyScriptEngine engine, String type, List<String> fieldsToMove, String newParentField,
          MissingTypeStrategy missingTypes) {
    super(engine, missingTypes);
    this.type = type;
    this.fieldsToMove = fieldsToMove;
    this.newParentField = newParentField;
    // Example: fieldsToMove [name, age] gives [getName, setName, getAge, setAge], and
    // newParentField person gives newParentMethod getPerson().
    this.methodsToMove = accessorMethodsFor(fieldsToMove);
    newParentMethod = "get"+WordUtils.capitalize(newParentField)+"()";
  }

  /**
   * Each field yields its getter and then its setter name, capitalized by WordUtils and without
   * parentheses, because they are compared with bare method names.
   */
  private static List<String> accessorMethodsFor(List<String> fields) {
    return fields.stream()
      .flatMap(field -> {
        var capitalize = WordUtils.capitalize(field);
        var get = "get"+capitalize;
        var set = "set"+capitalize;
        return Stream.of(get, set);
      })
      .toList();
  }

  @Override
  protected String refactor(String script, Instruction instruction, Set<String> imports, TypeResolver typeResolver) throws IvyScriptException {
    // A fresh visitor per call, so edits and errors from one script do not carry into the next;
    // the parsed imports are not used here.
    var visitor = new Visitor(script, typeResolver);
    instruction.acceptInstructionVisitor(visitor);
    return visitor.refactor();
  }

  private final class Visitor extends TypeChecker {
    private final ScriptRewrite rewrite;
    private final TypeResolver typeResolver;
    /**
     * Last failure seen during the visit; a later failure replaces an earlier one.
     */
    private IvyScriptException error;

    public Visitor(String script, TypeResolver typeResolver) {
      super(getEngine().getClassRepository(), (IvyFunctionRepository) getEngine().getFunctionRepository(),
              (Context) IvyScriptContextFactory.createIvyScriptContext(typeResolver.context()), script);
      this.typeResolver = typeResolver;
      rewrite = new ScriptRewrite(script);
    }

    String refactor() throws IvyScriptException {
      // Any stored failure aborts the whole refactoring, so a partly rewritten script is never
      // returned.
      if (error != null) {
        throw error;
      }
      return rewrite.rewrite();
    }

    @Override
    public IIvyClass<?> visitInstructionDeclareVariable(InstructionDeclareVariable instruction) throws IvyScriptRuntimeException {
      try {
        // Registering the variable's type lets resolveType later map a read such as in.name to its
        // class; a null type is not registered.
        var varType = instruction.getType(getClassRepository());
        if (varType != null) {
          typeResolver.context().declareVariable(instruction.varName, varType);
        }
      } catch (IvyScriptVariableAlreadyDeclaredException ex) {
        // Recorded rather than thrown, so the visit can finish; refactor() rethrows it.
        error = ex;
      }
      return super.visitInstructionDeclareVariable(instruction);
    }

    @Override
    public IIvyClass<?> visitInstructionGetField(InstructionGetField instruction) {
      // Only the field name is checked here; refact then decides by the resolved type of the
      // target.
      if (fieldsToMove.contains(instruction.fieldName)) {
        Instruction target = instruction.target;
        refactorField(target, instruction.fieldName);
      }
      return super.visitInstructionGetField(instruction);
    }

    @Override
    public IIvyClass<?> visitInstructionSetField(InstructionSetField instruction) {
      if (fieldsToMove.contains(instruction.fieldName)) {
        Instruction target = instruction.target;
        refactorField(target, instruction.fieldName);
      }
      return super.visitInstructionSetField(instruction);
    }

    private void refactorField(Instruction target, String fieldName) {
      // Length of the target text, taken from the span of a method call or from the variable name;
      // other kinds of target are left unchanged.
      if (target instanceof InstructionInvokeMethod invoke) {
        refact(target, invoke.getEndPosition() - invoke.getStartPosition(), fieldName);
      }
      if (target instanceof InstructionGetVariable getVar) {
        refact(target, getVar.variableName.length(), fieldName);
      }
    }

    private void refact(Instruction target, int varLength, String fieldName) {
      try {
        var resolveType = typeResolver.resolveType(target);
        // Needs an exact type match, unlike accessor calls, which accept any assignable receiver.
        if (Objects.equals(type(), resolveType)) {
          var start = target.getStartPosition();
          var dotSpace = 1;
          // Example: in in.name starts at offset 0 and has length 2, so the field starts at 3; its
          // 4 characters become person.name, giving in.person.name.
          rewrite.replaceFromLength(start+varLength+dotSpace, fieldName.length(), newParentField+"."+fieldName);
        }
      } catch (IvyScriptRuntimeException | IvyScriptClassNotFoundException ex) {
        error = ex;
      }
    }

    @Override
    public IIvyClass<?> visitInstructionInvokeMethod(InstructionInvokeMethod instruction) {
      try {
        if (isFromMethod(instruction)) {
          // refactor arguments
          evaluateArgumentsDelayLists(instruction.elements);
          var methodStartPos = methodStartPos(instruction);

          // Example: in.getName() becomes in.getPerson().getName(), replacing the 7 characters of
          // getName.
          rewrite.replaceFromLength(methodStartPos, instruction.methodName.length(), newParentMethod + "." + instruction.methodName);
          return null; // do not go into arguments which would be refactored again
        }
      } catch (IvyScriptException ex) {
        error = ex;
      }
      return super.visitInstructionInvokeMethod(instruction);
    }

    private int methodStartPos(InstructionInvokeMethod instruction) {
      // careful: formating and comments might mess up absolute position, search from offset
      var receiver = instruction.receiver;
      var receiverStartPos = receiver.getStartPosition();
      // The receiver span plus one. The snippet after it is searched for the method name, so
      // spaces or comments between receiver and name are skipped. For in.getName() at offset 0
      // this yields 3.
      var receiverLength = receiver.getEndPosition() - receiver.getStartPosition() + 1;
      var snipped = rewrite.originalCodeSnipped(instruction);
      // StringUtils.substring returns an empty string instead of throwing when the snippet is
      // shorter than the receiver.
      snipped = StringUtils.substring(snipped, receiverLength);
      var relativeStart = Strings.CS.indexOf(snipped, instruction.methodName);
      return receiverStartPos+receiverLength + relativeStart;
    }

    private boolean isFromMethod(InstructionInvokeMethod instruction) throws IvyScriptException {
      // Name check first, so the receiver is only type-checked for get or set names of moved
      // fields.
      if (!methodsToMove.contains(instruction.methodName)) {
        return false;
      }
      // Uses auto casting. The receiver is visited by this same visitor, so field uses inside it
      // are rewritten during this check.
      return type().isAssigneableFrom(toReceiverType(instruction), true);
    }

    private IIvyClass<?> toReceiverType(InstructionInvokeMethod instruction) throws IvyScriptRuntimeException {
      return instruction.receiver.acceptInstructionVisitor(this);
    }

    private IIvyClass<?> type() throws IvyScriptClassNotFoundException {
      // Resolved through the resolver that knows the script's imports. An unknown type raises
      // IvyScriptClassNotFoundException, which the callers store as the error.
      if (ivyType == null) {
        ivyType = typeResolver.resolveType(type);
        if (ivyType == null) {
          throw new IvyScriptClassNotFoundException(type);
        }
      }
      return ivyType;
    }
  }
}
