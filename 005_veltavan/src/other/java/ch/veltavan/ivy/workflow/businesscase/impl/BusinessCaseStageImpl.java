/*
 * Implements a business case stage as a stage id plus an optional default name, with every text
 * fetched on demand from a LocalizedTextResolver. Text keys are the stage id value joined to a sub
 * key by "/", and names fall back from the CMS text to the default name and then to the raw id.
 * Equality and hashing use only the stage id.
 */
package ch.veltavan.ivy.workflow.businesscase.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.cm.exec.resolver.LocalizedTextResolver;
import ch.veltavan.ivy.workflow.businesscase.BusinessCaseStage;
import ch.veltavan.ivy.workflow.businesscase.StageId;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class BusinessCaseStageImpl implements BusinessCaseStage
{
  /** the CMS base path where stages are stored */
  public static final String CMS_BASE_PATH = "/Stages";
  
  public static final String CMS_NAME_KEY = "name";
  
  private final StageId stageId;
  private final LocalizedTextResolver resolver;
  private final String defaultStageName;

  /**
   * Stage id and resolver are required; the default name may be null, which orDefault treats like
   * an empty name.
   */
  private BusinessCaseStageImpl(StageId stageId, String defaultStageName, LocalizedTextResolver resolver)
  {
    API.checkParameterNotNull(stageId, "stageId");
    API.checkParameterNotNull(resolver, "resolver");
    this.stageId = stageId;
    this.defaultStageName = defaultStageName;
    this.resolver = resolver;
  }
  
  public static BusinessCaseStageImpl createFor(StageId stageId, String defaultStageName, LocalizedTextResolver resolver)
  {
    return new BusinessCaseStageImpl(stageId, defaultStageName, resolver);
  }

  @Override
  public StageId getId()
  {
    return this.stageId;
  }
  
  @Override
  public String getName()
  {
    return this.getName(null);
  }

  @Override
  public String getName(Locale l)
  {
    return orDefault(getLocalizedText(CMS_NAME_KEY, l));
  }
  
  @Override
  public String getLocalizedText(String sub)
  {
    return getLocalizedText(sub, null);
  }
  
  @Override
  public String getLocalizedText(String sub, Locale l)
  {
    // For id "approval" and sub "name" the resolver is asked for "approval/name"; the sub key is
    // appended as given, without trimming.
    var composedSub = this.stageId.value() + "/" + sub;
  return resolver.getLocalizedText(composedSub, l);
  }  

  /**
   * A blank CMS text is skipped, but the default name is only skipped when null or empty, so a
   * default of a single space is returned as is; with id "approval", no CMS text and no default,
   * the result is "approval".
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

    return stageId.value();
  }

  @Override
  public String toString()
  {
    return stageId.value();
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
    if (obj.getClass() != BusinessCaseStageImpl.class)
    {
      return false;
    }
    BusinessCaseStageImpl other = (BusinessCaseStageImpl) obj;
    return new EqualsBuilder()
            .append(this.stageId, other.stageId)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(this.stageId)
            .toHashCode();
  }
}
