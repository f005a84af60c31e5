/*
 * Runs the applet in a JAppletHost, which supplies a document base URL and name=value parameters,
 * against a JBoardWebServer serving a temporary folder over HTTP on localhost. Before each test a
 * fresh mem.bin is written and a server started, and afterwards the server is stopped. The tests
 * check that the table is filled from the served file, that Write posts the merged bytes back as
 * that file, and that with editing off the button asks the host to open an editor page.
 */
package zalredex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import stubs.JAppletHost;
import stubs.JBoardWebServer;

/**
 * Applet mode: the host stand-in gives page and parameters, the board's web server stand-in the file.
 */
class JAppletModeTest
{
	@TempDir
	Path m_Folder;
	HttpServer m_Server;
	String m_szPage;

	@BeforeEach
	void serve() throws Exception
	{
		// 0xA5 is stored as a negative Java byte, but the table shows it as 165, so bytes are read
		// unsigned.
		Files.write(m_Folder.resolve("mem.bin"), new byte[] {0x12, 0x34, (byte)0xA5, 0x0F});
		// Port 0 lets the server pick any free port, so the page URL must be built from the port
		// it reports.
		m_Server = JBoardWebServer.start(m_Folder, 0);
		m_szPage = "http://localhost:" + m_Server.getAddress().getPort() + "/diagnose.xml";
	}

	@AfterEach
	void stopServing()
	{
		// A delay of 0 stops the server at once, so the next test can start its own.
		m_Server.stop(0);
	}

	@Test
	void initAndStartReadMemoryFileOverHttp() throws Exception
	{
		// With no format chosen, the table shows decimal, so byte 2 (0xA5) reads "165".
		JMemoryApplet applet = new JAppletHost(new String[] {m_szPage, "memoryFile=mem.bin", "size=4"}).m_Applet;
		assertEquals("165", applet.m_MemoryEditor.m_Table.getValueAt(0, 2).toString());
	}

	@Test
	void writePostsMergedBytesToServer() throws Exception
	{
		JMemoryApplet applet = new JAppletHost(new String[] {m_szPage, "memoryFile=mem.bin", "size=4",
			"editMode=1"}).m_Applet;
		JTable table = applet.m_MemoryEditor.m_Table;
		// The cell is left in editing; the Write click must confirm the typed 99 itself before
		// saving.
		table.editCellAt(0, 1);
		((JTextField)table.getEditorComponent()).setText("99");
		// Only byte 3 changes on the server after the read, so the result shows which bytes come
		// from the table and which from the file.
		Files.write(m_Folder.resolve("mem.bin"), new byte[] {0x12, 0x34, (byte)0xA5, 0x55});
		applet.jPBEdit.doClick();
		// Only the edited byte 1 comes from the table; byte 3 takes the server's new 0x55.
		assertArrayEquals(new byte[] {0x12, 99, (byte)0xA5, 0x55}, Files.readAllBytes(m_Folder.resolve("mem.bin")));
	}

	/**
	 * The host prints showDocument and showStatus calls to System.out, so the click runs with that
	 * stream captured; finally restores it even if the click throws.
	 */
	String clickEdit(String... aszHostArgs) throws Exception
	{
		JMemoryApplet applet = new JAppletHost(aszHostArgs).m_Applet;
		PrintStream psOut = System.out;
		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
		System.setOut(new PrintStream(baosOut, true));
		try
		{
			applet.jPBEdit.doClick();
		}
		finally
		{
			System.setOut(psOut);
		}
		return baosOut.toString();
	}

	@Test
	void editButtonAsksHostForEditorPage() throws Exception
	{
		// With editMode 0 the button asks the host to open a page in a new window, with the
		// session id put into the path before the query.
		String szPrinted = clickEdit(m_szPage, "memoryFile=mem.bin", "editMode=0", "jsessionid=S3CR3T");
		assertTrue(szPrinted.contains("showDocument: " + m_szPage
			+ ";jsessionid=S3CR3T?Address=1124&SlotNr=2&Size=2&Edit=1 _blank"), szPrinted);
		// The printed output must also hold the same address with the session id masked.
		assertTrue(szPrinted.contains("diagnose.xml;jsessionid=***?Address=1124"), szPrinted);
		// When the page URL already carries a query, Edit=0 becomes Edit=1 and Tab=3 is kept, with
		// no session part since none was given.
		szPrinted = clickEdit(m_szPage + "?Edit=0&Tab=3", "memoryFile=mem.bin", "editMode=0");
		assertTrue(szPrinted.contains("showDocument: " + m_szPage + "?Edit=1&Tab=3 _blank"), szPrinted);
	}
}
