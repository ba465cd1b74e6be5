/*
 * Handler to which Listen hands each incoming packet through Route.
 */
package atola.Communication;

public interface IOtherCommandPacketRouter
{
  Object Route(CommandPacket command);

  CommandPacket QuickCommandDeserialize(String commandName, byte[] byteData);

  boolean IsCommandOverriden(String commandName);
}
