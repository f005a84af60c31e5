/*
 * Shows a block of memory bytes as an eight-column Swing table and lets the user edit it.
 * readInput fills m_aiMemory with one int per byte from a stream and keeps a copy in
 * m_aiEditMemory. getValueAt and setValueAt map a cell to bytes or bits using the field size, the
 * endian setting and bit resolution, and convert values through JNumericTextField. save rereads
 * the stream, keeps each byte the user changed since the last read, and writes the result out.
 * JRowHeaderModel supplies the row labels, rebuilt when the format, field size or row count
 * changes.
 */
package zalredex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.DefaultCellEditor;
import javax.swing.table.AbstractTableModel;

@SuppressWarnings({"rawtypes", "unchecked"})
public class JMemoryTableModel extends AbstractTableModel
{
 // One entry per byte, 0 to 255 as read from the stream. Entries past the bytes actually read hold
 // -1, which getValueAt shows as an empty cell. setValueAt edits this array directly.
 int[] m_aiMemory;
 // Copy of m_aiMemory taken at each read; save compares against it to find the bytes the user
 // changed.
 int[] m_aiEditMemory;
 // Its size sets the row count before any read, and its edit flag gates isCellEditable.
 JPlcMemory m_MemAddr;
 // m_iFieldSize counts bytes per cell, or bits per cell in bit resolution; m_iEndian takes the
 // JNumericTextField endian constants.
 int iDataLen, m_iDisplayFormat, m_iFieldSize, m_iEndian;
 boolean m_boBitReso;
 String m_szEmpty = "";
 // m_TextField backs the cell editor; m_OutputTextField only formats values for getValueAt.
 JNumericTextField m_TextField = new JNumericTextField(),
  m_OutputTextField = new JNumericTextField();
 DefaultCellEditor m_DefaultCellEditor;
 JRowHeaderModel rowHeaderModel;
 
 public JMemoryTableModel(JPlcMemory MemAddr)
 {
  super();
  m_iFieldSize = 1;
  m_iEndian=JNumericTextField.littleEndian;
  m_MemAddr = MemAddr;
  m_boBitReso = false;
  rowHeaderModel = new JRowHeaderModel(this);
  // The editor returns an Integer parsed in the current format, or null when the text does not
  // parse. setValueAt ignores anything but Integer, so a bad entry leaves memory unchanged.
  m_DefaultCellEditor = new DefaultCellEditor(m_TextField)
  {
   public Object getCellEditorValue()
   { Object objRet;

    try
    { objRet = Integer.valueOf(m_TextField.getNumber());
    }
    catch (java.text.ParseException exc)
    { objRet = null;
    }
    return objRet;
   } // method
  }; // inner class + constructor
 } // constructor

 // Fixed at eight fields per row; the cell-to-index arithmetic below uses this count.
 public int getColumnCount()
 { return 8;
 }

 // Without bit resolution rows are fields rounded up to whole rows of eight: 20 bytes with field
 // size 2 give 10 fields and (10 + 7) / 8 = 2 rows. In bit resolution, 16 bytes with field size 1
 // give 16 * 8 / 8 = 16 rows, with a minimum of one row. Before any read the size comes from
 // m_MemAddr.
 public int getRowCount()
 { int iRowCount = 0;
  if (m_aiMemory != null)
  { if (m_boBitReso)
    { iRowCount = m_aiMemory.length / m_iFieldSize * 8 / getColumnCount();
      iRowCount = (iRowCount == 0) ? 1 : iRowCount;
    } 
    else
    { iRowCount = (m_aiMemory.length / m_iFieldSize + getColumnCount()-1)
       / getColumnCount();
    }
  } 
  else
  { iRowCount = (m_MemAddr.m_iSize / m_iFieldSize + getColumnCount()-1)
     / getColumnCount();
  }
  return iRowCount;
 }

 public int getFieldSize()
 { return m_iFieldSize;
 }

 // Labels each column with its offset within the row: with field size 2, column 3 is "+ 6".
 public String getColumnName(int columnIndex)
 { StringBuffer strColumnHdr = new StringBuffer();

  strColumnHdr.append("+ ");
  strColumnHdr.append(String.valueOf(columnIndex * m_iFieldSize));
  return strColumnHdr.toString();
 } // method getColumnName()

