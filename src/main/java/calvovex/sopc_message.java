/*
 * A message for the user: a type (1 error, 2 warning, 3 ok, anything else information) and its
 * text, which toString gives, ending in a newline.
 */
package calvovex;

public class sopc_message
{
    protected int       m_type;
    protected String    m_text;

    public sopc_message(int type,String text)
    {
        m_type = type;
        m_text = text;
    } // constructor

    public int get_type()
    {
        return m_type;
    } // get_type

    public String toString()
    {
        String[] prefix = { "", "ERROR: ", "WARNING: ", "OK: " };
        return ((m_type >= 1) && (m_type <= 3) ? prefix[m_type] : "") + m_text + "\n";
    } // toString

} // sopc_message
