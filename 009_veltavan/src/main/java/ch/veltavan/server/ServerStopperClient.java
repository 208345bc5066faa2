package ch.veltavan.server;

import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * <p>
 * Communicate with a running server.
 * Ask the server for its state or tell it to stop.
 * </p>
 *
 * <p>
 * There is an architecture to talk to a server.
 * <ul>
 *   <li>Clients send messages to the {@link ServerStopperServer} for communication.</li>
 *   <li>The ServerStopperServer internally utilizes a ServerSocket to listen to client requests.</li>
 *   <li>At the client side the connection will be established by
 *     <ol>
 *       <li>read port number from lock file</li>
 *       <li>create socket connection to local host with port number</li>
 *     </ol>
 *   </li>
 * </ul>
 * </p>
 */
public class ServerStopperClient
{
  private static final Logger LOGGER = Logger.getLogger(ServerStopperClient.class);
  
  public boolean stopServer()
  {
    // A negative port means no lock file was found, so there is no server to reach.
    int portNumber = readServerIpPortNumber();
    if (portNumber < 0)
    {
      return false;
    }
    
    // A null host name resolves to the loopback address, which is the only address the server
    // listens on.
    try (Socket client = new Socket((String)null, portNumber);
        OutputStream os = client.getOutputStream();
        InputStream is = client.getInputStream();
        ObjectOutputStream oos = new ObjectOutputStream(os);
        ObjectInputStream ois = new ObjectInputStream(is);) 
    {
      
      // A request is the int MAGIC, a VERSION byte and a command byte. The reply is MAGIC, VERSION
      // and an int status.
      oos.writeInt(ServerStopperServer.MAGIC);
      oos.writeByte(ServerStopperServer.VERSION);
      oos.writeByte(ServerStopperServer.STOP);
      oos.flush();
      
      int magic = ois.readInt();
      if (magic != ServerStopperServer.MAGIC) {
        return false;
      }

      int version = ois.readByte();
      if (version != ServerStopperServer.VERSION) {
        return false;
      }

      int statuscode = ois.readInt();
      if (statuscode == ServerStopperServer.ERROR_OK) {
        return true;
      }
      // A server that is not RUNNING answers ERROR_NOT_RUNNING. Any status other than ERROR_OK
      // yields false.
      if (statuscode == ServerStopperServer.ERROR_NOT_RUNNING) {
        return false;
      }
      return false;
    } catch (IOException ex) {
      LOGGER.warn("Failed to stop server", ex);
    }
    return false;
  }
    
  public ServerState getServerState()
  {
    int portNumber = readServerIpPortNumber();
    if (portNumber < 0)
    {
      return ServerState.STOPPED;
    }
    
    try(Socket client = new Socket())
    {
      // The 10000 ms limit applies to both connecting and each read, so a silent server cannot
      // hang the ping.
      InetSocketAddress localhostAddress = new InetSocketAddress(InetAddress.getByName((String)null), portNumber);
      int timeout = 10000;
      client.connect(localhostAddress, timeout);
      client.setSoTimeout(timeout);
      return readServerState(client);
    } catch(IOException ex) {
      LOGGER.debug( "Failed to read current server state", ex);
    }
    return ServerState.STOPPED;
  }

  /**
   * The server builds its ObjectInputStream first, so it waits for this side's stream header
   * before it sends its own. Keep that order on both ends.
   */
  private ServerState readServerState(Socket client) throws IOException
  {
    try (OutputStream os = client.getOutputStream();
        InputStream is = client.getInputStream();
        ObjectOutputStream oos = new ObjectOutputStream(os);
        ObjectInputStream ois = new ObjectInputStream(is))
    {
    
      oos.flush();
      oos.writeInt(ServerStopperServer.MAGIC); //send magic
      oos.writeByte(ServerStopperServer.VERSION); //send version
      oos.writeByte(ServerStopperServer.PING); //send command
      oos.flush();
      
      int magic = ois.readInt();
      if (magic != ServerStopperServer.MAGIC)
      {
        return ServerState.STOPPED;
      }
      
      int version = ois.readByte();
      if (version != ServerStopperServer.VERSION)
      {
        return ServerState.STOPPED;
      }
      // The int is the value the server sends from its state's getState().
      return ServerState.valueOf(ois.readInt());
    }
  }
  
  void deleteLockFile()
  {
    var lockFile = getLockFile();
    // The file may vanish between the check and the delete, in which case the delete throws.
    if (Files.exists(lockFile))
    {
      try
      {
        Files.delete(lockFile);
      }
      catch (IOException ex)
      {
        throw new RuntimeException(ex);
      }
    }
  }

  /**
   * Read port number from lock file.
   * @return the port number at which the server listens, or -1 if there is no lock file.
   */
  private int readServerIpPortNumber()
  {
    try
    {
      Path lockFile = getLockFile();
      if (!Files.exists(lockFile))
      {
        // lock file does not exist
        return -1;
      }
      // The content must be exactly the decimal port. Whitespace such as a trailing newline makes
      // parseInt throw an unchecked NumberFormatException.
      String content  = Files.readString(lockFile);
      var portNumber = Integer.parseInt(content);
      return portNumber;
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private Path getLockFile()
  {
    // The path is relative, so client and server must share a working directory.
    return Path.of(ServerStopperServer.LOCK_FILE);
  }
  
  /**
   * Main entry point.
   * @param args a single command: "stop" or "ping".
   */
  public static void main(String[] args)
  {
    // Commands are matched ignoring case.
    if (args.length == 1 &&
        ("stop".equalsIgnoreCase(args[0]) || "ping".equalsIgnoreCase(args[0])))
    {
      ServerStopperClient serverStopperClient = new ServerStopperClient();
      if ("ping".equalsIgnoreCase(args[0]))
      {
        System.out.print("Server state: ");
        ServerState state = serverStopperClient.getServerState();
        System.out.println(state);
      }
      if ("stop".equalsIgnoreCase(args[0]))
      {
        if (serverStopperClient.stopServer())
        {
          System.out.println("Stopping server");
        }
        else
        {
          System.out.println("Could not stop server");
        }
      }
    }
    else
    {
      System.out.println("Usage: ServerStopperClient (stop | ping)");
    }
  }

}
