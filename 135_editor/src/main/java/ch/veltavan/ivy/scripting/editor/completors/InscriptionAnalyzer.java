/*
 * Computes code-completion candidates for the script text left of a cursor. extractScript cuts the
 * text at the cursor, passes it through CompletorScanner and the two regexes, and split then
 * separates the trailing member-access chain from the script before it. analyze breaks that chain
 * at its dots. With no qualifying tokens it offers local variables, provided variables and
 * functions; otherwise resolveExpression walks the tokens from type to type, and fieldsAndMethods
 * lists the members of the last type, filtered by the final partial token. The ivyType field
 * carries the current type between resolveExpression and getMatchingMethod and stays readable
 * afterwards through getIvyType.
 */
package ch.veltavan.ivy.scripting.editor.completors;

import ch.veltavan.ivy.scripting.editor.variables.IClassesProvider;
import ch.veltavan.ivy.scripting.editor.variables.IvyClassesProvider;
import ch.veltavan.ivy.scripting.expander.TextWithPosition;
import ch.veltavan.ivy.scripting.function.IIvyFunction;
import ch.veltavan.ivy.scripting.function.IIvyScriptFunctionRepository;
import ch.veltavan.ivy.scripting.imprt.ImportManager;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IClassMember;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyClass.MemberMode;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;
import ch.veltavan.ivy.scripting.types.classmembers.IInvokable;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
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
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * Analyze the entered inscription upto the current cursor position. If the user has entered a
 * expression starting with an variable or an
 * function name and is followed by an point, the expression is analyzed for the type of the
 * expression (class or method or field) and returns all visible members if the expression is
 * followed by an point, otherwises it returns
 * the matching members based upon an prefix (see getSearchPrefix).
 */
public class InscriptionAnalyzer implements IInscriptionAnalyzer {

	private final IIvyScriptFunctionRepository functionRepository;
	private final IIvyScriptClassRepository classRepository;
	private final ImportManager projectImportManager;
	private final IClassesProvider variableProvider;

	public InscriptionAnalyzer(IIvyScriptEngine engine, List<IVariable> variables) {
		this(engine, new IvyClassesProvider(variables));
	}

	public InscriptionAnalyzer(IIvyScriptEngine engine, IClassesProvider variableProvider) {
		this.functionRepository = engine.getFunctionRepository();
		this.classRepository = engine.getClassRepository();
		this.projectImportManager = engine.getImportManager();
		// A null provider is replaced by an empty one, so later getVariables calls never need a
		// null check.
		this.variableProvider = (variableProvider != null) ? variableProvider : new IvyClassesProvider(List.of());
	}

	@Override
	public Pair<String, String> extractScript(TextWithPosition expr) {
		// A cursor at or before the start leaves nothing to complete, so both parts are empty
		// rather than null.
		if (expr.position() <= 0) {
			return new Pair<>("", "");
		}
		String script = expr.text();
		// A position past the end of the text keeps the whole text instead of failing in
		// substring.
		if (expr.position() < expr.text().length()) {
			script = script.substring(0, expr.position());
		}
		try {
			script = new CompletorScanner(new StringReader(script)).scan();
			// Spaces around dots are collapsed, so "a . b" becomes "a.b" and split sees one
			// contiguous chain; hash signs are dropped together with their surrounding whitespace.
			script = DOT_WITH_SPACE.matcher(script).replaceAll(".");
			script = HASH_WITH_SPACE.matcher(script).replaceAll("");
		} catch (IOException ex) {
			// A scanner failure yields null, which analyze passes on as null and getSearchPrefix
			// turns into "".
			return null;
		}
		return split(script);
	}

	static final Pattern DOT_WITH_SPACE = Pattern.compile("\\s*\\.\\s*");
	static final Pattern HASH_WITH_SPACE = Pattern.compile("\\s*#\\s*");
	static final Pattern DOT_ONLY = Pattern.compile("\\.");