 // Every column has the same class.
 public Class getColumnClass(int columnIndex)
 { return JNumericTextField.class;
 } // method getColumnClass()

 // A cell is editable when the memory description allows editing and the field's last byte (bit
 // in bit resolution) lies within the memory read.
 public boolean isCellEditable(int rowIndex, int columnIndex)
 { int iLast = (rowIndex * getColumnCount() + columnIndex + 1) * m_iFieldSize - 1;
  return m_MemAddr.m_boEdit && m_aiMemory != null
   && (m_boBitReso ? iLast/8 : iLast) < m_aiMemory.length;
 } // method inCellEditable()

 public DefaultCellEditor getDefaultCellEditor()
 { return m_DefaultCellEditor;
 } // method getDefault-CellEditor()

 // A cell's field starts at byte (row * 8 + column) * field size, or at that bit position in bit
 // resolution: row 1, column 3, size 1 in bit mode is bit 11, so byte 1 with mask 0x08. Cells
 // beyond the read, fields starting on a -1 byte and fields running off the array's end give null;
 // otherwise the value is formatted by m_OutputTextField.
 public Object getValueAt(int rowIndex, int columnIndex)
 { int iValue=-1;
  int iFieldIdx;
  int iBitmask;

  if (m_boBitReso)
  { int iArrayPos = (rowIndex * getColumnCount() + columnIndex) * m_iFieldSize;
    iFieldIdx = iArrayPos/8;
    iBitmask = 1<<(iArrayPos%8);
  } 
  else
  { iFieldIdx = (rowIndex * getColumnCount() + columnIndex) * m_iFieldSize;
    iBitmask = 0xff;
  }
  if (m_aiMemory == null || iFieldIdx >= m_aiMemory.length)
  { return null;                 // cell lies beyond the memory read
  }
  else
  { if (m_aiMemory[iFieldIdx] != -1) // -1 marks invalid memory
    { try
      { if (m_iFieldSize == 1)
        { iValue = m_aiMemory[iFieldIdx] & iBitmask;
          // Shift the single masked bit down so the cell shows 1 rather than the bit's weight,
          // e.g. 0x08 becomes 1.
          if (m_boBitReso && iValue != 0)
          { while (iValue != 1)
            { iValue >>= 1;
            }
          }
        } // field size 1
        else
        { switch (m_iEndian)
          { case JNumericTextField.littleEndian:
            {  if (m_boBitReso)
               { int iFirstBit = (rowIndex *
                  getColumnCount() + columnIndex) * m_iFieldSize % 8;
                 iBitmask = ~(-1 << (iFirstBit+m_iFieldSize)) & (-1 << iFirstBit);
                 iValue = m_aiMemory[iFieldIdx] & iBitmask;          
                 for (int iByte=(iFirstBit+m_iFieldSize)/8 - 2;
                  iByte>=0; iByte--)
                 { if (m_iFieldSize + iFirstBit / 8 == 0)
                   { iBitmask = 8-iFirstBit<<-1;
                     iValue = ( iValue << 8 ) + m_aiMemory[iFieldIdx+iByte]
                      & iBitmask;
                   }
                   else
                   { iValue = ( iValue << 8 ) + m_aiMemory[iFieldIdx+iByte];
                   }
                 } //for
                 iValue >>= iFirstBit;
               }
               else
               { iValue = m_aiMemory[iFieldIdx+m_iFieldSize-1];
                 for (int iByte=m_iFieldSize-2; iByte>=0; iByte--)
                 { iValue = ( iValue << 8 ) + m_aiMemory[iFieldIdx+iByte];
                 } //for
               }
               break;
            }  
            case JNumericTextField.bigEndian:
            { if (m_boBitReso)
              { int iFirstBit = (rowIndex * getColumnCount() +
                 columnIndex) * m_iFieldSize % 8;
                iBitmask = ~(-1 << (iFirstBit+m_iFieldSize)) & (-1 << iFirstBit);
                iValue = m_aiMemory[iFieldIdx] & iBitmask;
                for (int iByte=1; iByte<(iFirstBit+m_iFieldSize)/8; iByte++)
                {  if (m_iFieldSize + iFirstBit / 8 == 0)
                   { iBitmask = 8-iFirstBit<<-1;
                     iValue = ( iValue << 8 ) +
                     m_aiMemory[iFieldIdx+iByte] & iBitmask;
                   }
                   else
                   { iValue = ( iValue << 8 ) + m_aiMemory[iFieldIdx+iByte];
                   }
                } //for
                // A field of bits lies in one byte: as in little endian, move it down to bit 0.
                iValue >>= iFirstBit;
              }
              else
              {  iValue = m_aiMemory[iFieldIdx];
                 for (int iByte=1; iByte<m_iFieldSize; iByte++)
                 { iValue = ( iValue << 8 ) + m_aiMemory[iFieldIdx+iByte];
                 } //for
              }
              break;
            } // case bigEndian
          } // switch m_iEndian
        } // else format <> 1 byte
        // Returns the JColorString from setNumber, which also sets the output field's text.
        return m_OutputTextField.setNumber(iValue);
      }
      catch (ArrayIndexOutOfBoundsException exc)
      { return null;
      }
    }
    else
    { return null;
    }
 }   
 } // method getValueAt()

