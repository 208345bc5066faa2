/*
 * Computes code-completion proposals for an IvyScript editor from the text and the caret position.
 * It cuts the expression just before the caret and rewrites it as a dot-separated chain of tokens,
 * with calls shown by their argument count and literals by short placeholders. The first token
 * gets its type from a variable, a literal, a function or a class name, and each later field or
 * method is looked up on the type before it. The final type's members, or the variables and
 * functions when there is no chain, are then filtered by the prefix typed so far. The resolved
 * type stays in a field that getIvyType reads, and a visibility level, which can be cycled, limits
 * which members are offered.
 */
package ch.veltavan.ivy.guiComponents.completors;

import ch.veltavan.ivy.awtGuiComponents.helpers.IClassesProvider;
import ch.veltavan.ivy.awtGuiComponents.helpers.IvyClassesProvider;
import ch.veltavan.ivy.scripting.editor.completors.CompletorScanner;
import ch.veltavan.ivy.scripting.function.IIvyFunction;
import ch.veltavan.ivy.scripting.function.IIvyScriptFunctionRepository;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.help.NullHelpText;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IClassMember;
import ch.veltavan.ivy.scripting.types.classmembers.IInvokable;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.util.ImportManager;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.util.Pair;
import ch.veltavan.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import org.eclipse.core.resources.IProject;

public class InscriptionAnalyzer implements IInscriptionAnalyzer
{
  /**
   * Source of predefined variables; may be null, and then only script-declared variables and
   * functions are offered. setIvyObjects can replace it.
   */
  private IClassesProvider variableProvider;
  
  /**
   * True only when the provider was built here from a Variable array; setIvyObjects refuses to run
   * otherwise.
   */
  private boolean privateClassProvider = false;
  
  private final IIvyScriptFunctionRepository functionRepository;
  
  private final IIvyScriptClassRepository classRepository;
  
  private final JavadocHelpTextProvider javadocProvider;
  
  private VisibilityLevel visibilityLevel;
  
  /**
   * Built from the engine's imports when the analyzer is constructed; each type lookup wraps it in
   * a fresh script-level import manager.
   */
  private final ImportManager projectImportManager;
  
  /**
   * An identifier: a Java lower- or upper-case letter or underscore, then letters, digits or
   * underscores. Only tokens matching it are looked up as variables.
   */
  private static Pattern ID_PATTERN =
      Pattern.compile("[\\p{javaLowerCase}\\p{javaUpperCase}_][\\p{javaLowerCase}\\p{javaUpperCase}\\d_]*");
  
  /**
   * Applied after scanning, so that 'a . b' becomes 'a.b' before the chain is split on dots.
   */
  private static Pattern DOT_WITH_SPACE = Pattern.compile("\\s*\\.\\s*");
  
  private static Pattern HASH_WITH_SPACE = Pattern.compile("\\s*#\\s*");
  
  private static Pattern DOT_ONLY = Pattern.compile("\\.");
  
  /**
   * Three-character placeholders that compactifyLiteral returns for literals. split keeps such a
   * quoted token whole, and getIvyTypeOfObject maps each one except ILLEGAL to its class.
   */
  private static final String TIME = "':'";
  
  private static final String DATE = "'-'";
  
  private static final String DATE_TIME = "'#'";
  
  private static final String DURATION = "'D'";
  
  private static final String CHAR = "'c'";
  
  private static final String ILLEGAL = "'?'";
  
  /**
   * Type reached by the latest resolveExpression. It is overwritten during each walk and left as
   * it was when the first call token matches no function.
   */
  private IIvyClass<?> fIvyType = null;
  
  /**
   * Keeps the given provider, which setIvyObjects may then not replace, and uses the default
   * visibility level.
   */
  public InscriptionAnalyzer(IIvyScriptEngine engine, IClassesProvider variableProvider)
  {
    this(engine, variableProvider, null, false);
  }
  
  /**
   * Uses the default visibility level if the given one is null.
   */
  public InscriptionAnalyzer(IIvyScriptEngine engine, Variable[] variables,
          VisibilityLevel visibilityLevel)
  {
    this(engine,
            new IvyClassesProvider(variables),
            visibilityLevel,
            true);
  }

