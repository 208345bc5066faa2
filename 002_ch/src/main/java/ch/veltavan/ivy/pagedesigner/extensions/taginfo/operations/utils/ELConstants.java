package ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.utils;

import ch.veltavan.ivy.checking.CommonFormats;

import java.util.regex.Pattern;

/**
 * Interface for constants when dealing with Ivy EL-Expressions.
 */
public interface ELConstants
{

  /**
   * Pattern including any possible expression that starts with #{ on any position and ends with }.
   * Using group(1) of the matcher (or the result of matches()) gives you the EL expression without #{} brackets.
   */
  public static final Pattern EL_EXPRESSION = Pattern.compile("#\\{([^}]*)}", Pattern.DOTALL);

  /**
   * Pattern for ivy contentObject methods.
   * Example for direct EL-call: ivy.cms.co("/Content/Image"). Use of single/double quote is supported. These methods
   * can also be used together in EL-expressions like
   * ivy.cms.co("/Content/Image").contains("contracts")?"agreements":"contracts".
   * With this pattern you can get the URI, e.g.
   * /Content/Image with the result of matches().group(2).
   */
  public static final Pattern CO_METHOD_PATTERN = Pattern.compile("(ivy\\.cms\\.co\\(['|\"](" +
      CommonFormats.CONTENTOBJECT_URI.getPattern() + ")['|\"]\\))");

  /** Same as {@link ELConstants#CO_METHOD_PATTERN} but in an EL-Expression with #{}-brackets */
  public static final Pattern EL_CO_METHOD_PATTERN = Pattern.compile("(#\\{ivy\\.cms\\.co\\(['|\"](" +
      CommonFormats.CONTENTOBJECT_URI.getPattern() + ")['|\"]\\)})");

  /**
   * Pattern for ivy logic methods.
   * Example for direct EL-call: logic("logic.Test.LogicFunction"). Use of single/double quotes is supported. These
   * methods can also be used together in EL-expressions like logic("logic.Test.LogicFunction", 1).
   * With this pattern you can get the parameters, e.g. logic.Test.LogicFunction, 1 with the result of
   * matches().group(2).
   */
  public static final Pattern LOGIC_METHOD_PATTERN = Pattern.compile("(logic\\(['|\"](.*)['|\"]\\))");

  /**
   * Pattern for ivy.data attribute.
   * Example: <ui:param name="test" type="java.lang.String" value="#{data('data.Test.text')}"/>. <br/>
   * Use of single/double quotes is supported. With this pattern you can get the parameters, e.g. data.Test.text with
   * the result of
   * matches().group(2).
   */
  public static final Pattern DATA_ATTRIBUTE_PATTERN = Pattern.compile("(data\\(['|\"](.*)['|\"]\\))");

  /**
   * These prefixes begin the names captured by DATA_ATTRIBUTE_PATTERN and LOGIC_METHOD_PATTERN,
   * for example "data.Test.text" and "logic.Test.LogicFunction". Note that EL_EXPRESSION ends at
   * the first "}", so a "}" inside a string literal cuts the expression short.
   */
  public static final String DATACLASS_PREFIX = "data.";
  public static final String LOGIC_PREFIX = "logic.";
}
