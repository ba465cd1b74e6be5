/*
 * The constructor binds the port before building the text area, so a busy port makes construction
 * fail. One thread accepts connections, and each accepted socket gets its own thread. That thread
 * runs a router's Listen loop until the peer disconnects or a read fails.
 */
package tests;

import atola.Common.AtolaLogger;
import atola.Communication.CommandPacketRouter;
import atola.Communication.Tcp.TcpCommunicationException;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;

/**
 * The program's window: it listens on the device port, and each connection is answered by a
 * TestCommandPacketRouter that writes what it receives into the window's text area.
 */
public class DiskSense2View extends FrameView
{
  /**
   * Shared by all connection threads; the test finds it as the view of the scroll pane's viewport.
   */
  private final JTextArea __TextArea = new JTextArea(25, 80);

  public DiskSense2View() throws TcpCommunicationException
  {
    super(DiskSense2App.getApplication());
    final ServerSocket server;
    try
    {
      // Uses the same port lookup as clients, so the disksense.port property moves both sides.
      server = new ServerSocket(CommandPacketRouter.Port());
    }
    catch (IOException ex)
    {
      throw new TcpCommunicationException("Cannot listen on port " + CommandPacketRouter.Port() + ": " + ex);
    }
    __TextArea.setEditable(false);
    setComponent(new JScrollPane(__TextArea));
    // Accepting runs on its own thread, so building the view returns at once.
    new Thread(() -> Accept(server)).start();
  }

  private void Accept(final ServerSocket server)
  {
    while (true)
    {
      try
      {
        final Socket socket = server.accept();
        new Thread(() -> Serve(socket)).start();
      }
      catch (IOException ex)
      {
        AtolaLogger.WriteError(ex);
        // An accept failure ends the loop; connections already accepted keep running.
        return;
      }
    }
  }

  private void Serve(final Socket socket)
  {
    // try-with-resources closes the socket once Listen returns, for example after the client
    // disconnects.
    try (Socket connection = socket)
    {
      CommandPacketRouter router = new CommandPacketRouter(connection);
      router.Listen(new TestCommandPacketRouter(router, __TextArea));
    }
    catch (IOException | TcpCommunicationException ex)
    {
      // Setup failures, and a failure to close the socket, are logged, and the thread then ends.
      AtolaLogger.WriteError(ex);
    }
  }

  public static void main(final String[] args)
  {
    Application.launch(DiskSense2App.class, args);
  }
}
