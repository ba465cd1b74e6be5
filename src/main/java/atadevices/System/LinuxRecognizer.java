/*
 * Discovers disks by opening a two-channel controller to the configured host and asking each
 * channel to identify the device at each location. Every detected disk takes the next OS device id
 * and registers in its channel. The result holds that one controller, or is an empty array if
 * connecting fails.
 */
package atadevices.System;

import atadevices.ATAChannel;
import atadevices.ATAController;
import atadevices.ATADisk;
import atadevices.ATAIdentifyStatusWithData;
import atadevices.Enums.ATADeviceLocation;
import atadevices.Enums.ATAIdentifyStatus;
import atadevices.HDDController;

import atola.Common.AtolaLogger;
import atola.Communication.Tcp.TcpCommunicationException;

/**
 * Finds the disks of the device at the host named by the system property disksense.host.
 */
public class LinuxRecognizer
{
  /**
   * Milliseconds each identify waits for an answer.
   */
  private static final int IDENTIFY_TIMEOUT = 20000;

  public ATAController[] FindDrives()
  {
    try
    {
      HDDController controller = new HDDController(System.getProperty("disksense.host", "localhost"));
      // Ids count across both channels in channel-then-location order. For example, detecting
      // master and slave on the first channel and master on the second gives ids 0, 1 and 2.
      int osDeviceId = 0;
      for (ATAChannel channel : controller.Channels())
      {
        for (ATADeviceLocation location : ATADeviceLocation.values())
        {
          ATAIdentifyStatusWithData identifyData = channel.IdentifyDevice(location, IDENTIFY_TIMEOUT);
          if (identifyData.Status().equals(ATAIdentifyStatus.idsDiskDetected))
          {
            new ATADisk(channel, location, osDeviceId++, identifyData.DeviceInfo()).RegisterIfNotAvailable();
          }
        }
      }
      return new ATAController[] {controller};
    }
    catch (TcpCommunicationException ex)
    {
      AtolaLogger.WriteError(ex);
      // A connection failure is logged and yields no controllers instead of an exception.
      return new ATAController[0];
    }
  }
}
