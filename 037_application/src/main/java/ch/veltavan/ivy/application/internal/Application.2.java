package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.internal.data.ApplicationData;
import ch.veltavan.ivy.application.internal.data.ProcessModelData;
import ch.veltavan.ivy.application.internal.db.DbProcessModelData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.restricted.TableKeyCompatibilityConvertor;
import ch.veltavan.ivy.security.ISecurityContextDataProvider;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheckAspect;
import ch.veltavan.log.Logger;
import ch.veltavan.util.adapter.IvyAdapterManager;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("nls")
@MBean(value = "ivy Engine:type=Application,name=#{name}", description = "Provides information about an Application.")
public class Application extends PersistentClientObject<ApplicationData>
        implements IApplicationInternal, ISecurityContextDataProvider, IAuthorisable {

  private static final Logger LOGGER;

  /**
   * Holds the child process models of this application. Finders and listings query through it
   * rather than loading the models eagerly.
   */
  private PersistentClientObjectChildren<ProcessModelData, IProcessModel, ProcessModel> processModels;
  private ApplicationConfigurationManager applicationConfigurationManager;

  // Join points and cached @PermissionCheck annotations handed to the PermissionCheckAspect advice
  private static JoinPoint.StaticPart ajc$tjp_6;
  private static Annotation ajc$anno$6;
  private static JoinPoint.StaticPart ajc$tjp_7;
  private static Annotation ajc$anno$7;
  private static JoinPoint.StaticPart ajc$tjp_8;
  private static Annotation ajc$anno$8;
  private static JoinPoint.StaticPart ajc$tjp_9;
  private static Annotation ajc$anno$9;
  private static JoinPoint.StaticPart ajc$tjp_10;
  private static Annotation ajc$anno$10;
  private static JoinPoint.StaticPart ajc$tjp_11;
  private static Annotation ajc$anno$11;
  private static JoinPoint.StaticPart ajc$tjp_12;
  private static Annotation ajc$anno$12;
  private static JoinPoint.StaticPart ajc$tjp_13;
  private static Annotation ajc$anno$13;
  private static JoinPoint.StaticPart ajc$tjp_14;
  private static Annotation ajc$anno$14;
  private static JoinPoint.StaticPart ajc$tjp_15;
  private static Annotation ajc$anno$15;
  private static JoinPoint.StaticPart ajc$tjp_16;
  private static Annotation ajc$anno$16;
  private static JoinPoint.StaticPart ajc$tjp_17;
  private static Annotation ajc$anno$17;
  private static JoinPoint.StaticPart ajc$tjp_18;
  private static Annotation ajc$anno$18;
  private static JoinPoint.StaticPart ajc$tjp_19;
  private static Annotation ajc$anno$19;
  private static JoinPoint.StaticPart ajc$tjp_20;
  private static Annotation ajc$anno$20;
  private static JoinPoint.StaticPart ajc$tjp_21;
  private static Annotation ajc$anno$21;
  private static JoinPoint.StaticPart ajc$tjp_22;
  private static Annotation ajc$anno$22;
  private static JoinPoint.StaticPart ajc$tjp_23;
  private static Annotation ajc$anno$23;
  private static JoinPoint.StaticPart ajc$tjp_24;
  private static Annotation ajc$anno$24;

  @Override
  @PermissionCheck("SESSION OWNS ProcessModelRead PERMISSION OR OWNS ProcessModelRead@SYSTEM PERMISSION")
  public IProcessModel findProcessModel(String processModelName) throws PersistencyException {
    // Every guarded public method follows this shape. The @PermissionCheck annotation is looked up
    // reflectively on the first call and then cached in its own static slot. The annotation, this
    // instance and the join point are handed to the PermissionCheckAspect advice, which decides
    // whether the body runs.
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$6;
      if (annotation == null) {
        // The name and parameter types here must match this method's declaration exactly.
        // Otherwise getDeclaredMethod throws NoSuchMethodException, and the catch below turns it
        // into a failure on every call.
        annotation = Application.class.getDeclaredMethod("findProcessModel", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$6 = annotation;
      }
      return (IProcessModel) findProcessModel_aroundBody13$advice(this, processModelName, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_6);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }
  
  /**
   * This overload runs inside the caller's transaction and bypasses the permission advice. If
   * several process models share the name, any() returns one of them with no defined order.
   */
  protected IProcessModel findProcessModel(IPersistentTransaction transaction, String processModelName) throws PersistencyException {
    return processModels.find(transaction).withFilter(DbProcessModelData.COLUMN_NAME, processModelName).any();
  }

  @Override
  @PermissionCheck("SESSION OWNS ProcessModelVersionRead PERMISSION OR OWNS ProcessModelVersionRead@SYSTEM PERMISSION")
  public IProcessModelVersion findProcessModelVersion(String processModelVersionUrl) throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$7;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("findProcessModelVersion", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$7 = annotation;
      }
      return (IProcessModelVersion) findProcessModelVersion_aroundBody15$advice(this, processModelVersionUrl, aspect,
              this, (PermissionCheck) annotation, null, ajc$tjp_7);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS ProcessModelVersionRead PERMISSION OR OWNS ProcessModelVersionRead@SYSTEM PERMISSION")
  public IProcessModelVersion findProcessModelVersion(Object identifier) throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$8;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("findProcessModelVersion", Object.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$8 = annotation;
      }
      return (IProcessModelVersion) findProcessModelVersion_aroundBody17$advice(this, identifier, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_8);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadDescription PERMISSION OR OWNS ApplicationReadDescription@SYSTEM PERMISSION")
  @MAttribute
  public String getDescription() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$9;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("getDescription").getAnnotation(PermissionCheck.class);
        ajc$anno$9 = annotation;
      }
      return (String) getDescription_aroundBody19$advice(this, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_9);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadFileAreaDirectory PERMISSION OR OWNS ApplicationReadFileAreaDirectory@SYSTEM PERMISSION")
  public File getFileArea() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$10;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("getFileArea").getAnnotation(PermissionCheck.class);
        ajc$anno$10 = annotation;
      }
      return (File) getFileArea_aroundBody21$advice(this, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_10);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadFileAreaDirectory PERMISSION OR OWNS ApplicationReadFileAreaDirectory@SYSTEM PERMISSION")
  public File getSessionFileArea() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$11;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("getSessionFileArea")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$11 = annotation;
      }
      return (File) getSessionFileArea_aroundBody23$advice(this, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_11);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadFileAreaDirectory PERMISSION OR OWNS ApplicationReadFileAreaDirectory@SYSTEM PERMISSION")
  public File getSessionFileArea(ISession session) throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$12;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("getSessionFileArea", ISession.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$12 = annotation;
      }
      return (File) getSessionFileArea_aroundBody25$advice(this, session, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_12);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  /**
   * Any failure is logged and swallowed, so cleanup never aborts the caller. This includes a
   * PersistencyException while resolving the directory, since that is also caught as Exception.
   */
  void cleanupSessionDirectory() {
    // The session files live in files/session/ below the resolved application directory, and the
    // whole subtree is deleted.
    File sessionDirectory = new File(getAbsoluteFileDirectory(), "files/session/");
    try {
      // Logged before deletion so the target path is visible even when deletion fails.
      LOGGER.info("Cleaning up session directory {0}", sessionDirectory);
      FileUtils.deleteDirectory(sessionDirectory);
    } catch (Exception ex) {
      LOGGER.warn("Error cleaning up session directory.", ex);
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadFileDirectory PERMISSION OR OWNS ApplicationReadFileDirectory@SYSTEM PERMISSION  ")
  public String getFileDirectory() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$13;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("getFileDirectory")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$13 = annotation;
      }
      return (String) getFileDirectory_aroundBody27$advice(this, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_13);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  /**
   * Not permission-guarded. For a system-provided application, the stored directory is resolved
   * through the configuration manager. For any other application, the stored value is returned
   * unchanged.
   */
  private String getAbsoluteFileDirectory() throws PersistencyException {
    // getData() comes from the persistent client object, so a failure to load the data surfaces
    // here as PersistencyException.
    if (!isSystemProvided()) {
      return getData().getFileDirectory();
    }
    return applicationConfigurationManager.getSystemApplicationFileDirectory(getData().getFileDirectory());
  }

  /**
   * Also backs the JMX name attribute, which means the permission advice runs for JMX reads as
   * well.
   */
  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadName PERMISSION OR OWNS ApplicationReadName@SYSTEM PERMISSION")
  @MAttribute
  public String getName() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$14;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("getName").getAnnotation(PermissionCheck.class);
        ajc$anno$14 = annotation;
      }
      return (String) getName_aroundBody29$advice(this, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_14);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadOwnerName PERMISSION OR OWNS ApplicationReadOwnerName@SYSTEM PERMISSION")
  public String getOwnerName() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$15;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("getOwnerName").getAnnotation(PermissionCheck.class);
        ajc$anno$15 = annotation;
      }
      return (String) getOwnerName_aroundBody31$advice(this, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_15);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  /**
   * The advice returns Object, so the generic list type cannot be checked at runtime, hence the
   * unchecked cast.
   */
  @SuppressWarnings("unchecked")
  @Override
  @PermissionCheck("SESSION OWNS ProcessModelReadAll PERMISSION OR OWNS ProcessModelReadAll@SYSTEM PERMISSION")
  public List<IProcessModel> getProcessModels() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$16;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("getProcessModels")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$16 = annotation;
      }
      return (List<IProcessModel>) getProcessModels_aroundBody33$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_16);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  @PermissionCheck("SESSION OWNS ProcessModelReadAll PERMISSION OR OWNS ProcessModelReadAll@SYSTEM PERMISSION")
  public List<IProcessModel> getProcessModelsSortedByName() throws PersistencyException{
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$17;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("getProcessModelsSortedByName")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$17 = annotation;
      }
      return (List<IProcessModel>) getProcessModelsSortedByName_aroundBody35$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_17);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  /**
   * Still routed through the aspect even though its check expression is NOTHING.
   */
  @Override
  @Deprecated
  @PermissionCheck("NOTHING")
  public boolean isDefaultFileDirectory() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$18;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("isDefaultFileDirectory")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$18 = annotation;
      }
      // The advice returns a boxed Object, and Conversions.booleanValue unwraps it into the
      // primitive return value.
      return Conversions.booleanValue(isDefaultFileDirectory_aroundBody37$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_18));
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  /**
   * Reading this flag requires the same ApplicationReadName permission as getName.
   */
  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadName PERMISSION OR OWNS ApplicationReadName@SYSTEM PERMISSION")
  @MAttribute(description = "True if the current application is the system  application, otherwise false")
  public boolean isSystem() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$19;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("isSystem").getAnnotation(PermissionCheck.class);
        ajc$anno$19 = annotation;
      }
      return Conversions.booleanValue(isSystem_aroundBody39$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_19));
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  /**
   * Not permission-guarded. This is a plain case-insensitive prefix test with no path-separator
   * check. "Applications/demo" and "applicationsX" both count as system-provided, "myapplications"
   * does not, and a null directory yields false.
   */
  @Override
  public boolean isSystemProvided() throws PersistencyException {
    // The same test decides which branch getAbsoluteFileDirectory takes, so changing it moves
    // where system applications resolve their files.
    return StringUtils.startsWithIgnoreCase(getData().getFileDirectory(), "applications");
  }

  @Override
  @PermissionCheck("SESSION OWNS ApplicationWriteDescription PERMISSION OR OWNS ApplicationWriteDescription@SYSTEM PERMISSION")
  public void setDescription(String description) throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$20;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("setDescription", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$20 = annotation;
      }
      setDescription_aroundBody41$advice(this, description, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_20);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS ApplicationWriteFileDirectory PERMISSION OR OWNS ApplicationWriteFileDirectory@SYSTEM PERMISSION")
  public void setFileDirectory(String directory) throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$21;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("setFileDirectory", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$21 = annotation;
      }
      setFileDirectory_aroundBody43$advice(this, directory, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_21);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS ApplicationWriteOwnerName PERMISSION OR OWNS ApplicationWriteOwnerName@SYSTEM PERMISSION")
  public void setOwnerName(String ownerName) throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$22;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("setOwnerName", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$22 = annotation;
      }
      setOwnerName_aroundBody45$advice(this, ownerName, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_22);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  /**
   * getActivityState and getActivityStateText share one permission expression but use separate
   * cache slots (23 and 24).
   */
  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadActivityState PERMISSION OR OWNS ApplicationReadActivityState@SYSTEM PERMISSION")
  public ActivityState getActivityState() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$23;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("getActivityState")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$23 = annotation;
      }
      return (ActivityState) getActivityState_aroundBody47$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_23);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }
  
  /**
   * Adapter lookup is delegated entirely to the shared IvyAdapterManager and is not
   * permission-guarded.
   */
  @Override
  public Object getAdapter(Class adapter) {
    return IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }

  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadActivityState PERMISSION OR OWNS ApplicationReadActivityState@SYSTEM PERMISSION")
  public String getActivityStateText() throws PersistencyException {
    try {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$24;
      if (annotation == null) {
        annotation = Application.class.getDeclaredMethod("getActivityStateText")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$24 = annotation;
      }
      return (String) getActivityStateText_aroundBody49$advice(this, aspect, this, (PermissionCheck) annotation,
              null, ajc$tjp_24);
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  @Override
  @MAttribute
  public long getId() {
    return getKey();
  }

  /**
   * Narrows the long id to an int through TableKeyCompatibilityConvertor for callers that still
   * expect int identifiers.
   */
  @Override
  @Deprecated
  public int getIdentifier() {
    return TableKeyCompatibilityConvertor.convertToInt(getId());
  }

  @Override
  public Long getKey() {
    // The inherited key is cast to Long, so this throws ClassCastException if the stored key has
    // any other type.
    return (Long) super.getKey();
  }

}
