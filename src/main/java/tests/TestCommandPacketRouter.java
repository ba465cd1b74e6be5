/*
 * Answers incoming command packets with fixed replies so the communication layer can be exercised
 * without a device. Route matches the command name against string literals and calls a private
 * handler. Each handler checks the parameter count, casts the positional parameters, and builds a
 * reply CommandPacket from this class's constants. Route sends any non-null reply through the
 * wrapped CommandPacketRouter. The two plain-text commands and "AO" only append text to the
 * JTextArea, while "WW", "WB" and "R" send nothing and only validate their input.
 */
package tests;

import atadevices.ATARegisters;
import atadevices.ATAStatus;
import atadevices.Enums.ATADeviceLocation;
import atadevices.Enums.ATAIdentifyStatus;
import atadevices.Enums.ATAResult;
import atadevices.Enums.DataDirection;
import atadevices.Enums.IDERegister;
import atadevices.Enums.SCSIResult;

import atola.Common.AtolaLogger;
import atola.Communication.CommandPacket;
import atola.Communication.CommandPacketRouter;
import atola.Communication.CommunicationException;
import atola.Communication.IOtherCommandPacketRouter;

import javax.swing.JTextArea;

public class TestCommandPacketRouter implements IOtherCommandPacketRouter
{
  /**
   * Value 4, used as the status byte for "GSFM", the reply to a read of register ir1, and the
   * Integer result of "RSD" and "WSD".
   */
  private static final byte RESPONSE_BYTE_R1 = 0x04;
  /**
   * Casting 0xc8 to byte gives -56; it is the reply for register ir1's neighbour ir2 and the only
   * value WriteByte accepts.
   */
  private static final byte RESPONSE_BYTE_R2 = (byte)0xc8;
  /**
   * Casting 0xc350 to short gives -15536; ReadWord returns it and WriteWord accepts nothing else.
   */
  private static final short RESPONSE_WORD = (short)0xc350;
  private static final int EXPECTED_SEGMENT_SIZE = 102;
  private static final int EXPECTED_SCSI_SEGMENT_SIZE = 1024;
  /**
   * Stored as (byte)250, which is -6, in the first byte of the identify and SCSI data buffers;
   * every other byte stays 0.
   */
  private static final int EXPECTED_FIRST_BYTE = 250;


  private CommandPacketRouter __Router;
  private JTextArea __TextArea;

  public TestCommandPacketRouter(final CommandPacketRouter router, final JTextArea textArea)
  {
    __Router = router;
    __TextArea = textArea;
  }

  /**
   * Joins the parameters' toString values, each followed by a space, so parameters "a" and 3 yield
   * "a 3 ". The result ends with a line separator, and Route appends another one, which leaves a
   * blank line after each entry.
   */
  private String FormatCommandReceivedMessage(final CommandPacket command)
  {
    String params = "";
    for (Object param : command.Parameters())
    {
      params += param.toString() + " ";
    }
    String result =
        String.format("Command received: '%s' with params '%s'", command.CommandName(), params) +
        System.getProperty("line.separator");
    return result;
  }

  /**
   * Needs exactly one parameter castable to ATADeviceLocation, otherwise ClassCastException. The
   * location is not used, and the reply is a status whose first byte is 4.
   */
  private CommandPacket GetStatusForMonitor(final CommandPacket command)
  {
    Object[] parameters = command.Parameters();
    if (parameters.length != 1)
    {
      throw new IllegalArgumentException("parameters.length != 1");
    }
    ATADeviceLocation location = (ATADeviceLocation)parameters[0];
    CommandPacket response =
        new CommandPacket(command,
            new Object[]
            {
              new ATAStatus(RESPONSE_BYTE_R1, (byte)0)
            }
        );
    return response;
  }

  /**
   * The reply carries the detected status first and then a 512-byte buffer whose first byte is -6.
   */
  private CommandPacket IdentifyDevice(final CommandPacket command)
  {
    Object[] parameters = command.Parameters();
    if (parameters.length != 1)
    {
      throw new IllegalArgumentException("parameters.length != 1");
    }
    ATADeviceLocation location = (ATADeviceLocation)parameters[0];
    byte[] byteData = new byte[512];
    byteData[0] = (byte)EXPECTED_FIRST_BYTE;
    CommandPacket response =
        new CommandPacket(command,
            new Object[]
            {
              ATAIdentifyStatus.idsDiskDetected,
              byteData
            }
        );
    return response;
  }

