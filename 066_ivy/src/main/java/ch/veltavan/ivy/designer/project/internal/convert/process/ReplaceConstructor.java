/*
 * Replaces constructor calls of one type in process scripts with the builder expression held in a
 * ReplaceConstructorConfig. The regex filter matches the type's simple name.
 */
package ch.veltavan.ivy.designer.project.internal.convert.process;

import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.refactor.IvyScriptRefactorer;
import ch.veltavan.ivy.scripting.language.refactor.ReplaceConstructorConfig;

import java.util.regex.Pattern;

final class ReplaceConstructor extends SearchAndEditScript
{
  private final ReplaceConstructorConfig config;
  
  ReplaceConstructor(ReplaceConstructorConfig config)
  {
    super("Convert constructor of type " + toType(config).qualifiedName()
    + " to builder pattern", "\\b" + Pattern.quote(toType(config).simpleName()) + "\\b");
    this.config = config;
  }
  
  /**
   * Static because super must be called before fields can be assigned, so the config's type is
   * converted on its own twice.
   */
  private static JavaType toType(ReplaceConstructorConfig config)
  {
    return new JavaType(config.type());
  }
  
  @Override
  protected IvyScriptRefactorer createRefactorer(IIvyScriptEngine engine, String[] missingTypes)
  {
    return IvyScriptRefactorer.replaceConstructor(engine, config);
  }
}
