package ch.veltavan.ivy.checking;

import ch.veltavan.checking.ForbiddenJavaKeywordsFormatChecker;
import ch.veltavan.checking.ForbiddenNamesFormatChecker;
import ch.veltavan.checking.FormatChecker;

import java.util.Set;
import java.util.stream.Stream;

/**
 * The interface {@code CommonFormats} provides you a lot of common
 * Axon Ivy {@link FormatChecker} regular expressions.
 */
public interface CommonFormats {
  /**
   * The words that Java reserves: its keywords and the literals true, false and null.
   */
  static final Set<String> JAVA_KEYWORDS = ForbiddenJavaKeywordsFormatChecker.JAVA_KEYWORDS;

  /**
   * A regular expression for a valid Java identifier.
   */
  static final String JAVA_IDENTIFER_REGEX = "[\\p{Alpha}_][\\p{Alnum}_]*";

  /**
   * This is the body of a character class, not a complete pattern. The two patterns below wrap it
   * in brackets. The '-' stays literal only because it is the last character in the class, so any
   * added characters must go before it. For example, "my-app_1" is made only of these characters,
   * while in "my app" the inverted pattern matches the space.
   */
  static final String APP_PROJECT_ALLOWED_CHARS = "\\p{Alnum}_-";

  /**
   * A regular expression for exactly one or more chars defined
   * in APP_PROJECT_ALLOWED_CHARS
   */
  static final String APP_PROJECT_NAME_PATTERN = String.format("[%s]+", APP_PROJECT_ALLOWED_CHARS);

  /**
   * An inverted regular expression matching chars which are not defined in APP_PROJECT_ALLOWED_CHARS.
   */
  static final String APP_PROJECT_NAME_INVERTED_PATTERN = String.format("[^%s]+", APP_PROJECT_ALLOWED_CHARS);

  /**
   * Variable key pattern used for warnings.
   */
  static final String VARIABLE_KEY_PATTERN_WARNING = "[\\p{Alpha}][\\p{Alnum}_-]*";

  /**
   * Variable key pattern used for infos.
   */
  static final String VARIABLE_KEY_PATTERN_INFO = "[^-]*";

  /**
   * A @link{FormatChecker} for a valid Java identifier.
   */
  static final FormatChecker JAVA_IDENTIFIER = new FormatChecker("Java Identifier", JAVA_IDENTIFER_REGEX);

  /**
   * An @link{FormatChecker} for a valid Java identifier in lowercase.
   */
  static final FormatChecker JAVA_IDENTIFIER_LOWERCASE = new FormatChecker("Java Identifier Lowercase",
          "[\\p{Lower}_][\\p{Lower}\\p{Digit}_]*");

  /**
   * An @link{FormatChecker} for a valid Java identifier which is no Java keyword.
   */
  static final FormatChecker JAVA_IDENTIFIER_NO_KEYWORD = new ForbiddenJavaKeywordsFormatChecker("Java Identifier no keyword",
          JAVA_IDENTIFIER.getPattern());

  /**
   * An @link{FormatChecker} for a valid Java package.
   */
  static final FormatChecker JAVA_PACKAGE = new FormatChecker("Java Package",
          "[\\p{Alpha}_]+[\\p{Alnum}_]*(\\.[\\p{Alpha}_]+[\\p{Alnum}_]*)*");

  /**
   * An @link{FormatChecker} for a Java package whose segments start in lower case
   */
  static final FormatChecker JAVA_PACKAGE_STRICT = new FormatChecker("Java Package",
          "[\\p{Lower}_]+[\\p{Alnum}_]*(\\.[\\p{Lower}_]+[\\p{Alnum}_]*)*");

  /**
   * An @link{FormatChecker} for a lean valid Java Class FQN.
   */
  static final FormatChecker JAVA_CLASSNAME_LEAN = JAVA_PACKAGE;

  /**
   * An @link{FormatChecker} for a strict valid Java Class FQN (at least one package segment).
   */
  static final FormatChecker JAVA_CLASSNAME_STRICT = new FormatChecker("Java Class Name (FQN)",
          "[\\p{Alpha}_]+[\\p{Alnum}_]*(\\.[\\p{Alpha}_]+[\\p{Alnum}_]*)+");

  /**
   * An @link{FormatChecker} for a valid Content Object Name.
   */
  static final FormatChecker CONTENTOBJECT_NAME = new FormatChecker("Content Object Name",
          "[\\p{Alnum}_-]+[\\p{Alnum}_.+\\-]*");

  /**
   * An @link{FormatChecker} for a valid Content Object URI.
   */
  static final FormatChecker CONTENTOBJECT_URI = new FormatChecker("Content Object URI", "/"
          + "|(/" + CONTENTOBJECT_NAME.getPattern() + ")*");