	@Override
	public Object[] analyze(TextWithPosition expr) {
		// Inside a comment no completion is offered; the result is an empty array, which differs
		// from the null used for unresolvable input.
		if (testForComment(expr)) {
			return new Object[0];
		}
		Pair<String, String> scriptParts = extractScript(expr);
		if (scriptParts == null) {
			return null;
		}

		String expression = scriptParts.getRight();
		boolean endsWithDot = expression.endsWith(".");

		// String.split drops trailing empty strings, so "a.b." gives [a, b] with no search token,
		// while "a.b.fo" gives [a, b] plus the search token "fo". An empty expression gives [""],
		// which leaves nothing to analyse and the empty string as search token, so everything is
		// offered unfiltered.
		String[] tokens = DOT_ONLY.split(expression);

		String[] tokensForAnalysing = null;
		String searchExpr = null;
		if (endsWithDot) {
			// all tokens are valid tokens
			tokensForAnalysing = tokens;
		} else {
			// last token is the search token and must be removed for analysing
			int length = tokens.length - 1;
			tokensForAnalysing = new String[length];
			System.arraycopy(tokens, 0, tokensForAnalysing, 0, length);
			searchExpr = tokens[length];
		}

		String script = scriptParts.getLeft();
		if (tokensForAnalysing.length > 0) {
			return resolveExpression(tokensForAnalysing, script, searchExpr);
		} else {
			// local and provided variables and functions
			IVariable[] localVariables = getDefindedVariables(script);
			return getVariablesAndFunctions(searchExpr, localVariables);
		}
	}

	/**
	 * Each resolveExpression call overwrites this field, but analyze does not reset it when it
	 * returns early or lists variables, so it may still hold the type from an earlier call.
	 */
	private IIvyClass<?> ivyType;

	public IIvyClass<?> getIvyType() {
		return ivyType;
	}

	private boolean testForComment(TextWithPosition expr) {
		char before = ' ';
		boolean linebreak = false;
		boolean multicomment = false;
		for (int i = expr.position() - 1; i >= 0; i--) {
			char current = expr.text().charAt(i);
			// Once a newline is crossed, a "//" on an earlier line no longer comments out the
			// cursor's line.
			if (current == '\n') {
				linebreak = true;
			} else if (current == '/' && before == '/' && !linebreak && !isInString(expr.text(), i)) {
				return true;
			} else if (current == '/' && before == '*' && !multicomment) {
				return true;
			} else if (current == '*' && before == '/') {
				multicomment = true;
			}
			before = current;
		}
		return false;
	}

	/**
	 * Tells whether the character at index lies inside a string literal, judged by the count of
	 * double quotes before it on the same line.
	 */
	private static boolean isInString(String text, int index) {
		// Example: on the line `x = "a//b`, one quote comes before the "//", an odd count, so the
		// slashes count as string content.
		int quotes = 0;
		for (int j = text.lastIndexOf('\n', index) + 1; j < index; j++) {
			if (text.charAt(j) == '"') {
				quotes++;
			}
		}
		return quotes % 2 != 0;
	}

	public IVariable[] getDefindedVariables(String script) {
		return new TypeExtractor(projectImportManager).findDeclaredVariables(script);
	}

	protected Object[] getVariablesAndFunctions(String searchExpr, IVariable[] localVariables) {
		// A null array of local variables is treated as empty.
		List<IVariable> lVariables = (localVariables != null) ? Arrays.asList(localVariables) : List.of();
		List<IVariable> variables = variableProvider.getVariables();
		Set<IIvyFunction> functions = functionRepository.getFunctions();

		if (searchExpr != null && searchExpr.trim().length() > 0) {
			// A single Matcher is reset for each candidate. lookingAt only needs the pattern to
			// match at the start, so the search acts as a prefix. Functions are matched against
			// their name plus their argument description.
			Matcher matcher = StringUtil.convertSearchStringToRegExPattern(searchExpr).matcher("");
			return Stream.concat(
					getMatchingVariables(lVariables, variables, matcher),
					getMatchingFunctions(functions, matcher))
					.toArray();
		} else {
			// With no search text everything is returned: locals first, then provided variables,
			// then functions.
			return Stream.of(lVariables, variables, functions)
					.flatMap(Collection::stream)
					.toArray();
		}
	}

	private static Stream<IVariable> getMatchingVariables(List<IVariable> lVariables, List<IVariable> variables, Matcher matcher) {
		return Stream.of(lVariables, variables)
				.flatMap(Collection::stream)
				.filter(variable -> matcher.reset(variable.getName()).lookingAt());
	}

	private Stream<IIvyFunction> getMatchingFunctions(Set<IIvyFunction> functions, Matcher matcher) {
		return functions.stream()
				.filter(function -> matcher.reset(function.getName() + function.getArgumentDescription()).lookingAt());
	}

	@Override
	public String toString(Object object) {
		// Invokables show their name with the argument description; other class members show their
		// name alone; null becomes "".
		if (object instanceof IInvokable invokable) {
			return invokable.getName() + invokable.getArgumentDescription();
		} else if (object instanceof IClassMember classMember) {
			return classMember.getName();
		} else if (object == null) {
			return "";
		}
		return object.toString();
	}

