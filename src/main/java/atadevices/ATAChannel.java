/*
 * Wraps one command router as an ATA channel with a slot for each device location. IdentifyDevice
 * sends an "ID" packet and turns the reply's first two parameters into a status and device info.
 * ATADisk fills the slots and reaches the router through the package-private accessor.
 */
package atadevices;

import atadevices.Enums.ATADeviceLocation;
import atadevices.Enums.ATAIdentifyStatus;

import atola.Common.AtolaLogger;
import atola.Communication.CommandPacket;
import atola.Communication.CommandPacketRouter;
import atola.Communication.CommunicationException;

public class ATAChannel
{
  private final CommandPacketRouter __Router;
  /**
   * Indexed by ATADeviceLocation ordinal, so dlMaster is 0 and dlSlave is 1. A slot stays null
   * until a disk registers there.
   */
  private final ATADisk[] __Devices = new ATADisk[2];

  public ATAChannel(final CommandPacketRouter router)
  {
    __Router = router;
  }

  CommandPacketRouter Router()
  {
    return __Router;
  }

  public ATADisk[] Devices()
  {
    return __Devices;
  }

  public ATAIdentifyStatusWithData IdentifyDevice(final ATADeviceLocation location, final int timeout)
  {
    try
    {
      Object[] answer = __Router.SendAndWait(new CommandPacket("ID", new Object[] {location}), timeout).Parameters();
      return new ATAIdentifyStatusWithData((ATAIdentifyStatus)answer[0], (byte[])answer[1]);
    }
    catch (CommunicationException ex)
    {
      // Any communication failure, including a read timeout, is logged and reported as no device
      // with null info. No exception reaches the caller.
      AtolaLogger.WriteError(ex);
      return new ATAIdentifyStatusWithData(ATAIdentifyStatus.idsNoDevice, null);
    }
  }
}
