/*
 * The event queue of one frame. post_event queues an event and, unless the queue is already
 * being dispatched, dispatches at once; an event posted while another is being handled runs
 * after it, in order. dispatch_events may be called from inside a handler to run what is pending
 * now. When the queue runs dry and the frame asked for one more update, "update" is posted.
 * Messages go to the frame's message list and to every registered message listener.
 */
package calvovex;

import java.util.Vector;

public class sopc_event_queue
{
    protected sopc_ui_frame m_frame;
    protected Vector        m_events = new Vector();
    protected Vector        m_listeners = new Vector();
    protected int           m_depth = 0;

    /*  sopc_event_queue
     */
    public sopc_event_queue(sopc_ui_frame frame)
    {
        m_frame = frame;
    } // constructor

    /*  post_event
     */
    public void post_event(sopc_event event)
    {
        m_events.add(event);
        if (m_depth == 0) dispatch_events();
    } // post_event

    /*  queue_event

        Queues without dispatching.
     */
    public void queue_event(sopc_event event)
    {
        m_events.add(event);
    } // queue_event

    /*  dispatch_events
     */
    public void dispatch_events()
    {
        m_depth++;
        try
        {
            while (m_events.isEmpty() == false)
            {
                m_frame.process_event((sopc_event) m_events.remove(0));
                if (m_events.isEmpty() && (m_depth == 1) && (m_frame.m_one_more > 0))
                {
                    m_frame.m_one_more = 0;
                    m_events.add(new sopc_event("update",null,m_frame));
                } // if
            } // while
        }
        finally
        {
            m_depth--;
        } // try
    } // dispatch_events

    /*  post_message
     */
    public void post_message(sopc_event event,Object message)
    {
        if ((message instanceof sopc_message) && (m_frame.m_msg_list != null)) m_frame.add_message((sopc_message) message);
        int i;
        for (i = 0; i < m_listeners.size(); i++) ((sopc_message_listener) m_listeners.get(i)).got_message(event,message);
    } // post_message

    public void add_message_listener(sopc_message_listener listener)
    {
        m_listeners.add(listener);
    } // add_message_listener

    public void remove_message_listener(sopc_message_listener listener)
    {
        m_listeners.remove(listener);
    } // remove_message_listener

} // sopc_event_queue