	public String getNameWithType(Object object) {
		String name;
		// Invokables get " : " and the simple name of their return type appended; variables get
		// their type, and other class members only their name.
		if (object instanceof IInvokable invokeable) {
			String arguments = invokeable.getArgumentDescription();
			String returntype = invokeable.getReturnType().getSimpleName();
			name = ((IInvokable) object).getName() + arguments + " : " + returntype;
		} else if (object instanceof IClassMember classMember) {
			String type = "";
			if (object instanceof IVariable variable) {
				type = " : " + variable.getType().getSimpleName();
			}
			name = classMember.getName() + type;
		} else if (object == null) {
			name = "";
		} else {
			name = object.toString();
		}
		return name;
	}

	/*
	 * Attention: always can be variable or function name if comming last in script
	 */
	private Pair<String, String> split(String expr) {
		// skip parentheses!
		StringBuffer sb = new StringBuffer();
		// Walks backwards from the end, collecting the chain into sb in reverse, and reverses it
		// at the end. Example: "x = foo(a, b).bar" collects "rab.", skipParen adds ")2(", then
		// "oof", and the space stops the walk. The result is left "x =" and right "foo(2).bar".
		int position = expr.length() - 1;
		boolean pointFound = false;
		for (; position >= 0; position--) {
			char ch = expr.charAt(position);
			if (ch == '.') {
				sb.append(ch);
				pointFound = true;
				continue;
			} else if (Character.isJavaIdentifierPart(ch)) {
				sb.append(ch);
				continue;
			} else if (!pointFound && (ch == '?' || ch == '*')) {// same search pattern as for CC
				sb.append(ch);
				continue;
			} else if (ch == ')') {
				// skip parentheses and arguments
				position = skipParen(expr, position, sb);
				// A ')' without a matching '(' makes the whole expression unusable.
				if (position < 0) {
					return null;
				}
				continue;
			} else if (ch == '"') {
				// A string literal ends the chain with a lone quote token, which
				// getIvyTypeOfObject maps to the string class, e.g. `"abc".` yields the right part
				// `".`.
				sb.append('"');
			} else if (ch == '\'') {
				// Only a three-character quoted form such as "'#'", the shape of the TIME, DATE,
				// DATE_TIME, DURATION and CHAR constants, is kept whole as the first token; any
				// other single quote gives null.
				position -= 2;
				if (position >= 0 && expr.charAt(position) == '\'') {
					sb.append(expr.substring(position, (position + 3)));
				} else {
					return null;
				}
			}
			break;
		}
		// When the walk ran past the start, position is -1 and the left part becomes empty.
		return new Pair<String, String>(expr.substring(0, position < 0 ? 0 : position),
				sb.reverse().toString());
	}

	private int skipParen(String input, int position, StringBuffer sb) {
		// Counts arguments while it looks for the matching '('. The count stays 0 until a
		// non-whitespace character appears at the outer depth, and each comma at that depth adds
		// one, so foo() gives 0, foo(a) 1 and foo(a, g(b, c)) 2. Digits are appended reversed so
		// the final reverse in split reads them correctly. It returns the index of the '(' or -1.
		int insideParentheses = 1;
		int callArguments = 0;
		sb.append(")");
		position--;
		for (; position >= 0; position--) {
			char ch = input.charAt(position);
			switch (ch) {
				case '(':
					if (--insideParentheses == 0) {
						sb.append(StringUtils.reverse(Integer.toString(callArguments)));
						sb.append("(");
						return position;
					}
					break;
				case ')':
					if (callArguments == 0 && insideParentheses == 1) {
						callArguments = 1;
					}
					insideParentheses++;
					break;
				case '"':
					// Skipping the whole literal keeps commas and parentheses inside strings from
					// being counted.
					position = skipString(input, position);
					if (callArguments == 0 && insideParentheses == 1) {
						callArguments = 1;
					}
					break;
				case ',':
					if (insideParentheses == 1) {
						callArguments++;
					}
					break;
				default:
					if (!Character.isWhitespace(ch) && callArguments == 0 && insideParentheses == 1) {
						callArguments = 1;
					}
					break;
			}
		}
		return -1;
	}

	private int skipString(String input, int position) {
		position--;
		for (; position >= 0; position--) {
			if (input.charAt(position) == '"') {
				// A doubled quote is an escaped quote inside the literal, so it is skipped as a
				// pair and the search for the opening quote goes on.
				if (position > 0 && input.charAt(position - 1) == '"') {
					position--;
					continue;
				} else {
					return position;
				}
			}
		}
		return -1;
	}

