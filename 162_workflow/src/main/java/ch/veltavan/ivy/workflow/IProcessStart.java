package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUserToken;

import java.util.List;

/**
 * Helper for extracting start meta information that is useful for management front ends to call the start step
 * directly.
 * 
 */
@PublicAPI
public interface IProcessStart
{
  /**
   * The name for this process start.<br/>
   * In case the {@link #getTaskStart()} of this process start has a elementids<br/>
   * the name will be the taskstart elementid.
   * 
   * @see #getTaskStart()
   * @see ITaskStart#getElementId()
   */
  @PublicAPI

  String getName();

  /**
   * Description of this process start.
   */
  @PublicAPI
  String getDescription();

  /** The path which leads directly to the start step. */
  @PublicAPI
  String getRequestPath();

  /** User friendly path which leads directly to start step. further removes the role path */
  @PublicAPI
  String getUserFriendlyRequestPath();

  /**
   * A complete request path which can be used to try to access the process element which is represented through this
   * instance.<br/>
   * If a rest client call performs a POST HTTP with the parameter signatureExceptions to this address call<br/>
   * it will start this process start. See REST-Client for further information.
   */
  @PublicAPI
  public String getFullRequestPath();

  /**
   * A complete user friendly request path which can be used to try to access the process element which is represented
   * through this instance.<br>
   * It will further remove the role name if included in the {@link #getRequestPath()} of the taskstart.<br>
   * If a rest client call performs a POST HTTP with the parameter signatureExceptions to this address call<br>
   * it will start this process start. See REST-Client for further information.
   */
  @PublicAPI
  public String getFullUserFriendlyRequestPath();
  
  /**
   * The process element id of this start element.
   */
  @PublicAPI
  String getProcessElementId();

  /**
   * Returns the current process model version for this start step.
   * 
   * @return Parental process model version of this process start
   */
  @PublicAPI
  IWorkflowProcessModelVersion getProcessModelVersion();

  /** 
   * The id of this {@link #getTaskStart() taskstart}.
   * 
   * @deprecated for core use only, the {@link PID} should eventually be used for this
   */
  @Deprecated(since = "10.0.4", forRemoval = true)
  long getId();
  
  /**
   * PID of this process start, 
   * which can be used as base64 URL encoded String.
   * 
   * @see PID#id()
   */
  PID pid();
  
  /**
   * The entry point to this start request.
   */
  @PublicAPI
  ITaskStart getTaskStart();

  /**
   * Link to start this process.<br> The link will end in the engine web start-page,<br>
   * where this process start will be started.
   */
  @PublicAPI
  WebLink getLink();
  
  /**
   * Link to start this process embedded in the portal.<br>
   * If the portal is not installed in the same tomcat as ivy engine,<br>
   * it will return anyway a link to the portal but the user will be unauthorized.
   * 
   * @return the link to a embedded portal.
   */
  @PublicAPI
  WebLink getLinkEmbedded();
  
  /**
   * Each start step will be initialized with the {@link IUserToken user} who is the 
   * owner of this start step.<br>
   * This user token is used as current token {@link ISession#getToken()} whenever we start a case, 
   * triggererd by this start. <br>
   * Even if a start of a business case (which can have different {@link ICase cases}),
   * triggers a new case, we always try to use this owner.
   * 
   * @deprecated this {@link IUserToken user} is no longer of interest
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  ISecurityMember getActivator();
  
  /**
   * Returns all {@link IRole roles} that are allowed to see this process start item. This
   * filter is to be applied when querying process start elements.<br>
   * 
   * @return list of roles, that may start this particular process start element.
   */
  @PublicAPI
  List<IRole> roles();
  
  /**
   * Checks whether the given {@link IUserToken user} has enough rights to execute or see this 
   * process element via portal.
   * <p>
   * <em>Important note:</em>
   * The rights will be automatically checked by the ivy engine, when a start is triggered,
   * so you don't need to call this method if you start an ICase or a ITask.
   * 
   * @return false, if no user token is given by the management side of session - 
   * regardless whether security is enabled or disabled and regardles which roles 
   * are given for this IProcessStart<br> 
   * Check {@link ISession#isSessionUserUnknown()} or {@link ISession#areSecurityFeaturesEnabled()}
   * before calling this method, when no user is needed.
   *  
   * @param user {@link IUserToken token} which needs to be checked for enough privileges
   * 
   * @return true, if this {@link IProcessStart process start} is visible in
   *   engine as well as in portal for the given {@link IUserToken}<br>
   * <em>Important note:</em>
   * A IProcessStart, who doesn't contain roles, will return always <code>true</code>,
   * also when <code>securityFeatues = false</code>.<br>
   * In other words: If you need to know, whether the security features are enabled,
   * you need to check this first, calling {@link ISession#areSecurityFeaturesEnabled()}.
   * <p>
   * <em>Be aware within an mashup</em>
   * Please note, that it depends on the current 
   * {@link IPermission permission} of the presenation-layer (portal) if start step is available.
   * <br>As mashups might be visible for all, this method will return always <code>true</code>.
   */
  boolean canAccess(IUserToken user);
  
  /**
   * Whether a start element is executed with anonymous {@link IUserToken user token}.
   * When this is true, than this start element can be access without user sign-in.
   * 
   * @return true, if the start element is to be run under an anonymous user (not existing in the database). 
   *  (see {@link #getActivator()} and {@link #roles()}).
  */
  boolean anonymous();
}
