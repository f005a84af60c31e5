/*
 * Runs the applet standalone, as main does: parameters go in as system properties, isStandalone is
 * set, then init() and start() run. Each test first writes a five-byte file to a temporary folder.
 * The tests cover reading into the table, the three choosers, editing a cell, writing the merged
 * bytes, and the monitor timer that rereads the file.
 */
package zalredex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Standalone runs, joined as main joins them: parameters as system properties, init() and start().
 */
class JMemoryAppletTest
{
	/**
	 * Five bytes fill columns 0 to 4 of row 0 and leave the rest empty; 0x41 is the letter A in
	 * text format.
	 */
	static final byte[] m_abMemory = {0x12, 0x34, (byte)0xA5, 0x0F, 0x41};

	@TempDir
	Path m_TempDir;

	JMemoryApplet start(String szEditMode, String szUpdateRate) throws Exception
	{
		Path pathFile = m_TempDir.resolve("mem.bin");
		Files.write(pathFile, m_abMemory);
		// System properties are shared by the whole process, so each start sets all three again.
		System.setProperty("memoryFile", pathFile.toString());
		System.setProperty("editMode", szEditMode);
		System.setProperty("updateRate", szUpdateRate);
		JMemoryApplet applet = new JMemoryApplet();
		// Set before init so the parameters are read from system properties, since no applet stub
		// is set.
		applet.isStandalone = true;
		applet.init();
		applet.start();
		return applet;
	}

	static String cell(JMemoryApplet applet, int iColumn)
	{
		return applet.m_MemoryEditor.m_Table.getValueAt(0, iColumn).toString();
	}

	@Test
	void startReadsFileIntoTable() throws Exception
	{
		JMemoryApplet applet = start("1", "0");
		// Decimal, unsigned: 0x12=18, 0x34=52, 0xA5=165, 0x0F=15, 0x41=65.
		assertEquals("18 52 165 15 65", cell(applet, 0) + " " + cell(applet, 1) + " " + cell(applet, 2)
			+ " " + cell(applet, 3) + " " + cell(applet, 4));
		// A cell past the data holds null, and row 0's header shows offset "+ 0".
		assertNull(applet.m_MemoryEditor.m_Table.getValueAt(0, 5));
		assertEquals("+ 0", applet.m_MemoryEditor.m_TableModel.rowHeaderModel.getElementAt(0));
	}

	@Test
	void choosersChangeFormatFieldSizeAndByteOrder() throws Exception
	{
		JMemoryApplet applet = start("1", "0");
		JMemoryEditor editor = applet.m_MemoryEditor;
		editor.m_cbFormat.setSelectedIndex(JNumericTextField.formatBinary);
		// Binary drops leading zeros: 0x12 is 10010.
		assertEquals("10010", cell(applet, 0));
		editor.m_cbFormat.setSelectedIndex(JNumericTextField.formatText);
		assertEquals("A", cell(applet, 4));
		editor.m_cbFormat.setSelectedIndex(JNumericTextField.formatBit);
		// In bit format with field size 1, each of the eight columns holds one bit; column 0 is
		// bit 0 of 0x12, which is 0.
		assertEquals("0", cell(applet, 0));
		JTable table = editor.m_Table;
		// The renderer uses each cell's colour as its background, red for column 0 and green for
		// column 1.
		assertEquals(Color.red, table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0).getBackground());
		assertEquals(Color.green, table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1).getBackground());
		editor.m_cbFormat.setSelectedIndex(JNumericTextField.formatByte);
		editor.m_cbFieldSize.setSelectedItem("2");
		// Hex with field size 2, little endian: bytes 12 34 read as 0x3412. The next column then
		// starts at byte offset 2.
		assertEquals("3412", cell(applet, 0));
		assertEquals("+ 2", editor.m_Table.getColumnName(1));
		editor.m_cbEndian.setSelectedIndex(JNumericTextField.bigEndian);
		// Big endian reads the same two bytes as 0x1234; with field size 4 they become 1234a50f,
		// in lower case.
		assertEquals("1234", cell(applet, 0));
		editor.m_cbFieldSize.setSelectedItem("4");
		assertEquals("1234a50f", cell(applet, 0));
	}

	@Test
	void editedCellChangesMemory() throws Exception
	{
		JMemoryApplet applet = start("1", "0");
		JTable table = applet.m_MemoryEditor.m_Table;
		assertTrue(table.editCellAt(0, 1));
		((JTextField)table.getEditorComponent()).setText("99");
		// stopCellEditing returns true once the typed decimal 99 is taken into the model's memory.
		assertTrue(table.getCellEditor().stopCellEditing());
		assertEquals("99", cell(applet, 1));
		assertEquals(99, applet.m_MemoryEditor.m_TableModel.m_aiMemory[1]);
	}

	@Test
	void writeMergesChangedBytesOverCurrentFile() throws Exception
	{
		JMemoryApplet applet = start("1", "0");
		JTable table = applet.m_MemoryEditor.m_Table;
		//typed, not confirmed: Write takes it
		table.editCellAt(0, 0);
		((JTextField)table.getEditorComponent()).setText("99");
		//the file changes meanwhile
		Files.write(m_TempDir.resolve("mem.bin"), new byte[] {0x12, 0x34, (byte)0xA5, 0x55, 0x41});
		// In standalone mode Write saves into mem.bin_write and leaves mem.bin as it is.
		applet.jPBEdit.doClick();
		// Byte 0 comes from the unconfirmed edit and byte 3 from the changed file.
		assertArrayEquals(new byte[] {99, 0x34, (byte)0xA5, 0x55, 0x41},
			Files.readAllBytes(m_TempDir.resolve("mem.bin_write")));
	}

	@Test
	void monitorTimerRereadsFileAndStopPausesIt() throws Exception
	{
		// With editMode 0 the cells can't be edited, and updateRate 50 starts the update timer.
		JMemoryApplet applet = start("0", "50");
		assertFalse(applet.m_MemoryEditor.m_Table.isCellEditable(0, 0));
		Files.write(m_TempDir.resolve("mem.bin"), new byte[] {7, 0x34, (byte)0xA5, 0x0F, 0x41});
		// The test polls up to 100 times at 50 ms, about five seconds, for the timer to reread the
		// changed first byte.
		for (int i = 0; i < 100 && !cell(applet, 0).equals("7"); i++)
			Thread.sleep(50);
		assertEquals("7", cell(applet, 0));
		applet.stop();
		assertFalse(applet.m_UpdateTimer.isRunning());
		applet.start();
		assertTrue(applet.m_UpdateTimer.isRunning());
		// Stopping again leaves no timer running after the test.
		applet.stop();
	}
}