  private InscriptionAnalyzer(IIvyScriptEngine engine,
          IClassesProvider variableProvider,
          VisibilityLevel visibilityLevel,
          boolean hasPrivateClassProvider)
  {
    this.variableProvider = variableProvider;
    this.functionRepository = engine.getFunctionRepository();
    this.classRepository = engine.getClassRepository();
    // The project whose script engine this is gives the Javadoc.
    this.javadocProvider = new JavadocHelpTextProvider(IIvyProjectManager.instance().getIvyProjects().stream()
            .filter(ivyProject -> ivyProject.getIvyScriptEngine() == engine)
            .map(IIvyProject::project).findFirst().orElse(null));
    this.projectImportManager = ImportManager.createCustom(classRepository, engine.getImportManager().getImports(), false);
    
    // A null level falls back to the default, so visibilityLevel is never null after construction.
    if (visibilityLevel == null)
    {
      visibilityLevel = VisibilityLevel.defaultValue();
    }
    this.visibilityLevel = visibilityLevel;
    this.privateClassProvider = hasPrivateClassProvider;
  }
  
  /**
   * Returns the script before the completion expression and the expression itself, or null when
   * scanning fails or the expression is malformed. For a scanned text ending in 'foo.bar(a,
   * b).ba', the right part is 'foo.bar(2).ba'.
   */
  @Override
  public Pair<String, String> extractScript(String expr, int caretPosition)
  {
    // A caret at or before the start leaves nothing to complete; a caret past the end keeps the
    // whole text.
    if (caretPosition <= 0)
    {
      return new Pair<String, String>("", "");
    }
    if (caretPosition < expr.length())
    {
      expr = expr.substring(0, caretPosition);
    }
    try
    {
      // The dot and hash rules and split all work on the scanned text, not on the raw text.
      CompletorScanner scanner = new CompletorScanner(new StringReader(expr));
      expr = scanner.scan();
      expr =  DOT_WITH_SPACE.matcher(expr).replaceAll(".");
      // The hash and its surrounding spaces are removed, so the parts on either side join into one
      // token.
      expr =  HASH_WITH_SPACE.matcher(expr).replaceAll(""); // ivy#server
    }
    catch (IOException ex)
    {
      return null;
    }
    return split(expr);
  }

  /**
   * Returns an empty array inside a comment, null when the expression cannot be extracted or
   * resolved, and otherwise the matching variables, functions, fields or methods.
   */
  @Override
  public Object[] analyze(String expr, int caretPosition)
  {
    if (testForComment(expr, caretPosition))
    {
      return new Object[] {};
    }
    Pair<String, String> scriptParts = extractScript(expr, caretPosition);
    if (scriptParts == null)
    {
      return null;
    }
    String expression = scriptParts.getRight();
    // With a trailing dot every token belongs to the chain and there is no search text; otherwise
    // the last token is the prefix typed so far. String.split drops trailing empty strings, so
    // 'a.b.' gives [a, b].
    boolean endsWithDot = expression.endsWith(".");
    String[] tokens = DOT_ONLY.split(expression);
    String[] tokensForAnalysing = null;
    String searchExpr = null;
    if (endsWithDot)
    {
      tokensForAnalysing = tokens;
    }
    else
    {
      int length = tokens.length - 1;
      tokensForAnalysing = new String[length];
      System.arraycopy(tokens, 0, tokensForAnalysing, 0, length);
      searchExpr = tokens[length];
    }
    String script = scriptParts.getLeft();
    // A bare prefix such as 'cu' proposes variables and functions; 'a.cu' resolves 'a' and
    // proposes its members starting with 'cu'.
    if (tokensForAnalysing.length > 0)
    {
      return resolveExpression(tokensForAnalysing, script, searchExpr);
    }
    IVariable[] variables = getDefindedVariables(script);
    return getVariablesAndFunctions(searchExpr, variables);
  }
  
  public IIvyClass<?> getIvyType()
  {
    return this.fIvyType;
  }

