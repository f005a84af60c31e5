package zalredex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class JMemoryTableModelTest
{
	@Test
	void bitFieldsReadAndWriteTheSameBitsInBothByteOrders()
	{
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
			assertEquals("10 0 1 0 0 1 11 0 ", strRow.toString());
			model.setValueAt(3, 0, 1);
			assertEquals(0x1E, model.m_aiMemory[0]);
			model.setValueAt(2, 0, 3);
			assertEquals(0x9E, model.m_aiMemory[0]);
		}
	}
}
