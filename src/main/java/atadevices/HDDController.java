package atadevices;

import atola.Communication.CommandPacketRouter;
import atola.Communication.Tcp.TcpCommunicationException;

import java.util.ArrayList;

/**
 * The unit's two ATA channels, each its own connection to the device.
 */
public class HDDController extends ATAController
{
  private final ArrayList<ATAChannel> __Channels = new ArrayList<ATAChannel>();

  /**
   * Opens two connections to the same host and port, channel 0 first. A failure on either throws.
   */
  public HDDController(final String host) throws TcpCommunicationException
  {
    __Channels.add(new ATAChannel(new CommandPacketRouter(host)));
    __Channels.add(new ATAChannel(new CommandPacketRouter(host)));
  }

  public ArrayList<ATAChannel> Channels()
  {
    return __Channels;
  }
}
