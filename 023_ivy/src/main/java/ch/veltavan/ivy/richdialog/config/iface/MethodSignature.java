/*
 * Value object for a method's textual signature, built from a name and lists of input and output
 * type names. All four string forms are computed once in the constructor: qualified and
 * simple-name variants, each with or without a ":returnType" suffix. Equality and hashing use only
 * the qualified form without return type. The static parse methods turn text into an instance
 * through MethodSignatureBuilder and fall back to a caller-supplied default.
 */
package ch.veltavan.ivy.richdialog.config.iface;

import ch.veltavan.util.TypeFormatUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MethodSignature
{
  /**
   * The four strings are filled only by buildStrings and never change afterwards.
   */
  private String fSignature;
  private String fSignatureSimple;
  private String fSignatureWithReturnType;
  private String fSignatureSimpleWithReturnType;
  private final String methodName;

  /**
   * Package-private, so code outside this package gets instances through MethodSignatureBuilder or
   * the parse methods; the lists are read only here, so later changes to them do not affect this
   * object.
   */
  MethodSignature(String methodName, List<String> inTypes, List<String> outTypes)
  {
    this.methodName = methodName;
    buildStrings(inTypes, outTypes);
  }

  public String getSignature()
  {
    return fSignature;
  }

  public String getSignatureWithReturn()
  {
    return fSignatureWithReturnType;
  }

  public String getSignatureSimple()
  {
    return fSignatureSimple;
  }

  public String getSignatureSimpleWithReturn()
  {
    return fSignatureSimpleWithReturnType;
  }

  public String getMethodName()
  {
    return methodName;
  }

  /**
   * Example: name "run", inTypes ["Number","Boolean"], outTypes [] gives "run(Number,Boolean)" and
   * "run(Number,Boolean):void"; with no dots, the simple forms are identical.
   */
  private void buildStrings(List<String> inTypes, List<String> outTypes)
  {
    StringBuilder signature = new StringBuilder(methodName);
    signature.append('(');
    StringBuilder signatureSimple = new StringBuilder(methodName);
    signatureSimple.append('(');

    boolean hasParam = false;
    for (String type : inTypes)
    {
      if (hasParam)
      {
        signature.append(',');
        signatureSimple.append(',');
      }
      String simpleType;
      // Only dotted names are shortened through TypeFormatUtil; names without a dot are copied
      // unchanged into the simple form.
      if (type.lastIndexOf('.') > -1)
      {
        simpleType = TypeFormatUtil.getSimpleTypeName(type);
      }
      else
      {
        simpleType = type;
      }
      signature.append(type);
      signatureSimple.append(simpleType);
      hasParam = true;
    }
    signature.append(')');
    signatureSimple.append(')');

    StringBuilder returnType = new StringBuilder();
    StringBuilder returnTypeSimple = new StringBuilder();
    // No output types render as "void"; several are joined with commas, so outTypes ["A","B"]
    // yields ":A,B".
    if (outTypes.size() >= 1)
    {
      hasParam = false;
      for (String type : outTypes)
      {
        if (hasParam)
        {
          returnType.append(',');
          returnTypeSimple.append(',');
        }
        String simpleType;
        if (type.lastIndexOf('.') > -1)
        {
          simpleType = TypeFormatUtil.getSimpleTypeName(type);
        }
        else
        {
          simpleType = type;
        }

        returnType.append(type);
        returnTypeSimple.append(simpleType);
        hasParam = true;
      }
    }
    else
    {
      returnType.append("void");
      returnTypeSimple.append("void");
    }

    fSignature = signature.toString();
    fSignatureSimple = signatureSimple.toString();
    fSignatureWithReturnType = fSignature + ":" + returnType.toString();
    fSignatureSimpleWithReturnType = fSignatureSimple + ":" + returnTypeSimple.toString();
  }

  @Override
  public String toString()
  {
    return getSignature();
  }

  /**
   * Round-trips through the full text with non-strict parsing; for a void signature the builder
   * then holds one output type, "void", which renders the same text.
   */
  public MethodSignatureBuilder toBuilder()
  {
    return MethodSignatureBuilder.createFrom(this);
  }

  /**
   * The return type is ignored, so "run():A" equals "run():B"; MethodSignatureBuilder.equals, by
   * contrast, compares the full text.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj instanceof MethodSignature)
    {
      return fSignature.equals(((MethodSignature) obj).fSignature);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return fSignature.hashCode();
  }

  public static MethodSignature parseMethodSignature(String methodSignature)
  {
    return parseMethodSignature(methodSignature, null);
  }

  public static MethodSignature parseMethodSignature(String methodSignature,
          MethodSignature defaultMethodSignature)
  {
    return parseMethodSignature(methodSignature, true, defaultMethodSignature);
  }

  /**
   * Blank input returns the default without parsing; text the builder rejects also yields the
   * default, which is null for the one-argument overload.
   */
  public static MethodSignature parseMethodSignature(String methodSignature, boolean strict,
          MethodSignature defaultMethodSignature)
  {
    MethodSignature sig = defaultMethodSignature;
    if (!StringUtils.isBlank(methodSignature))
    {
      try
      {
        sig = MethodSignatureBuilder.parse(methodSignature, strict).toMethodSignature();
      }
      catch (IllegalArgumentException ex)
      {
        sig = defaultMethodSignature;
      }
    }
    return sig;
  }
}
