/*
 * Replaces matching constructor calls in a script with a text template taken from a
 * ReplaceConstructorConfig. A call matches when its class name equals the configured type, its
 * argument count equals the configured count, and each argument's resolved type fits the
 * configured type at the same index. The whole call is then swapped for the template, with the
 * written type name and each argument's source filled in. Argument types are resolved lazily and
 * cached on the refactorer. Errors are stored during the visit and rethrown when the result is
 * requested.
 */
package ch.veltavan.ivy.scripting.language.refactor;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptClassNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.impl.Instruction;
import ch.veltavan.ivy.scripting.language.impl.InstructionInvokeConstructor;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitorAdapter;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.Set;

import org.apache.commons.lang3.Strings;

final class ReplaceConstructor extends IvyScriptRefactorer {

  private final ReplaceConstructorConfig config;
  private final Type type;
  /**
   * One slot per configured argument type, filled on first use by argType().
   */
  private final IIvyClass<?>[] argTypes;

  ReplaceConstructor(IIvyScriptEngine engine, ReplaceConstructorConfig config, MissingTypeStrategy missingTypes) {
    super(engine, missingTypes);
    this.config = config;
    type = new Type(config.type());
    argTypes = new IIvyClass<?>[config.argTypes().length];
  }

  @Override
  protected String refactor(String script, Instruction instruction, Set<String> imports, TypeResolver typeResolver)
          throws IvyScriptException {
    var visitor = new Visitor(script, typeResolver);
    instruction.acceptInstructionVisitor(visitor);
    return visitor.refactor();
  }

  private class Visitor extends InstructionVisitorAdapter {
    private final ScriptRewrite rewrite;
    private final TypeResolver typeResolver;
    /**
     * Holds the last failure met during the visit; refactor() throws it instead of returning the
     * rewritten text.
     */
    private IvyScriptException error;

    private Visitor(String script, TypeResolver typeResolver) {
      this.typeResolver = typeResolver;
      rewrite = new ScriptRewrite(script);
    }

    private String refactor() throws IvyScriptException {
      if (error != null) {
        throw error;
      }
      return rewrite.rewrite();
    }

    @Override
    public Void visitInstructionInvokeConstructor(InstructionInvokeConstructor instruction) throws IvyScriptRuntimeException {
      try {
        if (isConstructor(instruction)) {
          var snipped = rewrite.originalCodeSnipped(instruction);
          var originalType = new TypeNameParser(snipped).parseConstructor();
          // For the template $type.of($arg0, $arg1) and the call new Pair(a, b), $type becomes
          // Pair. The loop then turns $arg0 into a and $arg1 into b, giving Pair.of(a, b).
          var replacement = Strings.CS.replace(config.replacement(), "$type", originalType.name());
          var argNr = 0;
          for (var arg : instruction.elements) {
            // Placeholders are numbered by argument position, starting at 0, and filled with the
            // argument's original source text.
            var argCode = rewrite.originalCodeSnipped(arg);
            replacement = Strings.CS.replace(replacement, "$arg" + argNr, argCode);
            argNr++;
          }
          // The edit spans the whole call, from its start position to its end position.
          rewrite.replaceFromTo(instruction.getStartPosition(), instruction.getEndPosition(), replacement);

          return null; // parameters don't need to be included any more.
        }
      } catch (IvyScriptException ex) {
        // After a failure, visiting continues through the inherited visit below.
        error = ex;
      }
      return super.visitInstructionInvokeConstructor(instruction);
    }

    private boolean isConstructor(InstructionInvokeConstructor instruction) throws IvyScriptException {
      if (type.hasQualifiedName(instruction.className)) {

        // A different argument count rules the call out before any type is resolved.
        if (instruction.elements.length != config.argTypes().length) {
          return false;
        }
        var argNr = 0;
        for (var arg : instruction.elements) {
          var argType = typeResolver.resolveType(arg);
          var constrArgType = argType(argNr);
          // Each argument's resolved type must be assignable to the configured type at its index;
          // the first mismatch ends the check.
          if (!constrArgType.isAssigneableFrom(argType, true)) {
            return false;
          }
          argNr++;
        }
        return true;
      }
      return false;
    }

    private IIvyClass<?> argType(int argNr) throws IvyScriptClassNotFoundException {
      // Resolution happens once per index and is reused for every later call and script handled by
      // this refactorer.
      if (argTypes[argNr] == null) {
        var argType = config.argTypes()[argNr];
        argTypes[argNr] = typeResolver.resolveType(argType);
        if (argTypes[argNr] == null) {
          // An unknown configured type is fatal and ends up as the stored error.
          throw new IvyScriptClassNotFoundException(argType);
        }
      }
      return argTypes[argNr];
    }

  }
}