  /**
   * The direction is read first because it decides the required count: ddOut needs 5 parameters
   * (direction, registers, timeout, sector count, data) and ddIn needs 4. With any other direction
   * the casts of parameters 1 to 3 still run, so too few parameters fail with an index error
   * before the UnsupportedOperationException is reached.
   */
  private CommandPacket ProcessAtaCommand(final CommandPacket command)
  {
    Object[] parameters = command.Parameters();
    if (parameters.length == 0)
    {
      throw new IllegalArgumentException("parameters.length == 0");
    }
    DataDirection direction = (DataDirection)parameters[0];
    if (direction.equals(DataDirection.ddOut) && parameters.length != 5)
    {
      throw new IllegalArgumentException("parameters.length != 5");
    }
    if (direction.equals(DataDirection.ddIn) && parameters.length != 4)
    {
      throw new IllegalArgumentException("parameters.length != 4");
    }

    ATARegisters regs = (ATARegisters)parameters[1];
    int timeout = (Integer)parameters[2];
    int sectorsCount = (Integer)parameters[3];
    // Both branches report 15 transferred bytes, whatever the sector count.
    int transferredBytes = 15;
    CommandPacket response;
    if (direction.equals(DataDirection.ddOut))
    {
      ATAResult ataResult = ATAResult.ataOk;
      byte[] sectorData = (byte[])parameters[4];

      response =
        new CommandPacket(command,
              new Object[]
                    {
                      ataResult, transferredBytes
                    }
         );
    }
    else if (direction.equals(DataDirection.ddIn))
    {
      // The ddIn reply reports ataERR but still carries a zero-filled 102-byte buffer.
      ATAResult ataResult = ATAResult.ataERR;
      byte[] data = new byte[EXPECTED_SEGMENT_SIZE];
      response =
        new CommandPacket(command,
              new Object[]
                    {
                      ataResult, transferredBytes, data
                    }
         );
    }
    else
    {
      throw new UnsupportedOperationException(direction.toString());
    }
    return response;
  }

  /**
   * Register ir1 yields 4 and ir2 yields -56; any other register throws
   * UnsupportedOperationException carrying its name.
   */
  private CommandPacket ReadByte(final CommandPacket command)
  {
    Object[] parameters = command.Parameters();
    if (parameters.length != 1)
    {
      throw new IllegalArgumentException("parameters.length != 1");
    }
    IDERegister reg = (IDERegister)parameters[0];
    CommandPacket response = null;
    if (reg.equals(IDERegister.ir1))
    {
      response = new CommandPacket(command,
          new Object[] {RESPONSE_BYTE_R1});
    }
    else if (reg.equals(IDERegister.ir2))
    {
      response = new CommandPacket(command,
          new Object[] {RESPONSE_BYTE_R2});
    }
    else
    {
      throw new UnsupportedOperationException(reg.toString());
    }
    return response;
  }

  private CommandPacket ReadSectorDirect(final CommandPacket command)
  {
    Object[] parameters = command.Parameters();
    if (parameters.length != 0)
    {
      throw new IllegalArgumentException("parameters.length != 0");
    }
    CommandPacket response =
        new CommandPacket(command,
            new Object[]
            {
              (int)RESPONSE_BYTE_R1,
              new byte[EXPECTED_SEGMENT_SIZE]
            }
        );
    return response;
  }

  /**
   * Serves both "RS" and "RSI", replying with a status whose first byte is 2 whatever the
   * location.
   */
  private CommandPacket ReadStatus(final CommandPacket command)
  {
    Object[] parameters = command.Parameters();
    if (parameters.length != 1)
    {
      throw new IllegalArgumentException("parameters.length != 1");
    }
    ATADeviceLocation location = (ATADeviceLocation)parameters[0];
    CommandPacket response =
        new CommandPacket(command,
            new Object[]
            {
              new ATAStatus((byte)2, (byte)0)
            }
        );
    return response;
  }

