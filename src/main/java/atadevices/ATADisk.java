/*
 * Represents one detected disk and sends it commands over its channel's router. A disk claims its
 * channel slot only when that slot is empty. VerifySectors pairs the reply's result with the
 * measured round-trip time.
 */
package atadevices;

import atadevices.Enums.ATADeviceLocation;
import atadevices.Enums.SCSIResult;

import atola.Communication.CommandPacket;
import atola.Communication.CommunicationException;

public class ATADisk
{
  /**
   * Milliseconds to wait for each reply, passed on as the socket read timeout.
   */
  private static final int COMMAND_TIMEOUT = 20000;

  private final ATAChannel __Channel;
  private final ATADeviceLocation __Location;
  private final int __OSDeviceId;
  private final byte[] __DeviceInfo;

  public ATADisk(final ATAChannel channel, final ATADeviceLocation location, final int osDeviceId, final byte[] deviceInfo)
  {
    __Channel = channel;
    __Location = location;
    __OSDeviceId = osDeviceId;
    __DeviceInfo = deviceInfo;
  }

  public int OSDeviceId()
  {
    return __OSDeviceId;
  }

  public void RegisterIfNotAvailable()
  {
    // The first registration wins, so a later disk for the same location leaves the existing one
    // in place.
    if (__Channel.Devices()[__Location.ordinal()] == null)
    {
      __Channel.Devices()[__Location.ordinal()] = this;
    }
  }

  /**
   * Sends "SVC" for the disk's own location; LongResult() is the time the command took, in microseconds.
   */
  public SCSIResultWithData VerifySectors(final byte LUN, final ATADeviceLocation location, final int LBA,
      final short LBCount, final byte control) throws ATADeviceException
  {
    // Taken before the send, so the measured time covers the whole round trip.
    long startTime = System.nanoTime();
    try
    {
      CommandPacket answer = __Channel.Router().SendAndWait(
          new CommandPacket("SVC", new Object[] {LUN, __Location, LBA, LBCount, control}), COMMAND_TIMEOUT);
      // Integer division truncates to whole microseconds. For example, 2,500,999 ns elapsed gives
      // 2500.
      return new SCSIResultWithData((SCSIResult)answer.Parameters()[0], (System.nanoTime() - startTime) / 1000);
    }
    catch (CommunicationException ex)
    {
      // Only the message is kept; the communication exception is not attached as a cause.
      throw new ATADeviceException(ex.getMessage());
    }
  }
}