  private boolean testForComment(String expr, int caretPosition)
  {
    char before = ' ';
    boolean linebreak = false;
    boolean multicomment = false;
    for (int i = caretPosition - 1; i >= 0; i--)
    {
      char current = expr.charAt(i);
      // Once a line break is passed, a '//' no longer matters, but block comments still do.
      if (current == '\n')
      {
        linebreak = true;
      }
      else
      {
        if (current == '/' && before == '/' && !linebreak && !isInString(expr, i)) 
        {
          // double slash
          return true;
        }
        else if (current == '/' && before == '*' && !multicomment)
        {
          return true;
        }
        else if (current == '*' && before == '/')
        {
          multicomment = true;
        }
      }
      before = current;
    }
    return false;
  }

  /**
   * Tells whether the character at index lies inside a string literal, judged by the count of
   * double quotes before it on the same line.
   */
  private static boolean isInString(String expr, int index)
  {
    int quotes = 0;
    for (int j = expr.lastIndexOf('\n', index) + 1; j < index; j++)
    {
      if (expr.charAt(j) == '"')
      {
        quotes++;
      }
    }
    return quotes % 2 != 0;
  }

  /**
   * Parses the script with a fresh script-level import manager built over the project's imports.
   */
  public IVariable[] getDefindedVariables(String script)
  {
    return new TypeExtractor(ImportManager.createForScript(this.projectImportManager)).findDeclaredVariables(script);
  }

  /**
   * Proposals come in this order: local variables, provider variables at the current visibility,
   * then functions. A non-blank search keeps only items whose name matches the pattern from its
   * start, since lookingAt anchors only the beginning; for functions the name includes the
   * argument description.
   */
  protected Object[] getVariablesAndFunctions(String searchExpr, IVariable[] localVariables)
  {
    List<IVariable> lVariables = localVariables != null ? Arrays.asList(localVariables) : new ArrayList<IVariable>(0);
    List<IVariable> variables = this.variableProvider != null ? Arrays.asList(this.variableProvider.getVariables(this.visibilityLevel)) : new ArrayList<IVariable>(0);
    Set<IIvyFunction> functions = this.functionRepository.getFunctions();
    List<Object> fieldsAndMethods = new ArrayList<Object>(variables.size() + functions.size());
    if (searchExpr != null && searchExpr.trim().length() > 0)
    {
      Matcher matcher = StringUtil.convertSearchStringToRegExPattern(searchExpr).matcher("");
      for (IVariable variable : lVariables)
      {
        matcher.reset(variable.getName());
        if (matcher.lookingAt())
        {
          fieldsAndMethods.add(variable);
        }
      }
      for (IVariable variable : variables)
      {
        matcher.reset(variable.getName());
        if (matcher.lookingAt())
        {
          fieldsAndMethods.add(variable);
        }
      }
      for (IIvyFunction function : functions)
      {
        matcher.reset(function.getName() + function.getArgumentDescription());
        if (matcher.lookingAt())
        {
          fieldsAndMethods.add(function);
        }
      }
    }
    else
    {
      fieldsAndMethods.addAll(lVariables);
      fieldsAndMethods.addAll(variables);
      fieldsAndMethods.addAll(functions);
    }
    return fieldsAndMethods.toArray();
  }
  
  /**
   * Label for a proposal: invokables show name plus argument description, other members their
   * name, null an empty string.
   */
  @Override
  public String toString(Object object)
  {
    return object instanceof IInvokable ? ((IInvokable) object).getName() + ((IInvokable)object).getArgumentDescription()
            : object instanceof IClassMember ? ((IClassMember) object).getName()
                    : object == null ? "" : object.toString();
  }
  
  /**
   * Like toString, but adds ' : ' and the simple type name. Invokables get their return type and
   * variables their own type; other class members get no type.
   */
  public String getNameWithType(Object object)
  {
    String name;
    if(object instanceof IInvokable) {
        String arguments = ((IInvokable)object).getArgumentDescription();
        String returntype = (((IInvokable) object).getReturnType().getSimpleName());
        name = (((IInvokable) object).getName() + arguments +" : "+returntype);
    }
    else if(object instanceof IClassMember) {
      String type = "";
      if(object instanceof IVariable) {
      type = " : "+((IVariable)object).getType().getSimpleName();
      }
      name = (((IClassMember) object).getName() + type);
    }
    else if(object == null) {
      name = "";
    } 
    else{
      name = object.toString();
    }
    return name;
  }

