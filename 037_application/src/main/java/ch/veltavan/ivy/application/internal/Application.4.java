package ch.veltavan.ivy.application.internal;

import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.application.IApplicationProperty;
import ch.veltavan.ivy.application.IExternalNamingAndDirectoryConfiguration;
import ch.veltavan.ivy.application.internal.data.ApplicationData;
import ch.veltavan.ivy.application.internal.data.ApplicationPropertyData;
import ch.veltavan.ivy.application.internal.data.ExternalNamingAndDirectoryConfigurationData;
import ch.veltavan.ivy.application.internal.property.ApplicationConfigurationProperty;
import ch.veltavan.ivy.event.ISystemEventListener;
import ch.veltavan.ivy.event.SystemEventCategory;
import ch.veltavan.ivy.event.SystemEventDispatcher;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.security.ISecurityConfigurationListener;
import ch.veltavan.ivy.security.ISecurityContextDataProvider;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheckAspect;
import ch.veltavan.ivy.system.IProperty;
import ch.veltavan.ivy.system.restricted.PropertyMetaData;
import ch.veltavan.log.Logger;
import ch.veltavan.naming.JndiConfig;
import com.axonivy.jmx.MBean;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import org.aspectj.lang.JoinPoint;

/*
 * Implementation of the application interface.
 */
@MBean(value = "ivy Engine:type=Application,name=#{name}", description = "Provides information about an Application.")
public class Application extends PersistentClientObject<ApplicationData> implements IApplicationInternal, ISecurityContextDataProvider, IAuthorisable
{
  private static final Logger LOGGER;

  /**
   * Child collections of this application, used both to persist the children and to look them up
   * by id.
   */
  private PersistentClientObjectChildren<ExternalNamingAndDirectoryConfigurationData, IExternalNamingAndDirectoryConfiguration, ExternalNamingAndDirectoryConfiguration> externalNamingAndDirectoryConfigurations;
  private PersistentClientObjectChildren<ApplicationPropertyData, IProperty, ApplicationConfigurationProperty> configurationProperties;
  private ApplicationConfigurationManager applicationConfigurationManager;
  /**
   * Listeners registered through addSecurityConfigurationListener;
   * notifySecurityConfigurationListener calls them in list order.
   */
  private List<ISecurityConfigurationListener> securityConfigurationListeners = new ArrayList<>();
  /**
   * Each application has its own dispatcher, so system event listeners registered here are
   * separate from those of other applications.
   */
  private SystemEventDispatcher fSystemEventDispatcher = new SystemEventDispatcher();

  // join points and cached permission annotations of the permission checked methods below
  private static JoinPoint.StaticPart ajc$tjp_40;
  private static Annotation ajc$anno$40;
  private static JoinPoint.StaticPart ajc$tjp_41;
  private static Annotation ajc$anno$41;
  private static JoinPoint.StaticPart ajc$tjp_42;
  private static Annotation ajc$anno$42;
  private static JoinPoint.StaticPart ajc$tjp_43;
  private static Annotation ajc$anno$43;
  private static JoinPoint.StaticPart ajc$tjp_44;
  private static Annotation ajc$anno$44;
  private static JoinPoint.StaticPart ajc$tjp_45;
  private static Annotation ajc$anno$45;
  private static JoinPoint.StaticPart ajc$tjp_46;
  private static Annotation ajc$anno$46;
  private static JoinPoint.StaticPart ajc$tjp_47;
  private static Annotation ajc$anno$47;
  private static JoinPoint.StaticPart ajc$tjp_48;
  private static Annotation ajc$anno$48;
  private static JoinPoint.StaticPart ajc$tjp_49;
  private static Annotation ajc$anno$49;
  private static JoinPoint.StaticPart ajc$tjp_50;
  private static Annotation ajc$anno$50;
  private static JoinPoint.StaticPart ajc$tjp_51;
  private static Annotation ajc$anno$51;
  private static JoinPoint.StaticPart ajc$tjp_52;
  private static Annotation ajc$anno$52;
  private static JoinPoint.StaticPart ajc$tjp_53;
  private static Annotation ajc$anno$53;
  private static JoinPoint.StaticPart ajc$tjp_54;
  private static Annotation ajc$anno$54;
  private static JoinPoint.StaticPart ajc$tjp_55;
  private static Annotation ajc$anno$55;

