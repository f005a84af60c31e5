/*
 * Pairs a display string with its own color; toString returns the text and getTextColor picks
 * white or black text to go with that color.
 */
package zalredex;

import java.awt.Color;

//
// String object with individual color for rendering
//
public class JColorString {
	Color m_Color;
	String m_Value;

    public JColorString(Color color ,String sValue ) {
    	m_Color = color;
        m_Value = sValue;
    }
    
    public Color getTextColor()  {
    	int Red = m_Color.getRed();
    	int Green = m_Color.getGreen();
    	int Blue = m_Color.getBlue();
    	// Blue is ignored, so (240,240,255) gives white text while (241,0,0) gives black.
    	if ((Red <= 240) && (Green <= 240)) return Color.white;
    	return Color.black;
    }
    
    public void setColor(Color color) 	{m_Color = color;}
    public void setText(String text) 	{m_Value = text;}
    public String toString()			{return m_Value;}
}
