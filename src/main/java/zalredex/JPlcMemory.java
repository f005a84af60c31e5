/*
 * Describes one memory region to read: its link, slot, start address, byte count and whether
 * editing is allowed; toString builds a title from these.
 */
package zalredex;

public class JPlcMemory
{
 public String m_szLink;
 public String m_szFile;
 public int m_iSlot;
 public int m_iAddr;
 public int m_iSize;
 public boolean m_boEdit;

 public JPlcMemory()
 { m_szLink = null;
   m_szFile = null;
   // -1 and null mean unset.
   m_iSlot = m_iAddr = m_iSize = -1;
   m_boEdit = false;
 }

 public String toString()
 { StringBuffer strTitle = new StringBuffer();

   strTitle.append(m_szLink);
   strTitle.append("<");
   strTitle.append(Integer.toString(m_iSlot));
   strTitle.append(">: read ");
   strTitle.append(Integer.toString(m_iSize));
   strTitle.append(" bytes from address ");
   strTitle.append(Integer.toString(m_iAddr));

   return strTitle.toString();
 }
} // class JPlcMemory