  /**
   * Replaces the offered variables; this throws IllegalStateException unless the analyzer was
   * built from a Variable array.
   */
  public void setIvyObjects(Variable[] variables)
  {
    assert variables != null : "variables must not be null";
    if (!this.privateClassProvider)
    {
      throw new IllegalStateException("Set of ivy objects is only allowed, "
              + "when class provider is private. But is was given in the constructor.");
    }
    this.variableProvider = new IvyClassesProvider(variables);
  }
  
  /**
   * Walks back from the end, building the chain reversed in sb, and stops at the first character
   * that cannot belong to it. Dots and identifier characters are kept, while '?' and '*' are kept
   * only until a dot has been seen. A ')' group is folded into '(n)', a '"' ends the chain as a
   * string token, a quoted 'x' ends it as a literal, and anything else simply ends it.
   */
  private Pair<String, String> split(String expr)
  {
    StringBuffer sb = new StringBuffer();
    int i = expr.length() - 1;
    boolean pointFound = false;
    for (; i >= 0; i--)
    {
      char ch1 = expr.charAt(i);
      if (ch1 == '.')
      {
        sb.append(ch1);
        pointFound = true;
      }
      else if (Character.isJavaIdentifierPart(ch1))
      {
        sb.append(ch1);
      }
      else if (pointFound || (ch1 != '?' && ch1 != '*'))
      {
        if (ch1 == ')')
        {
          // skipParen returns the index of the matching '(' and the loop's decrement moves on to
          // the call name; -1 means no match was found.
          i = skipParen(expr, i, sb);
          if (i < 0)
          {
            return null;
          }
        }
        else if (ch1 == '"')
        {
          sb.append('"');
          break;
        }
        else if (ch1 == '\'')
        {
          // compact literals have the form 'x'
          i -= 2;
          // i now points at the opening quote. Both ends of the three appended characters are
          // quotes, so they read the same after the final reverse.
          if (i >= 0 && expr.charAt(i) == '\'')
          {
            sb.append(expr.substring(i, i + 3));
          }
          else return null;
          break;
        }
        else
        {
          break;
        }
      }
      else
      {
        sb.append(ch1);
      }
    }
    // A negative i means the whole text was consumed, so the left part is empty. Example: 'y =
    // a.b' stops at the space at index 3, giving left 'y =' and right 'a.b'.
    return new Pair<String, String>(expr.substring(0, i < 0 ? 0 : i), sb.reverse().toString());
  }
  
  /**
   * Counts the arguments of the call whose ')' is at position, passing over inner parentheses and
   * strings, then appends ')', the count and '(' to sb for split to reverse. The count becomes 1
   * at the first non-blank character at depth one and grows by one for each comma at that depth.
   * Example: 'f(a, g(b))' folds to 'f(2)', and 'f()' to 'f(0)'.
   */
  private int skipParen(String input, int position, StringBuffer sb)
  {
    int i = position;
    int k = 1;
    int insideParentheses = k;
    int callArguments = 0;
    sb.append(")");
    i--;
    for (; i >= 0; i--)
    {
      char ch = input.charAt(i);
      if (ch == ')')
      {
        if (callArguments == 0 && insideParentheses == 1)
        {
          callArguments = k;
        }
        insideParentheses++;
      }
      else if (ch == '(')
      {
        insideParentheses--;
        if (insideParentheses == 0)
        {
          // The digits are reversed because split reverses the whole buffer: for 12 arguments '21'
          // is appended, which reads '12' in the end.
          sb.append(StringUtils.reverse(Integer.toString(callArguments)));
          sb.append("(");
          return i;
        }
      }
      else if (ch == '"')
      {
        // Jumping to the opening quote keeps commas and parentheses inside a string from being
        // counted, and a string counts as a first argument. A -1 result ends the loop, so the
        // method then returns -1.
        i = skipString(input, i);
        if (callArguments == 0 && insideParentheses == 1)
        {
          callArguments = k;
        }
      }
      else if (ch == ',')
      {
        if (insideParentheses == 1)
        {
          callArguments++;
        }
      }
      else if (!Character.isWhitespace(ch))
      {
        if (callArguments == 0 && insideParentheses == 1)
        {
          callArguments = k;
        }
      }
    }
    return -1;
  }
  
