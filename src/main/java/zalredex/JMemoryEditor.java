package zalredex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Panel that shows a memory area in a table of eight fields a row, with choosers for the display
 * format, the field size and the byte order above it.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class JMemoryEditor extends JPanel 
{
	JMemoryTableModel m_TableModel;//< memory contents
	JTable m_Table;//< memory view
	// Chooser indexes are the JNumericTextField format and byte-order constants.
	JComboBox m_cbFormat = new JComboBox(new String[] {"Binary", "Hex", "Decimal", "Text", "Bit"});
	JComboBox m_cbFieldSize = new JComboBox(new String[] {"1", "2", "4"});
	JComboBox m_cbEndian = new JComboBox(new String[] {"little endian", "big endian"});

//***********************************************************************
// Build the view on the memory description
	public void Init(JPlcMemory MemBlock)
	{
		m_TableModel = new JMemoryTableModel(MemBlock);
		m_Table = new JTable(m_TableModel);
		m_Table.setDefaultEditor(JNumericTextField.class, m_TableModel.getDefaultCellEditor());
		//paint each field in its own colour
		m_Table.setDefaultRenderer(JNumericTextField.class, new DefaultTableCellRenderer()
		{
			public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column)
			{
				JColorString csValue = (value instanceof JColorString) ? (JColorString)value : null;
				//unselected cells take these, or the table's colours for null
				setBackground(csValue == null ? null : csValue.m_Color);
				setForeground(csValue == null ? null : csValue.getTextColor());
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			}
		});
		//row offsets
		JList jRowHeader = new JList(m_TableModel.rowHeaderModel);
		jRowHeader.setFixedCellHeight(m_Table.getRowHeight());
		JScrollPane jScrollPane = new JScrollPane(m_Table);
		jScrollPane.setRowHeaderView(jRowHeader);
		//choosers hand the user's choice to the model
		m_cbFormat.setSelectedIndex(JNumericTextField.formatDecimal);
		ActionListener alChoice = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_TableModel.setFormat(m_cbFormat.getSelectedIndex());
				m_TableModel.setFieldSize(Integer.parseInt((String)m_cbFieldSize.getSelectedItem()));
				m_TableModel.setEndian(m_cbEndian.getSelectedIndex());
			}
		};
		JPanel jChooserPanel = new JPanel(new FlowLayout());
		JComboBox[] acbChoosers = {m_cbFormat, m_cbFieldSize, m_cbEndian};
		for (JComboBox cbChooser : acbChoosers)
		{
			cbChooser.addActionListener(alChoice);
			jChooserPanel.add(cbChooser);
		}
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(MemBlock.toString()));
		add(jChooserPanel, BorderLayout.NORTH);
		add(jScrollPane, BorderLayout.CENTER);
	}
//***********************************************************************
// Read the memory into the table
	public boolean update(InputStream input, int iSize)
	{
		return m_TableModel.update(input, iSize);
	}
//***********************************************************************
// Write the user's changes merged over the current memory
	public int save(OutputStream output, InputStream input)
	{
		//take a value typed but not yet confirmed
		if( m_Table.isEditing() )
			m_Table.getCellEditor().stopCellEditing();
		return m_TableModel.save(output, input);
	}
}

//EOF zalredex\JMemoryEditor.java
