package ch.veltavan.ivy.workflow.start;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.workflow.category.Category;

import java.util.List;

/**
 * Represents information about a process element, contained in the case map of
 * the Ivy System.
 */
@PublicAPI
public interface IWebStartable extends Comparable<IWebStartable>
{
  /**
   * Returns the full qualified id of the startable
   *
   * @return the full qualified id of the startable
   */
  @PublicAPI
  String getId();

  /**
   * Returns the name of the startable.
   *
   * @return the name of the startable
   */
  @PublicAPI
  String getName();

  /**
   * Returns the qualified display name of the startable. The display name of a
   * startable can be localized.
   *
   * @return The display name of the startable.
   */
  @PublicAPI
  String getDisplayName();

  /**
   * Returns the description of the startable.
   *
   * @return the description of the startable.
   */
  @PublicAPI
  String getDescription();

  /**
   * Returns a link to start the process.
   *
   * @return A link to start the process.
   */
  @PublicAPI
  WebLink getLink();

  /**
   * Returns a link to start an embedded process.
   *
   * @return A link to start an embedded process.
   */
  @PublicAPI
  WebLink getLinkEmbedded();

  /**
   * This functionality is deprecated. Use {@link #roles()} instead.
   *
   * @return the activator
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  ISecurityMember getActivator();

  /**
   * Returns a list of all roles who could activate this startable.
   *
   * @return A list of all roles who could activate this startable
   */
  @PublicAPI
  List<IRole> roles();

  /**
   * Returns the type of this startable.
   *
   * @return the type of this startable.
   */
  @PublicAPI
  String getType();

  /**
   * Returns the category that contains this startable.
   *
   * @return the category that contains this startable.
   */
  @PublicAPI
  Category getCategory();

  /**
   * Returns a collection of custom fields forwarded from the underlying startable.
   *
   * @return the custom fields
   */
  @PublicAPI
  IStartCustomFields customFields();

  /**
   * @return the project that this startable belongs to
   */
  Project project();

  /**
   * Describes all input parameters of this startable
   * @return the start parameters.
   */
  @PublicAPI
  List<StartParameter> parameters();

}
