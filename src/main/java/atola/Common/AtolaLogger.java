/*
 * Logs an exception at SEVERE through a logger named after this class, so a handler attached to
 * that logger sees each reported error.
 */
package atola.Common;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AtolaLogger
{
  public static void WriteError(final Exception ex)
  {
    Logger.getLogger(AtolaLogger.class.getName()).log(Level.SEVERE, null, ex);
  }
}
