/*
 * Checked exception for failed connections, reads or missing answers, carrying only a message.
 */
package atola.Communication;

public class CommunicationException extends Exception
{
  public CommunicationException(final String message)
  {
    super(message);
  }
}
