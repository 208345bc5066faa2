package ch.veltavan.ivy.user;

/**
 * Problem marker of the user resource.
 */
@SuppressWarnings("nls")
public interface IUserProblemMarker
{
  /**
   * Problem marker id of the user problem
   */
  public final static String USER_PROBLEM_ID = "ch.veltavan.ivy.user.userproblemmarker";
}
