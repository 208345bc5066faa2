/*
 * A read-only ISystemProperty that answers every value query from the SystemPropertyMetaData it
 * was built with, so the current value and the default value always agree. SystemPropertyValue
 * creates it when no configuration manager can be obtained or when the manager returns no property
 * for the name. Every setter throws NotImplementedException, so callers that hold this object
 * cannot change the value. Construction logs a warning with the property name, so each use of this
 * fallback shows in the log.
 */
package ch.veltavan.ivy.application.property.restricted;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.system.ISystemProperty;
import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.ivy.system.restricted.SystemPropertyMetaData;
import ch.veltavan.log.Logger;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang3.ArrayUtils;

class DefaultProperty implements ISystemProperty {
    private static final Logger LOGGER = Logger.getPackageLogger(DefaultProperty.class);

    private final SystemPropertyMetaData metaData;

    private final String name;

    /**
     * Stores name and metaData as given, with no checks of its own; SystemPropertyValue has
     * already rejected an empty name and null metadata before it calls this constructor.
     */
    DefaultProperty(String name, SystemPropertyMetaData metaData) {
        this.name = name;
        this.metaData = metaData;
        LOGGER.warn("Default property implementation in use for ''{0}''", name);
    }

    @Override
    public String getName() throws PersistencyException {
        return name;
    }

    /**
     * Nothing can be stored here, so the current value is the metadata default.
     */
    @Override
    public String getValue() throws PersistencyException {
        return getDefaultValue();
    }

    @Override
    public int getIntValue() throws PersistencyException, NumberFormatException {
        return getIntDefaultValue();
    }

    @Override
    public long getLongValue() throws PersistencyException, NumberFormatException {
        return getLongDefaultValue();
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getBooleanValue() throws PersistencyException {
      return getBooleanDefaultValue();
    }

    /**
     * Writes are not supported here: each setValue overload throws NotImplementedException before
     * any persistency work is done.
     */
    @Override
    public void setValue(String value) throws PersistencyException {
        throw new NotImplementedException();
    }

    @Override
    public void setValue(int value) throws PersistencyException {
        throw new NotImplementedException();
    }

    @Override
    public void setValue(long value) throws PersistencyException {
        throw new NotImplementedException();
    }

    @SuppressWarnings("deprecation")
    public void setValue(boolean value) throws PersistencyException {
      throw new NotImplementedException();
    }

    @Override
    public String getDefaultValue() throws PersistencyException {
        return metaData.getDefaultValue();
    }

    public int getIntDefaultValue() throws PersistencyException {
        return metaData.getIntDefaultValue();
    }

    public long getLongDefaultValue() throws PersistencyException {
        return metaData.getLongDefaultValue();
    }

    @SuppressWarnings("deprecation")
    public boolean getBooleanDefaultValue() throws PersistencyException {
      return metaData.getBooleanDefaultValue();
    }

    @Override
    public UserInterfaceFormat getUserInterfaceFormat() throws PersistencyException {
        return metaData.getUserInterfaceFormat();
    }

    public String getDescriptionReference() throws PersistencyException {
        return metaData.getDescriptionReference();
    }

    public String getDescription() {
        return metaData.getDescription();
    }

    public boolean isRestartRequired() {
        return metaData.isRestartRequired();
    }

    /**
     * Always returns the shared empty array, whatever enumeration values the metadata holds, so
     * callers get a zero-length result and never null.
     */
    public String[] getEnumerationValues() throws PersistencyException {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }
}
