/*
 * Receives the button code with which an alert was closed.
 */
package elviTec.utils;

public interface KKJAlertCallback
{
    public void callback(int which);
}
