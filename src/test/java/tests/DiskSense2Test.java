/*
 * Runs the window inside the test JVM and drives it over real TCP connections on localhost. Class
 * setup starts the application, retries connecting until the server socket is up, and fetches the
 * text area on the Swing event thread. All tests share that one client connection, so packets from
 * one test reach the same server thread as the next. The tests cover replies, logging of rejected
 * packets, a benchmark's printed output, and drive discovery with nothing listening.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atadevices.ATADisk;
import atadevices.ATARegisters;
import atadevices.Enums.ATADeviceLocation;
import atadevices.Enums.ATAIdentifyStatus;
import atadevices.Enums.ATAResult;
import atadevices.Enums.DataDirection;
import atadevices.Enums.IDERegister;
import atadevices.System.LinuxRecognizer;

import atola.Common.AtolaLogger;
import atola.Communication.CommandPacket;
import atola.Communication.CommandPacketRouter;
import atola.Communication.CommunicationException;
import atola.Communication.Tcp.TcpCommunicationException;

import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;

public class DiskSense2Test
{
  /**
   * Milliseconds each Ask waits for its reply.
   */
  private static final int ANSWER_TIMEOUT = 5000;

  private static CommandPacketRouter __Client;
  private static JTextArea __TextArea;

  @BeforeClass
  public static void LaunchWindow() throws Exception
  {
    DiskSense2View.main(new String[0]);
    // Makes at most 101 attempts, 100 ms apart (about ten seconds), because startup may not have
    // opened the server socket yet. The last failure is rethrown.
    for (int attempt = 0; __Client == null; attempt++)
    {
      try
      {
        __Client = new CommandPacketRouter("localhost");
      }
      catch (TcpCommunicationException ex)
      {
        if (attempt == 100)
        {
          throw ex;
        }
        Thread.sleep(100);
      }
    }
    // Reads the component on the event thread, where Swing state belongs; invokeAndWait blocks
    // until the field is set.
    EventQueue.invokeAndWait(() -> __TextArea = (JTextArea)
        ((JScrollPane)DiskSense2App.getApplication().getMainView().getComponent()).getViewport().getView());
  }

  private static Object[] Ask(final String name, final Object... parameters) throws CommunicationException
  {
    // Returns only the reply's parameters; no reply within five seconds throws.
    return __Client.SendAndWait(new CommandPacket(name, parameters), ANSWER_TIMEOUT).Parameters();
  }

  @Test
  public void WindowAnswersAndShowsCommand() throws Exception
  {
    assertEquals("Server response", Ask("Command with answer")[0]);
    assertTrue(__TextArea.getText().contains("Command received: 'Command with answer'"));
  }

  @Test
  public void DeviceAnswersCommands() throws Exception
  {
    assertEquals((byte)0x04, Ask("RB", IDERegister.ir1)[0]);
    assertEquals((short)0xc350, Ask("RW", IDERegister.irAlt, ATADeviceLocation.dlMaster)[0]);
    Object[] identify = Ask("ID", ATADeviceLocation.dlSlave);
    assertEquals(ATAIdentifyStatus.idsDiskDetected, identify[0]);
    assertEquals((byte)250, ((byte[])identify[1])[0]);
    Object[] ata = Ask("PAC", DataDirection.ddIn, new ATARegisters(), 1000, 1);
    assertEquals(ATAResult.ataERR, ata[0]);
    assertEquals(102, ((byte[])ata[2]).length);
    Object[] capacity = Ask("SRC", (byte)0, ATADeviceLocation.dlMaster, (byte)0, 1000);
    assertEquals(1024, capacity[0]);
    assertEquals(1024, capacity[1]);
  }

  @Test
  public void RejectedPacketsAreLoggedAndConnectionGoesOn() throws Exception
  {
    // Uses the same named logger that AtolaLogger writes to. The server runs in this JVM, so its
    // errors are counted here.
    Logger logger = Logger.getLogger(AtolaLogger.class.getName());
    Vector<LogRecord> errors = new Vector<LogRecord>();
    Handler handler = new Handler()
    {
      @Override public void publish(final LogRecord record) { errors.add(record); }
      @Override public void flush() {}
      @Override public void close() {}
    };
    logger.addHandler(handler);
    try
    {
      // The wait is kept short because no reply is expected; the timeout is the passing path.
      __Client.SendAndWait(new CommandPacket("WB", new Object[] {IDERegister.ir1, (byte)1}), 300);
      fail("WB with a wrong byte was answered");
    }
    catch (CommunicationException expected)
    {
    }
    // These packets are sent without waiting. Malformed or unknown ones are expected to be logged
    // by the server without ending the connection.
    __Client.Send(new CommandPacket("RB", new Object[0]));
    __Client.Send(new CommandPacket("RB", new Object[] {IDERegister.irAlt}));
    __Client.Send(new CommandPacket("R", new Object[] {ATADeviceLocation.dlMaster}));
    __Client.Send(new CommandPacket("Unknown", new Object[0]));
    __Client.Send(new CommandPacket("Command without answer", new Object[0]));
    __Client.Send(new CommandPacket("AO", new Object[0]));
    // A correct reply here shows the connection survived. One thread serves the connection in
    // order, so the earlier packets were all handled before this reply.
    assertEquals((byte)0xc8, Ask("RB", IDERegister.ir2)[0]);
    // A second connection is needed because the filter rejection ends the server's Listen loop for
    // that connection.
    CommandPacketRouter other = new CommandPacketRouter("localhost");
    // java.util.Date is outside the filter's allowed classes, so the server's read fails and the
    // server closes this connection.
    other.Send(new CommandPacket("RB", new Object[] {new Date()}));
    try
    {
      // The server logs the rejection before closing the socket, so this failed wait ensures that
      // record is already counted.
      other.SendAndWait(new CommandPacket("RB", new Object[] {IDERegister.ir2}), ANSWER_TIMEOUT);
      fail("a packet holding a class outside the protocol was read");
    }
    catch (CommunicationException expected)
    {
    }
    logger.removeHandler(handler);
    // The total counts server-side log records for every rejected packet above, including the
    // filtered Date.
    assertEquals(6, errors.size());
    assertTrue(__TextArea.getText().contains("Command received: 'Command without answer'"));
    assertTrue(__TextArea.getText().contains("ABORT"));
  }

  @Test
  public void BenchmarkPrintsEveryBlockTime() throws Exception
  {
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    PrintStream out = System.out;
    // Captures everything the benchmark prints; System.out is restored in finally so later output
    // reaches the console again.
    System.setOut(new PrintStream(printed, true));
    try
    {
      DiskSense2App.main(new String[0]);
    }
    finally
    {
      System.setOut(out);
    }
    assertTrue(printed.toString().contains("MB/s: "));
    // Counts lines made only of digits. (?m) makes ^ and $ match at each line boundary.
    assertEquals(489, Pattern.compile("(?m)^\\d+$").matcher(printed.toString()).results().count());
    // Reads the application's private static field by reflection and checks that the disk stored
    // there has OS device id 0.
    Field device = DiskSense2App.class.getDeclaredField("__Device");
    device.setAccessible(true);
    assertEquals(0, ((ATADisk)device.get(null)).OSDeviceId());
  }

  @Test
  public void FindDrivesWithoutDeviceGivesNoController() throws Exception
  {
    int freePort;
    // Binds an ephemeral port and closes it at once, leaving a port where nothing listens.
    try (ServerSocket socket = new ServerSocket(0))
    {
      freePort = socket.getLocalPort();
    }
    // Port() reads this property on every call, so FindDrives connects to the free port and is
    // refused.
    System.setProperty("disksense.port", String.valueOf(freePort));
    try
    {
      // A refused connection makes FindDrives log the error and return an empty array.
      assertEquals(0, new LinuxRecognizer().FindDrives().length);
    }
    finally
    {
      // Cleared in finally so the other tests keep the default port.
      System.clearProperty("disksense.port");
    }
  }
}