	private Object[] resolveExpression(String[] tokens, String script, String searchExpr) {
		String token = tokens[0];
		// A leading call is resolved against the function repository by name and argument count;
		// otherwise the token is looked up as a variable or a literal marker.
		if (isCallToken(token)) {
			IInvokable function = getMatchingFunction(token);
			if (function == null) {
				return null;
			}
			ivyType = transformType(function.getReturnType());
		} else {
			ivyType = getIvyTypeOfObject(token, script);
		}

		int index = 1;
		MemberMode modeFields = MemberMode.ONLY_NON_STATIC;
		MemberMode modeMethods = MemberMode.ALL;
		// When the first token is no known object, the tokens are read as a qualified class name
		// that grows one segment at a time ("java", "java.util", ...) until a class resolves.
		// Index then points past the name, and only static members are offered.
		if (ivyType == null) {
			modeFields = MemberMode.ONLY_STATIC;
			modeMethods = MemberMode.ONLY_STATIC;

			TypeExtractor extractor = new TypeExtractor(projectImportManager);
			String name = tokens[0];
			ivyType = extractor.findDeclaredTypeOfClass(name, script);
			for (; index < tokens.length && ivyType == null; index++) {
				name = name + "." + tokens[index];
				ivyType = extractor.findDeclaredTypeOfClass(name, script);
			}
		}

		if (ivyType != null) {
			ivyType = transformType(ivyType);
		}

		// Each further token moves to the type of a method's return value or of a field. Any
		// member that is not found ends the whole lookup with null, and after any member step
		// instance fields and all methods are offered.
		for (; index < tokens.length && ivyType != null; index++) {
			token = tokens[index];
			if (isCallToken(token)) {
				// getMatchingMethod reads the ivyType field, so the field must hold the current
				// type before this call.
				IInvokable matchingMethod = getMatchingMethod(token);
				if (matchingMethod == null) {
					return null;
				}
				ivyType = transformType(matchingMethod.getReturnType());
				modeFields = MemberMode.ONLY_NON_STATIC;
				modeMethods = MemberMode.ALL;
			} else {
				IIvyField field = ivyType.getField(token);
				if (field == null) {
					return null;
				}
				modeFields = MemberMode.ONLY_NON_STATIC;
				modeMethods = MemberMode.ALL;
				ivyType = transformType(field.getType());
			}
		}
		if (ivyType == null) {
			return null;
		}
		return fieldsAndMethods(ivyType, searchExpr, modeFields, modeMethods);
	}

	private IInvokable getMatchingFunction(String token) {
		String functionName = getCallName(token);
		int args = getCallArguments(token);
		return getMatchingInvokable(functionName, args, functionRepository.getFunctions());
	}

	private IInvokable getMatchingMethod(String token) {
		String methodName = getCallName(token);
		int args = getCallArguments(token);
		return getMatchingInvokable(methodName, args, ivyType.getMethods());
	}

	private IInvokable getMatchingInvokable(String methodName, int args, Collection<? extends IInvokable> invokables) {
		// An exact name and argument count wins at once. Otherwise overloads are keyed by argument
		// count, with a later one replacing an earlier one of the same count, and the count
		// closest to args is chosen. Example: args 2 with overloads of 1 and 4 picks the
		// one-argument method (difference 1 against 2). Ties depend on HashMap iteration order.
		Map<Integer, IInvokable> looselyMatchingMethods = new HashMap<>();
		for (IInvokable method : invokables) {
			if (method.getName().equals(methodName)) {
				if (method.getArgumentTypes().size() == args) {
					return method;
				} else {
					looselyMatchingMethods.put(method.getArgumentTypes().size(), method);
				}
			}
		}

		if (looselyMatchingMethods.isEmpty()) {
			return null;
		}
		int minDiff = Integer.MAX_VALUE;
		IInvokable mostMatchingMethod = null;
		for (Map.Entry<Integer, IInvokable> looselyMatchingEntry : looselyMatchingMethods.entrySet()) {
			int diff = Math.abs(looselyMatchingEntry.getKey() - args);
			if (minDiff > diff) {
				minDiff = diff;
				mostMatchingMethod = looselyMatchingEntry.getValue();
			}
		}
		if (mostMatchingMethod == null) {
			return null;
		}
		return mostMatchingMethod;
	}

	private String getCallName(String token) {
		return StringUtils.substringBefore(token, "(");
	}

	private int getCallArguments(String token) {
		// Parses the count that skipParen wrote between the parentheses, e.g. "foo(2)" gives 2.
		String args = StringUtils.substringBetween(token, "(", ")");
		return Integer.parseInt(args);
	}

