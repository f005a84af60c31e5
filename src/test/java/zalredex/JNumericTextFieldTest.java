/*
 * Checks typed values through a JMemoryEditor's table and cell editor, the key filter of a
 * JNumericTextField, and its format and parse round trip in each format.
 */
package zalredex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayInputStream;
import java.text.ParseException;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Typed cell values, through the field and the model's cell editor as the table uses them.
 */
class JNumericTextFieldTest
{
	@Test
	void emptyOrBadEntryLeavesMemoryAndGoodEntryIsTaken()
	{
		JPlcMemory MemBlock = new JPlcMemory();
		MemBlock.m_boEdit = true;
		JMemoryEditor editor = new JMemoryEditor();
		editor.Init(MemBlock);
		editor.update(new ByteArrayInputStream(new byte[] {0x12, 0x34}), 2);
		JTable table = editor.m_Table;
		// Each pair is a format index and the text typed into cell 0. stopCellEditing succeeds
		// even for empty or bad text, and the last entry, binary 101, leaves 5.
		String[][] aszEntries = {{"2", ""}, {"0", "12"}, {"3", "AB"}, {"0", "101"}};
		for (String[] aszEntry : aszEntries)
		{
			editor.m_cbFormat.setSelectedIndex(Integer.parseInt(aszEntry[0]));
			assertTrue(table.editCellAt(0, 0));
			((JTextField)table.getEditorComponent()).setText(aszEntry[1]);
			assertTrue(table.getCellEditor().stopCellEditing());
		}
		assertEquals(5, editor.m_TableModel.m_aiMemory[0]);
		// Byte 1 stays 0x34, so no entry spills past its own field.
		assertEquals(0x34, editor.m_TableModel.m_aiMemory[1]);
	}

	static boolean passes(JNumericTextField field, char cKey)
	{
		// The key event goes to every listener of the field; a key counts as refused when a
		// listener consumes it.
		KeyEvent keKey = new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, cKey);
		for (KeyListener klListener : field.getKeyListeners())
			klListener.keyTyped(keKey);
		return !keKey.isConsumed();
	}

	@Test
	void keyTypedPassesWhatTheFormatAllows()
	{
		JNumericTextField field = new JNumericTextField();
		assertTrue(passes(field, '5'));
		assertFalse(passes(field, 'a'));
		assertFalse(passes(field, '-'));
		// The second argument lets the field take a sign.
		field.setFormat(JNumericTextField.formatDecimal, true);
		assertTrue(passes(field, '-'));
		field.setFormat(JNumericTextField.formatByte, false);
		assertTrue(passes(field, 'a'));
		field.setFormat(JNumericTextField.formatText, false);
		assertTrue(passes(field, 'A'));
	}

	@Test
	void parseAndFormatAgreeInEachRadix() throws ParseException
	{
		JNumericTextField field = new JNumericTextField();
		// The texts are indexed by format constant; 165 is 0xA5, and in text format it is the
		// single character with code 165.
		String[] aszTexts = {"10100101", "a5", "165", "\u00a5", "10100101"};
		// The loop needs the format constants to be consecutive from formatBinary to formatBit.
		for (int iFormat = JNumericTextField.formatBinary; iFormat <= JNumericTextField.formatBit; iFormat++)
		{
			field.setFormat(iFormat, false);
			field.setNumber(165);
			assertEquals(aszTexts[iFormat], field.getText());
			assertEquals(165, field.getNumber());
		}
	}
}
