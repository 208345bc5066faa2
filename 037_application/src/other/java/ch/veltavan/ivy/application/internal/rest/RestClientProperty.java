/*
 * Persistent client object for one name/value property of a REST client. Values of password
 * properties are stored encoded and decoded on read. Both steps go through the
 * DatabasePersistencyService behind this object's class persistency service, inside the same
 * transaction that loads or writes the record.
 */
package ch.veltavan.ivy.application.internal.rest;

import ch.veltavan.ivy.application.internal.ApplicationConfigurationManager;
import ch.veltavan.ivy.application.internal.data.RestServiceClientPropertyData;
import ch.veltavan.ivy.application.restricted.rest.IRestClientProperty;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;

public class RestClientProperty
        extends PersistentClientObjectWithLongKey<RestServiceClientPropertyData>
        implements IRestClientProperty
{
  public static IPersistentClientObjectProvider<RestServiceClientPropertyData, RestClientProperty> factory(
          ApplicationConfigurationManager applicationConfigurationManager)
  {
    return handle -> new RestClientProperty(applicationConfigurationManager, handle);
  }

  private RestClientProperty(ApplicationConfigurationManager manager, IPersistentObjectHandle<RestServiceClientPropertyData> handle)
  {
    super(manager.getPersistencyService(), RestServiceClientPropertyData.class, handle);
  }

  @Override
  public long getId()
  {
    return getKey();
  }

  @Override
  public String getName()
  {
    return getData().getName();
  }
  
  /**
   * The record is read and decoded in one transaction, so the password flag and the value come
   * from the same state.
   */
  @Override
  public String getValue()
  {
    return execute(transaction -> {
      RestServiceClientPropertyData data = getData(transaction);
      String value = data.getValue();
      if (data.getIsPassword()) {
        value = decode(transaction, value);
      }
      return value;
    });
  }

  /**
   * The password flag comes from the stored record, not from the caller, so a property created as
   * a password is encoded again on every update.
   */
  @Override
  public void setValue(String value)
  {
    executeWithoutResult(transaction -> {
      RestServiceClientPropertyData data = getData(transaction);

      String val = value;
      if (data.getIsPassword()) {
        val = encode(transaction, value);
      }
      data = data.setValue(val);
      writeData(transaction, data);
    });
  }
  
  private String encode(IPersistentTransaction transaction, String value)
  {
    return encode((DatabasePersistencyService) getClassPersistencyService().getPersistencyService(), transaction, value);
  }
  
  /**
   * Package-visible so that RestClient.addProperty encodes new password values the same way
   * setValue does, which keeps them readable through decode.
   */
  static String encode(DatabasePersistencyService db, IPersistentTransaction transaction, String value) {
    return db.encode(transaction, value, 200);
  }
  
  private String decode(IPersistentTransaction transaction, String value) 
  {
    return ((DatabasePersistencyService) getClassPersistencyService().getPersistencyService()).decode(transaction, value);
  }

  @Override
  public boolean isPassword()
  {
    return getData().getIsPassword();
  }
}
