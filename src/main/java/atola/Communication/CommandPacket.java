/*
 * Serializable command made of a name and positional parameters. Replies reuse the request's name,
 * which is how SendAndWait matches an answer to its request. The copy constructor builds a packet
 * with the same name and new parameters.
 */
package atola.Communication;

import java.io.Serializable;

public class CommandPacket implements Serializable
{
  private final String __Name;
  private final Object[] __Parameters;

  public CommandPacket(final String name, final Object[] parameters)
  {
    __Name = name;
    __Parameters = parameters;
  }

  public CommandPacket(final CommandPacket command, final Object[] parameters)
  {
    this(command.CommandName(), parameters);
  }

  public String CommandName()
  {
    return __Name;
  }

  public Object[] Parameters()
  {
    return __Parameters;
  }
}
