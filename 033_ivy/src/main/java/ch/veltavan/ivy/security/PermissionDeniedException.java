/*
 * A security exception whose message names the rejected session and either the missing permission
 * or the refused method with its role rule.
 */
package ch.veltavan.ivy.security;

public class PermissionDeniedException extends SecurityException
{

  private static final long serialVersionUID = -816572150174666365L;

  public PermissionDeniedException(ISession session, String methodSignature, String roles)
  {
    super(buildMessage(session, methodSignature, roles));
  }

  public PermissionDeniedException(ISession session, IPermission permission)
  {
    super(buildMessage(session, permission));
  }

  /**
   * Describes the session through its toString; a null permission throws NullPointerException
   * here, inside the constructor.
   */
  private static String buildMessage(ISession session, IPermission permission)
  {
    StringBuilder b = new StringBuilder(512);
    b.append("Session ");
    b.append(session);
    b.append(" must own permission ");
    b.append(permission.getName());
    return b.toString();
  }

  /**
   * The message spans two lines; a null methodSignature or roles is appended as the text null.
   */
  private static String buildMessage(ISession session, String methodSignature, String roles)
  {
    StringBuilder b = new StringBuilder(512);
    b.append("Session ");
    b.append(session);
    b.append(" is not allowed to call method ");
    b.append(methodSignature);
    b.append(".\nThe session does not fulfill the permission rule ");
    b.append(roles);
    return b.toString();
  }

}
