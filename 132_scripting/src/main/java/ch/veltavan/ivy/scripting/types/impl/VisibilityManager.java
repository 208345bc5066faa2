package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IVisibilityManager;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.io.IOUtils;

/**
 * The instance of this class hold information about (GUI-) visibility rules of different elements
 * of the scripting system, like classes, methods, fields, and the like. The class reads in a set of
 * rules, that were set up declaratively in a configuration file. The set of rules can be queried in
 * different combinations of names of classes, members, and the like. The result will be one of
 * several levels of visibilities.
 * <p/>
 * The information contained in this class is used to support diverse GUI-editors/-helpers to
 * adequately display elements to the user, depending on user's specified wish about the state of
 * usability of those elements.
 */
public class VisibilityManager implements IVisibilityManager {

  /**
   * SHORT omits the type. MEDIUM shows the type and simple parameter names. LONG shows the type
   * and fully qualified parameter names.
   */
  public enum DisplayFormat {
    LONG,
    MEDIUM,
    SHORT
  }

  // React on certain configuration directives
  // A rule's parameter list may match the leading arguments of a longer argument list (fuzzy matching)
  private static final String CONF_FUZZY_MATCH = "fuzzy-match".toLowerCase();
  // Matches also class, method, field names case insensitive
  private static final String CONF_CASE_INSENSITIVE = "case-insensitive".toLowerCase();

  /**
   * Lines starting with this character are comments. Rules have the form
   * [VISIBILITY_ID][TYPE]:[MEMBER]([TYPE_A,TYPE_B,..]); the member and the parameter list are
   * optional depending on the kind of rule (constructor, method, function, field).
   */
  private static final char ID_COMMENT = '#';
  // Config ID
  private static final char ID_CONFIG = '%';
  // Rule IDs
  private static final char ID_NOT_AVAILABLE = 'X';
  private static final char ID_HIDDEN = 'H';
  private static final char ID_EXPERT = 'E';
  private static final char ID_ADVANCED = 'A';
  private static final char ID_NOVICE = 'N';

  private static final Logger LOGGER = Logger.getPackageLogger(VisibilityManager.class);
  private static final String VISIBILITY_RULES_FILE = "visibilityRules.conf";

  public static final String FUNCTION_CLASS_KEY = "";

  private VisibilityLevel fDefaultGuiVisibility;
  private Map<String, List<VisibilityRule>> fVisibilityRules; // <type name, List<VisibilityRule>>
  private static VisibilityManager sInstance;
  boolean fIsFuzzyMatching = false;
  boolean fIsCaseInsensitive = false;

  /**
   * Created on first call with the bundled rule file, and the same instance is returned
   * afterwards.
   */
  public static VisibilityManager getInstance() {
    if (sInstance == null) {
      sInstance = new VisibilityManager(VisibilityLevel.NOVICE);
    }
    return sInstance;
  }

  public static VisibilityManager createInstance(String ruleSet,
          VisibilityLevel defaultGuiVisibility) {
    return new VisibilityManager(ruleSet, defaultGuiVisibility); // For external instantiation
  }

  /**
   * @param caseInsensitive true sets matching to case-insensitive
   */
  public void setCaseInsensitive(boolean caseInsensitive) {
    fIsCaseInsensitive = caseInsensitive;
  }

  /**
   * @return true if case-insensitive matching is on
   */
  public boolean isCaseInsensitive() {
    return fIsCaseInsensitive;
  }

  /**
   * @param fuzzyMatching true sets matching to fuzzy on
   */
  public void setFuzzyMatching(boolean fuzzyMatching) {
    fIsFuzzyMatching = fuzzyMatching;
  }

  /**
   * @return true if fuzzy-matching is on
   */
  public boolean isFuzzyMatching() {
    return fIsFuzzyMatching;
  }

  /**
   * Singleton constructor; reads the rule set from the bundled configuration file.
   */
  private VisibilityManager(VisibilityLevel defaultVisibility) {
    if (defaultVisibility == null) {
      throw new NullPointerException("Default visibility must not be null");
    }
    fDefaultGuiVisibility = defaultVisibility;
    fVisibilityRules = new HashMap<String, List<VisibilityRule>>();
    // The resource is resolved relative to this class's package. On an IOException the manager
    // stays usable with an empty rule set, and every lookup yields NOVICE.
    try (InputStream inputStream = VisibilityManager.class.getResourceAsStream(VISIBILITY_RULES_FILE)) {
      List<String> lines = IOUtils.readLines(inputStream, "UTF-8");
      initializeVisibilityRules(lines);
    }
    catch (IOException e) {
      LOGGER.warn("Could not access (GUI-) visibility rule set", e);
    }
  }

