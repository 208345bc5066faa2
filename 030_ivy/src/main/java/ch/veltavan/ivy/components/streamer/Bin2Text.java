/*
 * Reads a binary stream of records and writes each one as text through CommandWriter. Each record
 * is a signed count byte followed by that many UTF strings, and it becomes one command; a count of
 * zero is followed by a single string that is written as a comment. main opens the input and
 * output files named on the command line, runs convert, and closes both streams whether or not
 * conversion fails.
 */
package ch.veltavan.ivy.components.streamer;

import ch.veltavan.commandInOut.CommandWriter;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class Bin2Text
{

  /**
   * @param argv input file and output file
   */
  public static void main(String argv[])
  {
    // Both file names are required; with fewer arguments only the usage line is printed.
    if (argv.length < 2) {
      System.out.println("Usage b2t filein fileout");
      return;
    }
    
    FileInputStream fisIn = null;
    FileOutputStream fisOut = null;
    try {
      fisIn = new FileInputStream(argv[0]);
      fisOut = new FileOutputStream(argv[1]);
      
      convert(fisIn, fisOut);      
      
    }
    catch (Exception e) {
      e.printStackTrace();
      System.out.println(e.getMessage());
    }
    finally {
      if (fisIn != null) {
        try{fisIn.close();}catch(IOException ioe){}
      }
      if (fisOut != null) {
        try{fisOut.close();}catch(IOException ioe){}
      }      
    }
  }

  public static void convert(InputStream is, OutputStream os) throws Exception
  {
    Vector<String> cmd = new Vector<String>();
    DataInputStream dis = new DataInputStream(new BufferedInputStream(is, 32768));
    CommandWriter fw = new CommandWriter(os);
    
    byte nbCmd;
    boolean bEOF = false;
    while (!bEOF) {
      try {
        // readByte is signed, so a count byte above 127 reads as negative, the loop below never
        // runs, and the record writes nothing.
        nbCmd = dis.readByte();
        // a count of 0 marks a comment line
        if (nbCmd == 0) {
          fw.writeComment(dis.readUTF());
          continue;
        }
        // The first count-1 strings are collected in cmd, and the last one is appended into a
        // fresh array. For example, a count of 3 puts two strings in cmd, reads the third into
        // cmdArr[2], and writes a three-element command.
        for (; nbCmd > 0; nbCmd--) {
          if (nbCmd == 1) {
            String[] cmdArr = new String[cmd.size() + 1];
            cmd.toArray(cmdArr);
            cmdArr[cmd.size()] = dis.readUTF();
            fw.writeCommand(cmdArr);
          }
          else {
            cmd.addElement(dis.readUTF());
          }
        }
        // Clearing here keeps the strings of one record out of the next.
        cmd.removeAllElements();
      }
      catch (EOFException eof) {
        // End of input is the only normal exit. A record cut off mid-way is never written.
        bEOF = true;
      }
    }
    // The streams themselves are left open for the caller to close.
    fw.flush();
  }
    
}
