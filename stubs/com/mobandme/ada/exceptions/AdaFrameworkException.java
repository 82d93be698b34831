// Small stand-in written for this project: it replaces the ADA object-mapper library (no registry
// serves it) with only what the app calls. Checked exception thrown by the mapper's operations.
package com.mobandme.ada.exceptions;

public class AdaFrameworkException extends Exception
{
    public AdaFrameworkException(String message)
    {
        super(message);
    }

    public AdaFrameworkException(Throwable cause)
    {
        super(cause);
    }
}
