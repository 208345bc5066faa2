package ch.veltavan.ivy.process.model;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.ZObject;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * Provides legacy access methods.
 * <br>
 * Using this methods is discouraged, as they are not stable.
 */
public interface LegacyAPI
{

  /**
   * @param aspectName key of the aspect
   * @return the aspect value
   */
  String findAspect(String aspectName);

  /**
   * @param valueRegExp regular expression of the aspect value
   * @return a set of all aspect-names that are defined on this model object and where the
   *         aspect-value matches the given regular expression.
   */
  Set<String> findInscribedAspectsByValue(Pattern valueRegExp);

  /**
   * @return the class type of this element
   */
  public ZClassType getZClassType();

  /**
   * Like every method of this interface, its use is discouraged and it is not stable.
   */
  public ZClass getZClass();

  /**
   * Like every method of this interface, its use is discouraged and it is not stable.
   */
  public ZObject getZObject();
}
