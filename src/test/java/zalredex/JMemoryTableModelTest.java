/*
 * Drives JMemoryTableModel directly, with no table: bit fields read and written in both byte
 * orders, then saving with no fresh bytes and which cells past the data can be edited.
 */
package zalredex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class JMemoryTableModelTest
{
	@Test
	void bitFieldsReadAndWriteTheSameBitsInBothByteOrders()
	{
		// A new model per byte order, so each order starts from the same bytes.
		int[] aiEndians = {JNumericTextField.littleEndian, JNumericTextField.bigEndian};
		for (int iEndian : aiEndians)
		{
			JMemoryTableModel model = new JMemoryTableModel(new JPlcMemory());
			model.update(new ByteArrayInputStream(new byte[] {0x12, 0x34, (byte)0xA5, 0x0F}), 4);
			model.setFormat(JNumericTextField.formatBit);
			model.setFieldSize(2);
			model.setEndian(iEndian);
			StringBuilder strRow = new StringBuilder();
			for (int iColumn = 0; iColumn < 8; iColumn++)
				strRow.append(model.getValueAt(0, iColumn)).append(' ');
			// Field size 2 gives 16 bits, 2 per column, starting at bit 0 of byte 0: 0x12 gives 10
			// 0 1 0 and 0x34 gives 0 1 11 0, with leading zeros dropped. Both orders give the same
			// result.
			assertEquals("10 0 1 0 0 1 11 0 ", strRow.toString());
			model.setValueAt(3, 0, 1);
			// 3 in column 1 sets bits 2 and 3: 0x12 | 0x0C = 0x1E.
			assertEquals(0x1E, model.m_aiMemory[0]);
			model.setValueAt(2, 0, 3);
			// Binary 10 in column 3 sets bit 7 of bits 6 and 7: 0x1E | 0x80 = 0x9E.
			assertEquals(0x9E, model.m_aiMemory[0]);
		}
	}

	@Test
	void saveKeepsTheEditsWithoutFreshBytesAndCellsPastTheDataAreNotEditable()
	{
		JPlcMemory MemBlock = new JPlcMemory();
		MemBlock.m_boEdit = true;
		JMemoryTableModel model = new JMemoryTableModel(MemBlock);
		model.update(null, 3);
		assertEquals("3", String.valueOf(model.getValueAt(0, 2)));
		model.update(new ByteArrayInputStream(new byte[] {0x12, 0x34, 0x56}), 3);
		model.setValueAt(9, 0, 0);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The fresh stream is empty, so save writes the model's own three bytes with the edit and
		// returns 3.
		assertEquals(3, model.save(output, new ByteArrayInputStream(new byte[0])));
		assertArrayEquals(new byte[] {9, 0x34, 0x56}, output.toByteArray());
		// With 2-byte fields, column 1 would need bytes 2 and 3, but only byte 2 exists, so it
		// can't be edited.
		model.setFieldSize(2);
		assertTrue(model.isCellEditable(0, 0));
		assertFalse(model.isCellEditable(0, 1));
	}
}
