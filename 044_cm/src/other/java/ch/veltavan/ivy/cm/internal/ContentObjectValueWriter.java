/*
 * Writes a content object value's text in one transaction step. It streams characterCount
 * characters from the reader into the "Value" long character field under the value's key, then
 * stamps the value's data with the user and current date. Both writes share the caller's
 * transaction.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.ITransactionExecutable;
import ch.veltavan.ivy.persistence.PersistencyException;

import java.io.Reader;
import java.util.Date;

class ContentObjectValueWriter implements ITransactionExecutable<Boolean>
{
  final ContentObjectValue contentObjectValue;
  private final IClassPersistencyService textTable;
  private final Reader reader;
  private final int characterCount;
  private final String user;


  ContentObjectValueWriter(ContentObjectValue value, IClassPersistencyService service, Reader reader, int characterCount, String user)
  {
    contentObjectValue = value;
    textTable = service;
    this.reader = reader;
    this.characterCount = characterCount;
    this.user = user;
  }

  @Override
  public Boolean execute(IPersistentTransaction transaction) throws PersistencyException
  {
    // The reader is consumed by this call. characterCount tells the service how many characters to
    // store.
    textTable.writeLongCharacterField(transaction,
            contentObjectValue.getKey(), "Value", reader, characterCount);
    contentObjectValue.writeData(transaction, contentObjectValue.getData()
        .setChangedBy(user)
        .setChanged(new Date()));
    return true; //Everything done. There is no return value needed
  }
}
