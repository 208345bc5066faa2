package ch.veltavan.ivy.dialog.configuration.iface;

import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the method signature string of a user dialog. Eg. getCar(int,int):Car
 */
public class MethodSignature
{

  private String fSignature;
  private String fSignatureSimple;
  private String fSignatureWithReturnType;
  private String fSignatureSimpleWithReturnType;
  private final String methodName;

  /**
   * Package-private: instances come from MethodSignatureBuilder.toMethodSignature. The lists are
   * read once to build the four strings and are not kept, so later changes to them do not alter
   * this object.
   */
  MethodSignature(String methodName, List<String> avType, List<String> avRetType)
  {
    this.methodName = methodName;
    buildStrings(avType, avRetType);
  }

  /**
   * @return method signature of the desc, with full types
   */
  public String getSignature()
  {
    return fSignature;
  }
  
  /**
   * @return method signature of the desc, with full types and return type
   */
  public String getSignatureWithReturn()
  {
    return fSignatureWithReturnType;
  }

  /**
   * @return method signature with simplified types, without return type
   */
  public String getSignatureSimple()
  {
    return fSignatureSimple;
  }

  /**
   * @return method signature with simplified types including return type
   */
  public String getSignatureSimpleWithReturn()
  {
    return fSignatureSimpleWithReturnType;
  }
  
  public String getMethodName()
  {
    return methodName;
  }
  
  private void buildStrings(List<String> avType, List<String> avRetType)
  {
    StringBuilder strb = new StringBuilder(methodName);
    strb.append('(');
    StringBuilder strbSimple = new StringBuilder(methodName);
    strbSimple.append('(');
    boolean bHasParam = false;
    for (String attr : avType)
    {
      if (bHasParam)
      {
        strb.append(',');
        strbSimple.append(',');
      }
      String attrSimple;
      // Only a dot marks a type to simplify. Here java.util.List<java.lang.String> becomes
      // List<String>, while int or String stay as written.
      if (attr.lastIndexOf('.') > -1)
      {
        // this is a qualified type
        attrSimple = TypeFormatUtil.getSimpleTypeName(attr);
      }
      else
      {
        // this is a primitive or unqualified type
        attrSimple = attr;
      }
      strb.append(attr);
      strbSimple.append(attrSimple);
      bHasParam = true;
    }
    strb.append(')');
    strbSimple.append(')');

    StringBuilder rTypeSig = new StringBuilder();
    StringBuilder rTypeSigSimple = new StringBuilder();

    // Several return types are joined by commas. An empty list is written as void, so
    // getCar(int,int) with no outputs gives getCar(int,int):void.
    if (avRetType.size() >= 1)
    {
      bHasParam = false;
      for (String retType : avRetType)
      {
        if (bHasParam)
        {
          rTypeSig.append(',');
          rTypeSigSimple.append(',');
        }
        String attrSimple;
        if (retType.lastIndexOf('.') > -1)
        {
          attrSimple = TypeFormatUtil.getSimpleTypeName(retType);
        }
        else
        {
          attrSimple = retType;
        }
        rTypeSig.append(retType);
        rTypeSigSimple.append(attrSimple);
        bHasParam = true;
      }
    }
    else
    {
      rTypeSig.append("void");
      rTypeSigSimple.append("void");
    }

    fSignature = strb.toString();
    fSignatureSimple = strbSimple.toString();
    // For inputs int and java.lang.String with no outputs this gives
    // getCar(int,java.lang.String):void and getCar(int,String):void.
    fSignatureWithReturnType = fSignature + ":" + rTypeSig.toString();
    fSignatureSimpleWithReturnType = fSignatureSimple + ":" + rTypeSigSimple.toString();
  }
  
  @Override
  public String toString()
  {
    return getSignature();
  }
  
  public MethodSignatureBuilder toBuilder()
  {
    return MethodSignatureBuilder.createFrom(this);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this) {
      return true;
    }
    if (obj instanceof MethodSignature) {
      // Only the input signature counts, so getCar(int):Car equals getCar(int):void. hashCode uses
      // the same string to stay consistent.
      return fSignature.equals(((MethodSignature)obj).fSignature);      
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    return fSignature.hashCode();
  }

  /**
   * Parses a method signature string (signature with or without return type). Returns <code>null</code> if blank
   * or invalid.
   */
  public static MethodSignature parseMethodSignature(String methodSignature)
  {
    // Strict by default: the method name must be a Java identifier.
    return parseMethodSignature(methodSignature, null);
  }

  /**
   * Parses a method signature string (signature with or without return type). Returns specified default if blank
   * or invalid.
   */
  public static MethodSignature parseMethodSignature(String methodSignature, MethodSignature defaultMethodSignature)
  {
    return parseMethodSignature(methodSignature, true, defaultMethodSignature);
  }

  /**
   * Parses a method signature string (signature with or without return type). Returns specified default if blank
   * or invalid.
   */
  public static MethodSignature parseMethodSignature(String methodSignature, boolean strict,
      MethodSignature defaultMethodSignature)
  {
    // Null or blank input returns the default without parsing. An IllegalArgumentException from
    // the parser also yields the default.
    if (!StringUtils.isBlank(methodSignature))
    {
      try
      {
        return MethodSignatureBuilder.parse(methodSignature, strict).toMethodSignature();
      }
      catch (IllegalArgumentException e)
      {
        // invalid signature: fall back to the default
        return defaultMethodSignature;
      }
    }

    return defaultMethodSignature;
  }

  private static class TypeFormatUtil
  {
    /**
     * The optional package prefix is skipped, group 1 is the simple name, and group 3 is
     * everything inside the outer angle brackets.
     */
    private static final Pattern sTypePattern = Pattern.compile("(?:(?:\\w+\\.)+)?(\\w+)(\\<(.+)\\>)?");

    public static String getSimpleTypeName(String typeSig)
    {
      StringBuilder sb = new StringBuilder();
      Matcher m = sTypePattern.matcher(typeSig);
      // Types the pattern rejects, such as java.lang.String[], keep only the text after the last
      // dot, giving String[].
      if (m.matches())
      {
        // the java type matches!
        String mainPart = m.group(1);
        String genPart = m.group(3); // contains generic part
        if (genPart != null)
        {
          // simplify each generic argument
          sb.append(mainPart);
          sb.append('<');
          // Only commas outside nested angle brackets separate the arguments.
          StringTokenizer strTok = new StringTokenizer(genPart, ",<>", true);
          StringBuilder arg = new StringBuilder();
          int depth = 0;
          while (strTok.hasMoreTokens())
          {
            String str = strTok.nextToken();
            if (str.equals(",") && depth == 0)
            {
              sb.append(getSimpleTypeName(arg.toString()));
              sb.append(',');
              arg.setLength(0);
              continue;
            }
            if (str.equals("<"))
            {
              depth++;
            }
            else if (str.equals(">"))
            {
              depth--;
            }
            arg.append(str);
          }
          sb.append(getSimpleTypeName(arg.toString()));
          sb.append('>');
        }
        else
        {
          // no generic part
          sb.append(mainPart);
        }
      }
      else
      {
        // not a java type, but an array for example?
        return typeSig.substring(typeSig.lastIndexOf('.') + 1);
      }
      return sb.toString();
    }
  }
  
}