  /**
   * Only a system session may read a naming and directory configuration.
   */
  @PermissionCheck("SESSION IS SYSTEM")
  public JndiConfig getNamingAndDirectoryConfiguration(IPersistentTransaction transaction, String userFriendlyName) throws PersistencyException
  {
    try
    {
      // Every permission-checked method here follows the same pattern. The call is handed to
      // PermissionCheckAspect's advice together with this method's PermissionCheck annotation and
      // its static join point, and the caller does not run the body directly.
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$40;
      // The annotation is looked up by reflection only on the first call and then kept in the
      // static field. If the method is renamed or its parameter types change, this
      // getDeclaredMethod lookup must change with it, or every call fails with
      // NoSuchMethodException.
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("getNamingAndDirectoryConfiguration", IPersistentTransaction.class, String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$40 = annotation;
      }
      return (JndiConfig) getNamingAndDirectoryConfiguration_aroundBody81$advice(this, transaction, userFriendlyName, aspect,
              this, (PermissionCheck) annotation, null, ajc$tjp_40);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Only a system session may change a configuration property value.
   */
  @PermissionCheck("SESSION IS SYSTEM")
  public void setConfigurationPropertyValue(IPersistentTransaction transaction, String propertyName, String value) throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$41;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("setConfigurationPropertyValue", IPersistentTransaction.class, String.class, String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$41 = annotation;
      }
      setConfigurationPropertyValue_aroundBody83$advice(this, transaction, propertyName, value, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_41);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Only a system session may replace a naming and directory configuration.
   */
  @PermissionCheck("SESSION IS SYSTEM")
  public void setNamingAndDirectoryConfiguration(IPersistentTransaction transaction, String userFriendlyName, final JndiConfig namingAndDirectoryConfiguration) throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$42;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("setNamingAndDirectoryConfiguration", IPersistentTransaction.class, String.class, JndiConfig.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$42 = annotation;
      }
      setNamingAndDirectoryConfiguration_aroundBody85$advice(this, transaction, userFriendlyName, namingAndDirectoryConfiguration, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_42);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Creating an external naming and directory configuration requires a system session.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public IExternalNamingAndDirectoryConfiguration createExternalNamingAndDirectoryConfiguration(String userFriendlyName, final JndiConfig namingAndDirectoryConfiguration) throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$43;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("createExternalNamingAndDirectoryConfiguration", String.class, JndiConfig.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$43 = annotation;
      }
      return (IExternalNamingAndDirectoryConfiguration) createExternalNamingAndDirectoryConfiguration_aroundBody87$advice(this,
              userFriendlyName, namingAndDirectoryConfiguration, aspect, this, (PermissionCheck) annotation, null, ajc$tjp_43);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Deleting requires a system session. The configuration is selected by its user friendly name.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public void deleteExternalNamingAndDirectoryConfiguration(String userFriendlyName) throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$44;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("deleteExternalNamingAndDirectoryConfiguration", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$44 = annotation;
      }
      deleteExternalNamingAndDirectoryConfiguration_aroundBody89$advice(this, userFriendlyName, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_44);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Looking up by name requires a system session.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public IExternalNamingAndDirectoryConfiguration findExternalNamingAndDirectoryConfiguration(String name) throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$45;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("findExternalNamingAndDirectoryConfiguration", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$45 = annotation;
      }
      return (IExternalNamingAndDirectoryConfiguration) findExternalNamingAndDirectoryConfiguration_aroundBody91$advice(this,
              name, aspect, this, (PermissionCheck) annotation, null, ajc$tjp_45);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Listing all external naming and directory configurations requires a system session.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public List<IExternalNamingAndDirectoryConfiguration> getExternalNamingAndDirectoryConfigurations() throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$46;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getExternalNamingAndDirectoryConfigurations")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$46 = annotation;
      }
      return (List) getExternalNamingAndDirectoryConfigurations_aroundBody93$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_46);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Listing the configuration property names within the given transaction requires a system
   * session.
   */
  @PermissionCheck("SESSION IS SYSTEM")
  public List<String> getConfigurationPropertyNames(IPersistentTransaction transaction) throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$47;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("getConfigurationPropertyNames", IPersistentTransaction.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$47 = annotation;
      }
      return (List) getConfigurationPropertyNames_aroundBody95$advice(this, transaction, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_47);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Only a system session may register a listener. Registered listeners are told about property
   * and naming configuration changes by notifySecurityConfigurationListener.
   */
  @PermissionCheck("SESSION IS SYSTEM")
  public void addSecurityConfigurationListener(ISecurityConfigurationListener listener)
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$48;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("addSecurityConfigurationListener", ISecurityConfigurationListener.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$48 = annotation;
      }
      addSecurityConfigurationListener_aroundBody97$advice(this, listener, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_48);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Only a system session may unregister a listener.
   */
  @PermissionCheck("SESSION IS SYSTEM")
  public void removeSecurityConfigurationListener(ISecurityConfigurationListener listener)
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$49;
      if (annotation == null)
      {
        annotation = Application.class
                .getDeclaredMethod("removeSecurityConfigurationListener", ISecurityConfigurationListener.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$49 = annotation;
      }
      removeSecurityConfigurationListener_aroundBody99$advice(this, listener, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_49);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Translates an application configuration event into calls on the registered security
   * configuration listeners. Events for other object kinds produce no calls.
   */
  void notifySecurityConfigurationListener(ApplicationConfigurationEvent event)
  {
    try
    {
      // For properties, only created and changed events are relevant, because the stored row is
      // read back to learn the property name.
      if (event.getKind() == ModificationKind.CHANGED || event.getKind() == ModificationKind.CREATED)
      { //changed or created event
        if (event.getObjectKind() == IApplicationProperty.class)
        { //application property entry
          // The property row is read inside the transaction that execute supplies. The lambda
          // returns null because no result is needed.
          this.externalNamingAndDirectoryConfigurations.execute(transaction ->
                  {
                    IClassPersistencyService persService = (IClassPersistencyService)applicationConfigurationManager.getApplicationPropertyClassPersistencyService();
                    IPersistentObjectHandle<ApplicationPropertyData> objectHandle = persService.read(transaction, event.getObjectKey());
                    // If no row exists under the event key, no listener is called.
                    if (objectHandle != null)
                    { //success
                      ApplicationPropertyData applicationPropertyData = objectHandle.getObject(transaction);
                      // Listeners are called in registration order and receive only the property
                      // name, not its value.
                      for (ISecurityConfigurationListener listener : securityConfigurationListeners)
                      {
                        listener.configurationPropertyChanged(applicationPropertyData.getPropertyName());
                      }

                    } //no objecthandle - silently ignore
                    return null;
                  });
        }
      }
      else if (event.getObjectKind() == IExternalNamingAndDirectoryConfiguration.class)
      { //naming and directory configuration change
        IExternalNamingAndDirectoryConfiguration extNaming = (IExternalNamingAndDirectoryConfiguration) this.externalNamingAndDirectoryConfigurations.find().byId(event.getObjectKey());
        // If no configuration matches the event key, no listener is called.
        if (extNaming != null)
        { //success
          for (ISecurityConfigurationListener listener : securityConfigurationListeners)
          {
            // Listeners receive the user friendly name, the same key the set and delete methods
            // use.
            listener.namingAndDirectoryConfigurationChanged(extNaming.getUserFriendlyName());
          }
        } //no external naming and directory configuration found - silently ignore
      } //other events are not relevant
    }
    catch (PersistencyException ex)
    {
      LOGGER.warn("Can not notify security configuration listener", ex);
    }
  }

  /**
   * Resolves the security descriptor through the id stored in this application's data, read within
   * the caller's transaction.
   */
  public ISecurityDescriptor getSecurityDescriptor(IPersistentTransaction transaction) throws PersistencyException
  {
    return this.applicationConfigurationManager.getSecurityManager().findSecurityDescriptor(transaction, getData(transaction).getSecurityDescriptorId());
  }
  
  /**
   * Reading an attribute is allowed with the permission on this application or with the same
   * permission at system level.
   */
  @PermissionCheck("SESSION OWNS ApplicationReadAttribute PERMISSION OR OWNS ApplicationReadAttribute@SYSTEM PERMISSION")
  public Object getAttribute(String name)
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$50;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getAttribute", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$50 = annotation;
      }
      return getAttribute_aroundBody101$advice(this, name, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_50);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Listing attribute names needs ApplicationReadAttributeNames on this application or at system
   * level.
   */
  @PermissionCheck("SESSION OWNS ApplicationReadAttributeNames PERMISSION OR OWNS ApplicationReadAttributeNames@SYSTEM PERMISSION")
  public Set<String> getAttributeNames()
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$51;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getAttributeNames")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$51 = annotation;
      }
      return (Set) getAttributeNames_aroundBody103$advice(this, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_51);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Removing an attribute needs ApplicationDeleteAttribute on this application or at system level.
   */
  @PermissionCheck("SESSION OWNS ApplicationDeleteAttribute PERMISSION OR OWNS ApplicationDeleteAttribute@SYSTEM PERMISSION")
  public Object removeAttribute(String name)
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$52;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("removeAttribute", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$52 = annotation;
      }
      return removeAttribute_aroundBody105$advice(this, name, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_52);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Writing an attribute needs ApplicationWriteAttribute on this application or at system level.
   */
  @PermissionCheck("SESSION OWNS ApplicationWriteAttribute PERMISSION OR OWNS ApplicationWriteAttribute@SYSTEM PERMISSION")
  public Object setAttribute(String name, Object object)
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$53;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("setAttribute", String.class, Object.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$53 = annotation;
      }
      return setAttribute_aroundBody107$advice(this, name, object, aspect, this, (PermissionCheck) annotation, null,
              ajc$tjp_53);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  /**
   * Reading all configuration properties needs ApplicationReadAllConfigurationProperties on this
   * application or at system level.
   */
  @Override
  @PermissionCheck("SESSION OWNS ApplicationReadAllConfigurationProperties PERMISSION" +
          " OR OWNS ApplicationReadAllConfigurationProperties@SYSTEM PERMISSION")
  public List<IProperty> getConfigurationProperties() throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$54;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getConfigurationProperties")
                .getAnnotation(PermissionCheck.class);
        ajc$anno$54 = annotation;
      }
      return (List) getConfigurationProperties_aroundBody109$advice(this, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_54);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Reading a single configuration property needs ApplicationReadConfigurationProperty on this
   * application or at system level.
   */
  @PermissionCheck("SESSION OWNS ApplicationReadConfigurationProperty PERMISSION" +
          " OR OWNS ApplicationReadConfigurationProperty@SYSTEM PERMISSION")
  public IProperty getConfigurationProperty(String name) throws PersistencyException
  {
    try
    {
      PermissionCheckAspect aspect = PermissionCheckAspect.aspectOf();
      Annotation annotation = ajc$anno$55;
      if (annotation == null)
      {
        annotation = Application.class.getDeclaredMethod("getConfigurationProperty", String.class)
                .getAnnotation(PermissionCheck.class);
        ajc$anno$55 = annotation;
      }
      return (IProperty) getConfigurationProperty_aroundBody111$advice(this, name, aspect, this,
              (PermissionCheck) annotation, null, ajc$tjp_55);
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Makes sure a row exists for a known property name. An existing row is left untouched, so
   * calling this repeatedly for the same name creates at most one row.
   */
  void ensureConfigurationPropertyIsAvailableInDatabase(String name)
  {
    // This goes through the permission-checked getter, so the current session needs the read
    // property permission even though this method is package-private.
    IProperty property = getConfigurationProperty(name);
    if (property == null)
    {
      // Only names that have metadata can be seeded. Any other name is rejected rather than
      // stored.
      PropertyMetaData  m = applicationConfigurationManager.getApplicationConfigurationPropertiesMetaData().get(name);
      if (m == null)
      {
        throw new PersistencyException("Unknown application property '" + name + "'");
      }

      // The new row starts with the default value from the metadata and belongs to this
      // application's id.
      ApplicationPropertyData data = new ApplicationPropertyData(null, getId(), name, m.getDefaultValue());
      configurationProperties.createChild(data);
    }
  }

  /**
   * Unlike the security methods above, registering system event listeners is not
   * permission-checked. Categories and listener are passed on to this application's own
   * dispatcher.
   */
  public void addSystemEventListener(EnumSet<SystemEventCategory> categories, ISystemEventListener systemEventListener)
  {
    this.fSystemEventDispatcher.addSystemEventListener(categories, systemEventListener);
  }

  /**
   * Removal takes the categories again, so a listener can be removed for only some of the
   * categories it was added with.
   */
  public void removeSystemEventListener(EnumSet<SystemEventCategory> categories, ISystemEventListener systemEventListener)
  {
    this.fSystemEventDispatcher.removeSystemEventListener(categories, systemEventListener);
  }

}