  private CommandPacket ReadWord(final CommandPacket command)
  {
    Object[] parameters = command.Parameters();
    if (parameters.length != 2)
    {
      throw new IllegalArgumentException("parameters.length != 2");
    }
    IDERegister reg = (IDERegister)parameters[0];
    ATADeviceLocation location = (ATADeviceLocation)parameters[1];
    CommandPacket response = null;
    // Only the pair of the alternate register and the master location is answered; every other
    // combination throws.
    if (reg.equals(IDERegister.irAlt) && location.equals(ATADeviceLocation.dlMaster))
    {
      response = new CommandPacket(command,
          new Object[] {RESPONSE_WORD});
    }
    else
    {
      throw new UnsupportedOperationException(reg.toString());
    }
    return response;
  }

  /**
   * Produces no reply. Any location other than dlSlave throws CommunicationException, which Route
   * catches and logs.
   */
  private void Reset(final CommandPacket command) throws CommunicationException
  {
    Object[] parameters = command.Parameters();
    if (parameters.length != 1)
    {
      throw new IllegalArgumentException("parameters.length != 1");
    }
    ATADeviceLocation location = (ATADeviceLocation)parameters[0];
    if (!location.equals(ATADeviceLocation.dlSlave))
    {
      throw new CommunicationException("!location.equals(ATADeviceLocation.dlSlave)");
    }
  }

  /**
   * Parameter order is page code, location, sub-page code, allocation length, control; the codes
   * and length do not change the reply, which is a single 1024-byte buffer.
   */
  private CommandPacket ScsiInquire(final CommandPacket command)
  {
    Object[] parameters = command.Parameters();
    if (parameters.length != 5)
    {
      throw new IllegalArgumentException("parameters.length != 2");
    }
    byte pageCode = (Byte)parameters[0];
    ATADeviceLocation location = (ATADeviceLocation)parameters[1];
    byte subPageCode = (Byte)parameters[2];
    short allocationLength = (Short)parameters[3];
    byte control = (Byte)parameters[4];
    CommandPacket response = null;
    byte[] byteData = new byte[EXPECTED_SCSI_SEGMENT_SIZE];
    byteData[0] = (byte)EXPECTED_FIRST_BYTE;
    if (location.equals(ATADeviceLocation.dlMaster))
    {
      response = new CommandPacket(command,
          new Object[] {byteData});
    }
    else
    {
      throw new UnsupportedOperationException();
    }
    return response;
  }

  /**
   * Expects command byte, location, control and timeout, and replies with block size 1024 followed
   * by block count 1024.
   */
  private CommandPacket ScsiReadCapacity(final CommandPacket command)
  {
    Object[] parameters = command.Parameters();
    if (parameters.length != 4)
    {
      throw new IllegalArgumentException("parameters.length != 2");
    }
    byte scsiCommand = (Byte)parameters[0];
    ATADeviceLocation location = (ATADeviceLocation)parameters[1];
    byte control = (Byte)parameters[2];
    int timeout = (Integer)parameters[3];
    CommandPacket response = null;
    int blockSize = EXPECTED_SCSI_SEGMENT_SIZE;
    int blockCount = EXPECTED_SCSI_SEGMENT_SIZE;
    if (location.equals(ATADeviceLocation.dlMaster))
    {
      response = new CommandPacket(command,
          new Object[] {blockSize, blockCount});
    }
    else
    {
      throw new UnsupportedOperationException();
    }
    return response;
  }

  /**
   * Expects LUN, location, LBA, block count, control and timeout. The reply is scsiOk, a 1024-byte
   * buffer and the count 1024, regardless of the requested range.
   */
  private CommandPacket ScsiReadSectors(final CommandPacket command)
  {
    Object[] parameters = command.Parameters();
    if (parameters.length != 6)
    {
      throw new IllegalArgumentException("parameters.length != 2");
    }
    byte LUN = (Byte)parameters[0];
    ATADeviceLocation deviceLocation = (ATADeviceLocation)parameters[1];
    int LBA = (Integer)parameters[2];
    short LBCount = (Short)parameters[3];
    byte control = (Byte)parameters[4];
    int timeout = (Integer)parameters[5];

    CommandPacket response = null;
    byte[] byteData = new byte[EXPECTED_SCSI_SEGMENT_SIZE];
    byteData[0] = (byte)EXPECTED_FIRST_BYTE;
    if (deviceLocation.equals(ATADeviceLocation.dlMaster))
    {
      response = new CommandPacket(command,
          new Object[] {SCSIResult.scsiOk, byteData, EXPECTED_SCSI_SEGMENT_SIZE});
    }
    else
    {
      throw new UnsupportedOperationException();
    }
    return response;
  }