  /**
   * Returns the index of the quote that opens the string ending at position, treating a doubled
   * quote as an escaped quote inside it, or -1 when there is none.
   */
  private int skipString(String input, int position)
  {
    int i = position;
    i--;
    for (; i >= 0; i--)
    {
      char ch = input.charAt(i);
      if (ch == '"')
      {
        if (i > 0 && input.charAt(i - 1) == '"')
        {
          i--;
        }
        else
        {
          return i;
        }
      }
    }
    return -1;
  }
  
  /**
   * Resolves the chain token by token into fIvyType and returns the members of the final type
   * filtered by searchExpr, or null as soon as a step cannot be resolved.
   */
  private Object[] resolveExpression(String[] tokens, String script, String searchExpr)
  {
    String token = tokens[0];
    if (isCallToken(token)) 
    {
      IInvokable function = getMatchingFunction(token);
      if (function == null)
      {
        return null;
      }
      this.fIvyType = transformType(function.getReturnType());
    }
    else
    {
      this.fIvyType = getIvyTypeOfObject(token, script);
    }
    // Starting modes describe an instance: non-static fields and all methods.
    IIvyClass.MemberMode modeFields = IIvyClass.MemberMode.ONLY_NON_STATIC;
    IIvyClass.MemberMode modeMethods = IIvyClass.MemberMode.ALL;
    
    int index = 1;
    // The first token is not a known variable, literal or function, so the tokens are read as a
    // class name, lengthened one token at a time until a type is found. For example,
    // 'java.util.List.' tries 'java', 'java.util', then 'java.util.List'. A class offers only its
    // static members, and index then points past the name.
    if (this.fIvyType == null)
    {
    	modeFields = IIvyClass.MemberMode.ONLY_STATIC;
    	modeMethods = IIvyClass.MemberMode.ONLY_STATIC;
      TypeExtractor extractor = new TypeExtractor(ImportManager.createForScript(this.projectImportManager));
      String className = tokens[0];
      this.fIvyType = extractor.findDeclaredTypeOfClass(className, script);
      while ((index < tokens.length) && (this.fIvyType == null))
      {
        className = className + "." + tokens[(index++)];
        this.fIvyType = extractor.findDeclaredTypeOfClass(className, script);
      }
    }

    if (this.fIvyType != null)
    {
    	this.fIvyType = transformType(fIvyType);
    }
    // Each later token is either a call, matched by name and argument count, or a field. Its type
    // becomes the current one, and the modes return to instance members.
    while ((index < tokens.length) && (this.fIvyType != null))
    {
      token = tokens[(index++)];
      if (isCallToken(token))
      {
        // An unknown method, like an unknown field, ends the walk.
        IInvokable matchingMethod = getMatchingMethod(token);
        if (matchingMethod == null)
        {
          return null;
        }
        else
        {
        	this.fIvyType = transformType(matchingMethod.getReturnType());
        	modeFields = IIvyClass.MemberMode.ONLY_NON_STATIC;
        	modeMethods = IIvyClass.MemberMode.ALL;
        }
      }
      else
      {
        IIvyField field = this.fIvyType.getField(token);
        if (field == null)
        {
          return null;
        }
        modeFields = IIvyClass.MemberMode.ONLY_NON_STATIC;
    	modeMethods = IIvyClass.MemberMode.ALL;
        this.fIvyType = transformType(field.getType());
      }
    }
    if (this.fIvyType == null)
    {
      return null;
    }
    return fieldsAndMethods(this.fIvyType, searchExpr, modeFields, modeMethods);
  }
  
  /**
   * Matches a 'name(n)' token against every function in the repository.
   */
  private IInvokable getMatchingFunction(String token)
  {
    String functionName = getCallName(token);
    int args = getCallArguments(token);
    return getMatchingInvokable(functionName, args, this.functionRepository.getFunctions());
  }

