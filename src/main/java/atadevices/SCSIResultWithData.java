/*
 * Pairs a SCSI result with a long value, which VerifySectors fills with elapsed microseconds.
 */
package atadevices;

import atadevices.Enums.SCSIResult;

public class SCSIResultWithData
{
  private final SCSIResult __Result;
  private final long __LongResult;

  public SCSIResultWithData(final SCSIResult result, final long longResult)
  {
    __Result = result;
    __LongResult = longResult;
  }

  public long LongResult()
  {
    return __LongResult;
  }
}
