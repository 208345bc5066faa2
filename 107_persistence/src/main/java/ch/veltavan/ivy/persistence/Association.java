package ch.veltavan.ivy.persistence;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;

import java.util.Objects;

/**
 * A many-to-many relation stored in a relation table. Objects of a persistent class are related to
 * a foreign key: the relation table holds the key of the object in the column
 * {@link #getRelationTableKey()} and the foreign key in the column
 * {@link #getRelationTableForeignKey()}. {@link #key()} names the column of the persistent class'
 * table that the relation table key refers to.
 */
public final class Association implements Comparable<Association>
{
  private final String relationTableName;
  private final String key;
  private final String relationTableKey;
  private final String relationTableForeignKey;
  private final KeyType foreignKeyType;

  /**
   * The key column of the persistent table has the same name as the relation table key column.
   */
  public Association(String relationTableName, String relationTableKey, String relationTableForeignKey,
          KeyType foreignKeyType)
  {
    this(relationTableName, relationTableKey, relationTableForeignKey, foreignKeyType, relationTableKey);
  }

  /**
   * Older form: the foreign key is a long.
   */
  public Association(String relationTableName, String relationTableKey, String relationTableForeignKey)
  {
    this(relationTableName, relationTableKey, relationTableForeignKey, KeyType.LONG);
  }

  public Association(String relationTableName, String key, String relationTableForeignKey,
          KeyType foreignKeyType, String relationTableKey)
  {
    this.relationTableName = relationTableName;
    this.key = key;
    this.relationTableKey = relationTableKey;
    this.relationTableForeignKey = relationTableForeignKey;
    this.foreignKeyType = foreignKeyType;
  }

  public String relationTableName()
  {
    return relationTableName;
  }

  /**
   * @return column of the persistent class' table that the relation table key refers to
   */
  public String key()
  {
    return key;
  }

  /**
   * @return column of the relation table that holds the key of the object
   */
  public ColumnName getRelationTableKey()
  {
    return new ColumnName(relationTableName, relationTableKey);
  }

  /**
   * @return column of the relation table that holds the foreign key
   */
  public ColumnName getRelationTableForeignKey()
  {
    return new ColumnName(relationTableName, relationTableForeignKey);
  }

  public KeyType foreignKeyType()
  {
    return foreignKeyType;
  }

  @Override
  public int compareTo(Association other)
  {
    return toString().compareTo(other.toString());
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof Association other))
    {
      return false;
    }
    return relationTableName.equals(other.relationTableName) &&
            key.equals(other.key) &&
            relationTableKey.equals(other.relationTableKey) &&
            relationTableForeignKey.equals(other.relationTableForeignKey) &&
            foreignKeyType == other.foreignKeyType;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(relationTableName, key, relationTableKey, relationTableForeignKey, foreignKeyType);
  }

  @Override
  public String toString()
  {
    return relationTableName + "(" + relationTableKey + "->" + key + ", " + relationTableForeignKey + ")";
  }
}