  private VisibilityManager(String rules, VisibilityLevel defaultVisibility) {
    if (defaultVisibility == null) {
      throw new NullPointerException("Default visibility must not be null");
    }
    fDefaultGuiVisibility = defaultVisibility;
    fVisibilityRules = new HashMap<String, List<VisibilityRule>>();
    StringReader reader = new StringReader(rules);
    List<String> lines = IOUtils.readLines(reader);
    initializeVisibilityRules(lines);
  }

  private void initializeVisibilityRules(List<String> lines) {
    for (Iterator<String> i = lines.iterator(); i.hasNext();) {
      String element = i.next();
      parseLine(element);
    }
  }

  private void parseLine(String line) {
    line = line.trim();
    // Lines are trimmed first, so indented rules and comments are accepted.
    if (line.length() == 0 || line.charAt(0) == ID_COMMENT) {
      return; // Skip empty lines and comments
    }
    char id = line.charAt(0);
    switch (id) {
      case ID_NOT_AVAILABLE:
      case ID_ADVANCED:
      case ID_HIDDEN:
      case ID_EXPERT:
      case ID_NOVICE:
        parseVisibilityRule(line);
        break;
      case ID_CONFIG:
        parseConfigLine(line);
        break;
      default:
        // Unknown line kinds are only logged, so one bad line does not abort loading.
        LOGGER.warn("Unknown visibility rule format: <" + line + ">");
        break;
    }
  }

  private void parseConfigLine(String line) {
    // Keywords may appear anywhere in the line and in any case, because the constants are
    // lowercased too. Config lines can only switch options on. Since flags are read at match time,
    // their position relative to rules does not matter.
    line = line.toLowerCase();
    if (line.contains(CONF_CASE_INSENSITIVE)) {
      fIsCaseInsensitive = true;
    }
    if (line.contains(CONF_FUZZY_MATCH)) {
      fIsFuzzyMatching = true;
    }
  }

  private void parseVisibilityRule(String line) {
    try {
      VisibilityRule rule = new VisibilityRule(line);
      // Functions are stored under the empty-string key, the same key getVisibilityFor uses for a
      // null class name.
      String type = rule.getType() == null ? FUNCTION_CLASS_KEY : rule.getType();
      // Vector keeps insertion order, which gives the first-match-wins order used in lookups.
      List<VisibilityRule> ruleSet = fVisibilityRules.get(type);
      if (ruleSet == null) {
        ruleSet = new Vector<VisibilityRule>();
        fVisibilityRules.put(type, ruleSet);
      }
      ruleSet.add(rule);
      LOGGER.debug("Added new visibility rule: {0}", rule);
    }
    catch (ParseException e) {
      // A malformed rule is logged and skipped, and parsing continues with the next line.
      LOGGER.warn("Could not parse visibility rule <{0}>", e, line);
    }
  }

  /**
   * Returns the live map, so changes through it alter lookups.
   */
  public Map<String, List<VisibilityRule>> getRuleSet() {
    return fVisibilityRules;
  }

  /**
   * The visibility that is used if nothing is set by the user
   *
   * @return The default visibility for elements at all that are referred to by this class
   */
  public VisibilityLevel getDefaultGuiVisibility() {
    return fDefaultGuiVisibility;
  }

  /**
   * Set the default GUI visibility. If nothing is told about the visibility of an element, then
   * this default value is used.
   *
   * @param defaultGuiVisibility The default value to use
   */
  public void setDefaultGuiVisibility(VisibilityLevel defaultGuiVisibility) {
    fDefaultGuiVisibility = defaultGuiVisibility;
  }

  @Override
  public VisibilityLevel getVisibilityOfConstructor(IIvyClass<?> ivyClass, List<IIvyClass<?>> argumentTypes) {
    return getVisibilityFor(ivyClass.getName(), null, getTypeNames(argumentTypes));
  }

  @Override
  public VisibilityLevel getVisibilityOfConstructor(Constructor<?> javaConstructor) {
    String declaringClassName = javaConstructor.getDeclaringClass().getName();
    // Class.getName gives binary names, such as "int" for primitives and "[I" for int[]. Rules
    // must use the same spelling to match.
    String[] paramTypeNames = getTypeNames(javaConstructor.getParameterTypes());
    return getVisibilityFor(declaringClassName, null, paramTypeNames);
  }

  @Override
  public VisibilityLevel getVisibilityOfField(IIvyClass<?> ivyClass, String fieldName) {
    // A null argument list restricts matching to field rules.
    return getVisibilityFor(ivyClass.getName(), fieldName, null);
  }