  /**
   * Takes the same parameters as ScsiReadSectors plus a request timeout before the final timeout,
   * seven in total, and returns the same data but with scsiTimeout as the status.
   */
  private CommandPacket ScsiReadSectorsTimeout(CommandPacket command)
  {
    Object[] parameters = command.Parameters();
    if (parameters.length != 7)
    {
      throw new IllegalArgumentException("parameters.length != 2");
    }
    byte LUN = (Byte)parameters[0];
    ATADeviceLocation deviceLocation = (ATADeviceLocation)parameters[1];
    int LBA = (Integer)parameters[2];
    short LBCount = (Short)parameters[3];
    byte control = (Byte)parameters[4];
    int requestTimeout = (Integer)parameters[5];
    int timeout = (Integer)parameters[6];
    CommandPacket response = null;
    byte[] byteData = new byte[EXPECTED_SCSI_SEGMENT_SIZE];
    byteData[0] = (byte)EXPECTED_FIRST_BYTE;
    if (deviceLocation.equals(ATADeviceLocation.dlMaster))
    {
      response = new CommandPacket(command,
          new Object[] {SCSIResult.scsiTimeout, byteData, EXPECTED_SCSI_SEGMENT_SIZE});
    }
    else
    {
      throw new UnsupportedOperationException();
    }
    return response;
  }

  /**
   * The reply holds only scsiError and no data or count.
   */
  private CommandPacket ScsiVerifySectors(final CommandPacket command)
  {
    Object[] parameters = command.Parameters();
    if (parameters.length != 5)
    {
      throw new IllegalArgumentException("parameters.length != 2");
    }
    byte LUN = (Byte)parameters[0];
    ATADeviceLocation deviceLocation = (ATADeviceLocation)parameters[1];
    int LBA = (Integer)parameters[2];
    short LBCount = (Short)parameters[3];
    byte control = (Byte)parameters[4];
    CommandPacket response = null;
    if (deviceLocation.equals(ATADeviceLocation.dlMaster))
    {
      response = new CommandPacket(command,
          new Object[] {SCSIResult.scsiError});
    }
    else
    {
      throw new UnsupportedOperationException();
    }
    return response;
  }

  /**
   * The data buffer comes first here, ahead of the six fields the read handlers take. The reply is
   * scsiTimeout with a count of 1024.
   */
  private CommandPacket ScsiWriteSectors(final CommandPacket command)
  {
    Object[] parameters = command.Parameters();
    if (parameters.length != 7)
    {
      throw new IllegalArgumentException("parameters.length != 2");
    }
    byte[] byteData = (byte[])parameters[0];
    byte LUN = (Byte)parameters[1];
    ATADeviceLocation deviceLocation = (ATADeviceLocation)parameters[2];
    int LBA = (Integer)parameters[3];
    short LBCount = (Short)parameters[4];
    byte control = (Byte)parameters[5];
    int timeout = (Integer)parameters[6];

    CommandPacket response = null;
    if (deviceLocation.equals(ATADeviceLocation.dlMaster))
    {
      response = new CommandPacket(command,
          new Object[] {SCSIResult.scsiTimeout, EXPECTED_SCSI_SEGMENT_SIZE});
    }
    else
    {
      throw new UnsupportedOperationException();
    }
    return response;
  }

  private void WriteByte(final CommandPacket command) throws CommunicationException
  {
    Object[] parameters = command.Parameters();
    if (parameters.length != 2)
    {
      throw new IllegalArgumentException("parameters.length != 2");
    }
    IDERegister reg = (IDERegister)parameters[0];
    // The Byte is unboxed for the comparison, so only an exact -56 passes; any other value throws
    // CommunicationException carrying the value.
    Byte value = (Byte)parameters[1];
    if (value != RESPONSE_BYTE_R2)
    {
      throw new CommunicationException(value.toString());
    }
  }

  /**
   * The sector data is cast but not inspected; the reply is always the Integer 4.
   */
  private CommandPacket WriteSectorDirect(final CommandPacket command)
  {
    Object[] parameters = command.Parameters();
    if (parameters.length != 1)
    {
      throw new IllegalArgumentException("parameters.length != 1");
    }
    byte[] sectorData = (byte[])parameters[0];
    CommandPacket response =
        new CommandPacket(command,
            new Object[] {(int)RESPONSE_BYTE_R1}
        );
    return response;
  }

