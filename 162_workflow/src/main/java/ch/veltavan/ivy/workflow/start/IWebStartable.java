package ch.veltavan.ivy.workflow.start;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.workflow.category.Category;

import java.util.List;

/**
 * Holds the URLs to start a user interfaces.
 *
 */
@PublicAPI
public interface IWebStartable extends Comparable<IWebStartable>
{
  /**
   * the unique id of the IWebStartable. If from an annotation it does hold the ID of the annotation ({@link WebStart}. The IID of an interface of the start is part of the MethodAndStartLinkBuilder.
   * @return for persistent start the caseMapStart id, else the ID from its annotation
   */
  @PublicAPI
  public String getId();

  /**
   * name is used for the {@link IWebStartable} to {@link #getLink()} generation
   */
  @PublicAPI
  public String getName();

  /**
   * @return the displayName of the start, for the initial version this should be identical to
   * {@link WebStart#displayName()} but it might change to allow multi-lingual or changeable only starts
   */
  @PublicAPI
  public String getDisplayName();

  /**
   * @return start description
   */
  @PublicAPI
  public String getDescription();

  /**
   * @see HashUtils#createHash(String), {@link WebStart#hash()}
   * @return full ivy link as defined in annotation
   */
  @PublicAPI
  public WebLink getLink();

  /**
   * @see #getLink()
   * @return the link to start the embedded UI.
   */
  @PublicAPI
  public WebLink getLinkEmbedded();

  /**
   * @return Security member who activates, against whom the IvyACL will be checked.
   * @deprecated since 13.1.0 - use #roles() instead
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  public ISecurityMember getActivator();

  /**
   * @return list of already active d-roles to which this start is accessible
   * @see #getActivator()
   */
  @PublicAPI
  public List<IRole> roles();

  /**
   * @return Type of the start
   * @see WebStart
   */
  @PublicAPI
  public String getType();

  /**
   * @return returns fully qualified category path e.g. Category1/Category2
   */
  @PublicAPI
  public Category getCategory();

  /**
   * The {@link IStartCustomFields} of this start element.
   * <p> 
   * See doc of {@link IStartCustomFields} to understand how these start fields 
   * could different to the custom field using in process elements (from an annotation)...
   * </p>
   */
  @PublicAPI
  public IStartCustomFields customFields();

  /**
   * @return the ProcessModelVersion
   */
  @PublicAPI
  public IProcessModelVersion pmv();

  /**
   * List of start-parameter in URL form ($param.msg=hello) 
   * starts with "$param." divided by &
   * @return empty list if there are no params in the start link
   */
  @PublicAPI
  public List<StartParameter> parameters();

}
