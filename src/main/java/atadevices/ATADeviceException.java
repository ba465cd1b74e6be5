/*
 * Checked exception thrown by disk commands, carrying only a message text.
 */
package atadevices;

public class ATADeviceException extends Exception
{
  public ATADeviceException(final String message)
  {
    super(message);
  }
}
