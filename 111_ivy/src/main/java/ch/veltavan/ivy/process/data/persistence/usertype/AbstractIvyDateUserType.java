package ch.veltavan.ivy.process.data.persistence.usertype;

import ch.veltavan.ivy.process.data.persistence.IProcessDataPersistenceServiceManager;
import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

/**
 * Maps an ivy date or time value to a JDBC date, time or timestamp column. The values are
 * immutable. A value that ivyScript initialized by default (the uninitialized constant) is stored
 * as NULL, unless the engine is configured to store it as before (see
 * {@link IProcessDataPersistenceServiceManager#persistDefaultInitializedAsNull()}); NULL is read
 * back as null.
 *
 * @param <J> the ivy type
 */
abstract class AbstractIvyDateUserType<J extends IIvyDataObject> implements UserType<J>
{
  private final Class<J> ivyType;
  private final int sqlType;

  AbstractIvyDateUserType(Class<J> ivyType, int sqlType)
  {
    this.ivyType = ivyType;
    this.sqlType = sqlType;
  }

  /** @return the value read from the column, null for NULL */
  abstract J read(ResultSet rs, int position) throws SQLException;

  /** writes a value that is not null */
  abstract void write(PreparedStatement st, J value, int index) throws SQLException;

  /** @return whether the value is the uninitialized constant of the ivy type */
  abstract boolean isUninitialized(J value);

  @Override
  public int getSqlType()
  {
    return sqlType;
  }

  @Override
  public Class<J> returnedClass()
  {
    return ivyType;
  }

  @Override
  public boolean equals(J x, J y)
  {
    return Objects.equals(x, y);
  }

  @Override
  public int hashCode(J x)
  {
    return Objects.hashCode(x);
  }

  @Override
  public J nullSafeGet(ResultSet rs, int position, SharedSessionContractImplementor session, Object owner)
          throws SQLException
  {
    return read(rs, position);
  }

  @Override
  public void nullSafeSet(PreparedStatement st, J value, int index, SharedSessionContractImplementor session)
          throws SQLException
  {
    if (value == null || (isUninitialized(value) && persistDefaultInitializedAsNull()))
    {
      st.setNull(index, sqlType);
      return;
    }
    write(st, value, index);
  }

  private static boolean persistDefaultInitializedAsNull()
  {
    return IProcessDataPersistenceServiceManager.instance().persistDefaultInitializedAsNull();
  }

  @Override
  public J deepCopy(J value)
  {
    return value;
  }

  @Override
  public boolean isMutable()
  {
    return false;
  }

  @Override
  public Serializable disassemble(J value)
  {
    return value;
  }

  @Override
  public J assemble(Serializable cached, Object owner)
  {
    return ivyType.cast(cached);
  }
}
