package ch.veltavan.ivy.dialog.configuration.iface;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Helps with creating method signatures for User Dialog interface methods.
 */
public final class MethodSignatureBuilder
{
  private String fMethodName;
  private List<String> fInTypes;
  private List<String> fOutTypes;

  private MethodSignature fMethodSignature;

  /**
   * Creates a new method signature builder from an existing method signature.
   * 
   * @param aMethodSignature
   * @return the created method signature builder
   */
  public static MethodSignatureBuilder createFrom(MethodSignature aMethodSignature)
  {
    // Non-strict because the stored name need not be a Java identifier; the builder constructors
    // accept any name, including the empty one. The round trip through the string gives an
    // independent builder.
    return parse(aMethodSignature.getSignatureWithReturn(), false);
  }

  /**
   * Creates a method signature builder from a given method signature string.
   * 
   * @param aMethodSignature
   * @return the method signature builder
   * @throws IllegalArgumentException
   */
  public static MethodSignatureBuilder parse(String aMethodSignature) throws IllegalArgumentException
  {
    return parse(aMethodSignature, true);
  }

  /**
   * Creates a method signature builder from a given method signature string.
   * 
   * @param aMethodSignature
   * @param strictlyCheckMethodName
   * @return the method signature builder
   * @throws IllegalArgumentException
   */
  public static MethodSignatureBuilder parse(String aMethodSignature, boolean strictlyCheckMethodName)
  {
    // getCar(int) is read as getCar(int):void.
    String methodSignature = aMethodSignature.trim();
    if (methodSignature.indexOf(':') < 0)
    {
      // If no return type specified, then void is taken.
      methodSignature = methodSignature + ":void";
    }

    // find parens and colon locations
    int lparenPos = methodSignature.lastIndexOf('(');
    int rparenPos = methodSignature.lastIndexOf(')');
    int colonPos = methodSignature.lastIndexOf(':');

    // Rejects an empty method name, misordered parens, a colon before the closing paren and an
    // empty return part. For example, foo(): and (int):void both fail.
    if (lparenPos <= 0 || // an empty method name is wrong
        rparenPos <= lparenPos || lparenPos >= colonPos || rparenPos >= colonPos || colonPos >= methodSignature.length() - 1)
    { // an empty return type is wrong
      throw new IllegalArgumentException("Invalid method signature: " + methodSignature);
    }

    String methodName = methodSignature.substring(0, lparenPos).trim();
    // Non-strict mode skips only this identifier check; the structural checks above still apply.
    if (!CommonFormats.JAVA_IDENTIFIER.test(methodName) && strictlyCheckMethodName)
    {
      throw new IllegalArgumentException("Invalid method signature: " + methodSignature);
    }
    MethodSignatureBuilder b = new MethodSignatureBuilder(methodName);

    String inParamList = methodSignature.substring(lparenPos + 1, rparenPos).trim();
    // The input list may not contain void. Only the output list accepts a lone void, so parsing
    // foo():void stores one output type void rather than none.
    for (String param : getParams(inParamList, methodSignature, true))
    {
      b.addInputParam(param);
    }

    String outParamList = methodSignature.substring(colonPos + 1).trim();
    for (String param : getParams(outParamList, methodSignature, false))
    {
      b.addOutputParam(param);
    }

    return b;
  }

  /**
   * An empty list gives an empty result and a trailing comma is rejected. Every type must pass the
   * lean class name check.
   */
  private static List<String> getParams(String paramList, String methodSignature, boolean isInput)
          throws IllegalArgumentException
  {
    List<String> retList = new ArrayList<>();
    if (paramList.length() > 0)
    {
      if (paramList.trim().endsWith(","))
      {
        throw new IllegalArgumentException("Invalid method signature: " + methodSignature);
      }
      String[] params = splitParamListString(paramList);
      if (!isInput && 1 == params.length && "void".equals(params[0].trim()))
      {
        retList.add(params[0]);
      }
      else
      {
        for (String param : params)
        {
          param = param.trim();
          // Generic types are checked piece by piece. Map<String,Integer> is split into Map,
          // String and Integer, and each must be a class name other than void.
          if (param.contains("<"))
          {
            String[] parts = param.split("\\s*(<|(>\\s*)+,?|,)\\s*");
            for (String part : parts)
            {
              part = part.trim();
              if ("void".equals(part) || !CommonFormats.JAVA_CLASSNAME_LEAN.test(part))
              {
                throw new IllegalArgumentException("Invalid method signature: " + methodSignature);
              }
            }
          }
          else if ("void".equals(param) || !CommonFormats.JAVA_CLASSNAME_LEAN.test(param))
          {
            throw new IllegalArgumentException("Invalid method signature: " + methodSignature);
          }
          retList.add(param);
        }
      }
    }
    return retList;
  }

