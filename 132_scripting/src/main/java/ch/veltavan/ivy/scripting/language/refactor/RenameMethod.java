/*
 * Renames calls of one method inside an IvyScript, but only on receivers whose type fits the
 * configured type. A type-checking visitor walks the parsed instructions. For each call with the
 * old name, it works out the receiver's type. When the configured type is assignable from that
 * type, it records a replacement of just the method name. It then reports the new method's return
 * type, so checking of the enclosing expression can go on. The resolved type and the return type
 * are cached on the refactorer. Errors met while visiting are stored and rethrown only when the
 * rewritten script is requested.
 */
package ch.veltavan.ivy.scripting.language.refactor;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptClassNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInvocationException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptMethodNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.function.impl.IvyFunctionRepository;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.language.check.impl.TypeChecker;
import ch.veltavan.ivy.scripting.language.impl.Context;
import ch.veltavan.ivy.scripting.language.impl.Instruction;
import ch.veltavan.ivy.scripting.language.impl.InstructionInvokeMethod;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IInvokable;

import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

final class RenameMethod extends IvyScriptRefactorer {

  private final String type;
  /**
   * Resolved form of type, filled lazily by type() and then kept for all later visitors of this
   * refactorer.
   */
  private IIvyClass<?> ivyType;
  private final String fromMethod;
  private final String toMethod;
  /**
   * Return type of the first method named toMethod found on the resolved type, cached by
   * toMethodReturnType().
   */
  private IIvyClass<?> methodReturnType;

  RenameMethod(IIvyScriptEngine engine, String type, String fromMethod, String toMethod, MissingTypeStrategy missingTypes) {
    super(engine, missingTypes);
    this.type = type;
    this.fromMethod = fromMethod;
    this.toMethod = toMethod;
  }

  @Override
  protected String refactor(String script, Instruction instruction, Set<String> imports, TypeResolver typeResolver) throws IvyScriptException {
    var visitor = new Visitor(script, typeResolver);
    instruction.acceptInstructionVisitor(visitor);
    return visitor.refactor();
  }

  /**
   * Extends the type checker so that receiver expressions get real types. Edits go to rewrite,
   * which works in offsets of the original script.
   */
  private final class Visitor extends TypeChecker {

    private final ScriptRewrite rewrite;
    private final TypeResolver typeResolver;
    /**
     * Holds the last exception caught while visiting; a later one overwrites an earlier one.
     */
    private IvyScriptException error;

    public Visitor(String script, TypeResolver typeResolver) {
      super(getEngine().getClassRepository(), (IvyFunctionRepository)getEngine().getFunctionRepository(), (Context)IvyScriptContextFactory.createIvyScriptContext(typeResolver.context()), script);
      this.typeResolver = typeResolver;
      this.rewrite = new ScriptRewrite(script);
    }

    /**
     * Must be called after the instruction tree was visited, because all edits and errors are
     * gathered during the visit.
     */
    String refactor() throws IvyScriptException {
      if (error != null) {
        throw error;
      }
      return rewrite.rewrite();
    }

    @Override
    public IIvyClass<?> visitInstructionInvokeMethod(InstructionInvokeMethod instruction) {
      try {
        if (isFromMethod(instruction)) {
          // The early return below skips the inherited visit of this call, so its arguments are
          // handed to the checker here.
          evaluateArgumentsDelayLists(instruction.elements);
          var methodStartPos = methodStartPos(instruction);
          rewrite.replaceFromLength(methodStartPos, fromMethod.length(), toMethod);
          // The call is now typed as the renamed method. Its return type is looked up by name
          // only, so any method with that name is taken.
          return toMethodReturnType();
        }
      } catch (IvyScriptException ex) {
        // The failure is kept for refactor(), and the inherited visit still runs below.
        error = ex;
      }
      return super.visitInstructionInvokeMethod(instruction);
    }

    /**
     * Finds the method name after the receiver text. For list.add(x) with the receiver list at 0
     * to 3, receiverLength is 4 and the rest of the snippet starts with .add. There add is found
     * at 1, so the name starts at 0 + 4 + 1 = 5.
     */
    private int methodStartPos(InstructionInvokeMethod instruction) {
      var receiver = instruction.receiver;
      var receiverStartPos = receiver.getStartPosition();
      // Treats the receiver's end position as inclusive, hence the + 1.
      var receiverLength = receiver.getEndPosition() - receiver.getStartPosition() + 1;
      var snipped = rewrite.originalCodeSnipped(instruction);
      snipped = StringUtils.substring(snipped, receiverLength); // remove receiver from snipped
      var relativeStart = Strings.CS.indexOf(snipped, fromMethod); // find relative position of method
      return receiverStartPos + receiverLength + relativeStart;
    }

    public boolean isFromMethod(InstructionInvokeMethod instruction) throws IvyScriptException {
      if (!Objects.equals(instruction.methodName, fromMethod)) {
        return false;
      }
      // A matching name is not enough: the call is renamed only when the configured type is
      // assignable from the receiver's type.
      return type().isAssigneableFrom(toReceiverType(instruction), true);
    }

    private IIvyClass<?> toReceiverType(InstructionInvokeMethod instruction) throws IvyScriptRuntimeException {
      // Visiting the receiver through this checker yields its type and also visits any calls
      // nested inside it, so those can be renamed too.
      return instruction.receiver.acceptInstructionVisitor(this);
    }

    private IIvyClass<?> type() throws IvyScriptClassNotFoundException {
      if (ivyType == null) {
        // A type that cannot be resolved is fatal and ends up as the stored error.
        ivyType = typeResolver.resolveType(type);
        if (ivyType == null) {
          throw new IvyScriptClassNotFoundException(type);
        }
      }
      return ivyType;
    }

    private IIvyClass<?> toMethodReturnType() throws IvyScriptInvocationException {
      if (methodReturnType == null) {
        var receiverType = type();
        // Throws when the type has no method named toMethod, so renaming to a method that does not
        // exist fails the whole refactoring.
        methodReturnType = receiverType.getMethods().stream()
            .filter(method -> method.getName().equals(toMethod))
            .map(IInvokable::getReturnType)
            .findAny()
            .orElseThrow(() -> new IvyScriptMethodNotFoundException(receiverType, toMethod));
      }
      return methodReturnType;
    }

  }
}
