package ch.veltavan.ivy.search.internal;

import ch.veltavan.ivy.search.restricted.indexed.IIndexField;

import org.apache.lucene.document.FieldType;
import org.apache.lucene.index.IndexableField;

/**
 * 
 * An index field that is stored in a index. An index field consists of a name
 * and a value along with further information about indexing like stored and
 * tokenized. In comparison to an IIndexField a IndexField has some further
 * methods like setting tokenization and storage. These methods are necessary
 * for storing and accessing data in an index.
 * 
 */
public class IndexField implements IIndexField
{

  private String name;
  private String value;
  /**
   * indexing options (stored, tokenized) of the field in the lucene document
   */
  private FieldType type;

  /**
   * 
   * @param name
   * @param value
   * @param type
   */
  public IndexField(String name, String value, FieldType type)
  {
    this.name = name;
    this.value = value;
    // The given FieldType instance is kept as is. setStored and setTokenized modify it, so a type
    // shared by several fields changes for all of them.
    this.type = type;   
  }

  /**
   * 
   * Intended to create output field from index field.<br>
   * Not intended to be used by client code directly.
   * 
   * @param luceneField
   */
  IndexField(IndexableField luceneField)
  {
    this.name = luceneField.name();
    this.value = luceneField.stringValue();
    // The field type is copied, so setStored and setTokenized do not alter the source field's
    // type. The cast fails with ClassCastException if fieldType() is not a FieldType.
    this.type = new FieldType((FieldType) luceneField.fieldType());
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public boolean tokenized()
  {
    return type.tokenized();
  }

  @Override
  public String getValueAsString()
  {
    return this.value;
  }

  @Override
  public void setValueAsString(String value)
  {
    this.value = value;
  }

  @Override
  public void setStored(boolean stored)
  {
    this.type.setStored(stored);
  }

  @Override
  public void setTokenized(boolean tokenized)
  {
    this.type.setTokenized(tokenized);
  }

  @Override
  public boolean stored()
  {
    return this.type.stored();
  }
}
