/*
 * Converts IvyScript constructor calls of the one type given in the config; the inherited search
 * pattern skips scripts that never mention the type's simple name, and the rewrite itself is
 * delegated to the refactorer's constructor replacement.
 */
package ch.veltavan.ivy.process.config.conversion;

import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.refactor.IvyScriptRefactorer;
import ch.veltavan.ivy.scripting.language.refactor.MissingTypeStrategy;
import ch.veltavan.ivy.scripting.language.refactor.ReplaceConstructorConfig;

import java.util.regex.Pattern;

final class ReplaceConstructor extends SearchAndEditScript {

  private final ReplaceConstructorConfig config;

  ReplaceConstructor(ReplaceConstructorConfig config) {
    // The simple name is quoted and framed by word boundaries, so for a simple name Foo it matches
    // "new Foo(" but not "FooBar", and regex metacharacters in the name stay literal.
    super(
            "Convert constructor of type " + toType(config).qualifiedName() + " to builder pattern",
            "\\b" + Pattern.quote(toType(config).simpleName()) + "\\b");
    this.config = config;
  }

  /**
   * Static because it runs in the super() arguments, before any instance field can be used.
   */
  private static JavaType toType(ReplaceConstructorConfig config) {
    return new JavaType(config.type());
  }

  @Override
  protected IvyScriptRefactorer createRefactorer(IIvyScriptEngine engine,
          MissingTypeStrategy missingTypes) {
    return IvyScriptRefactorer.replaceConstructor(engine, config, missingTypes);
  }

}