  @Override
  public VisibilityLevel getVisibilityOfField(Field javaField) {
    String declaringClassName = javaField.getDeclaringClass().getName();
    String fieldName = javaField.getName();
    return getVisibilityFor(declaringClassName, fieldName, null);
  }

  @Override
  public VisibilityLevel getVisibilityOfMethod(IIvyClass<?> ivyClass, String methodName,
          List<IIvyClass<?>> argumentTypes) {
    return getVisibilityFor(ivyClass.getName(), methodName, getTypeNames(argumentTypes));
  }

  @Override
  public VisibilityLevel getVisibilityOfMethod(Method javaMethod) {
    String declaringClassName = javaMethod.getDeclaringClass().getName();
    String methodName = javaMethod.getName();
    String[] paramTypeNames = getTypeNames(javaMethod.getParameterTypes());
    return getVisibilityFor(declaringClassName, methodName, paramTypeNames);
  }

  @Override
  public VisibilityLevel getVisibilityOfFunction(String functionName,
          List<IIvyClass<?>> argumentTypes) {
    // A null class name selects the function rules.
    return getVisibilityFor(null, functionName, getTypeNames(argumentTypes));
  }

  /**
   * @return list of names of the elements within provided array
   */
  private String[] getTypeNames(Class<?>[] javaTypes) {
    if (javaTypes == null) {
      return null;
    }
    String[] typeNames = new String[javaTypes.length];
    for (int i = 0; i < javaTypes.length; i++) {
      typeNames[i] = javaTypes[i].getName();
    }
    return typeNames;
  }

  /**
   * @return list of names of the elements within provided list
   */
  private String[] getTypeNames(List<IIvyClass<?>> ivyTypes) {
    if (ivyTypes == null) {
      return null;
    }
    String[] typeNames = new String[ivyTypes.size()];
    for (int i = 0; i < ivyTypes.size(); i++) {
      typeNames[i] = ivyTypes.get(i).getName();
    }
    return typeNames;
  }

  /**
   * @param memberName like method name, field name
   * @return The visibility of the first matching rule, or NOVICE if none matches.
   */
  private VisibilityLevel getVisibilityFor(String declaringClassName, String memberName,
          String[] argTypes) {
    String className = declaringClassName == null ? FUNCTION_CLASS_KEY : declaringClassName;
    List<VisibilityRule> ruleSet = fVisibilityRules.get(className);
    if (ruleSet == null && fIsCaseInsensitive) {
      for (Map.Entry<String, List<VisibilityRule>> entry : fVisibilityRules.entrySet()) {
        if (className.equalsIgnoreCase(entry.getKey())) {
          ruleSet = entry.getValue();
          break;
        }
      }
    }
    if (ruleSet != null) {
      Iterator<VisibilityRule> i = ruleSet.iterator();
      while (i.hasNext()) {
        VisibilityRule rule = i.next();
        if (rule.matches(className, memberName, argTypes)) {
          return rule.getVisibility();
        }
      }
    }
    // Falls back to NOVICE whatever the default GUI visibility is set to.
    return VisibilityLevel.NOVICE;
  }

  /**
   * Capsulates the data of an visibility rule: name of the class of the element (e.g. method,
   * field, ..), such method, field and so on, optionally a number of parameter class names of the
   * element, if there are any The visibility of this rule
   */
  public class VisibilityRule {
    private VisibilityLevel fVisibility;
    private String fType;
    private String fMember; // May be null
    private String[] fParameterTypes; // May be null
    private String fToString;

    /**
     * @param rule String formated in a certain manner
     * @throws ParseException
     */
    VisibilityRule(String rule) throws ParseException {
      parseRule(rule);
    }

    /**
     * Make it as strict as possible, i.e. check allowed combinations
     */
    private void parseRule(String ruleString) throws ParseException {
      parseVisibility(ruleString, 0);
      verifyState(ruleString);
    }

    /**
     * Check that the parsed parts form a constructor, function, method or field rule
     */
    private void verifyState(String ruleString) throws ParseException {
      if (isFieldRule() || isConstructorRule() || isFunctionRule() || isMethodRule()) {
        return;
      }
      else {
        throw new ParseException("Wrong visibility rule format: <" + ruleString + ">", 0);
      }
    }

