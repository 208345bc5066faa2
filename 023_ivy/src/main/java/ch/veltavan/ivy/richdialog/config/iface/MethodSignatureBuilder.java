/*
 * Mutable builder for MethodSignature, holding a method name and lists of input and output type
 * names. Instances come from a name, from several method models (InterfaceMethod, IIvyMethod,
 * IRdMethodDesc, a reflective Method mapped through an IIvyScriptClassRepository), or from text of
 * the form "name(T1,T2):R" via parse. The resulting MethodSignature is built lazily and cached;
 * every mutator clears the cache so the next toMethodSignature call reflects the current state.
 * Text parsing validates names and types with CommonFormats and reports any rejection as
 * IllegalArgumentException.
 */
package ch.veltavan.ivy.richdialog.config.iface;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.InterfaceMethod;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.MethodParameter;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyMethod;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class MethodSignatureBuilder
{
  private String fMethodName;
  private List<String> fInTypes;
  private List<String> fOutTypes;
  /**
   * Cached result of toMethodSignature; null whenever a mutation has happened since the last
   * build.
   */
  private MethodSignature fMethodSignature;

  public static MethodSignatureBuilder createFrom(
          MethodSignature signature)
  {
    return parse(signature.getSignatureWithReturn(), false);
  }

  public static MethodSignatureBuilder parse(String methodSignature)
          throws IllegalArgumentException
  {
    return parse(methodSignature, true);
  }

  /**
   * Parsing rules: missing return part becomes ":void"; the last '(' , ')' and ':' delimit name,
   * inputs and return. Example "calc(Number,String)" becomes "calc(Number,String):void" with
   * open=4, close=18, ret=19.
   */
  public static MethodSignatureBuilder parse(String methodSignature, boolean strict)
          throws IllegalArgumentException
  {
    assert !StringUtils
            .isBlank(methodSignature) : "Parameter methodSignature must not be null or empty";
    methodSignature = methodSignature.trim();
    if (methodSignature.indexOf(':') < 0)
    {
      methodSignature += ":void";
    }
    int open = methodSignature.lastIndexOf('(');
    int close = methodSignature.lastIndexOf(')');
    int ret = methodSignature.lastIndexOf(':');
    // Requires a non-empty name before '(', ')' after it, ':' after ')' and at least one character
    // after ':'; "foo(A):" fails the last test.
    if (open > 0 && close > open && ret > close && ret < methodSignature.length() - 1)
    {
      String name = methodSignature.substring(0, open).trim();
      // Only strict mode checks the name; non-strict parsing, used by createFrom, accepts any name
      // text.
      if (!CommonFormats.JAVA_IDENTIFIER.test(name) && strict)
      {
        throw new IllegalArgumentException("Invalid method signature: " + methodSignature);
      }
      MethodSignatureBuilder b = new MethodSignatureBuilder(name);
      String inParamList = methodSignature.substring(open + 1, close).trim();
      for (String inParam : getParams(inParamList, methodSignature, true))
      {
        b.addInputParam(inParam);
      }
      String outParamList = methodSignature.substring(ret + 1).trim();
      for (String outParam : getParams(outParamList, methodSignature, false))
      {
        b.addOutputParam(outParam);
      }
      return b;
    }
    throw new IllegalArgumentException("Invalid method signature: " + methodSignature);
  }

  /**
   * Splits a parameter list and validates each entry, returning the trimmed entries unchanged; an
   * empty list yields an empty result.
   */
  private static List<String> getParams(String paramList, String methodSignature,
          boolean parseInput) throws IllegalArgumentException
  {
    List<String> retList = new ArrayList<>();
    if (paramList.length() > 0)
    {
      // Needed because the splitter adds nothing when the last comma ends the text: "A," would
      // otherwise parse silently as just A.
      if (paramList.trim().endsWith(","))
      {
        throw new IllegalArgumentException("Invalid method signature: " + methodSignature);
      }
      String[] params = splitParamListString(paramList);
      // A lone "void" is accepted only as the return part and is kept as an output type; "void"
      // anywhere else is rejected.
      if (!parseInput && (params.length == 1) && "void".equals(params[0].trim()))
      {
        retList.add(params[0]);
        return retList;
      }
      for (String param : params)
      {
        param = param.trim();
        if (param.contains("<"))
        {
          // Generic entries are cut at '<', runs of '>' with an optional comma, and ',', and every
          // name is checked: "List<Map<String,Number>>" checks List, Map, String and Number.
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
        else
        {
          if ("void".equals(param) || !CommonFormats.JAVA_CLASSNAME_LEAN.test(param))
          {
            throw new IllegalArgumentException("Invalid method signature: " + methodSignature);
          }
        }
        retList.add(param);
      }
    }
    return retList;
  }

  /**
   * Splits at commas outside angle brackets by tracking nesting depth, so
   * "Map<String,Number>,Boolean" gives ["Map<String,Number>","Boolean"].
   */
  private static String[] splitParamListString(String paramList)
  {
    List<String> types = new ArrayList<>();
    if (paramList.trim().length() > 0)
    {
      int level = 0;
      int mark = 0;
      for (int pos = 0; pos < paramList.length(); pos++)
      {
        switch (paramList.charAt(pos))
        {
          case ',':
            // only split, if we are at level 0
            if (level == 0)
            {
              types.add(paramList.substring(mark, pos).trim());
              mark = pos + 1;
            }
            break;
          case '<':
            level++;
            break;
          case '>':
            level--;
            break;
        }
      }
      // Adds the text after the last top-level comma; with no comma at all this is the whole list.
      if (mark < paramList.length())
      {
        types.add(paramList.substring(mark).trim());
      }
    }
    return types.toArray(new String[types.size()]);
  }

  /**
   * Starts with empty mutable lists so addInputParam and addOutputParam can append.
   */
  public MethodSignatureBuilder(String name)
  {
    initSignature(name, new ArrayList<String>(), new ArrayList<String>());
  }

  public MethodSignatureBuilder(InterfaceMethod interfaceMethod)
  {
    List<String> inTypes = new ArrayList<>();
    List<String> outTypes = new ArrayList<>();
    for (MethodParameter param : interfaceMethod.getInputParameters())
    {
      inTypes.add(param.getParameterType());
    }
    // Only the first output parameter's type is used; a null or empty output list leaves no output
    // type, which renders as void.
    List<MethodParameter> resultParams = interfaceMethod.getOutputParameters();
    if (resultParams != null && resultParams.size() > 0)
    {
      outTypes.add(resultParams.get(0).getParameterType());
    }
    initSignature(interfaceMethod.getName(), inTypes, outTypes);
  }

  /**
   * A null return type leaves the output list empty, rendering as void.
   */
  public MethodSignatureBuilder(IIvyMethod ivyMethod)
  {
    List<String> inTypes = new ArrayList<>();
    List<String> outTypes = new ArrayList<>();
    for (IIvyClass<?> type : ivyMethod.getArgumentTypes())
    {
      inTypes.add(type.getName());
    }
    IIvyClass<?> resultParam = ivyMethod.getReturnType();
    if (resultParam != null)
    {
      outTypes.add(resultParam.getName());
    }
    initSignature(ivyMethod.getName(), inTypes, outTypes);
  }

  public MethodSignatureBuilder(IRdMethodDesc methodDesc)
  {
    List<String> inTypes = new ArrayList<>();
    List<String> outTypes = new ArrayList<>();
    for (IRdMethodParameterDesc inParam : methodDesc.getInputParameterDescriptions())
    {
      inTypes.add(inParam.getType());
    }
    for (IRdMethodParameterDesc outParam : methodDesc.getOutputParameterDescriptions())
    {
      outTypes.add(outParam.getType());
    }
    initSignature(methodDesc.getName(), inTypes, outTypes);
  }

  /**
   * Each reflective type is mapped to its ivy class name through the repository; a return type
   * named "void" adds nothing, so the signature shows void.
   */
  public MethodSignatureBuilder(IIvyScriptClassRepository repository,
          Method method)
  {
    List<String> inTypes = new ArrayList<>();
    List<String> outTypes = new ArrayList<>();
    for (Class<?> type : method.getParameterTypes())
    {
      IIvyClass<?> ivyType = repository.getIvyClassForType(type);
      inTypes.add(ivyType.getName());
    }
    Class<?> returnType = method.getReturnType();
    if (returnType != null && !returnType.getName().equals("void"))
    {
      IIvyClass<?> ivyType = repository.getIvyClassForType(returnType);
      outTypes.add(ivyType.getName());
    }
    initSignature(method.getName(), inTypes, outTypes);
  }

  /**
   * Keeps the given lists as its own storage; every constructor passes freshly created lists.
   */
  private void initSignature(String methodName, List<String> inTypes, List<String> outTypes)
  {
    this.fMethodName = methodName;
    this.fInTypes = inTypes;
    this.fOutTypes = outTypes;
    invalidate();
  }

  public MethodSignatureBuilder addInputParam(String paramType)
  {
    assert paramType != null && paramType.length() > 0 : "Parameter type must not be null or empty";
    fInTypes.add(paramType);
    invalidate();
    return this;
  }

  /**
   * Replaces all output types with one, unlike addOutputParam, which appends and so produces a
   * comma-joined return part.
   */
  public MethodSignatureBuilder setOutputParam(String paramType)
  {
    fOutTypes.clear();
    return addOutputParam(paramType);
  }

  public MethodSignatureBuilder addOutputParam(String paramType)
  {
    assert paramType != null && paramType.length() > 0 : "Parameter type must not be null or empty";
    fOutTypes.add(paramType);
    invalidate();
    return this;
  }

  private void invalidate()
  {
    fMethodSignature = null;
  }

  /**
   * Returns the same instance until the next mutation; the built object copies its strings at
   * construction, so later builder changes do not alter it.
   */
  public MethodSignature toMethodSignature()
  {
    if (fMethodSignature == null)
    {
      fMethodSignature = new MethodSignature(fMethodName, fInTypes, fOutTypes);
    }
    return fMethodSignature;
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
      String otherFullSignature = other.toMethodSignature().getSignatureWithReturn();
      String myFullSignature = toMethodSignature().getSignatureWithReturn();
      return myFullSignature.equals(otherFullSignature);
    }
    return false;
  }

  /**
   * Hashes only the part before the colon, so builders differing only in return type are unequal
   * yet hash alike, which the equals/hashCode contract allows.
   */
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
   * Read-only views: callers cannot modify the lists, but they reflect later additions made
   * through this builder.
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
