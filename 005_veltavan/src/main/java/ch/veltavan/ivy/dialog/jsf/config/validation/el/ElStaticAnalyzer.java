/*
 * Declares how EL expressions are resolved to an ElType and, where found, the artifact and
 * arguments they name; of builds the implementation for a context.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContext;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.impl.ElContextImpl;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.impl.ElStaticAnalyzerImpl;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;

import jakarta.el.ELException;

import java.util.List;

public interface ElStaticAnalyzer {

  ElType resolveElType(ElExpression expression) throws ELException;

  Result resolve(ElExpression expression) throws ELException;

  static ElStaticAnalyzer of(ElContext context) {
    // The context must be an ElContextImpl; any other implementation fails here with
    // ClassCastException.
    return new ElStaticAnalyzerImpl((ElContextImpl) context);
  }

  /**
   * Result of resolving an expression: a type and/or an artifact.
   * @param type
   * @param artifact
   * @param arguments
   */
  record Result(ElType type, ElArtifact artifact, List<Object> arguments) {

    /**
     * Marks an expression that could not be resolved: no type, no artifact, no arguments.
     */
    public static final Result UNKNOWN = new Result(null, null, List.of());

    public Result(ElType type, ElArtifact artifact) {
      this(type, artifact, List.of());
    }

    public Result(ElType type) {
      this(type, null, List.of());
    }

  }
}
