package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.DefaultActionInscription;
import ch.veltavan.ivy.process.IProcessConfigurator;

/************************************************************************
 * Provides access to general action information.
 * <p>
 * This is the central interface for an action table as well as the action table section
 * which contains multiple data getter and setter methods for update and
 * retrieval of data which is contained within the process model.
 * </p>
 ***********************************************************************/
public interface IActionTableInfo extends IActionBaseInfo
{

	/**
	 * Retrieves the current action table information held within the process model element.
	 * @return AssignmentDescription[]
	 */
    AssignmentDescription[] getActionTable();

    /**
     * Communicates a new action table to the process model.
     * @param i_value
     */
    void setActionTable(AssignmentDescription[] i_value);

    /**
     * Updates the process model with provided configuration.
     * @param i_configurator to use
     */
    void updateActionTable(IProcessConfigurator i_configurator);

    /**
     * Checks whether the given action table is the default inscription.
     * @param actionTable
     * @param defaultOut
     * @return true if default out value is present.
     */
    boolean isDefaultInscription(AssignmentDescription[] actionTable,
            DefaultActionInscription defaultOut);
}