  /**
   * An @link{FormatChecker} for a valid Process-Start Path.
   */
  static final FormatChecker PROCESSSTART_PATH = new FormatChecker("Process-Start Path", "[A-Za-z0-9]+/.+");

  /**
   * An @link{FormatChecker} for a valid Process Group Name.
   */
  static final FormatChecker PROCESSGROUP_NAME = new FormatChecker("Process-Group Name", "^[\\w]+( [\\w]+)*$");

  /**
   * An @link{FormatChecker} for a valid Element Id Name.
   */
  static final FormatChecker ELEMENT_ID_NAME = new FormatChecker("Signature Name", JAVA_IDENTIFIER.getPattern());

  /**
   * An @link{FormatChecker} for a valid Process Name.
   */
  static final FormatChecker PROCESS_NAME = new FormatChecker("Process Name", "\\w+");

  /**
   * An @link{FormatChecker} for a valid Process namespace (group folder path).
   */
  static final FormatChecker PROCESS_NAMESPACE = new ProcessPathFormatChecker(true);

  /**
   * An @link{FormatChecker} for a valid Data Class FQN.
   */
  static final FormatChecker DATACLASS_FQN = new ForbiddenJavaKeywordsFormatChecker("Data Class Name (FQN)", JAVA_CLASSNAME_STRICT.getPattern(),
          ".");

  /**
   * An @link{FormatChecker} for a valid Process Path: process groups and the process name,
   * separated by '/'.
   */
  static final FormatChecker PROCESS_PATH = new ProcessPathFormatChecker(false);

  /**
   * An @link{FormatChecker} for a valid Data Class simple name: a Java identifier which is no Java
   * keyword.
   */
  static final FormatChecker DATACLASS_NAME = new ForbiddenJavaKeywordsFormatChecker("Data Class Name",
          JAVA_IDENTIFER_REGEX);

  /**
   * An @link{FormatChecker} for a valid Data Class namespace (a Java package).
   */
  static final FormatChecker DATACLASS_NAMESPACE = new ForbiddenJavaKeywordsFormatChecker("Data Class Namespace",
          JAVA_PACKAGE.getPattern(), ".");

  /**
   * An @link{FormatChecker} for a valid Dataclass field name prefix
   */
  static final FormatChecker DATACLASS_FIELD_NAME_PREFIX = new FormatChecker("Dataclass Field Name Prefix",
          "[\\p{Lower}_][^\\p{Upper}](.*)|[\\p{Lower}]");

  /**
   * An @link{FormatChecker} for a valid project name.
   */
  static final FormatChecker PROJECT_NAME = new ForbiddenJavaKeywordsFormatChecker("Project Name", "[\\w\\-]+");

  /**
   * An @link{FormatChecker} for a valid project groupId (namespace).
   */
  static final FormatChecker PROJECT_GROUP_ID = new ForbiddenJavaKeywordsFormatChecker("Project Group ID",
          JAVA_PACKAGE.getPattern(), ".");

  /**
   * An @link{FormatChecker} for a valid project artifactId.
   */
  static final FormatChecker PROJECT_ARTIFACT_ID = new ForbiddenJavaKeywordsFormatChecker("Project Artifact ID", "\\w+([\\.\\-_]\\w+)*");

  /**
   * An @link{FormatChecker} for a valid user dialog namespace
   */
  static final FormatChecker USERDIALOG_NAMESPACE = new ForbiddenJavaKeywordsFormatChecker("User Dialog Namespace",
          JAVA_PACKAGE.getPattern(), ".");

  /**
   * An @link{FormatChecker} for a valid user dialog simple name: a Java identifier which is no Java
   * keyword.
   */
  static final FormatChecker USERDIALOG_NAME = new ForbiddenJavaKeywordsFormatChecker("User Dialog Name",
          JAVA_IDENTIFER_REGEX);

  /**
   * An @link{FormatChecker} for a valid project id (group id or artifact id): words separated by
   * '.', '-' or '_'.
   */
  static final FormatChecker PROJECT_ID = new ForbiddenJavaKeywordsFormatChecker("Project ID", "\\w+([\\.\\-_]\\w+)*");

  /**
   * An @link{FormatChecker} for a valid library id as the runtime gives it: a project id, or a
   * group id and an id separated by ':'.
   */
  static final FormatChecker LIBRARY_ID = new FormatChecker("Library ID", "\\w+([\\.\\-_]\\w+)*(:\\w+([\\.\\-_]\\w+)*)?");

  /**
   * An @link{FormatChecker} for a valid JSF view name (letters, digits, '_' and '-').
   */
  static final FormatChecker JSF_VIEW_NAME = new FormatChecker("JSF View Name", "[\\w\\-]+");

