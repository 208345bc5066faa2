/*
 * Runs a loopback control endpoint beside a Server, so another local process can ask for its state
 * or tell it to stop. startServer binds a socket on a free port, writes that port to the lock file
 * and then starts a listener thread. The thread answers one command per connection, and every
 * reply repeats the magic and version before a status int. A stop request on a running server
 * calls finishWaiting, which releases the threads blocked in waitForShutdownEvent on this object's
 * monitor.
 */
package ch.veltavan.server;

import ch.veltavan.log.Logger;
import ch.veltavan.util.net.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * <p>
 * Enables a simple network protocol to control the server.
 * This protocol is used to stop the server or ask for its status.
 * </p>
 *
 * <p>
 * Every message starts with the {@link ServerStopperServer#MAGIC} token,
 * followed by a version byte.
 * </p>
 *
 * <p>
 * The server listens on the loopback address only.
 * Its port number is written to the lock file.
 * </p>
 */
public class ServerStopperServer implements IServerStopperServer
{

  /**
   * A relative path, so it resolves against the working directory; ServerStopperClient reads the
   * port back from the same name.
   */
  public static final String LOCK_FILE = "ivy.lock";

  /**
   * MAGIC Token is the sequence of 4 byte: 0x53F9C301
   */
  static final int MAGIC = 1408877313;

  /**
   * Both sides must use the same VERSION; on a mismatch answer sends no reply, and the client then
   * reports the server as stopped.
   */
  static final byte VERSION = 2;
  static final byte PING = 0;
  static final byte STOP = 1;
  static final int ERROR_OK = 0;
  static final int ERROR_NOT_RUNNING = -1;
  static final int ERROR_NOT_SUPPORTED = -2;

  /**
   * These commands are accepted but always answered with ERROR_NOT_SUPPORTED.
   */
  private static final byte IS_ALIVE = 2;
  private static final byte LOOKS_ALIVE = 3;

  private static final int DEFAULT_PORT = 49153;

  private final static Logger LOGGER = Logger.getPackageLogger(ServerStopperServer.class);

  private final Server server;
  /**
   * Guarded by this object's monitor and never set back to true, so once a stop arrives every
   * later waitForShutdownEvent returns at once.
   */
  private boolean doWait = true;

  private ServerSocket serverSocket;
  private final Object  serverSocketLock = new Object();

  /**
   * @param server server whose state is reported and which is stopped on request
   */
  ServerStopperServer(Server server)
  {
    this.server = server;
  }

  @Override
  public void startServer() throws IOException
  {
    int portNumber = createServerSocket();

    try
    {
      // If the port cannot be written, the socket is closed and the error is rethrown, so no
      // listener runs without an advertised port.
      writeLockFile(portNumber);
    }
    catch (IOException ex)
    {
      synchronized(this.serverSocketLock)
      {
        try
        {
          this.serverSocket.close();
        }
        catch (IOException closeEx)
        {
          // Keeps the lock file failure as the thrown exception and attaches the close failure to
          // it.
          ex.addSuppressed(closeEx);
        }
        this.serverSocket = null;
      }
      throw ex;
    }

    (new SocketListener()).start();
  }

  private static void writeLockFile(int portNumber) throws IOException
  {
    Path lockFile = Path.of(ServerStopperServer.LOCK_FILE);
    // createFile throws when a lock file already exists, so a second server in the same directory
    // fails to start; deleteOnExit removes the file on normal JVM exit.
    Files.createFile(lockFile);
    lockFile.toFile().deleteOnExit();
    Files.writeString(lockFile, String.valueOf(portNumber));
  }

  private int createServerSocket()
          throws IOException
  {
    synchronized(this.serverSocketLock)
    {
      int portNumber = NetworkUtil.findFreePort(ServerStopperServer.DEFAULT_PORT, 200);
      // A backlog of -1 selects the default queue length; binding to loopback accepts local
      // connections only.
      this.serverSocket = new ServerSocket(portNumber, -1, InetAddress.getLoopbackAddress());
      return portNumber;
    }
  }

  @Override
  public synchronized void waitForShutdownEvent()
  {
    try
    {
      // The loop guards against spurious wakeups; an interrupt ends the wait without a stop
      // request.
      while (this.doWait)
      {
        wait();
      }
    }
    catch (InterruptedException ex)
    {
    }
  }

  @Override
  public synchronized void finishWaiting()
  {
    this.doWait = false;
    notifyAll();
  }

  class SocketListener
          extends Thread
  {
    public SocketListener()
    {
      super("Server stopper server receiver thread");
    }

    @Override
    public void run()
    {
      receive();
    }
  }

  private void receive()
  {
    synchronized(this.serverSocketLock)
    {
      try
      {
        while (true)
        {
          // Each client is closed after one answer, and requests are served one after another on
          // this thread.
          try (Socket client = this.serverSocket.accept())
          {
            answer(client);
          }
        }
      }
      catch (IOException ex)
      {
        this.serverSocket = null;
        LOGGER.fatal(
                "'Server Stopper Receiver Thread' stopped with IOException. It is no longer possible to stop the server over the network.", ex);
      }
    }
  }

  private void answer(Socket client)
  {
    try(InputStream is = client.getInputStream();
            ObjectInputStream ois = new ObjectInputStream(is);
            OutputStream os = client.getOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(os);)
    {
      // The && short-circuits, so the version byte is read only after the magic matches; any
      // mismatch or unknown command closes the connection without a reply.
      if ((ois.readInt() == MAGIC) && (ois.readByte() == VERSION))
      {
        byte command = ois.readByte();
        switch (command)
        {
          case PING:
            ping(oos);
            break;
          case STOP:
            stop(oos);
            break;
          case IS_ALIVE:
            isAlive(oos);
            break;
          case LOOKS_ALIVE:
            looksAlive(oos);
            break;
          default:
            break;
        }
      }
    }
    catch (IOException ex)
    {
      LOGGER.error("Cannot answer request to the server stopper server", ex);
    }
  }

  private void ping(ObjectOutputStream oos) throws IOException
  {
    oos.writeInt(MAGIC);
    oos.writeByte(VERSION);
    // The client turns this int back into a state with ServerState.valueOf.
    oos.writeInt(this.server.getState().getState());
    oos.flush();
  }

  private void stop(ObjectOutputStream oos) throws IOException
  {
    oos.writeInt(MAGIC);
    oos.writeByte(VERSION);
    // The reply is flushed before finishWaiting, so the client receives ERROR_OK before the
    // waiting thread moves on to shutdown.
    if (this.server.getState() == ServerState.RUNNING)
    {
      oos.writeInt(ERROR_OK);
      oos.flush();
      finishWaiting();
    }
    else
    {
      oos.writeInt(ERROR_NOT_RUNNING);
      oos.flush();
    }
  }

  private void isAlive(ObjectOutputStream oos) throws IOException
  {
    oos.writeInt(MAGIC);
    oos.writeByte(VERSION);
    oos.writeInt(ERROR_NOT_SUPPORTED);
    oos.flush();
  }

  private void looksAlive(ObjectOutputStream oos) throws IOException
  {
    oos.writeInt(MAGIC);
    oos.writeByte(VERSION);
    oos.writeInt(ERROR_NOT_SUPPORTED);
    oos.flush();
  }
}
