/*
 * Pairs an identify status with the device info bytes from the reply. The info is null when no
 * answer arrived.
 */
package atadevices;

import atadevices.Enums.ATAIdentifyStatus;

public class ATAIdentifyStatusWithData
{
  private final ATAIdentifyStatus __Status;
  private final byte[] __DeviceInfo;

  public ATAIdentifyStatusWithData(final ATAIdentifyStatus status, final byte[] deviceInfo)
  {
    __Status = status;
    __DeviceInfo = deviceInfo;
  }

  public ATAIdentifyStatus Status()
  {
    return __Status;
  }

  public byte[] DeviceInfo()
  {
    return __DeviceInfo;
  }
}
