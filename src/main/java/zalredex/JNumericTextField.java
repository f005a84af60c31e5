/*
 * A Swing text field that accepts and shows integers in one of five formats: binary, hex byte,
 * decimal, single-character text or bit. The inner JNumericAdapter holds the format, filters typed
 * keys and input-method text, and rewrites the text when focus is lost for good. setNumber and
 * getNumber convert between int and text through it, and the endian constants serve callers that
 * lay out multi-byte values.
 */
package zalredex;

import java.awt.Color;
import java.awt.event.FocusListener;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

public class JNumericTextField extends JTextField
{
 /**
  * Format codes and endian codes form separate groups whose values overlap.
  */
 static public final int formatBinary=0,
  formatByte=1,
  formatDecimal=2,
  formatText=3,
  formatBit=4,
  littleEndian=0,
  bigEndian=1;

 class JNumericAdapter implements KeyListener,
  InputMethodListener,
  FocusListener
 {
  boolean m_boSignAllowed;
  int m_iFormat;

  public JNumericAdapter()
  { super();
    m_boSignAllowed = false;
  }

  public void setFormat(int iFormat, boolean boSignAllowed)
  { m_iFormat = iFormat;
    m_boSignAllowed = boSignAllowed;
  }

  public int getFormat()
  { return m_iFormat;
  }

  public boolean isSignAllowed()
  { return m_boSignAllowed;
  }

  /**
   * Radix comes from the format: bit and binary 2, byte 16, decimal 10; text takes the code of its
   * single character.
   */
  public int parseNumber(String szNumber) throws java.text.ParseException
  { int iRadix, iValue;

    // An unknown format leaves radix -1, and text of other than one character reaches parseInt
    // with radix 0; Integer.parseInt rejects both radices with NumberFormatException, which
    // becomes ParseException.
    iRadix = -1;
    switch (m_iFormat)
    { case JNumericTextField.formatBinary:
      case JNumericTextField.formatBit:
        iRadix = 2;
        break;
      case JNumericTextField.formatByte:
        iRadix = 16;
        break;
      case JNumericTextField.formatDecimal:
        iRadix = 10;
        break;
      case JNumericTextField.formatText:
        iRadix = 0;
        break;
    }
    try
    { iValue = (iRadix == 0 && szNumber.length() == 1) ? szNumber.charAt(0)
       : Integer.parseInt(szNumber,iRadix);
    }
    catch (NumberFormatException exc) // empty, bad digits, or text not one character
    { throw new java.text.ParseException(szNumber,0);
    }
    return iValue;
  } // method parseNumber()

  /**
   * Inverse of parseNumber: 255 becomes "11111111" in binary or bit, "ff" in byte and "255" in
   * decimal. Text shows the char with that code; an unknown format gives an empty string.
   */
  public String formatNumber(int iNumber)
  { String strRet = "";

    switch (m_iFormat)
    { case JNumericTextField.formatBinary:
        strRet = Integer.toBinaryString(iNumber);
        break;
      case JNumericTextField.formatByte:
        strRet = Integer.toHexString(iNumber);
        break;
      case JNumericTextField.formatDecimal:
        strRet = Integer.toString(iNumber);
        break;
      case JNumericTextField.formatText:
      { strRet = String.valueOf((char) iNumber);
        break;
      }
      case JNumericTextField.formatBit:
        strRet = Integer.toBinaryString(iNumber);
        break;
    }
    return strRet;
  } // method formatNumber()

  /**
   * Only digits (hex digits in byte format), backspace, comma and, if allowed, '-' reach
   * the field; every other key is consumed. In text format every key reaches it.
   */
  public void keyTyped(java.awt.event.KeyEvent keKey)
  { char cKey = keKey.getKeyChar();

    if (!Character.isDigit(cKey)
    && !(m_iFormat == JNumericTextField.formatByte && Character.digit(cKey,16) >= 0)
    && m_iFormat != JNumericTextField.formatText
    && cKey != '\b'
    && cKey != ','
    && !(m_boSignAllowed && cKey == '-')) // backspace, comma and allowed sign pass
    { keKey.consume();
    } // if ignored key
  } // method keyTyped()

  /**
   * On permanent focus loss, non-blank text is parsed and written back in canonical form (decimal
   * "007" becomes "7"); text that does not parse is cleared. A temporary loss leaves the text as
   * typed.
   */
  public void focusLost(java.awt.event.FocusEvent feEvt)
  { Object oText = feEvt.getSource();

    if (oText instanceof JTextField)
    { String szText, szNumber;
      int iNumber;

      szText = ((JTextField) oText).getText();
      if (!feEvt.isTemporary()) // get complete actions
      { if (szText.trim().length() > 0)
        { try
          { iNumber = parseNumber(szText);
            szNumber = formatNumber(iNumber);
          }
          catch (java.text.ParseException exc)
          { szNumber = "";
          }
          if (oText instanceof JTextField)
          { ((JTextField) oText).setText(szNumber);
          }
        }
       } // focus is lost "persistently"
    } // if object is text field
  } // method focusLost

  public void focusGained(java.awt.event.FocusEvent feEvt)
  { } // method focusGained

  /**
   * One disallowed character consumes the whole composed text, not just that character; unlike
   * keyTyped, backspace is not in the allowed set.
   */
  public void inputMethodTextChanged(java.awt.event.InputMethodEvent imeEvt)
  { java.text.AttributedCharacterIterator aciIterator = imeEvt.getText();
    char cChar = aciIterator.first();

    while (cChar != java.text.CharacterIterator.DONE)
    { if (!Character.isDigit(cChar)
      && !(m_iFormat == JNumericTextField.formatByte && Character.digit(cChar,16) >= 0)
      && m_iFormat != JNumericTextField.formatText
      && cChar != ','
      && !(m_boSignAllowed && cChar == '-'))
      { imeEvt.consume(); // delete all
        break;
      }
      cChar = aciIterator.next();
    } // while
  } // method inputMethodTextChanged

  public void caretPositionChanged(java.awt.event.InputMethodEvent imeEvt)
  { } // method caretPositionChanged

  public void keyPressed(java.awt.event.KeyEvent keEvt)
  { } // method keyPressed

  public void keyReleased(java.awt.event.KeyEvent keEvt)
  { } // method keyReleased

 } // inner class