  /** Splits a comma separated type list, ignoring commas inside generic brackets. */
  private static String[] splitParamListString(String paramList)
  {
    // Depth counting keeps commas inside angle brackets. Map<String,Integer>,int becomes
    // Map<String,Integer> and int.
    List<String> types = new ArrayList<>();
    if (paramList.trim().length() > 0)
    {
      int level = 0;
      int mark = 0;
      for (int pos = 0; pos < paramList.length(); pos++)
      {
        switch (paramList.charAt(pos))
        {
          case '>':
            level--;
            break;
          case '<':
            level++;
            break;
          case ',':
            if (level == 0)
            {
              types.add(paramList.substring(mark, pos).trim());
              mark = pos + 1;
            }
            break;
          default:
            break;
        }
      }
      // Adds the entry after the last top-level comma.
      if (mark < paramList.length())
      {
        types.add(paramList.substring(mark).trim());
      }
    }
    return types.toArray(new String[types.size()]);
  }

  /**
   * Creates an empty method signature builder with a method name but no parameter yet added.
   * 
   * @param initialName
   *          the name of the method
   */
  public MethodSignatureBuilder(String initialName)
  {
    initSignature(initialName, new ArrayList<String>(), new ArrayList<String>());
  }

  /**
   * Creates a method signature builder from a method descriptor.
   * 
   * @param methodDesc
   *          a method descriptor from a UD interface
   */
  public MethodSignatureBuilder(IUdMethodDesc methodDesc)
  {
    // Only the types are taken, in descriptor order; parameter names and descriptions are dropped.
    ArrayList<String> inTypes = new ArrayList<String>();
    ArrayList<String> outTypes = new ArrayList<String>();
    for (IUdMethodParameterDesc inParam : methodDesc.getInputParameterDescriptions())
    {
      inTypes.add(inParam.getType());
    }
    for (IUdMethodParameterDesc outParam : methodDesc.getOutputParameterDescriptions())
    {
      outTypes.add(outParam.getType());
    }
    initSignature(methodDesc.getName(), inTypes, outTypes);
  }

  private void initSignature(String initialName, List<String> inTypes, List<String> outTypes)
  {
    fMethodName = initialName;
    fInTypes = inTypes;
    fOutTypes = outTypes;
    invalidate();
  }

  /**
   * Adds a new input parameter to the currently created method signature.
   * 
   * @param paramType
   */
  public MethodSignatureBuilder addInputParam(String paramType)
  {
    fInTypes.add(paramType);
    invalidate();
    return this;
  }

  /**
   * Sets the output parameter of the currently created method signature. The currently set output parameters are
   * replaced, otherwise the same as {@link #addOutputParam(String)}
   * 
   * @param paramType
   */
  public MethodSignatureBuilder setOutputParam(String paramType)
  {
    // Replaces all output types with one, unlike addOutputParam.
    fOutTypes.clear(); // there can only be one
    return addOutputParam(paramType);
  }

  /**
   * Adds a new output parameter to the currently created method signature.
   * 
   * @param paramType
   */
  public MethodSignatureBuilder addOutputParam(String paramType)
  {
    fOutTypes.add(paramType);
    invalidate();
    return this;
  }

  /**
   * Drops the cached signature so the next toMethodSignature rebuilds it from the current name and
   * types.
   */
  private void invalidate()
  {
    fMethodSignature = null;
  }

  /**
   * Returns the currently created method signature.
   * 
   * @return a method signature
   */
  public MethodSignature toMethodSignature()
  {
    // The cached instance is reused until a change invalidates it. A built signature holds strings
    // only, so later additions do not alter an earlier result.
    if (fMethodSignature == null)
    {
      fMethodSignature = new MethodSignature(fMethodName, fInTypes, fOutTypes);
    }
    return fMethodSignature;
  }

  /**
   * Returns the currently created method signature as a call signature.
   * 
   * @return a call signature
   */
  public CallSignature toCallSignature()
  {
    // Variable names are left empty; only the types carry over.
    return new CallSignature(fMethodName, //
            fInTypes.stream().map(param -> VariableDesc.var("", param)).collect(Collectors.toList()), //
            fOutTypes.stream().map(param -> VariableDesc.var("", param)).collect(Collectors.toList()));
  }

  @Override
  public String toString()
  {
    return toMethodSignature().getSignatureWithReturn();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj instanceof MethodSignatureBuilder)
    {
      MethodSignatureBuilder other = (MethodSignatureBuilder) obj;
      // Compares the full signature including return types, which is stricter than
      // MethodSignature.equals. hashCode uses the input-only hash, which stays consistent because
      // equal full signatures have equal input signatures.
      String otherFullSignature = other.toMethodSignature().getSignatureWithReturn();
      String myFullSignature = toMethodSignature().getSignatureWithReturn();
      return myFullSignature.equals(otherFullSignature);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return toMethodSignature().hashCode();
  }

  public MethodSignatureBuilder setMethodName(String name)
  {
    fMethodName = name;
    invalidate();
    return this;
  }

  public String getMethodName()
  {
    return fMethodName;
  }

  /**
   * Read-only views of the live lists, so later additions show through.
   */
  public List<String> getInTypes()
  {
    return Collections.unmodifiableList(fInTypes);
  }

  public List<String> getOutTypes()
  {
    return Collections.unmodifiableList(fOutTypes);
  }

}
