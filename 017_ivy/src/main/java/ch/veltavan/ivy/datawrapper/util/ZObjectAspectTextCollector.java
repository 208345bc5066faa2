package ch.veltavan.ivy.datawrapper.util;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.internal.DatawrapperHelper;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.ProcessObjectCollectorOp;
import ch.veltavan.ivy.process.ProcessTreeWalker;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Collects all ZObject aspect texts.
 */
public class ZObjectAspectTextCollector
{

  /**
   * Collects all aspect texts of specific ZClass within a process (process, subprocesses, embedded subprocesses).
   * 
   * @param process
   * @param zClass
   * @param aspect
   * @return list of text values
   */
  public static List<String> collect(IProcess process, ZClass zClass, String aspect)
  {
    // The walk and the ZClass filtering are done by ProcessTreeWalker and the collector op. This
    // class only supplies the text extraction.
    AspectCollectorByClassOp op = new AspectCollectorByClassOp(zClass, aspect);
    return ProcessTreeWalker.collect(process, op);
  }
  
  private static class AspectCollectorByClassOp extends ProcessObjectCollectorOp<String>
  {
    private final String aspect;
    
    public AspectCollectorByClassOp(ZClass zClass, String aspect)
    {
      super(zClass);
      this.aspect = aspect;
    }

    @Override
    protected void collect(List<String> list, ZObject zObj, IProcess sub)
    {
      String value = DatawrapperHelper.getText(zObj, aspect, null);
      // Null and empty texts are dropped, so the list can be shorter than the number of matched
      // objects. Duplicate texts are kept.
      if (StringUtils.isNotEmpty(value))
      {
        list.add(value);
      }
    }
  }
  
}
