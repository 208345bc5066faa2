/*
 * Base class for the typed system-property wrappers. At construction it resolves an
 * ISystemProperty for the name: it registers the metadata with the ApplicationConfigurationManager
 * taken from the global injector, and falls back to DefaultProperty when the manager or the
 * property is missing. Subclasses read typed values through getProperty and may install one
 * binding, which runs at once and again whenever a configuration event reports a change to the
 * property with the same name. BaseBuilder collects the metadata fields, enforces the enumeration
 * rules and can register a property without creating a value.
 */
package ch.veltavan.ivy.application.property.restricted;

import ch.veltavan.api.API;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.internal.ApplicationConfigurationManager;
import ch.veltavan.ivy.system.IProperty;
import ch.veltavan.ivy.system.ISystemProperty;
import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.ivy.system.restricted.SystemPropertyMetaData;

import com.google.inject.ConfigurationException;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public abstract class SystemPropertyValue {
    SystemPropertyMetaData metaData;
    String name;

    /**
     * Resolved once in the constructor and never reassigned, so a DefaultProperty fallback stays
     * in use even if a manager becomes available later.
     */
    private ISystemProperty property;
    /**
     * At most one binding per instance: bindTo rejects a second call through checkNull.
     */
    private Runnable binding;

    protected SystemPropertyValue(String name, SystemPropertyMetaData metaData) {
        API.checkParameterNotEmpty(name, "name");
        API.checkParameterNotNull(metaData, "metaData");
        // Both fields must be set before initProperty runs, because it reads name and metaData;
        // calling it earlier would register and look up nulls.
        this.metaData = metaData;
        this.name = name;
        property = initProperty();
    }

    protected ISystemProperty getProperty() {
        return property;
    }

    /**
     * The binding runs once, synchronously, before the listener is added, so the caller sees the
     * current value straight away. Without a manager no listener is registered, and the binding
     * runs only this one time.
     */
    protected void bindTo(Runnable binding) {
        API.checkParameterNotNull(binding, "binding");
        API.checkNull(this.binding, "binding");

        this.binding = binding;
        bind();

        ApplicationConfigurationManager appConfigManager = getApplicationConfigurationManager();
        
        if (appConfigManager != null)
        {
          appConfigManager.addApplicationConfigurationListener(new Listener());
        }
    }

    private void bind() {
        binding.run();
    }

    /**
     * Reruns the binding only for CHANGED events on IProperty objects whose key equals this
     * value's name; changes to other properties, and any other modification kind, are ignored.
     */
    private class Listener implements IApplicationConfigurationListener {

        @SuppressFBWarnings("UC_USELESS_VOID_METHOD")
        @Override
        public void applicationConfigurationChanged(ApplicationConfigurationEvent event) {
            if (event.getObjectKind() == IProperty.class
                    && event.getKind() == ModificationKind.CHANGED
                    && name.equals(event.getObjectKey())) {
                bind();
            }
        }
    }

    /**
     * Registration comes before lookup, so getSystemProp can find a property that this value
     * declares for the first time. register skips names that are already registered, so the first
     * registration of a name takes effect and later metadata for it is not passed on.
     */
    private ISystemProperty initProperty() {

        ApplicationConfigurationManager appConfigManager = getApplicationConfigurationManager();

        if (appConfigManager == null) {
            return new DefaultProperty(name, metaData);
        }

        register(appConfigManager, name, metaData);

        ISystemProperty prop = appConfigManager.getSystemProp(name);
        if (prop == null) {
            return new DefaultProperty(name, metaData);
        }
        return prop;
    }

    private static void register(ApplicationConfigurationManager appConfigManager,
            String propertyName, SystemPropertyMetaData metaData) {
        if (!appConfigManager.isSystemPropertyRegistered(propertyName)) {
            appConfigManager.registerSystemProperty(propertyName, metaData);
        }
    }

    /**
     * Guice throws ConfigurationException when it has no usable binding; that case maps to null,
     * and callers treat null as running without a configuration manager.
     */
    private static ApplicationConfigurationManager getApplicationConfigurationManager() {
        try {
            return DiCore.getGlobalInjector().getInstance(ApplicationConfigurationManager.class);
        } catch (ConfigurationException e) {
            return null;
        }
    }

    /**
     * Self-typed builder: T is the concrete subclass, so chained with... calls return that
     * subclass and its toValue stays reachable without casts.
     */
    public static class BaseBuilder<T extends BaseBuilder<T>> {
        private String defaultValue;
        private UserInterfaceFormat userInterfaceFormat;
        private String descriptionReference;
        private String description;
        private String propertyName;
        private String[] enumerationValues;
        private boolean restartRequired;

        public BaseBuilder(String propertyName, String defaultValue, UserInterfaceFormat userInterfaceFormat) {
            this.propertyName = propertyName;
            this.defaultValue = defaultValue;
            this.userInterfaceFormat = userInterfaceFormat;
            // The description reference defaults to the property name with all dots removed; for
            // example "a.b.c" becomes "abc".
            this.descriptionReference = StringUtils.remove(propertyName, ".");
        }

        /**
         * Protected, so each subclass exposes a typed variant instead; for example
         * withDefaultValue(int) converts its argument to text and then calls this method.
         */
        protected T withDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
            return mySelf();
        }

        public T withUserInterfaceFormat(UserInterfaceFormat userInterfaceFormat) {
            this.userInterfaceFormat = userInterfaceFormat;
            return mySelf();
        }

        public T withDescriptionReference(String descriptionReference) {
            this.descriptionReference = descriptionReference;
            return mySelf();
        }

        public T withDescription(String description) {
            this.description = description;
            return mySelf();
        }

        public T withRestartRequired(boolean restartRequired) {
            this.restartRequired = restartRequired;
            return mySelf();
        }

        protected T withEnumerationValues(String... enumerationValues) {
            this.enumerationValues = enumerationValues;
            return mySelf();
        }

        /**
         * Enumeration values must be present exactly when the format is ENUMERATION.
         * ArrayUtils.isEmpty treats null and zero-length arrays alike, so calling
         * withEnumerationValues() with no arguments counts as giving none. toValue and
         * registerOnly both call this first, so invalid settings fail before any registration.
         */
        protected SystemPropertyMetaData getPropertyMetaData() {
            if (userInterfaceFormat == UserInterfaceFormat.ENUMERATION && ArrayUtils.isEmpty(enumerationValues)) {
                throw new IllegalArgumentException(
                        "If user interface format is ENUMERATION then enumeration values must be given.");
            }

            if (userInterfaceFormat != UserInterfaceFormat.ENUMERATION && !ArrayUtils.isEmpty(enumerationValues)) {
                throw new IllegalArgumentException(
                        "No enumeration values must be given if user interface format is not ENUMERATION.");
            }

            return new SystemPropertyMetaData(
                    defaultValue, userInterfaceFormat, descriptionReference, description, enumerationValues,
                    restartRequired);
        }

        protected String getPropertyName() {
            return propertyName;
        }

        /**
         * Unlike creating a value, this path has no DefaultProperty fallback: it throws
         * IllegalStateException when no manager is available. A name that is already registered is
         * left unchanged.
         */
        public void registerOnly() {

            ApplicationConfigurationManager appConfigManager =
                    getApplicationConfigurationManager();

            if (appConfigManager == null) {
                throw new IllegalStateException(
                        "No application configuration manager available to register system property");
            }

            register(appConfigManager, propertyName, getPropertyMetaData());
        }

        @SuppressWarnings("unchecked")
        private T mySelf() {
            return (T) this;
        }
    }
}
