package ch.veltavan.ivy.datawrapper;

/************************************************************************
 * Provides access to general action information.
 * <p>
 * A action decribes all arc types used by unconnected process elements. 
 * The difference to a intercall is that it has a complete action table.
 * </p>
 ***********************************************************************/
public interface IActionInfo extends IActionTableInfo, IActionCodeInfo
{
  
  }