 // Uses the same cell-to-index mapping as getValueAt and writes into m_aiMemory only, leaving
 // m_aiEditMemory as the pre-edit copy that save compares against.
 public void setValueAt(Object Value,int iRowIndex,int iColumnIndex) throws UnsupportedOperationException
 { 
  if (Value instanceof Integer)
  { int iFieldIdx = (iRowIndex * getColumnCount() + iColumnIndex) * m_iFieldSize;
    int iBitmask;
    if (m_boBitReso)
    { int iArrayPos = (iRowIndex * getColumnCount() + iColumnIndex) * m_iFieldSize;
      iFieldIdx = iArrayPos/8;
      iBitmask = 1<<(iArrayPos%8);
    } 
    else
    { iFieldIdx = (iRowIndex * getColumnCount() + iColumnIndex) * m_iFieldSize;
      iBitmask = 0xff;
    }
    
    int iValue = ((Integer) Value).intValue();

    if (m_iFieldSize == 1)
    { if (m_boBitReso)
      { if (iValue != 0)
        { int i = 0;
          // Shift the value left until it covers the cell's bit, at most eight times: value 1 with
          // mask 0x08 becomes 8, so the OR sets bit 3. A zero value clears the bit instead.
          for (;(iValue & iBitmask) != iBitmask && i < 8; iValue <<= 1, i++) ;
	  m_aiMemory[iFieldIdx] |= iValue & iBitmask;
        }
        else
        { m_aiMemory[iFieldIdx] &= ~iBitmask;
        }
      } 
      else
      { m_aiMemory[iFieldIdx] = iValue;
      }
    } 
    else
    { switch (m_iEndian)
      { case JNumericTextField.littleEndian:
        { if (m_boBitReso)
          { int iFirstBit = (iRowIndex * getColumnCount() + iColumnIndex) * 
                            m_iFieldSize % 8;
            int iEndLoop = ((iFirstBit+m_iFieldSize)/8+(iFirstBit+m_iFieldSize)%8 != 0) ? 1 : 0;
            for (int iByte=0; iByte<iEndLoop; iByte++)
            { iBitmask = ~(-1 << iFirstBit);        // initialize the bits that
                                                    // correspond to the fields to be
              iBitmask = ((-1) << (iFirstBit+m_iFieldSize)) | iBitmask; // kept: toggle to 0 and
                                                    // all other bits to 1; binary
                                                    // OR written value
              int iByteValue = iValue % (1<<8);
              // The OR sets the field's one bits and the AND clears its zero bits; bits where the
              // mask is 1 keep their old values.
              m_aiMemory[iFieldIdx+iByte] |= iByteValue << iFirstBit & ~iBitmask;
              m_aiMemory[iFieldIdx+iByte] &= iByteValue << iFirstBit | iBitmask;
              iFirstBit = (iFirstBit + m_iFieldSize) % 8;
            } // fill mem array according to endianess and format
          } // if bitreso
          else
          { for (int iByte=0; iByte<m_iFieldSize; iByte++)
            { int iByteValue = iValue % (1<<8);
              // Little endian stores the lowest byte first, so 0x1234 in two bytes becomes 0x34,
              // 0x12.
              iValue /= 256;
              m_aiMemory[iFieldIdx+iByte] = iByteValue;
            } // fill mem array according to endianess and format
          }
          break;
        } // case little endian
        case JNumericTextField.bigEndian:
        { if (m_boBitReso)
	  { int iFirstBit = (iRowIndex * getColumnCount() + iColumnIndex) * m_iFieldSize %
 	                    8;
            iBitmask = ~(-1 << iFirstBit) | (-1 << (iFirstBit+m_iFieldSize)); // the bits outside
                                                  // the field are kept; a field of bits
                                                  // lies in one byte, as in little endian
            m_aiMemory[iFieldIdx] = m_aiMemory[iFieldIdx] & iBitmask | iValue << iFirstBit & ~iBitmask;
          } // if bitreso
          else
          { for (int iByte=m_iFieldSize-1; iByte>=0; iByte--)
            { int iByteValue = iValue % (1<<8); // divide by 2 powered by a byte: bits 7-0
              // Big endian fills from the last byte backward, so 0x1234 in two bytes becomes 0x12,
              // 0x34.
              iValue /= 256;
              m_aiMemory[iFieldIdx+iByte] = iByteValue;
            } // fill mem array according to endianess and format
          }
	  break;
        } // case big endian
      } // switch (m_iEndian)
    } //else (m_iFieldSize != 1)
  }
 } // method setValueAt()

