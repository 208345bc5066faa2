package ch.veltavan.ivy.workflow.businesscase;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.restricted.di.ILocalizedTextResolver;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * A stage within a {@link IBusinessCase}
 * </p>
 * <p>
 * Any process can have a multiple number of special stages, but only one can be active at a time.
 * </p>
 * <p>
 * Stages can be used to map your process onto different external things like statuses. A web portal frontend for
 * example can display the case state.
 * </p>
 * A {@link BusinessCaseStage} is not a stage definition. It represents a stage instance which is currently active within
 * a process.
 */
@PublicAPI
public class BusinessCaseStage
{
  /**
   * Base path within the CMS where stage information are stored
   */
  public static final String CMS_BASE_PATH = "/Stages";

  /**
   * CMS key for a stage name
   */
  public static final String CMS_NAME_KEY = "name";

  private final StageId stageId;
  private final ILocalizedTextResolver resolver;
  private final String defaultStageName;

  /**
   * Both the stage id and the resolver are required. The default name may be null or empty, in
   * which case getName falls back to the raw id.
   */
  private BusinessCaseStage(StageId stageId, String defaultStageName, ILocalizedTextResolver resolver)
  {
    API.checkParameterNotNull(stageId, "stageId");
    API.checkParameterNotNull(resolver, "resolver");
    this.stageId = stageId;
    this.defaultStageName = defaultStageName;
    this.resolver = resolver;
  }

  public static BusinessCaseStage createFor(StageId stageId,
                  String defaultStageName, ILocalizedTextResolver resolver)
  {
    return new BusinessCaseStage(stageId, defaultStageName, resolver);
  }

  /**
   * @return the id of this stage
   */
  @PublicAPI
  public StageId getId()
  {
    return stageId;
  }

  /**
   * Gets the localized name for this stage in the context locale.
   * The name is the default entry in the {@value #CMS_BASE_PATH} folder in the CMS.
   *
   * @return name of the stage
   */
  @PublicAPI
  public String getName()
  {
    return getName(null);
  }

  /**
   * Gets the localized name for this stage in the specified locale. The name is the default entry in the
   * {@value #CMS_BASE_PATH} folder in the CMS.
   *
   * @param locale for the stage name or null to use the context locale
   * @return name of the stage
   */
  @PublicAPI
  public String getName(Locale locale)
  {
    return orDefault(getLocalizedText(CMS_NAME_KEY, locale));
  }

  /**
   * Gets the localized text for this stage. The resolution of the text is done in the {@value #CMS_BASE_PATH} folder in
   * the CMS.
   *
   * @param nameKey relative path within this stage like {@value #CMS_NAME_KEY} or <code>Description</code>
   * @return localized text of the stage
   */
  @PublicAPI
  public String getLocalizedText(String nameKey)
  {
    return getLocalizedText(nameKey, null);
  }

  /**
   * Gets the localized text for this stage. The resolution of the text is done in the {@value #CMS_BASE_PATH} folder in
   * the CMS.
   *
   * @param nameKey relative path within this stage like {@value #CMS_NAME_KEY} or <code>Description</code>
   * @param locale for the stage text or null to use the context locale
   * @return localized text of the stage
   */
  @PublicAPI
  public String getLocalizedText(String nameKey, Locale locale)
  {
    // The CMS key is the raw stage id joined with the name key. For example, id "review" with key
    // "name" resolves "review/name".
    return resolver.getLocalizedText(stageId.getRaw()+"/"+nameKey, locale);
  }

  /**
   * Fallback order is: the localized text unless it is blank, then the default name unless it is
   * empty, then the raw id. A default name of only spaces is not empty, so it is still returned.
   * An EMPTY stage with no text and no default yields "".
   */
  private String orDefault(String localizedText)
  {
    if (!StringUtils.isBlank(localizedText))
    {
      return localizedText;
    }
    if (!StringUtils.isEmpty(defaultStageName))
    {
      return defaultStageName;
    }
    return stageId.getRaw();
  }

  @Override
  public String toString()
  {
    return stageId.getRaw();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if (obj == this)
    {
      return true;
    }
    // The exact class check means subclasses are never equal. Equality and hash use only the stage
    // id, so stages with the same id but different default names or resolvers are equal.
    if (obj.getClass() != BusinessCaseStage.class)
    {
      return false;
    }
    BusinessCaseStage other = (BusinessCaseStage) obj;
    return new EqualsBuilder().append(this.stageId, other.stageId).isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(this.stageId).toHashCode();
  }
}