    private void parseVisibility(String ruleString, int offset) throws ParseException {
      char id = ruleString.charAt(offset);
      switch (id) {
        case ID_NOT_AVAILABLE:
          fVisibility = VisibilityLevel.NOT_AVAILABLE;
          break;
        case ID_HIDDEN:
          fVisibility = VisibilityLevel.HIDDEN;
          break;
        case ID_EXPERT:
          fVisibility = VisibilityLevel.EXPERT;
          break;
        case ID_ADVANCED:
          fVisibility = VisibilityLevel.ADVANCED;
          break;
        case ID_NOVICE:
          fVisibility = VisibilityLevel.NOVICE;
          break;
        default:
          throw new ParseException(
                  "Could not parse visibility (unknown modifier " + id + "): <" + ruleString + ">", offset);
      }
      parseType(ruleString, offset + 1);
    }

    private void parseType(String ruleString, int offset) throws ParseException {
      int offset2 = ruleString.indexOf(':', offset);
      // indexOf returns -1 when ':' is absent, which is always below the offset of at least 1.
      if (offset2 < offset) {
        throw new ParseException("Missing type/member separator: <" + ruleString + ">", offset);
      }
      String type = ruleString.substring(offset, offset2).trim();
      if (type.length() == 0) {
        fType = FUNCTION_CLASS_KEY;
      }
      else if (CommonFormats.JAVA_CLASSNAME_STRICT.test(type)) { // The fully qualified class name
        fType = type;
      }
      else {
        throw new ParseException("Could not parse type: <" + ruleString + ">", offset);
      }

      parseMember(ruleString, offset2 + 1);
    }

    /**
     * Parses the member name and, if a parenthesis follows, the parameter type list.
     */
    private void parseMember(String ruleString, int offset) throws ParseException {
      int offset2 = ruleString.indexOf('(', offset);
      String member = null;
      if (offset2 < offset) {
        member = ruleString.substring(offset);
      }
      else {
        member = ruleString.substring(offset, offset2);
      }

      member = member.trim();
      if (member.length() == 0) {
        fMember = null; // Constructor rule
      }
      else if (CommonFormats.JAVA_IDENTIFIER.test(member)) {
        fMember = member;
      }
      else {
        throw new ParseException("Could not parse member name: <" + ruleString + ">", offset);
      }
      // -1 means no '(' follows, so the rule stays without a parameter list and can only be a
      // field rule.
      if (offset2 < offset) { // No parameter list: field rule
        fParameterTypes = null;
        return;
      }

      parseTypeList(ruleString, offset2 + 1);
    }

    private void parseTypeList(String ruleString, int offset) throws ParseException {
      int offset2 = ruleString.indexOf(')', offset);
      if (offset2 < offset) {
        throw new ParseException("Missing closing paren of type list: <" + ruleString + ">", offset);
      }
      String typeList = ruleString.substring(offset, offset2).trim();
      String[] types;
      // Empty parentheses give a zero-length array, which is distinct from null (no list). It
      // matches exactly zero arguments, or any arguments when fuzzy.
      if (typeList.length() == 0) {
        types = new String[0];
      }
      else {
        types = typeList.split(",");
      }
      fParameterTypes = new String[types.length];
      for (int i = 0; i < types.length; i++) {
        types[i] = types[i].trim();
        if (CommonFormats.JAVA_CLASSNAME_LEAN.test(types[i])) {
          fParameterTypes[i] = types[i];
        }
        else {
          throw new ParseException(
                  "Could not parse argument type list (index " + i + "): <" + ruleString + ">", offset);
        }
      }
    }

    /**
     * Checks if the given parameters match the signature of the given field/method/constructor
     * name.
     *
     * @param member Method or field name
     * @return True if this rule is applicable to the arguments, false otherwise
     */
    public boolean matches(String type, String member, String[] argTypes) {
      if (matchesType(type) && matchesMember(member) && matchesParamTypes(argTypes)) {
        return true;
      }
      return false;
    }

    public VisibilityLevel getVisibility() {
      return fVisibility;
    }

    /**
     * @return The class name of this element, or an empty string if it is a function
     */
    public String getType() {
      return fType;
    }

    public String getMember() {
      return fMember;
    }

    /**
     * @return Copy of the parameter types of this rule, or null if it has no parameter list
     */
    public String[] getParameterTypes() {
      if (fParameterTypes == null) {
        return null;
      }
      String[] argTypes = new String[fParameterTypes.length];
      System.arraycopy(fParameterTypes, 0, argTypes, 0, fParameterTypes.length);
      return argTypes;
    }

    /**
     * @return True only if this rule defines a constructor of a class
     */
    public boolean isConstructorRule() {
      if (fType == null || fMember != null || fParameterTypes == null) {
        return false;
      }
      return true;
    }

    /**
     * @return True only if this rule defines a function
     */
    public boolean isFunctionRule() {
      // Identity comparison: this holds because parseType assigns the FUNCTION_CLASS_KEY constant
      // itself for an empty type. An equal string from elsewhere would not count as a function
      // rule.
      if (fType == null || fType != FUNCTION_CLASS_KEY || fMember == null
              || fParameterTypes == null) {
        return false;
      }
      return true;
    }

