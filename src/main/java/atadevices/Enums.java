/*
 * Groups the protocol's enums. Ordinal order matters: ATADeviceLocation's order picks a disk's
 * slot in the channel's array.
 */
package atadevices;

public class Enums
{
  public enum ATADeviceLocation { dlMaster, dlSlave }

  public enum SCSIResult { scsiOk, scsiError, scsiTimeout }

  public enum ATAIdentifyStatus { idsDiskDetected, idsNoDevice }

  public enum ATAResult { ataOk, ataERR }

  public enum DataDirection { ddIn, ddOut }

  public enum IDERegister { ir1, ir2, irAlt }
}
