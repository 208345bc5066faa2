package ch.veltavan.ivy.application.internal;
import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.internal.data.ApplicationData;
import ch.veltavan.ivy.application.internal.data.ProcessModelData;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.security.ISecurityContextDataProvider;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.IPermissionChecker;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheckAspect;
import com.axonivy.jmx.MBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * A persistent application whose accessors each run through a permission-checking advice. The
 * advice either runs the body directly in the system session, or checks the rule and then runs the
 * body as the system session.
 */
@MBean(value = "ivy Engine:type=Application,name=#{name}", description = "Provides information about an Application.")
public class Application extends PersistentClientObject<ApplicationData> implements IApplicationInternal, ISecurityContextDataProvider, IAuthorisable
{
  /**
   * These are the process model children of this application, and they back getProcessModels and
   * its sorted variant.
   */
  private PersistentClientObjectChildren<ProcessModelData, IProcessModel, ProcessModel> processModels;
  private static final boolean $assertionsOff;

  /*
   * Each advice runs its body directly when the current execution context is the system session;
   * otherwise it checks the permission rule and runs the body as the system session.
   */
  private static final Object getFileArea_aroundBody21$advice(Application ajc$this,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    // This is an identity comparison, so only the exact system session object skips the rule. On
    // this path nothing is pushed or popped.
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getFileArea_aroundBody20((Application) authorisable);
    }
    // The rule is checked before the system session is pushed. A denied check therefore throws
    // with the caller's context unchanged, and no pop is owed.
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    // The body runs as the system session. Permission-checked calls made from inside it take the
    // short path above instead of being checked again against the caller.
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getFileArea_aroundBody20((Application) authorisable);
    }
    finally
    {
      // Popping in finally keeps the execution context stack balanced even when the body throws.
      // Every advice in this class keeps this same push, try, pop order.
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final File getSessionFileArea_aroundBody22(Application ajc$this)
  {
    // The area belongs to whichever session the security context reports as current at the time of
    // the call.
    return ajc$this.getSessionFileArea(ajc$this.getSecurityContext().getCurrentSession());
  }

  private static final Object getSessionFileArea_aroundBody23$advice(Application ajc$this,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getSessionFileArea_aroundBody22((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getSessionFileArea_aroundBody22((Application) authorisable);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  /**
   * A null session throws NullPointerException at getIdentifier, before any directory is touched.
   */
  private static final File getSessionFileArea_aroundBody24(Application ajc$this, ISession session)
  {
    // Both a separator and a trailing slash are appended. With directory /data/app and session
    // identifier 42 on a system using '/', the path is /data/app/files/session//42.
    String basePath = new StringBuilder(String.valueOf(ajc$this.getAbsoluteFileDirectory())).append(File.separator)
            .append("files/session/").toString();
    String sessionAreaPath = new StringBuilder(String.valueOf(basePath)).append(File.separator)
            .append(session.getIdentifier()).toString();
    File sessionAreaDir = new File(sessionAreaPath);
    // mkdirs also creates missing parents, such as files/session on first use. An existing
    // directory is reused as it is, so one session keeps one area across calls.
    if (!sessionAreaDir.exists())
    {
      sessionAreaDir.mkdirs();
    }
    // These checks run only while $assertionsOff is false. With it true, the returned File is
    // handed back without being checked to exist or to be a directory.
    if (!$assertionsOff && !sessionAreaDir.exists())
    {
      throw new AssertionError("File area directory must exist");
    }
    if (!$assertionsOff && !sessionAreaDir.isDirectory())
    {
      throw new AssertionError("File area must be a directory");
    }
    return sessionAreaDir;
  }

  private static final Object getSessionFileArea_aroundBody25$advice(Application ajc$this, ISession session,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getSessionFileArea_aroundBody24((Application) authorisable, session);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getSessionFileArea_aroundBody24((Application) authorisable, session);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final String getFileDirectory_aroundBody26(Application ajc$this)
  {
    // Returns the absolute form, which is the same base the session file areas are built on.
    return ajc$this.getAbsoluteFileDirectory();
  }

  private static final Object getFileDirectory_aroundBody27$advice(Application ajc$this,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getFileDirectory_aroundBody26((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getFileDirectory_aroundBody26((Application) authorisable);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final String getName_aroundBody28(Application ajc$this)
  {
    return ajc$this.getData().getName();
  }

  private static final Object getName_aroundBody29$advice(Application ajc$this,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getName_aroundBody28((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getName_aroundBody28((Application) authorisable);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final String getOwnerName_aroundBody30(Application ajc$this)
  {
    return ajc$this.getData().getOwnerName();
  }

  private static final Object getOwnerName_aroundBody31$advice(Application ajc$this,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getOwnerName_aroundBody30((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getOwnerName_aroundBody30((Application) authorisable);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final List getProcessModels_aroundBody32(Application ajc$this)
  {
    // Each call queries the children again rather than keeping a list. The order is whatever
    // find().all() returns.
    return ajc$this.processModels.find().all();
  }

  private static final Object getProcessModels_aroundBody33$advice(Application ajc$this,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getProcessModels_aroundBody32((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getProcessModels_aroundBody32((Application) authorisable);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final List getProcessModelsSortedByName_aroundBody34(Application ajc$this)
  {
    // Copying into a new list means sorting never reorders the list returned by getProcessModels.
    // The caller gets a fresh, mutable list.
    List sortedPms = new ArrayList<>();
    sortedPms.addAll(ajc$this.getProcessModels());
    Collections.sort(sortedPms, new Comparator<IProcessModel>()
    {
      @Override
      public int compare(IProcessModel o1, IProcessModel o2)
      {
        // Names are compared case-sensitively by char value, so "Zeta" sorts before "alpha". A
        // process model with a null name throws NullPointerException. Collections.sort is stable,
        // so equal names keep the order find returned.
        return o1.getName().compareTo(o2.getName());
      }
    });
    return sortedPms;
  }

  private static final Object getProcessModelsSortedByName_aroundBody35$advice(Application ajc$this,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getProcessModelsSortedByName_aroundBody34((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getProcessModelsSortedByName_aroundBody34((Application) authorisable);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final boolean isDefaultFileDirectory_aroundBody36(Application ajc$this)
  {
    // Always false, whatever directory has been set through setFileDirectory.
    return false;
  }

  private static final Object isDefaultFileDirectory_aroundBody37$advice(Application ajc$this,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      // The boolean is wrapped because every advice returns Object.
      return Conversions.booleanObject(isDefaultFileDirectory_aroundBody36((Application) authorisable));
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return Conversions.booleanObject(isDefaultFileDirectory_aroundBody36((Application) authorisable));
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final boolean isSystem_aroundBody38(Application ajc$this)
  {
    // The match ignores case, so "System", "SYSTEM" and "system" all count. A null name throws
    // NullPointerException.
    return ajc$this.getData().getName().equalsIgnoreCase("System");
  }

  private static final Object isSystem_aroundBody39$advice(Application ajc$this,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return Conversions.booleanObject(isSystem_aroundBody38((Application) authorisable));
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return Conversions.booleanObject(isSystem_aroundBody38((Application) authorisable));
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final void setDescription_aroundBody40(Application ajc$this, String description)
  {
    // The new value is captured by the lambda and written through executeDataManipulator with its
    // transaction. It is not assigned to a field here.
    ajc$this.executeDataManipulator((transaction, data) -> _lambda$6(description, transaction, data));
  }

  private static final Object setDescription_aroundBody41$advice(Application ajc$this, String description,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      setDescription_aroundBody40((Application) authorisable, description);
      // The setters return null only to fill the advice's Object return type.
      return null;
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      setDescription_aroundBody40((Application) authorisable, description);
      return null;
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final void setFileDirectory_aroundBody42(Application ajc$this, String directory)
  {
    ajc$this.executeDataManipulator((transaction, data) -> _lambda$7(directory, transaction, data));
  }

  private static final Object setFileDirectory_aroundBody43$advice(Application ajc$this, String directory,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      setFileDirectory_aroundBody42((Application) authorisable, directory);
      return null;
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      setFileDirectory_aroundBody42((Application) authorisable, directory);
      return null;
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final void setOwnerName_aroundBody44(Application ajc$this, String ownerName)
  {
    ajc$this.executeDataManipulator((transaction, data) -> _lambda$8(ownerName, transaction, data));
  }

  private static final Object setOwnerName_aroundBody45$advice(Application ajc$this, String ownerName,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      setOwnerName_aroundBody44((Application) authorisable, ownerName);
      return null;
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      setOwnerName_aroundBody44((Application) authorisable, ownerName);
      return null;
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final ActivityState getActivityState_aroundBody46(Application ajc$this)
  {
    // The state is read from the persisted data on every call and never cached. The text form
    // below goes through this method, so it follows the same value.
    return ActivityState.valueOf(ajc$this.getData().getState());
  }

  private static final Object getActivityState_aroundBody47$advice(Application ajc$this,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getActivityState_aroundBody46((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getActivityState_aroundBody46((Application) authorisable);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }

  private static final String getActivityStateText_aroundBody48(Application ajc$this)
  {
    return ajc$this.getActivityState().toString();
  }

  private static final Object getActivityStateText_aroundBody49$advice(Application ajc$this,
          PermissionCheckAspect ajc$aspectInstance, IAuthorisable authorisable, PermissionCheck permissionCheck,
          AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getActivityStateText_aroundBody48((Application) authorisable);
    }
    securityManager.checkPermissionRule(authorisable, permissionCheck,
            thisJoinPointStaticPart.getSignature().toLongString());
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = ajc$aroundClosure;
      PermissionCheck check = permissionCheck;
      return getActivityStateText_aroundBody48((Application) authorisable);
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }
}
