/*
 * An element that handles events. Besides process_event, each public method
 * do_<action>_event(sopc_event) runs when an event of that action passes the element.
 */
package calvovex;

public interface sopc_event_processor
{
    public void process_event(sopc_event event);
} // sopc_event_processor