 // Acts only when the format changes. Bit format switches on bit resolution, so each cell then
 // holds bits; row labels and columns are rebuilt because the row count and offsets change with
 // it.
 public void setFormat(int iDisplayFormat)
 { if (m_TextField.getFormat() != iDisplayFormat)
   { m_TextField.setFormat(iDisplayFormat,false);
     m_OutputTextField.setFormat(iDisplayFormat,false);
     if (iDisplayFormat == JNumericTextField.formatBit)
     { setBitResolution(true);
     }
     else
     { setBitResolution(false);
     }
     rowHeaderModel.updateHeaders(0, getFieldSize() * getColumnCount(), getRowCount());
     fireTableStructureChanged();
   }
 } // method setFormat

 // A new size changes rows and offsets, so the headers are rebuilt and the table structure
 // refreshed; an equal size does nothing.
 public void setFieldSize(int iFieldSize)
 { if (m_iFieldSize != iFieldSize)
   { m_iFieldSize = iFieldSize;
     rowHeaderModel.updateHeaders(0, getFieldSize() * getColumnCount(), getRowCount());
     fireTableStructureChanged();
   }
 } // method setFieldSize

 // Only sets the flag; callers refresh headers and table afterwards, as setFormat does.
 public void setBitResolution(boolean boSet)
 { if (boSet && !m_boBitReso)
   { m_boBitReso = true;
   }	
   else if (!boSet && m_boBitReso)
   { m_boBitReso = false;
   }
 }

 // Single-byte fields read the same in either order, so a refresh is fired only for wider fields.
 public void setEndian(int iEndian)
 { if (m_iEndian != iEndian)
   { m_iEndian = iEndian;
     if (m_iFieldSize > 1)
     { fireTableDataChanged();
     }
   }
 }

 // The arrays are reallocated only when missing or shorter than iSize, so a longer earlier array
 // stays and its tail is marked -1. Bytes are read until end of stream or a full array. With a
 // null stream the first iSize entries are set to 0x3 and nothing counts as read. Returns true
 // only if at least one byte arrived; on IOException the message is printed and false returned.
 protected boolean readInput(InputStream input, int iSize)
 { int iValue, iActualSize=-1;
  
  try
  { int iByte=0;

    if (m_aiMemory == null || m_aiMemory.length < iSize)
    { m_aiMemory = new int[iSize];
      m_aiEditMemory = new int[iSize];
    }
    if (input != null)
    { do
      { if ((iValue = input.read()) >= 0)
        { m_aiMemory[iByte++] = iValue < 0 ? iValue & 0xff : iValue;
        }
      } while (iValue != -1 && iByte < m_aiMemory.length);
      iActualSize = iByte;
    }
    else
    { for (iByte=0; iByte<iSize; iByte++)
      { m_aiMemory[iByte] = 0x3;
      }
    }
    // Marks every entry past the bytes read as invalid, then refreshes the edit snapshot.
    for (iByte=(input != null) ? iActualSize : iSize; iByte<m_aiMemory.length; iByte++)
    { m_aiMemory[iByte] = -1;
    }
    System.arraycopy(m_aiMemory,0,m_aiEditMemory,0,m_aiMemory.length);
  }
  catch(IOException exc)
  { System.out.println("JMemoryTableModel.update():"+exc.getMessage());
  }
  return iActualSize > 0;
 }

