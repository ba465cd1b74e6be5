/*
 * Serializable type with no fields; the tests send it as a "PAC" parameter.
 */
package atadevices;

import java.io.Serializable;

public class ATARegisters implements Serializable
{
}
