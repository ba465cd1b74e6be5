/*
 * Abstract base for the controllers that FindDrives returns; it declares no members.
 */
package atadevices;

public abstract class ATAController
{
}