 private JNumericAdapter mnaCurrent;

 public JNumericTextField()
 { this(JNumericTextField.formatDecimal);
 }

 /**
  * The adapter must exist before the listeners are added and setFormat is called, since both use
  * it; signs start disallowed.
  */
 public JNumericTextField(int iFormat)
 { super();
   mnaCurrent = new JNumericAdapter();
   addKeyListener(mnaCurrent);
   addFocusListener(mnaCurrent);
   addInputMethodListener(mnaCurrent);
   setFormat(iFormat,false);
   setHorizontalAlignment(JTextField.RIGHT);
 }

 public void setFormat(int iFormat, boolean boSignAllowed)
 { mnaCurrent.setFormat(iFormat,boSignAllowed);
 }

 public int getFormat()
 { return mnaCurrent.getFormat();
 }

 public boolean isSignAllowed()
 { return mnaCurrent.isSignAllowed();
 }

 /**
  * Bit format colors the string green for a nonzero value and red for zero; other formats keep
  * white. The field's own text is set as well.
  */
 public JColorString setNumber(int iNumber)
 { JColorString strRet = new JColorString(Color.white,mnaCurrent.formatNumber(iNumber));

   if (mnaCurrent.getFormat() == JNumericTextField.formatBit)
   { if (iNumber != 0)
     { strRet.setColor(Color.green);
     }
     else
     { strRet.setColor(Color.red);
     }
   }
   this.setText(strRet.m_Value);

   return strRet;
 }

 /**
  * Throws ParseException for text the current format rejects, an empty field included.
  */
 public int getNumber() throws java.text.ParseException
 { return mnaCurrent.parseNumber(this.getText());
 }
} // class JNumericTextField
