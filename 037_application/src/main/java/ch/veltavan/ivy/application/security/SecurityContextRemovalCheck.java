/*
 * Decides whether a security context may be removed and returns a Check holding a flag and, when
 * removal is refused, a message. Contexts named "default" or "system" are refused outright. For
 * any other context, each application found in that context's repository blocks removal, and their
 * names are listed in the message.
 */
package ch.veltavan.ivy.application.security;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.security.ISecurityContext;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class SecurityContextRemovalCheck
{
  private final ISecurityContext context;

  public SecurityContextRemovalCheck(ISecurityContext context)
  {
    this.context = context;
  }

  public Check run()
  {
    // The two reserved names are refused before the repository is queried, so their message
    // carries no extra reason.
    if("default".equals(context.getName()))
    {
      return no();
    }
    if("system".equals(context.getName()))
    {
      return no();
    }

    List<IApplication> apps = IApplicationRepository.of(context).all();
    if(!apps.isEmpty())
    {
      // Names are joined with ", ", so apps "a" and "b" give "There are apps in this context a,
      // b."
      String appList = apps.stream()
              .map(IApplication::getName)
              .collect(Collectors.joining(", "));
      return no("There are apps in this context "+appList+".");
    }
    return yes();
  }

  public Check no()
  {
    return no("");
  }

  /**
   * A non-empty reason gets a leading space so it reads as a second sentence: context "x" with
   * reason "R" yields "Security System 'x' can not be removed. R". An empty reason adds nothing.
   */
  public Check no(String reason)
  {
    if(StringUtils.isNotEmpty(reason))
    {
      reason = " "+reason;
    }
    return new Check(false, "Security System '"+context.getName()+"' can not be removed."+reason);
  }

  /**
   * A removable result carries a null reason, so callers should read reason() only after
   * removable() returned false.
   */
  public static Check yes()
  {
    return new Check(true, null);
  }

  /**
   * Result of a removal check
   */
  public static final class Check
  {
    private final boolean removable;
    private final String reason;

    private Check(boolean removable, String reason)
    {
      this.removable = removable;
      this.reason = reason;
    }

    /**
     * @return true -- if a security context can safely be removed from the system
     */
    public boolean removable()
    {
      return removable;
    }

    /**
     * @return reason why the context could not been removed - if -
     *         {@link #removable()} returns false;
     */
    public String reason()
    {
      return reason;
    }
  }
}
