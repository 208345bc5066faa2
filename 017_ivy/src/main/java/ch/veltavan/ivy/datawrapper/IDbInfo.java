package ch.veltavan.ivy.datawrapper;

import ch.veltavan.db.sql.SqlStatementType;
import ch.veltavan.db.sql.SqlStatementWrapper;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.util.Variable;

/**
 * Provides access to general db configuration information.
 * <p>
 * This is the central interface for all DB process elements and their needs
 * concerning the contained information that is not mapped by the action table
 * or the simple name information.
 * </p>
 */
public interface IDbInfo extends IElementInfo, IDataWrapperBase
{
	 /**
   * Returns the value of the sql statement
   * @return SqlStatementWrapper
   */ 
	public SqlStatementWrapper getSqlStatement();
	/**
   * Sets the sql statement, this may be an sql value wrapper or an simple sql string
	 * @param i_sql
	 */
	public void setSqlStatement(SqlStatementWrapper i_sql);
	/**
   * Returns the sql condition
	 * @return String
	 */
	public String getSqlCondition();
	/**
   * Sets the value for the sql condition
	 * @param i_cond
	 */
	public void setSqlCondition(String i_cond);
	/**
   * Returns the value of the db connection
	 * @return String
	 */
	public String getDBConnection();
	/**
   * Sets the value of the db connection
	 * @param i_conn
	 */
	public void setDBConnection(String i_conn);
	/**
   * Returns the value of db lotSize
	 * @return String
	 */
	public String getLotSize();
	/**
   * Sets the value for db lot size
	 * @param i_lotSize
	 */
	public void setLotSize(String i_lotSize);
	/**
   * Returns the db exception to use
	 * @return String
	 */
	public String getDBException();
	/**
   * Sets the db exception
	 * @param i_exc
	 */
	public void setDBException(String i_exc);
	
  /**
   * Returns the valid IvyScriptClassRepository storing all interesting information for ivyscript parsers.
   * @return IIvyScriptClassRepository
   */
  @Override
  IIvyScriptClassRepository getIvyScriptClassRepository();

  /**
   * {@inheritDoc}
   * <p>This method provides {@link ZObject} which allows access to zObject information.</p>
   * @see ZObject
   */
  @Override
  ZObject getZObject();

	/**
   * {@inheritDoc}
   * <p>This method provides {@link ZFacade} which allows access to zFacade information.</p>
   * @see ZFacade
   */
  @Override
  public ZFacade getZFacade();  
  
  /**
   * @return the visible input variables of this element.
   */
  Variable[] getInVariables();
  /**
   * @return OUT variables of the environment
   */
  Variable[] getEnvironmentVariables();
  
  /**
   * @return the visible input variables of this element.
   */
  Variable[] getInVariables(SqlStatementType stmtType);
}