 // Refreshes cell data after every read, but rebuilds row labels only when their count no longer
 // matches the rows.
 public boolean update(InputStream input, int iSize)
 { boolean boRet = false;
   
   boRet = readInput(input,iSize); 
   fireTableDataChanged();
   System.out.println("JMemoryTableModel.update(): fireTableChanged");
   if (rowHeaderModel.getSize() != getRowCount())
   { rowHeaderModel.updateHeaders(0, getFieldSize() * getColumnCount(), getRowCount());
   }
   return boRet; 
 } // method update()
  
 // Needs a prior read, since it copies both arrays. It rereads the stream into the current arrays,
 // then puts back the user's value for each byte whose memory differs from the old snapshot:
 // snapshot 0x10, edit 0x20, stream now 0x30 writes 0x20, while unedited bytes take the stream's
 // value. If the reread gets nothing, both arrays are restored. Returns the count of bytes
 // written, 0 with a null stream.
 public int save (OutputStream output, InputStream input)
 { int iByte=0;
   int[] aiBakMemory = new int[m_aiMemory.length];
   int[] aiBakEditMemory = new int[m_aiEditMemory.length];
   
   System.arraycopy(m_aiMemory,0,aiBakMemory,0,aiBakMemory.length);
   System.arraycopy(m_aiEditMemory,0,aiBakEditMemory,0,aiBakEditMemory.length);
   if (readInput(input,aiBakMemory.length)) // to get current sped byte array
   { for (iByte=0; iByte<aiBakMemory.length; iByte++)
     { if (aiBakMemory[iByte] != aiBakEditMemory[iByte]) // if changed
       { m_aiMemory[iByte] = aiBakMemory[iByte];           // copy user data to spec array
       }                                               // else: overwrite from speced to byte array
     } // copy changed fields back to previous spec array
     // The merged bytes become the new snapshot, so a later save counts only later edits.
     System.arraycopy(m_aiMemory,0,m_aiEditMemory,0,m_aiMemory.length);
   }
   else // the reread overwrote memory and snapshot: restore both
   { System.arraycopy(aiBakMemory,0,m_aiMemory,0,aiBakMemory.length);
     System.arraycopy(aiBakEditMemory,0,m_aiEditMemory,0,aiBakEditMemory.length);
   }
  try
  { iByte = 0;
    if (output != null)
    { while (iByte < m_aiMemory.length)
      { output.write(m_aiMemory[iByte++]);
      }
    } // if non-null output stream
  }
  catch(IOException exc)
  { System.out.println("JMemoryTableModel.save():"+exc.getMessage());
  }
  return iByte;
 } // method save()

 // List model for row labels; each row is labelled with its first address, e.g. "+ 16" for row 2
 // with 8 addresses per row.
 static class JRowHeaderModel extends AbstractListModel
 {
  private final JMemoryTableModel owner;
  ArrayList headers;

  JRowHeaderModel(JMemoryTableModel owner)
  {
   super();
   this.owner = owner;
   headers = new ArrayList();
  }

  public int getSize()
  { return headers.size();
  }

  public Object getElementAt(int index)
  { return headers.get(index);
  }

  /**
   * Rebuilds every label, then tells listeners which rows were added or removed before reporting
   * all remaining rows changed.
   */
  public void updateHeaders(int iStartAddr, int iAddrPerRow, int iRowCount)
  { int iOldSize = getSize();
    headers.clear();
    for (int iRow=0; iRow<iRowCount; iRow++)
    { StringBuffer strRowHdr = new StringBuffer();
      strRowHdr.append("+ ");
      strRowHdr.append(String.valueOf(iStartAddr + iRow * iAddrPerRow));
      headers.add(strRowHdr.toString());
    }
    if (iOldSize < iRowCount)
    { fireIntervalAdded(this,iOldSize,iRowCount-1);
    }
    else if (iOldSize > iRowCount)
    { fireIntervalRemoved(this,iRowCount,iOldSize-1);
    }
    fireContentsChanged(this,0,iRowCount-1);
  }
 } // inner JRowHeaderModel
} // class JMemoryTableModel
