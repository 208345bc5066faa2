package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;

/**
 * A user can define a substitute user for all his permissions in his info screen of the workflow.
 * A substitute can be user specific and role specific.
 */
@PublicAPI
public interface IUserSubstitute
{

  /**
   * Returns the id of the user substitute
   * @return the id of the user substitute
   */
  @PublicAPI
  long getId();

  /**
   * Returns the substitute user
   * @return the substitute user that should be used instead of the original user if he doesn't work
   */
  @PublicAPI
  IUser getSubstituteUser();

  /**
   * Returns the substitution role if restricted substitution is set
   * @return the substitution role if restricted substitution is set
   */
  @PublicAPI
  IRole getSubstitutionRole();

  /**
   * Returns whether the substitute is personal only or not
   * @return 'false' if the substitution is not restricted to a certain role (no substitution role is set)
   */
  @PublicAPI
  boolean isPersonallyOnly();

  /**
   * Returns the optional description of the user substitution
   * @return the optional description of the user substitution
   */
  @PublicAPI
  String getDescription();

  /**
   * Returns the user which will be substituted
   * @return the personal user
   */
  @PublicAPI
  IUser getUser();
  
  /**
   * Returns current {@link SubstitutionType}
   * @return SubstitutionType
   */
  @PublicAPI
  SubstitutionType getSubstitutionType();

  /**
   * Sets the {@link SubstitutionType}
   * @param type - SubstitutionType
   */
  @PublicAPI
  void setSubstitutionType(SubstitutionType type);

  /**
   * A substitute is only active when it is {@link SubstitutionType#PERMANENT} or when its current use is absent.
   * 
   * @return true if the substitute is active
   */
  @PublicAPI
  boolean isActive();

  /**
   * A substitute is valid if the substitute is active and the provider (substitute user) is not absent.
   * If {@link SubstitutionType} ON_ABSENCE is used, the sustitute is only valid if the original user is absent.
   * In case of {@link SubstitutionType} PERMANENT, the user absence will be prioritized (ignore substitute in case of an active absence).
   * 
   * 
   * @return true if the substitute is valid
   */
  @PublicAPI
  boolean isValid();
  
}