  private IInvokable getMatchingMethod(String token)
  {
    String methodName = getCallName(token);
    int args = getCallArguments(token);
    return getMatchingInvokable(methodName, args, this.fIvyType.getMethods());
  }

  /**
   * Returns the first invokable with the same name and argument count; failing that, the
   * same-named one whose count is nearest to args. Overloads with equal counts overwrite each
   * other in the map, and on equal distance the HashMap iteration order decides. Example: args 2
   * with overloads of 1 and 4 parameters gives distances 1 and 2, so the 1-parameter one wins.
   */
  private IInvokable getMatchingInvokable(String methodName, int args, Collection<? extends IInvokable> invokables)
  {
    Map<Integer, IInvokable> looselyMatchingMethods = new HashMap<>();
    for (IInvokable method : invokables)
    {
      if (method.getName().equals(methodName))
      {
        if (method.getArgumentTypes().size() == args)
        {
          return method;
        }
        looselyMatchingMethods.put(method.getArgumentTypes().size(), method);
      }
    }
    if (looselyMatchingMethods.isEmpty())
    {
      return null;
    }
    int minDiff = Integer.MAX_VALUE;
    IInvokable mostMatchingMethod = null;
    for (Map.Entry<Integer, IInvokable> looselyMatchingEntry : looselyMatchingMethods.entrySet())
    {
      int diff = Math.abs(looselyMatchingEntry.getKey() - args);
      if (minDiff > diff)
      {
        minDiff = diff;
        mostMatchingMethod = looselyMatchingEntry.getValue();
      }
    }
    if (mostMatchingMethod == null)
    {
      return null;
    }
    return mostMatchingMethod;
  }
  
  private String getCallName(String token)
  {
    return StringUtils.substringBefore(token, "(");
  }
  
  /**
   * split writes calls as 'name(n)', so the text between the parentheses is the argument count.
   */
  private int getCallArguments(String token)
  {
    String args = StringUtils.substringBetween(token, "(", ")");
    return Integer.parseInt(args); 
  }
  
  /**
   * Calls are recognised only by the ')' that skipParen leaves at the end of a token.
   */
  private boolean isCallToken(String token)
  {
    return token.endsWith(")");
  }
  
  /**
   * Identifiers are sought first among the provider's variables by exact name, then as variables
   * declared in the script. Other tokens are either the single '"' that split leaves for a string
   * or one of the literal placeholders. Anything else, including ILLEGAL, gives null.
   */
  private IIvyClass<?> getIvyTypeOfObject(String objectName, String script)
  {
    if (ID_PATTERN.matcher(objectName).matches())
    {
      if (this.variableProvider != null)
      {
        for (IVariable variable : this.variableProvider.getVariables())
        {
          if (variable.getName().equals(objectName))
          {
            return transformType(variable.getType());
          }
        }
      }
      TypeExtractor extractor = new TypeExtractor(ImportManager.createForScript(this.projectImportManager));
      return transformType(extractor.findDeclaredTypeOf(objectName, script));
    }
    if ("\"".equals(objectName))
    {
    	return this.classRepository.getStringClass();
    }
    if (TIME.equals(objectName))
    {
    	return this.classRepository.getTimeClass();
    }
    if (DATE.equals(objectName))
    {
    	return this.classRepository.getDateClass();
    }
    if (DATE_TIME.equals(objectName))
    {
    	return this.classRepository.getDateTimeClass();
    }
    if (DURATION.equals(objectName))
    {
    	return this.classRepository.getDurationClass();
    }
    if (CHAR.equals(objectName))
    {
    	return this.classRepository.getCharacterClass();
    }
    return null;
  }
  
