/*
 * Action info for a DataWrapperWS whose input variables come from a WSInfo. setWSInfo must be
 * called before addInVariables, otherwise that call throws a NullPointerException.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.datawrapper.internal.ActionInfo;
import ch.veltavan.ivy.datawrapper.internal.WSInfo;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.List;

public class WSActionInfo extends ActionInfo
   {

      public WSActionInfo(DataWrapperWS dw)
      {
         super(dw);
      }
      
      private WSInfo webServiceInfo;
      protected void addInVariables(List<Variable> variables)
      {
         this.webServiceInfo.addInVariables(variables);
      }
      public void setWSInfo(WSInfo _webServiceInfo)
      {
         this.webServiceInfo = _webServiceInfo; 
      }
   }