	private boolean isCallToken(String token) {
		return token.endsWith(")");
	}

	private IIvyClass<?> getIvyTypeOfObject(String objectName, String script) {
		// For a plain identifier, provided variables are checked first and the first matching name
		// wins; variables declared in the script come next. Any other token can only be one of the
		// literal markers from split.
		if (ID_PATTERN.matcher(objectName).matches()) {
			for (IVariable variable : variableProvider.getVariables()) {
				if (variable.getName().equals(objectName)) {
					return transformType(variable.getType());
				}
			}
			return transformType(new TypeExtractor(projectImportManager).findDeclaredTypeOf(objectName, script));
		} else {
			switch (objectName) {
				case "\"":
					return classRepository.getStringClass();
				case TIME:
					return classRepository.getTimeClass();
				case DATE:
					return classRepository.getDateClass();
				case DATE_TIME:
					return classRepository.getDateTimeClass();
				case DURATION:
					return classRepository.getDurationClass();
				case CHAR:
					return classRepository.getCharacterClass();
			}
		}
		return null;
	}

	/**
	 * Fields come before methods in the result, and methods are matched against their name plus
	 * their argument description.
	 */
	protected Object[] fieldsAndMethods(IIvyClass<?> ivyClass, String searchExpr, MemberMode modeFields, MemberMode modeMethods) {
		List<IIvyField> fields = ivyClass.getVisibleFields(modeFields);
		List<IIvyMethod> methods = ivyClass.getVisibleMethods(modeMethods);
		List<Object> fieldsAndMethods = new ArrayList<>(fields.size() + methods.size());
		if (searchExpr != null && searchExpr.trim().length() > 0) {
			Matcher matcher = StringUtil.convertSearchStringToRegExPattern(searchExpr).matcher("");
			for (IIvyField field : fields) {
				matcher.reset(field.getName());
				if (matcher.lookingAt()) {
					fieldsAndMethods.add(field);
				}
			}
			for (IIvyMethod method : methods) {
				matcher.reset(method.getName() + method.getArgumentDescription());
				if (matcher.lookingAt()) {
					fieldsAndMethods.add(method);
				}
			}
		} else {
			fieldsAndMethods.addAll(fields);
			fieldsAndMethods.addAll(methods);
		}
		return fieldsAndMethods.toArray();
	}

	static final String TIME = "':'";

	static final String DATE = "'-'";

	static final String DATE_TIME = "'#'";

	static final String DURATION = "'D'";

	static final String CHAR = "'c'";

	static final String ILLEGAL = "'?'";

	static final Pattern ID_PATTERN = Pattern.compile("[\\p{javaLowerCase}\\p{javaUpperCase}_][\\p{javaLowerCase}\\p{javaUpperCase}\\d_]*");

	static String compactifyLiteral(String literal) {
		// Expects a literal with a quote at each end. Three characters, or a backslash escape,
		// means a character literal, e.g. "'x'" gives CHAR. Otherwise the quotes are stripped and
		// the patterns are tried in a fixed order, where the first match wins and no match gives
		// ILLEGAL.
		if (literal.length() == 3 || literal.startsWith("'\\")) {
			return CHAR;
		}
		literal = literal.substring(1, literal.length() - 1);
		if (DateTime.ISO_PATTERN.matcher(literal).matches() || DateTime.EURO_PATTERN.matcher(literal).matches()) {
			return DATE_TIME;
		}
		if (Time.PATTERN.matcher(literal).matches()) {
			return TIME;
		}
		if (Date.ISO_PATTERN.matcher(literal).matches() || Date.EURO_PATTERN.matcher(literal).matches()) {
			return DATE;
		}
		if (Duration.PATTERN.matcher(literal).matches()) {
			return DURATION;
		}
		return ILLEGAL;
	}

	@Override
	public String getSearchPrefix(TextWithPosition expr) {

		// Mirrors analyze: "a.b.fo" gives "fo", while a trailing dot, an empty expression or a
		// scanner failure gives "".
		Pair<String, String> scriptParts = extractScript(expr);
		if (scriptParts == null) {
			return "";
		}
		String expression = scriptParts.getRight();
		if (expression.endsWith(".")) {
			return "";
		}
		String[] tokens = DOT_ONLY.split(expression);
		return tokens[tokens.length - 1];
	}

	private IIvyClass<?> transformType(IIvyClass<?> ivyClass) {
		// Every resolved type goes through the adapter rules, so members are listed from the
		// mapped class and not the raw one.
		return IvyAdapterRuleRepository.getInstance().mapClassToIvy(ivyClass, this.classRepository);
	}

}
