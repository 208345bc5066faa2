package ch.veltavan.ivy.application.internal;
import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.application.ActivityOperationState;
import ch.veltavan.ivy.application.ExternalDatabaseConfigurationAccessFlag;
import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.application.IExternalDatabaseConfiguration;
import ch.veltavan.ivy.application.IExternalDatabaseDefaultConfiguration;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.internal.data.ApplicationData;
import ch.veltavan.ivy.application.internal.data.ExternalDatabaseConfigurationData;
import ch.veltavan.ivy.application.internal.data.LibraryData;
import ch.veltavan.ivy.application.internal.db.DbLibraryData;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextDataProvider;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheckAspect;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;
import java.lang.annotation.Annotation;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;

@MBean(value="ivy Engine:type=Application,name=#{name}", description="Provides information about an Application.")
public class Application extends PersistentClientObject<ApplicationData> implements IApplicationInternal, ISecurityContextDataProvider, IAuthorisable
{

  private PersistentClientObjectChildren<ExternalDatabaseConfigurationData, IExternalDatabaseConfiguration, ExternalDatabaseConfiguration> externalDatabaseConfigurations;
  private PersistentClientObjectChildren<LibraryData, ILibrary, Library> libraries;
  private ApplicationConfigurationManager applicationConfigurationManager;
  /**
   * There is one join point and one cached annotation per permission-checked method. The
   * annotation fields stay null until that method is first called.
   */
  private static JoinPoint.StaticPart ajc$tjp_25;
  private static Annotation ajc$anno$25;
  private static JoinPoint.StaticPart ajc$tjp_26;
  private static Annotation ajc$anno$26;
  private static JoinPoint.StaticPart ajc$tjp_27;
  private static Annotation ajc$anno$27;
  private static JoinPoint.StaticPart ajc$tjp_28;
  private static Annotation ajc$anno$28;
  private static JoinPoint.StaticPart ajc$tjp_29;
  private static Annotation ajc$anno$29;
  private static JoinPoint.StaticPart ajc$tjp_30;
  private static Annotation ajc$anno$30;
  private static JoinPoint.StaticPart ajc$tjp_31;
  private static Annotation ajc$anno$31;
  private static JoinPoint.StaticPart ajc$tjp_32;
  private static Annotation ajc$anno$32;
  private static JoinPoint.StaticPart ajc$tjp_33;
  private static Annotation ajc$anno$33;
  private static JoinPoint.StaticPart ajc$tjp_34;
  private static Annotation ajc$anno$34;
  private static JoinPoint.StaticPart ajc$tjp_35;
  private static Annotation ajc$anno$35;
  private static JoinPoint.StaticPart ajc$tjp_36;
  private static Annotation ajc$anno$36;
  private static JoinPoint.StaticPart ajc$tjp_37;
  private static Annotation ajc$anno$37;
  private static JoinPoint.StaticPart ajc$tjp_38;
  private static Annotation ajc$anno$38;
  private static JoinPoint.StaticPart ajc$tjp_39;
  private static Annotation ajc$anno$39;

  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadActivityOperationState PERMISSION OR OWNS ApplicationReadActivityOperationState@SYSTEM PERMISSION")
  public ActivityOperationState getActivityOperationState() throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$25;
      // The annotation is looked up by reflection only on the first call and then kept in the
      // static field. Two threads racing here both do the lookup and both store an annotation read
      // from the same method, so the race only repeats work.
      if (annotation == null)
      {
        // The name string and parameter types must match this method's declaration exactly. If the
        // method is renamed or its signature changes without updating them, getDeclaredMethod
        // throws NoSuchMethodException, and the catch below passes that on.
        annotation = Application.class.getDeclaredMethod("getActivityOperationState")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$25 = annotation;
      }
      // The advice call gets this object twice, the cached annotation and the static join point.
      // The result comes back as Object and is cast to the declared return type.
      return (ActivityOperationState) getActivityOperationState_aroundBody51$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_25);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Returns true as soon as one process model reports an operation in progress, and false when
   * there are none. The cast assumes every model from getProcessModels is a ProcessModel.
   */
  private boolean isActivityStateOperationInProgress() throws PersistencyException
  {
    for (IProcessModel processModel : getProcessModels())
    {
      if (((ProcessModel)processModel).isActivityStateOperationInProgress())
      {
        return true;
      }
    }
    return false;
  }

  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadActivityOperationState PERMISSION OR OWNS ApplicationReadActivityOperationState@SYSTEM PERMISSION")
  public String getActivityOperationStateText() throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$26;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getActivityOperationStateText")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$26 = annotation;
      }
      return (String) getActivityOperationStateText_aroundBody53$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_26);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Annotated "NOTHING" like getSecurityContext, rather than with a named permission.
   */
  @Override
  @PermissionCheck("NOTHING")
  public ISecurityDescriptor getSecurityDescriptor() throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$27;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getSecurityDescriptor")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$27 = annotation;
      }
      return (ISecurityDescriptor) getSecurityDescriptor_aroundBody55$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_27);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @Override
  @PermissionCheck("NOTHING")
  public ISecurityContext getSecurityContext() throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$28;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getSecurityContext")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$28 = annotation;
      }
      return (ISecurityContext) getSecurityContext_aroundBody57$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_28);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * This overload is package-private and not annotated; it asks the security manager for the
   * context within the caller's transaction.
   */
  ISecurityContext getSecurityContext(IPersistentTransaction transaction) throws PersistencyException
  {
    return this.applicationConfigurationManager.getSecurityManager().getSecurityContext(transaction, this);
  }

  public String getExternalSecuritySystemName(IPersistentTransaction transaction) throws PersistencyException
  {
    // The stored name is mapped before it is returned, so callers never see the deprecated
    // provider name.
    String securitySystemName = ((ApplicationData) getData(transaction)).getExternalSecuritySystemName();
    securitySystemName = convertDeprecatedSecurityProviderName(securitySystemName);
    return securitySystemName;
  }

  private String convertDeprecatedSecurityProviderName(String securitySystemName)
  {
    // The literal goes first so that a null name is returned unchanged instead of throwing.
    if("Xpert.ivy".equals(securitySystemName))
    {
      // CHECKSTYLE:OFF
      return "ivy Security System";
      // CHECKSTYLE:ON
    }
    return securitySystemName;
  }

  @Override
  @PermissionCheck("SESSION OWNS ExternalDatabaseConfigurationRead PERMISSION OR OWNS ExternalDatabaseConfigurationRead@SYSTEM PERMISSION")
  public List<IExternalDatabaseConfiguration> getExternalDatabaseConfigurations() throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$29;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getExternalDatabaseConfigurations")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$29 = annotation;
      }
      return (List) getExternalDatabaseConfigurations_aroundBody59$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_29);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS ExternalDatabaseConfigurationRead PERMISSION OR OWNS ExternalDatabaseConfigurationRead@SYSTEM PERMISSION")
  public List<IExternalDatabaseConfiguration> getDefaultExternalDatabaseConfigurations() throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$30;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getDefaultExternalDatabaseConfigurations")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$30 = annotation;
      }
      return (List) getDefaultExternalDatabaseConfigurations_aroundBody61$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_30);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS ExternalDatabaseConfigurationCreate PERMISSION OR OWNS ExternalDatabaseConfigurationCreate@SYSTEM PERMISSION")
  public IExternalDatabaseDefaultConfiguration createExternalDatabaseConfiguration(String userFriendlyName, DatabaseConnectionConfiguration connectionConfiguration, EnumSet<ExternalDatabaseConfigurationAccessFlag> accessFlags,
          int maxConnections) throws PersistencyException
  {
    try
    {
      // The arguments are copied into locals and passed positionally ahead of the aspect. Their
      // order must match the advice method's parameter list.
      String nameArg = userFriendlyName;
      DatabaseConnectionConfiguration configurationArg = connectionConfiguration;
      EnumSet accessFlagsArg = accessFlags;
      int maxConnectionsArg = maxConnections;
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$31;
      if (annotation == null)
      {
        // Overloads are told apart only by the parameter type list, which must be String,
        // DatabaseConnectionConfiguration, EnumSet and int in this order.
        annotation = Application.class
                .getDeclaredMethod("createExternalDatabaseConfiguration", String.class,
                        DatabaseConnectionConfiguration.class, EnumSet.class, int.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$31 = annotation;
      }
      return (IExternalDatabaseDefaultConfiguration) createExternalDatabaseConfiguration_aroundBody63$advice(this,
              nameArg, configurationArg, accessFlagsArg, maxConnectionsArg, aspect, this, (PermissionCheck) annotation, null, ajc$tjp_31);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS ExternalDatabaseConfigurationDelete PERMISSION OR OWNS ExternalDatabaseConfigurationDelete@SYSTEM PERMISSION")
  public void deleteExternalDatabaseConfiguration(String userFriendlyName) throws PersistencyException
  {
    try
    {
      String nameArg = userFriendlyName;
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$32;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("deleteExternalDatabaseConfiguration", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$32 = annotation;
      }
      deleteExternalDatabaseConfiguration_aroundBody65$advice(this, nameArg, aspect, this, (PermissionCheck) annotation,
              null, ajc$tjp_32);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * The cast requires the concrete ExternalDatabaseConfiguration type, and any other
   * implementation throws ClassCastException. This overload carries no PermissionCheck of its own.
   */
  private void deleteExternalDatabaseConfiguration(IExternalDatabaseConfiguration config)
  {
    externalDatabaseConfigurations.deleteChild(((ExternalDatabaseConfiguration) config).getKey());
  }

  @Override
  public void deleteAllExternalDatabaseConfigurations()
  {
    // The list is read through the permission-checked getter, so the caller needs
    // ExternalDatabaseConfigurationRead. Each entry is then removed by its key through the private
    // overload.
    for (IExternalDatabaseConfiguration dbConfiguration : getDefaultExternalDatabaseConfigurations())
    {
      deleteExternalDatabaseConfiguration(dbConfiguration);
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS ExternalDatabaseConfigurationRead PERMISSION OR OWNS ExternalDatabaseConfigurationRead@SYSTEM PERMISSION")
  public IExternalDatabaseConfiguration findExternalDatabaseConfiguration(String userFriendlyName) throws PersistencyException
  {
    try
    {
      String nameArg = userFriendlyName;
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$33;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("findExternalDatabaseConfiguration", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$33 = annotation;
      }
      return (IExternalDatabaseConfiguration) findExternalDatabaseConfiguration_aroundBody67$advice(this, nameArg,
              aspect, this, (PermissionCheck) annotation, null, ajc$tjp_33);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS ExternalDatabaseConfigurationRead PERMISSION OR OWNS ExternalDatabaseConfigurationRead@SYSTEM PERMISSION")
  public IExternalDatabaseConfiguration findExternalDatabaseConfiguration(String userFriendlyName, ISession session) throws PersistencyException
  {
    try
    {
      String nameArg = userFriendlyName;
      ISession sessionArg = session;
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$34;
      if (annotation == null)
      {
        // The ISession parameter type selects this overload instead of the single-argument
        // findExternalDatabaseConfiguration.
        annotation = Application.class
                .getDeclaredMethod("findExternalDatabaseConfiguration", String.class, ISession.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$34 = annotation;
      }
      return (IExternalDatabaseConfiguration) findExternalDatabaseConfiguration_aroundBody69$advice(this, nameArg,
              sessionArg, aspect, this, (PermissionCheck) annotation, null, ajc$tjp_34);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Unlike both findExternalDatabaseConfiguration variants, this lookup is annotated "NOTHING"
   * rather than with the Read permission.
   */
  @Override
  @PermissionCheck("NOTHING")
  public IExternalDatabaseDefaultConfiguration findDefaultExternalDatabaseConfiguration(String userFriendlyName) throws PersistencyException
  {
    try
    {
      String nameArg = userFriendlyName;
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$35;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("findDefaultExternalDatabaseConfiguration", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$35 = annotation;
      }
      return (IExternalDatabaseDefaultConfiguration) findDefaultExternalDatabaseConfiguration_aroundBody71$advice(this,
              nameArg, aspect, this, (PermissionCheck) annotation, null, ajc$tjp_35);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS LibraryReadAll PERMISSION OR OWNS LibraryReadAll@SYSTEM PERMISSION")
  @MAttribute(type = Library.class, description = "All libraries that are available in this application.")
  public List<ILibrary> getLibraries() throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$36;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getLibraries").getAnnotation(PermissionCheck.class);
        ajc$anno$36 = annotation;
      }
      return (List) getLibraries_aroundBody73$advice(this, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_36);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Filters on the process model version column and returns a single match from any().
   * deleteLibraryOfPmv handles a null result from the same query as "no library".
   */
  ILibrary findLibraryForPmv(Object pmvKey) throws PersistencyException
  {
    return libraries.find()
            .withFilter(DbLibraryData.COLUMN_PROCESS_MODEL_VERSION_ID, pmvKey)
            .any();
  }

  void deleteLibraryOfPmv(Object pmvKey) throws PersistencyException
  {
    // The lookup and the delete run in one transaction, so the key deleted is the key just found.
    // When no library belongs to the process model version, nothing is deleted.
    execute((transaction) -> {
      Library library = (Library) libraries.find(transaction)
          .withFilter(DbLibraryData.COLUMN_PROCESS_MODEL_VERSION_ID, pmvKey)
          .any();
      if (library != null)
      {
        libraries.deleteChild(transaction, library.getKey());
      }
      return null;
    });
  }

  ILibrary createLibraryForPmv(Long pmvKey, String libraryId, QualifiedVersion version) throws PersistencyException
  {
    // The version is stored in its raw form, and libraryId fills two of the fields.
    LibraryData libData = new LibraryData(null, getId(), pmvKey, libraryId, version.getRawVersion(), "", libraryId, "");
    return libraries.createChild(libData);
  }

  /**
   * Returns only libraries with the specification's id that are productively available and fit its
   * version specification, sorted by ascending qualified version. If nothing matches, the set is
   * empty.
   */
  SortedSet<ILibrary> findMatchingLibraries(IPersistentTransaction transaction, LibrarySpecification specification) throws PersistencyException
  {
    // A TreeSet treats entries whose versions compare equal as duplicates. For two libraries both
    // at version 1.0, only the first one added is kept.
    SortedSet<ILibrary> matchingLibraries = new TreeSet<>(new LibraryVersionComparator());
    List<ILibrary> versions = libraries.find(transaction)
        .withFilter(DbLibraryData.COLUMN_ID, specification.getId())
        .all();
    for (ILibrary library : versions)
    {
      if (((Library)library).isProductiveAvailable())
      {
        if (specification.fitsVersionSpecification(transaction, library.getQualifiedVersion()))
        {
          matchingLibraries.add(library);
        }
      }
    }
    return matchingLibraries;
  }

  /**
   * Same pattern as the other checked methods, with the "SESSION IS SYSTEM" check string and the
   * transaction passed through to the advice.
   */
  @PermissionCheck("SESSION IS SYSTEM")
  public long getSystemUserIdentifier(IPersistentTransaction transaction) throws PersistencyException
  {
    try
    {
      IPersistentTransaction transactionArg = transaction;
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$37;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("getSystemUserIdentifier", IPersistentTransaction.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$37 = annotation;
      }
      // The advice returns an Object, and Conversions.longValue unboxes it into the primitive long
      // result.
      return Conversions.longValue(getSystemUserIdentifier_aroundBody75$advice(this, transactionArg, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_37));
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @PermissionCheck("SESSION IS SYSTEM")
  public void setSystemUserIdentifier(IPersistentTransaction transaction, long systemUserIdentifier) throws PersistencyException
  {
    try
    {
      IPersistentTransaction transactionArg = transaction;
      long identifierArg = systemUserIdentifier;
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$38;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("setSystemUserIdentifier", IPersistentTransaction.class, long.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$38 = annotation;
      }
      setSystemUserIdentifier_aroundBody77$advice(this, transactionArg, identifierArg, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_38);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  @PermissionCheck("SESSION IS SYSTEM")
  public String getConfigurationPropertyValue(IPersistentTransaction transaction, String configurationPropertyKey) throws PersistencyException
  {
    try
    {
      IPersistentTransaction transactionArg = transaction;
      String keyArg = configurationPropertyKey;
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$39;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("getConfigurationPropertyValue", IPersistentTransaction.class, String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$39 = annotation;
      }
      return (String) getConfigurationPropertyValue_aroundBody79$advice(this, transactionArg, keyArg, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_39);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Orders libraries by qualified version only, so two libraries with equal versions compare as 0.
   * A library whose getQualifiedVersion returns null makes compare throw NullPointerException.
   */
  private static class LibraryVersionComparator implements Comparator<ILibrary>
  {
    @Override
    public int compare(ILibrary lib1, ILibrary lib2)
    {
      return lib1.getQualifiedVersion().compareTo(lib2.getQualifiedVersion());
    }
  }

}