  /**
   * An @link{FormatChecker} for a valid workspace name, see APP_PROJECT_NAME_PATTERN.
   */
  static final FormatChecker WORKSPACE_NAME = new FormatChecker("Workspace Name", APP_PROJECT_NAME_PATTERN);

  /**
   * An @link{FormatChecker} for an IvyScript identifier, optionally followed by ':' and its type,
   * e.g. <code>name</code> or <code>items : java.util.List&lt;String&gt;</code>.
   */
  static final FormatChecker IVYSCRIPT_IDENTIFIER_WITH_TYPE = new FormatChecker("IvyScript Identifier with Type",
          JAVA_IDENTIFER_REGEX + "(\\s*:\\s*[\\p{Alpha}_][\\w.<>,\\[\\] ]*)?");

  /**
   * Pattern-Checker for an Application/Project name based on the APP_PROJECT_NAME_PATTERN
   */
  static final FormatChecker APPLICATION_PROJECT_NAME = new FormatChecker("Application and Project Name", APP_PROJECT_NAME_PATTERN);

  /**
   * The pattern allows at most one '~', and only as the very first character. It must be followed
   * by at least one letter, digit, '_' or '-'. "default" and "~default" fit it, while "~" alone
   * and "~~x" do not.
   */
  /**
   * An @link{FormatChecker} for a valid application or process model name.
   */
  static final FormatChecker APPLICATION_PROCESS_MODEL_NAME = new FormatChecker("Application and Process Model Name",
          String.format("~?[%s]+", APP_PROJECT_ALLOWED_CHARS));

  /**
   * An @link{FormatChecker} for the name of a content management system (letters, digits and '_').
   */
  static final FormatChecker CMS_NAME = new FormatChecker("CMS Name", "[\\p{Alnum}_]+");

  /**
   * An @link{FormatChecker} for an e-mail address: a local part and a domain, separated by '@',
   * without whitespace.
   */
  static final FormatChecker EMAIL = new FormatChecker("Email", "[^\\s@]+@[^\\s@]+");

  /**
   * An @link{FormatChecker} for a widget path: a root (a Java identifier, '~' for a pluggable path or
   * none for a relative one), followed by identifiers, each after '.' (field) or '|' (child), e.g.
   * <code>panel|table.column</code>, <code>~.okButton</code>.
   */
  static final FormatChecker WIDGET_PATH = new FormatChecker("Widget Path",
          "(?:~|" + JAVA_IDENTIFER_REGEX + ")?([.|]" + JAVA_IDENTIFER_REGEX + ")*");

  /**
   * An @link{FormatChecker} for a widget event action: a type, optionally followed by a spec in
   * square brackets, e.g. <code>ACTION[COMPLEX]</code>. Group 1 is the type, group 2 the spec.
   */
  static final FormatChecker WIDGET_EVENTACTION = new FormatChecker("Widget Event Action", "(\\w+)(?:\\[(.*)\\])?");

  /**
   * An @link{FormatChecker} for a Java identifier that is neither a Java keyword nor the reserved
   * IvyScript variable name "ivy".
   */
  static final FormatChecker JAVA_IDENTIFIER_NO_IVYSCRIPT_VARIABLE = new ForbiddenNamesFormatChecker("Java Identifier no IvyScript variable",
          JAVA_IDENTIFER_REGEX, null, Stream.concat(JAVA_KEYWORDS.stream(), Stream.of("ivy")).toList());

  static final FormatChecker SECURITY_CONTEXT_NAME = new FormatChecker("Security Context Name", "[~]?[\\p{Alnum}_-]+");

  /**
   * An (@link{FormatChecker} for variable keys defined with VARIABLE_KEY_PATTERN_WARNING
   **/
  static final FormatChecker VARIABLE_KEY_FORMAT_WARNING = new FormatChecker("Variable Key Warning", VARIABLE_KEY_PATTERN_WARNING);

  /**
   * An (@link{FormatChecker} for variable keys defined with VARIABLE_KEY_PATTERN_WARNING and no Java keyword is
   * allowed
   **/
  static final FormatChecker VARIABLE_KEY_WARNING = new ForbiddenJavaKeywordsFormatChecker("Variable Key Warning no Java keyword", VARIABLE_KEY_FORMAT_WARNING.getPattern());

  /**
   * An @link{FormatChecker} for variable keys defined with VARIABLE_KEY_PATTERN_INFO
   **/
  static final FormatChecker VARIABLE_KEY_FORMAT_INFO = new FormatChecker("Variable Key Info", VARIABLE_KEY_PATTERN_INFO);

  /**
   * An @link{FormatChecker} for a valid artifact name.
   */
  static final FormatChecker ARTIFACT_NAME = new ForbiddenJavaKeywordsFormatChecker("Artifact Name", "[\\p{Alpha}][\\p{Alnum}_]*");

}
