package ch.veltavan.ivy.datawrapper;

/**
 * Provides extended DB info
 */
public interface IDbExtendedInfo extends IDbInfo
{
    /**
     * Returns the start index 
     * @return String
     */
    public String getStartIndex();
    /**
     * Sets the start index
     * @param i_startIndex
     */
    public void setStartIndex(String i_startIndex);    
}
