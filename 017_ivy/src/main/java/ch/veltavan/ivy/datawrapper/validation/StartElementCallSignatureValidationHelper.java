package ch.veltavan.ivy.datawrapper.validation;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.DataWrapperUtils;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.ProcessNavigationUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Helper class providing validation methods for the call signatures of start elements.
 *
 */
@SuppressWarnings("restriction")
public class StartElementCallSignatureValidationHelper
{

  /**
   * Indicates if a signature has to be unique or if the signature name has to be unique.
   *
   */
  public enum VALIDATION_TYPE
  {
    /** No uniqueness validation */
    NONE,
    /** Validate for uniqueness on method signature */
    UNIQUE_SIGNATURE,
    /** Validate for uniqueness on method name */
    UNIQUE_METHOD_NAME
  }

  /**
   * Validates the signature of the {@link ZObject zObject} and optionally checks whether the signature is
   * unique within its process according to the given <code>validationType</code>. The signature is formally validated anyway.
   *
   * @param signature
   *          signature to be validated
   * @param validationType
   *          type of validation for uniqueness (must not be <code>null</code>)
   * @param project
   *          the project of the element (must not be <code>null</code>)
   * @param zObject
   *          parent of signature, which is checked for uniqueness (must not be <code>null</code>)
   * @param result
   *          result report, in case any validation error occurred (must not be <code>null</code>)
   */
  public static void validateCallSignatureDefinition(String signature, VALIDATION_TYPE validationType, IIvyProject project,
          ZObject zObject, IvyValidationResult result)
  {
    // These asserts run only when assertions are enabled. result is not asserted, although it must
    // not be null either.
    assert signature != null : "Parameter signature must not be null.";
    assert validationType != null : "Parameter validationType must not be null.";
    assert project != null : "Parameter project must not be null.";
    assert zObject != null : "Parameter zObject must not be null.";

    String methodName = null;
    try
    {
      // Parsing comes before the length check. A malformed signature that is also too long reports
      // only the character position.
      MethodSignature methodSignature = MethodSignature.parseMethodSignature(signature);
      methodName = methodSignature.toBuilder().getMethodName();
    }
    catch (Exception ex)
    {
      // Any parse exception is reported as an invalid character, at the position
      // CommonFormats.ELEMENT_ID_NAME finds.
      int position = CommonFormats.ELEMENT_ID_NAME.findErrorPosition(signature);
      result.addValidationError("Invalid character at position "+position);
      return;
    }

    // The limit is inclusive: 2000 characters pass and 2001 fail.
    if (signature.length() > 2000)
    {
      result.addValidationError("Signature is too long. Maximum allowed signature length is 2000 characters, but it is "+signature.length()+".");
      return;
    }

    IProcess process = ProcessNavigationUtil.getProcess(zObject);
    List<String> callSignatures = DataWrapperUtils.getAllCallSignatures(process, zObject.getZClass(), zObject);

    // check whether the new name is unique within this process
    if (validationType.equals(VALIDATION_TYPE.UNIQUE_METHOD_NAME))
    {
      // Appending "(" avoids prefix clashes. "save(" matches "save(String)" but not "saveAll()".
      String compare = methodName + "(";
      for (String tmpSignature : callSignatures)
      {
        if (StringUtils.startsWith(tmpSignature, compare))
        {
          // One error is added per matching signature, so two existing overloads produce two
          // errors.
          result.addValidationError("A method with name '"+methodName+"' already exists in this process.");
        }
      }
    }
    else if (validationType.equals(VALIDATION_TYPE.UNIQUE_SIGNATURE))
    {
      // This is an exact string comparison, so signatures that differ only in spacing count as
      // distinct.
      if (callSignatures.contains(signature))
      {
        result.addValidationError("A signature '"+signature+"' already exists in this process.");
      }
    }
  }
}
