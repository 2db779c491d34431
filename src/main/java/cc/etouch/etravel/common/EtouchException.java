/*
 * Groups three checked exception types, each a thin subclass of Exception that only forwards a
 * message and cause, so callers can catch network, SD card and unknown failures separately.
 */
package cc.etouch.etravel.common;

public class EtouchException
{
    public static class NetworkException extends Exception
    {
        public NetworkException(String message,Throwable cause)
        {
            super(message,cause);
        }
    }
    public static class SdcardException extends Exception
    {
        public SdcardException(String message,Throwable cause)
        {
            super(message,cause);
        }
    }
    public static class UnknownException extends Exception
    {
        public UnknownException(String message,Throwable cause)
        {
            super(message,cause);
        }
    }
}