  /**
   * Returns the fields and methods visible at the current level under the given static modes,
   * fields first. A non-blank search filters them as getVariablesAndFunctions does, with methods
   * matched on name plus argument description.
   */
  protected Object[] fieldsAndMethods(IIvyClass<?> ivyClass, String searchExpr, 
          IIvyClass.MemberMode modeFields, IIvyClass.MemberMode modeMethods)
  {
    List<IIvyField> fields = ivyClass.getVisibleFields(this.visibilityLevel, modeFields);
    List<IIvyMethod> methods = ivyClass.getVisibleMethods(this.visibilityLevel, modeMethods);
    
    List<Object> fieldsAndMethods = new ArrayList<Object>(fields.size() + methods.size());
    if (searchExpr != null && searchExpr.trim().length() > 0)
    {
      Matcher matcher = StringUtil.convertSearchStringToRegExPattern(searchExpr).matcher("");
      for (IIvyField field : fields)
      {
        matcher.reset(field.getName());
        if (matcher.lookingAt())
        {
          fieldsAndMethods.add(field);
        }
      }
      for (IIvyMethod method : methods)
      {
        matcher.reset(method.getName() + method.getArgumentDescription());
        if (matcher.lookingAt())
        {
          fieldsAndMethods.add(method);
        }
      }
    }
    else
    {
      fieldsAndMethods.addAll(fields);
      fieldsAndMethods.addAll(methods);
    }
    return fieldsAndMethods.toArray();
  }
  
  /**
   * Moves to the next GUI level and wraps to the first. A level missing from that list has index
   * -1, so it also moves to the first.
   */
  @Override
  public void cycleVisibilityLevel()
  {
    VisibilityLevel[] visibilityLevels = VisibilityLevel.getGuiVisibilityLevels();
    int newIndex = ArrayUtils.indexOf(visibilityLevels, this.visibilityLevel) + 1;
    if (newIndex >= visibilityLevels.length)
    {
      newIndex = 0;
    }
    this.visibilityLevel = visibilityLevels[newIndex];
  }
  
  @Override
  public String getVisibilityLevelName()
  {
    return this.visibilityLevel.toString();
  }
  
  public VisibilityLevel getVisibilityLevel()
  {
    return this.visibilityLevel;
  }
  
  /**
   * Maps a quoted literal to a three-character placeholder. Literals of length three or starting
   * with a backslash escape are characters, giving CHAR. Other literals are tested in order
   * against DateTime, Time, Date and Duration, the first match wins, and ILLEGAL marks an
   * unrecognised one.
   */
  static String compactifyLiteral(String literal)
  {
    if (literal.length() != 3 && !literal.startsWith("'\\"))
    {
      // The outer quotes are removed so the date and time patterns see only the literal's content.
      literal = literal.substring(1, literal.length() - 1);
      if (DateTime.ISO_PATTERN.matcher(literal).matches() || DateTime.EURO_PATTERN.matcher(literal).matches())
      {
        return DATE_TIME;
      }
      if (Time.PATTERN.matcher(literal).matches())
      {
        return TIME;
      }
      if (Date.ISO_PATTERN.matcher(literal).matches() || Date.EURO_PATTERN.matcher(literal).matches())
      {
        return DATE;
      }
      if (Duration.PATTERN.matcher(literal).matches())
      {
        return DURATION;
      }
      return ILLEGAL;
    }
    return CHAR;
  }
  
  /**
   * Members get their help text through the Javadoc provider of this engine's project; any other
   * object gets the null help text.
   */
  @Override
  public String getHelpText(Object object)
  {
    if (object instanceof IClassMember)
    {
      return ((IClassMember)object).getHelpText(this.javadocProvider);
    }
    return NullHelpText.getHelpText();
  }
  
  /**
   * Returns the text typed after the last dot, which is the search text analyze uses. It is empty
   * when the expression ends with a dot or cannot be extracted, and unlike analyze it does not
   * check for comments.
   */
  @Override
  public String getSearchPrefix(String expr, int caretPosition)
  {
    Pair<String, String> scriptParts = extractScript(expr, caretPosition);
    if (scriptParts == null)
    {
      return "";
    }
    String expression = scriptParts.getRight();
    if(expression.endsWith("."))
    {
      return "";
    }
    String[] tokens = DOT_ONLY.split(expression);
    return tokens[tokens.length - 1];
  }
  
  /**
   * Maps a type through the adapter rules. Every type found here passes through it before its
   * fields or methods are looked up.
   */
  private IIvyClass<?> transformType(IIvyClass<?> ivyClass)
  {
    return IvyAdapterRuleRepository.getInstance().mapClassToIvy(ivyClass, classRepository);
  }
}