    /**
     * @return True only if this rule defines a normal method
     */
    public boolean isMethodRule() {
      if (fType == null || fType == FUNCTION_CLASS_KEY || fMember == null
              || fParameterTypes == null) {
        return false;
      }
      return true;
    }

    /**
     * @return True only if this rule defines a field in a data class
     */
    public boolean isFieldRule() {
      if (fType == null || fType == FUNCTION_CLASS_KEY || fMember == null
              || fParameterTypes != null) {
        return false;
      }
      return true;
    }

    private boolean matchesType(String type) {
      return matchStrings(fType, type);
    }

    private boolean matchesMember(String member) {
      return matchStrings(fMember, member);
    }

    /**
     * A rule without a parameter list (field rule) matches only lookups without argument types
     * (field lookups), and the reverse. A rule with an empty list, however, matches a call with
     * zero arguments.
     */
    private boolean matchesParamTypes(String[] paramTypes) {
      if (fParameterTypes == null || paramTypes == null) {
        if (fParameterTypes == null && paramTypes == null) {
          return true;
        }
        return false;
      }
      // Rule lists longer than the argument list never match, even when fuzzy.
      if (fParameterTypes.length > paramTypes.length) {
        return false; // Cannot be a match with these arguments
      }
      int i;
      boolean matches = true;
      // With fuzzy matching the rule's types need only match the leading arguments. Example: rule
      // (java.lang.String) against arguments [java.lang.String, java.lang.Integer] matches when
      // fuzzy and fails when strict, because the lengths differ (1 vs 2).
      for (i = 0; i < fParameterTypes.length; i++) {
        matches &= matchStrings(fParameterTypes[i], paramTypes[i]);
      }
      assert i == fParameterTypes.length : "Invariant violated";
      return fIsFuzzyMatching ? matches : matches && paramTypes.length == i;
    }

    /**
     * Two nulls count as equal, so constructor rules (no member) match constructor lookups (null
     * member name). The case flag is read from the outer manager at call time.
     */
    private boolean matchStrings(String s1, String s2) {
      if (s1 == null || s2 == null) {
        if (s1 == null && s2 == null) {
          return true;
        }
        return false;
      }
      return fIsCaseInsensitive ? s1.equalsIgnoreCase(s2) : s1.equals(s2);
    }

    public String getDisplayString(DisplayFormat displayFormat) {
      StringBuffer buf = new StringBuffer();
      switch (this.fVisibility) {
        case NOVICE:
          buf.append("[N] ");
          break;
        case ADVANCED:
          buf.append("[A] ");
          break;
        case EXPERT:
          buf.append("[E] ");
          break;
        case HIDDEN:
          buf.append("[H] ");
          break;
        case NOT_AVAILABLE:
          buf.append("[X] ");
          break;
      }
      switch (displayFormat) {
        case SHORT:
          break;
        case MEDIUM:
        case LONG:
          buf.append(this.fType == null ? "FUNCTION" : this.fType).append(" : ");
          break;
      }
      buf.append(this.fMember == null ? "" : this.fMember);
      boolean simpleTypes = displayFormat != DisplayFormat.LONG;
      appendTypeList(simpleTypes, buf);
      return buf.toString();
    }

    @Override
    public String toString() {
      // Caching is valid because a rule's fields are only set while parsing in the constructor.
      if (this.fToString == null) {
        this.fToString = getDisplayString(DisplayFormat.MEDIUM);
      }
      return this.fToString;
    }

    private void appendTypeList(boolean simple, StringBuffer buf) {
      if (fParameterTypes == null) {
        return;
      }
      buf.append("(");
      // A zero-length parameter list is shown as "(..)"; a rule with no list gets no parentheses
      // at all.
      if (fParameterTypes.length <= 0) {
        buf.append("..");
      }
      else if (fParameterTypes.length > 0) {
        buf.append(getTypeName(simple, fParameterTypes[0]));
        for (int i = 1; i < fParameterTypes.length; i++) {
          buf.append(",");
          buf.append(getTypeName(simple, fParameterTypes[i]));
        }
      }
      buf.append(")");
    }

    private String getTypeName(boolean simple, String type) {
      if (simple) {
        // Example: "java.lang.String" becomes "String". A name without a dot, or with a dot only
        // at index 0, is kept whole.
        int cut = type.lastIndexOf('.');
        type = cut > 0 ? type.substring(cut + 1) : type;
      }
      return type;
    }
  }
}
