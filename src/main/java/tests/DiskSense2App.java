/*
 * Runs a Swing application whose startup shows the main view, and a console benchmark in main.
 * Start finds drives through LinuxRecognizer and binds two ATADisk objects from the first
 * controller: the master on channel 0 is the source and the master on channel 1 is the
 * destination. main then times repeated sector verifies against the source and prints the elapsed
 * time, the byte total, the throughput and each verify result.
 */
package tests;

import atadevices.ATAChannel;
import atadevices.ATAController;
import atadevices.ATADeviceException;
import atadevices.ATADisk;
import atadevices.ATAIdentifyStatusWithData;
import atadevices.Enums.ATADeviceLocation;
import atadevices.HDDController;
import atadevices.SCSIResultWithData;
import atadevices.System.LinuxRecognizer;

import atola.Communication.Tcp.TcpCommunicationException;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

public class DiskSense2App extends SingleFrameApplication {

    private static ATADisk __Device;
    private static ATADisk __Destination;

    @Override protected void startup() {
      try {
        // Building the view can throw TcpCommunicationException; it is only logged, so in that
        // case no window is shown.
        show(new DiskSense2View());
      } catch (TcpCommunicationException ex) {
      Logger.getLogger(DiskSense2App.class.getName()).log(Level.SEVERE, null, ex);
      }
    }

    /**
     * Returns the single instance the application framework created for this class.
     */
    public static DiskSense2App getApplication() {
        return Application.getInstance(DiskSense2App.class);
    }

    /**
     * Must run before any access to __Device or __Destination, which stay null until then; it
     * assumes at least one controller that is an HDDController and at least two channels, each
     * with a device.
     */
    private static void Start() {
      LinuxRecognizer lr = new LinuxRecognizer();

      ATAController[] controllers = lr.FindDrives();
      HDDController c;
      c = (HDDController)controllers[0];
      ArrayList<ATAChannel> channels = c.Channels();
      ATAChannel ch = channels.get(0);
      int deviceId = ch.Devices()[0].OSDeviceId();
      ATAIdentifyStatusWithData identifyData = ch.IdentifyDevice (ATADeviceLocation.dlMaster, 20000);
      __Device = new ATADisk(ch, ATADeviceLocation.dlMaster, deviceId, identifyData.DeviceInfo());
      __Device.RegisterIfNotAvailable();

      ch = channels.get(1);
      deviceId = ch.Devices()[0].OSDeviceId();
      identifyData = ch.IdentifyDevice (ATADeviceLocation.dlMaster, 20000);
      __Destination = new ATADisk(ch, ATADeviceLocation.dlMaster, deviceId, identifyData.DeviceInfo());
      __Destination.RegisterIfNotAvailable();

    }

    /**
     * Each iteration verifies 2048 blocks, so LBA takes the values 0, 2048, ... 999424, which is
     * 489 iterations of 2048*512 = 1,048,576 bytes each, 512,753,664 bytes in total.
     */
    public static void main(String[] args) throws NoSuchAlgorithmException, ATADeviceException
    {
      Start();
      System.out.println("VerifySectors");
      byte LUN = 0;
      ATADeviceLocation deviceLocation = null;
      short LBCount = 2048;
      byte control = 0;
      Hashtable<Integer,Long> waterMarks = new Hashtable<Integer,Long>();
      ArrayList<Long> list = new ArrayList<Long>();
      SCSIResultWithData result;
      long byteCount = 0;

      long startTime = System.nanoTime();
      
      for (int LBA = 0; LBA < 1000000; LBA+=LBCount)
      {
        result = __Device.VerifySectors(LUN, deviceLocation, LBA, LBCount, control);
        byteCount+= LBCount*512;
        waterMarks.put(LBA, result.LongResult());
        list.add(result.LongResult());
      }

      long endTime = System.nanoTime();
      // Nanoseconds divided by 1,000,000 gives whole milliseconds, truncated.
      long msTime = (endTime - startTime)/1000000;
      System.out.println("Time: " + msTime + "ms, " + " Data: " + byteCount);
      long speed;
      // Milliseconds times 1000 is microseconds, and bytes per microsecond equals decimal
      // megabytes per second; for example, 512,753,664 bytes in 5000 ms gives 102 after integer
      // division.
      speed = byteCount / (msTime * 1000);

      System.out.println("MB/s: " + speed);
      for (int i = 0;i < list.size();i++)
      {
        long b = list.get(i);
        System.out.println(b + "\n");
      }
    }
}
