/*
 * Sends packets under a lock on the output stream and reads from a single input stream. That input
 * stream has a class filter, so packets holding other classes fail to read. SendAndWait reads
 * until a packet with the request's name arrives, dropping the others. Listen instead passes every
 * packet to a handler until the stream ends or fails.
 */
package atola.Communication;

import atola.Common.AtolaLogger;
import atola.Communication.Tcp.TcpCommunicationException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * One TCP connection to the device, carrying command packets as Java serialized objects.
 */
public class CommandPacketRouter
{
  /**
   * Used when the disksense.port property is unset or not an integer.
   */
  private static final int DEFAULT_PORT = 5050;
  /**
   * Patterns are checked in order: the packet class, any atadevices class and java.lang types
   * pass. The trailing !* rejects anything else, such as java.util.Date, and readObject then
   * throws an IOException.
   */
  private static final ObjectInputFilter PACKET_CLASSES =
      ObjectInputFilter.Config.createFilter("atola.Communication.CommandPacket;atadevices.*;java.lang.*;!*");

  private final Socket __Socket;
  private final ObjectOutputStream __Output;
  private final ObjectInputStream __Input;

  public static int Port()
  {
    // The property is read on every call, so one set later, as the tests do, moves new connections
    // and servers.
    return Integer.getInteger("disksense.port", DEFAULT_PORT);
  }

  public CommandPacketRouter(final String host) throws TcpCommunicationException
  {
    this(Connect(host));
  }

  public CommandPacketRouter(final Socket socket) throws TcpCommunicationException
  {
    __Socket = socket;
    try
    {
      // Disables Nagle's algorithm so small packets go out without waiting to be batched.
      socket.setTcpNoDelay(true);
      __Output = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
      // Flushes the stream header at once. The peer's ObjectInputStream constructor blocks until
      // it reads this header, so without it two routers constructing at the same time would wait
      // on each other.
      __Output.flush();
      __Input = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
      // Set before any object is read, as the filter must be.
      __Input.setObjectInputFilter(PACKET_CLASSES);
    }
    catch (IOException ex)
    {
      throw new TcpCommunicationException(ex.toString());
    }
  }

  private static Socket Connect(final String host) throws TcpCommunicationException
  {
    try
    {
      return new Socket(host, Port());
    }
    catch (IOException ex)
    {
      // The message names the host and port, for example localhost:5050, followed by the cause.
      throw new TcpCommunicationException(host + ":" + Port() + ": " + ex);
    }
  }

  public void Send(final CommandPacket command)
  {
    synchronized (__Output)
    {
      try
      {
        __Output.writeObject(command);
        // Clears the stream's record of written objects. Without it, a parameter object sent again
        // would go out as a back-reference to its earlier state.
        __Output.reset();
        __Output.flush();
      }
      catch (IOException ex)
      {
        // Write failures are logged, not thrown. A SendAndWait after a failed send shows up as a
        // read timeout or read error.
        AtolaLogger.WriteError(ex);
      }
    }
  }

  public CommandPacket SendAndWait(final CommandPacket command, final int timeout) throws CommunicationException
  {
    Send(command);
    try
    {
      // The timeout, in milliseconds, bounds each single read, not the whole loop. An expired read
      // throws SocketTimeoutException, which is an IOException.
      __Socket.setSoTimeout(timeout);
      CommandPacket answer;
      do
      {
        answer = (CommandPacket)__Input.readObject();
      }
      while (!answer.CommandName().equals(command.CommandName()));
      return answer;
    }
    catch (IOException | ClassNotFoundException ex)
    {
      // Timeouts, closed streams, filter rejections and unknown classes all become this one
      // checked exception.
      throw new CommunicationException("No answer to '" + command.CommandName() + "': " + ex);
    }
  }

  public void Listen(final IOtherCommandPacketRouter router)
  {
    while (true)
    {
      CommandPacket command;
      try
      {
        command = (CommandPacket)__Input.readObject();
      }
      catch (EOFException ex)
      {
        // End of stream means the peer closed the connection, which ends listening without a log
        // entry.
        return;
      }
      catch (IOException | ClassNotFoundException ex)
      {
        // Any other read error, including a filter rejection, is logged and ends listening.
        AtolaLogger.WriteError(ex);
        return;
      }
      try
      {
        // The handler's return value is not used here. A runtime exception from one packet is
        // logged and the loop goes on to the next, so one bad packet does not close the
        // connection.
        router.Route(command);
      }
      catch (RuntimeException ex)
      {
        AtolaLogger.WriteError(ex);
      }
    }
  }
}
