/*
 * Pair of status and error bytes, serializable so it can travel inside command packets.
 */
package atadevices;

import java.io.Serializable;

public class ATAStatus implements Serializable
{
  private final byte __Status;
  private final byte __Error;

  public ATAStatus(final byte status, final byte error)
  {
    __Status = status;
    __Error = error;
  }
}
