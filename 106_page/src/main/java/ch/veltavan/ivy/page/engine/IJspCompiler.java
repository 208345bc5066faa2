package ch.veltavan.ivy.page.engine;

import ch.veltavan.ivy.service.ServiceException;

import javax.servlet.ServletException;

/**
 * Both methods take a path relative to their own root directory, web content or cms; compile
 * failures surface as ServletException or ServiceException.
 */
public interface IJspCompiler
{
   
   /**
    * Compiles a jsp file from the web content area
    * @param jspFilePath path to the source file. The path is relative to webcontent directory
    * @throws ServletException
    * @throws ServiceException
    */
   void compileWebcontentJsp(String jspFilePath) throws ServletException, ServiceException;
   
   /** 
    * Compiles a jsp file from the cms area.
    * @param jspFilePath path to the source file. The path is relative to cms directory
    * @throws ServletException
    * @throws ServiceException
    */
   void compileCmsJsp(String jspFilePath) throws ServletException, ServiceException;
}
