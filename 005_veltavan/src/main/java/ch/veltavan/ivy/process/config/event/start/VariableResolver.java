/*
 * Static helpers that check a variable name against the Java-identifier-without-keyword format and
 * look up the class for a declared type's raw name in an IvyScript class repository.
 */
package ch.veltavan.ivy.process.config.event.start;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import org.apache.commons.lang3.StringUtils;

public final class VariableResolver
{

  /**
   * Private so the class is never instantiated.
   */
  private VariableResolver()
  {
  }

  public static FormatCheckMessage validateName(String varName)
  {
    return CommonFormats.JAVA_IDENTIFIER_NO_KEYWORD.getValidationMessage(varName);
  }

  public static IIvyClass<?> validateType(QualifiedType type, IIvyScriptClassRepository repo)
  {
    String varType = type.getRawType();
    // A null, empty or whitespace-only raw type returns null before the repository is queried, so
    // callers must handle null.
    if (StringUtils.isBlank(varType))
    {
      return null;
    }
    return repo.getIvyClassForName(varType);
  }

}