  private void WriteWord(final CommandPacket command) throws CommunicationException
  {
    Object[] parameters = command.Parameters();
    if (parameters.length != 2)
    {
      throw new IllegalArgumentException("parameters.length != 2");
    }
    IDERegister reg = (IDERegister)parameters[0];
    Short value = (Short)parameters[1];
    // The Short is unboxed and compared with -15536.
    if (value != RESPONSE_WORD)
    {
      throw new CommunicationException(value.toString());
    }
  }

  /**
   * The first matching name wins, and the names are compared case-sensitively.
   * CommunicationException is caught and logged, which leaves response null, so nothing is sent.
   * IllegalArgumentException, UnsupportedOperationException and cast failures propagate to the
   * caller. The method returns Boolean true whenever it returns normally.
   */
  @Override
  public Object Route(final CommandPacket command)
  {
    CommandPacket response = null;
    try
    {
      if (command.CommandName().equals("Command without answer"))
      {
        String message = FormatCommandReceivedMessage(command);
        __TextArea.append(message + System.getProperty("line.separator"));
      }
      else
      if (command.CommandName().equals("Command with answer"))
      {
        String message = FormatCommandReceivedMessage(command);
        __TextArea.append(message + System.getProperty("line.separator"));
        response = new CommandPacket(command, new Object[] {"Server response"});
      }
      else
      if (command.CommandName().equals("RB"))
      {
        response = ReadByte(command);
      }
      else
      if (command.CommandName().equals("RW"))
      {
        response = ReadWord(command);
      }
      else
      if (command.CommandName().equals("WW"))
      {
        WriteWord(command);
      }
      else
      if (command.CommandName().equals("WB"))
      {
        WriteByte(command);
      }
      else
      if (command.CommandName().equals("R"))
      {
        Reset(command);
      }
      else
      if (command.CommandName().equals("RS"))
      {
        response = ReadStatus(command);
      }
      else
      if (command.CommandName().equals("RSI"))
      {
        response = ReadStatus(command);
      }
      else
      if (command.CommandName().equals("GSFM"))
      {
        response = GetStatusForMonitor(command);
      }
      else
      if (command.CommandName().equals("ID"))
      {
        response = IdentifyDevice(command);
      }
      else
      if (command.CommandName().equals("RSD"))
      {
        response = ReadSectorDirect(command);
      }
      else
      if (command.CommandName().equals("WSD"))
      {
        response = WriteSectorDirect(command);
      }
      else
      if (command.CommandName().equals("PAC"))
      {
        response = ProcessAtaCommand(command);
      }
      else
      if (command.CommandName().equals("SI"))
      {
        response = ScsiInquire(command);
      }
      else
      if (command.CommandName().equals("SRC"))
      {
        response = ScsiReadCapacity(command);
      }
      else
      if (command.CommandName().equals("1"))
      {
        response = ScsiReadSectors(command);
      }
      else
      if (command.CommandName().equals("2"))
      {
        response = ScsiReadSectorsTimeout(command);
      }
      else
      if (command.CommandName().equals("SVC"))
      {
        response = ScsiVerifySectors(command);
      }
      else
      if (command.CommandName().equals("9"))
      {
        response = ScsiWriteSectors(command);
      }
      else
      if (command.CommandName().equals("AO"))
      {
        // "AO" is answered only with a log line in the text area; no packet is sent.
        __TextArea.append("ABORT" + System.getProperty("line.separator"));
      }
      else
      {
        // Unknown names throw instead of being ignored, so the caller sees every command this
        // class does not handle.
        throw new UnsupportedOperationException("Unsupported command");
      }
    }
    catch (CommunicationException ex)
    {
      AtolaLogger.WriteError(ex);
    }
    if (response!= null)
    {
      __Router.Send(response);
    }
    return true;
  }

  /**
   * Throws on every call, so callers must not depend on quick deserialization through this router.
   */
  @Override
  public CommandPacket QuickCommandDeserialize(String commandName, byte[] byteData)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Throws on every call rather than returning false.
   */
  @Override
  public boolean IsCommandOverriden(String commandName)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }
}
