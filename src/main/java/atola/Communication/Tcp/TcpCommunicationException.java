/*
 * Thrown when a connection, its object streams or the listening port cannot be set up.
 */
package atola.Communication.Tcp;

import atola.Communication.CommunicationException;

public class TcpCommunicationException extends CommunicationException
{
  public TcpCommunicationException(final String message)
  {
    super(message);
  }
}
