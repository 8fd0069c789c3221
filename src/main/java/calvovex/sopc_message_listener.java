/*
 * Receives the messages that an event queue delivers.
 */
package calvovex;

public interface sopc_message_listener
{
    public void got_message(sopc_event event,Object message);
} // sopc_message_listener
