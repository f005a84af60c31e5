package zalredex;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

public class JMemoryApplet extends JApplet 
{
    boolean isStandalone = false;
    String m_sJSessionId = null;//< Session ID 
    JPlcMemory m_MemBlock =  new JPlcMemory();    
    String m_strDocBaseURL;//< base document URL
	URL m_FileReadURL;///< Input source File
	ChildFrame m_EditorChild;
	JMemoryEditor m_MemoryEditor;//< The memory editor
	JButton jPBEdit = new JButton();//< Write button
	Timer m_UpdateTimer;
	
	int m_iUpdateRate;

	/**
	 * Activation form this applet
	 */
	static class ChildFrame extends JInternalFrame {
		        
		/**
		 * Started state
		 */
		boolean m_boStarted;	

		/**
		 * @param title frame title
		 */
		public ChildFrame(String title) 
		{
			super(	title,//title
					true, //resizable
	                true, //closable
	                true, //maximizable
	                true); //iconifiable
			setBackground(Color.orange);
	        setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
	        m_boStarted = false;
	    }

		/**
		 * @return success
		 */
		boolean Start() {
			//show 
			m_boStarted = true;
			// Start() and Stop() keep m_boStarted in step with visibility. The applet's own
			// start() and stop() toggle visibility only and leave the flag set.
			setVisible(true);
			return true;
		}

		/**
		 * Hides the window
		 * @return success 
		 */
		boolean Stop() {
			//deactivate 
			setVisible(false);
			m_boStarted = false;
			return true;
		}
		
		/**
		 * Checks state
		 * @return true in started state
		 */
		boolean IsStarted() {
			return m_boStarted;
		}
	} // class ChildFrame
//******************************************************************************
	
	/** Get a parameter value */
	public String getParameter(String key, String def) 
	{
		// Standalone runs read JVM system properties. As an applet, a parameter missing from the
		// page yields def.
		return isStandalone ? System.getProperty(key, def) :
			(getParameter(key) != null ? getParameter(key) : def);
	}

//***********************************************************************
// Construct the applet
	public JMemoryApplet() 
	{}
//***********************************************************************
// Initialize the applet
	public void init() {
		try {
			//generate the Editor frame
			jbInit();
			//add frame to desktop
			m_EditorChild = new ChildFrame("Memory Editor");
			//preset
			m_EditorChild.setSize(150, 100);
			m_EditorChild.setLocation(10,10);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
//***********************************************************************
// parameter description
	public String[][] getParameterInfo() {
		// Each row gives a parameter's name, type and description.
		String[][] ret =
		{
			{"link"			, "string" , "name of network link to use"},
			{"memoryFile"	, "string" , "path of file with memory contents (relative to applet's URL)"},
			{"slot"			, "int"    , "slot number (0-based) of the board"},
			{"address"		, "int"    , "start address in buffer memory"},
			{"size"			, "int"    , "size of the memory area in bytes"},
			{"updateRate"	, "int"    , "update rate in milliseconds"},
			{"editMode"		, "int"    , "0: monitor memory / 1: modify memory"}
		};
		return ret;
	}
//***********************************************************************
// Component initialization
	private void jbInit() throws Exception 
	{
		//interpret the parameters
		try {
			String szParam;			
			//link 
			m_MemBlock.m_szLink = getParameter("link","Q-CPU access via USB");
			//file
			m_MemBlock.m_szFile = getParameter("memoryFile", "i:\\projects\\gxconfig\\java\\jgxdp\\hex_seq.bin");
			//slot
			if( (szParam = getParameter("slot","2")) != null )
				m_MemBlock.m_iSlot = Integer.parseInt(szParam); 
			//memory start address
			if( (szParam = getParameter("address","1124")) != null )
				m_MemBlock.m_iAddr = Integer.parseInt(szParam); 
			//memory size
			if( (szParam = getParameter("size","2")) != null )
				m_MemBlock.m_iSize = Integer.parseInt(szParam);			
			//update rate
			if( (szParam = getParameter("updateRate","0")) != null )
				m_iUpdateRate = Integer.parseInt(szParam);
			//read/wite mode
			if( (szParam = getParameter("editMode","1")) != null )
				m_MemBlock.m_boEdit = Integer.parseInt(szParam) != 0;	
			//session ID  
			if( (szParam = getParameter("jsessionid", null)) != null )
				m_sJSessionId = szParam;	
		}
		catch(NumberFormatException e) {
			// A bad number ends parsing at that parameter. It and every later one, the session ID
			// included, keep their previous values.
			System.out.println("Invalid parameter format");
		}
		//generate applet layout
		JPanel contentPane;
		contentPane = new JPanel();
		contentPane.setLayout(new BorderLayout());
		setContentPane(contentPane);
				
		//generate memory editor 
		m_MemoryEditor = new JMemoryEditor();
		// Created after parsing so the editor gets the final slot, address, size and mode.
		m_MemoryEditor.Init(m_MemBlock);
		contentPane.add(m_MemoryEditor, BorderLayout.CENTER);
		//generate button panel
		JPanel jPushButtonPanel = new JPanel();
		jPushButtonPanel.setLayout(new FlowLayout());
		//options button
		if(m_MemBlock.m_boEdit)
		{
			// Any exception while loading the three icons falls back to a plain text label.
			try
			{
				jPBEdit.setIcon(new ImageIcon(getClass().getResource("write.gif")));
				jPBEdit.setRolloverIcon(new ImageIcon(getClass().getResource("writer.gif")));
				jPBEdit.setPressedIcon(new ImageIcon(getClass().getResource("writep.gif")));
				jPBEdit.setBorderPainted(false);
				jPBEdit.setFocusPainted(false);
				jPBEdit.setContentAreaFilled(false);
				jPBEdit.setMargin(new Insets(0,0,0,0));
			}
			catch (Exception exc)
			{
				jPBEdit.setText("Write");	
			}
		}
		else
			jPBEdit.setText("Edit");	
		// One button serves both modes. It writes in edit mode and opens the editor page
		// otherwise.
		jPBEdit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jPBEdit_actionPerformed(e);
			}
		});
		jPushButtonPanel.add(jPBEdit);
		contentPane.add(jPushButtonPanel, BorderLayout.SOUTH);
		//arm update timer
		if(m_iUpdateRate > 0)
		{
			// A rate of 0 or less, the default, means no polling. start() runs the timer only
			// outside edit mode.
			m_UpdateTimer = new Timer(m_iUpdateRate, new ActionListener() 
			{
				public void actionPerformed(ActionEvent evt) {
					update();
				}
			});//<update timer created
		}
		else
			m_UpdateTimer = null;
		//input source definition 
		try
		{
			// Standalone runs leave m_FileReadURL null, so update() and save() treat m_szFile as a
			// local path.
			if(	(m_MemBlock.m_szFile.length() > 0) && 
				!isStandalone )
			{
				String szDocBase = this.getDocumentBase().toString();
				if( szDocBase.lastIndexOf(".") > 0 )
				{
			    	int iDocEnd = szDocBase.lastIndexOf("/");
			    	m_strDocBaseURL = szDocBase.substring(0,iDocEnd)+"/";
				}
				else //<document reference
				{
					m_strDocBaseURL = szDocBase;
				}
				// m_szFile is resolved relative to that base.
				m_FileReadURL = new URL(m_strDocBaseURL + m_MemBlock.m_szFile);
			}
			//instant rendering
			update();
		}
		catch(MalformedURLException exc)
		{
			System.out.println(exc.getMessage());
			showStatus("Error: "+exc.getMessage());
		} 
        catch (IOException exc) 
        {
			System.out.println(exc.getMessage());
			showStatus("Error: "+exc.getMessage());
		}
	}// jbInit()
//******************************************************************************
    //Get Applet information
    public String getAppletInfo() {
        return "MITSUBISHI ELECTRIC EUROPE BV - PB92D Memory Applet";
    }
//******************************************************************************
// context activation 
	public void start()
	{
		//when running
		if(	(m_UpdateTimer != null) && 
			!m_MemBlock.m_boEdit	)
		{
			//continous update rate requested
			m_UpdateTimer.start();
		}
		//re-activate the editor 
		if( m_EditorChild.IsStarted() )
		{
			// Reshows the editor only if Start() was called. stop() hid it without clearing the
			// flag.
			m_EditorChild.setVisible(true);
		}
	}// start()
//******************************************************************************
//context transition	
	public void stop() 
	{
		//de-activate the timer
		if(m_UpdateTimer != null) m_UpdateTimer.stop();
		//suspend the editor (this forces its child de-activation)
		if( m_EditorChild.IsStarted() )
		{
			m_EditorChild.setVisible(false);
		}
	}//stop()
//******************************************************************************
    //Destroy the applet
	public void destroy() 
	{}
//******************************************************************************
    //Update internal data
    public boolean update() 
    {
    	boolean boRet = false; 
    	//file input source
    	try
    	{
    		int iLength = m_MemBlock.m_iSize;
    		InputStream dataStream;
    		//web access
    		if(m_FileReadURL != null)
        	{
        		// A fresh connection per call, so each timer tick re-reads the remote file.
        		URLConnection FileReadConnection = m_FileReadURL.openConnection();
    			dataStream = FileReadConnection.getInputStream();
        	}
        	else //local file
        	{
        		
        		dataStream = new FileInputStream( m_MemBlock.m_szFile );
        		// Local reads take the length from the stream. Web reads use the configured
        		// m_iSize.
        		iLength = dataStream.available();
        	}
    		//read data into editor 
			m_MemoryEditor.update(dataStream, iLength);
			if(dataStream != null) dataStream.close();
    		boRet = true;
    	}
    	catch (IOException exc) 
    	{
    		System.out.println("JMemoryApplet.update(): IOException occurred");
    	}
    	return boRet;    	
    }
//******************************************************************************
// store current editor content
    public boolean save() 
    {
    	boolean boRet = false; 
    	//file input source
    	try
    	{
        	if(m_FileReadURL != null)
        	{//proceed with web access
        		//file output via HTTP
    	    	System.out.print("Opening connection to URL ");
    	    	System.out.println(m_FileReadURL.toString());
        		// Two connections to the same URL: one reads the current contents, the other
        		// carries the merged result.
        		URLConnection FileWriteConnection = m_FileReadURL.openConnection();
        		URLConnection FileReadConnection = m_FileReadURL.openConnection();
        		FileWriteConnection.setDoInput(true);
        		// With doOutput set, an HTTP connection sends a POST instead of a GET.
        		FileWriteConnection.setDoOutput(true);
        		FileWriteConnection.setUseCaches(false);
        		FileWriteConnection.setRequestProperty("Content-Type", "application/octet-stream");
        		//read source stream
       			InputStream dataStream = FileReadConnection.getInputStream();
       			//get write to all stream
				OutputStream objectStream = FileWriteConnection.getOutputStream();
				//read data out of editor
				m_MemoryEditor.save(objectStream, dataStream);
				if(dataStream != null) dataStream.close();
				//send to file
				objectStream.flush();
				// The POST is only sent by the following getInputStream call, and its response is
				// not read.
				objectStream.close();
				//activate the connection
				dataStream = FileWriteConnection.getInputStream();
        	}//web access
        	else//use local file
        	{
		    	// Output goes to a sibling file, e.g. mem.bin becomes mem.bin_write. mem.bin is
		    	// read as the base and left unchanged.
		    	OutputStream objectStream = new FileOutputStream(m_MemBlock.m_szFile+"_write");
		    	InputStream dataStream = new FileInputStream(m_MemBlock.m_szFile);
		    	m_MemoryEditor.save(objectStream, dataStream);
		    	dataStream.close();
		    	//activate file
		    	objectStream.flush();
		    	objectStream.close();
        	}
    		boRet = true;
    	}
    	catch (IOException exc) 
    	{
    		System.out.println(exc.getMessage());
    	}
    	return boRet;    	
    }
//******************************************************************************
//Main method
    public static void main(String[] args) 
    {
        JMemoryApplet applet = new JMemoryApplet();
        // Set before init() so parameters come from system properties and no URL is built.
        applet.isStandalone = true;
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setTitle("Applet Frame");
        frame.getContentPane().add(applet, BorderLayout.CENTER);
        applet.init();
        applet.start();
        frame.setSize(420,400);
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        frame.setLocation((d.width - frame.getSize().width) / 2, (d.height - frame.getSize().height) / 2);
        frame.setVisible(true);
    }
//******************************************************************************
// write push button activated
void jPBEdit_actionPerformed(ActionEvent event) 
{
	// Monitor mode opens the editor page. Edit mode writes the buffer back.
	if(!m_MemBlock.m_boEdit)//running in read mode
	{
		System.out.println("Starting editor window");
		edit();
	}
	else//running in edit mode
	{
		System.out.println("Writing memory contents");
		save();
	}
}

/**
 * activates the editor Servlet
 */
void edit()
{//run the requester
	//standalone there is no browser to open the editor page
	if(isStandalone) return;
	//prepare the environment
	AppletContext myContext=getAppletContext();
	//build the adddress from base and parameter
	String sAppletReqPath = this.getDocumentBase().toString();
	//release execute from webserver request
	if( !isStandalone &&
		!sAppletReqPath.equals("") )
	{
		//diagnose.xml?Edit=
		int iParamIndex = sAppletReqPath.indexOf("Edit=");
		if(iParamIndex > 0)
		{
			String strURLrequest = sAppletReqPath.substring(
								0,
								iParamIndex
							);
			strURLrequest += "Edit=1";//<old request part
			//append any old parameter
			int iRemains = sAppletReqPath.indexOf(	'&',
													iParamIndex
												);
			// With no later '&', everything after Edit= is dropped.
			if(iRemains > 0)//< parameter found
			{
				strURLrequest += sAppletReqPath.substring(
								iRemains,
								sAppletReqPath.length()
							);
			}//params found
			System.out.println(strURLrequest);
			//create URL object
			try
			{
				// "_blank" opens the editor page in a new browser window.
				URL urlNewPage = new URL(strURLrequest);
				//redirect the request
				myContext.showDocument(urlNewPage,"_blank");
			}
			catch(MalformedURLException exc) 
			{
				System.out.println(exc.getMessage());
				showStatus("Error: "+exc.getMessage());
			} 
		}
		else
		{//diagnose.xml?SlotNr=0&Address=222&Size=2&Edit=1
			String strURLrequest = this.getDocumentBase().toString();
			// A base without .xml gets diagnose.xml appended directly, so it must end with '/'.
			// With the default parameters the result ends in
			// diagnose.xml?Address=1124&SlotNr=2&Size=2&Edit=1.
			if( strURLrequest.lastIndexOf(".xml") < 0 )
				strURLrequest += "diagnose.xml";	
        	// Append session ID
        	if(m_sJSessionId != null)
        	{
       		    // The session ID goes in as a path parameter, before the query string.
       		    strURLrequest += ";jsessionid=";
       		    strURLrequest += m_sJSessionId;
        	}
			strURLrequest += "?Address=";
			strURLrequest += Integer.toString(m_MemBlock.m_iAddr);
			strURLrequest +="&SlotNr=";
			strURLrequest += Integer.toString(m_MemBlock.m_iSlot);
			strURLrequest += "&Size=";
			strURLrequest += Integer.toString(m_MemBlock.m_iSize);
			strURLrequest += "&Edit=1";
			//log the request without the session ID
			String strLogRequest = (m_sJSessionId != null)
				? strURLrequest.replace(";jsessionid=" + m_sJSessionId, ";jsessionid=***")
				: strURLrequest;
			// The logged copy masks the session ID.
			System.out.println(strLogRequest);
			//create URL object
			try
			{
				URL urlNewPage = new URL(strURLrequest);
				//redirect the request
				myContext.showDocument(urlNewPage,"_blank");
			}
			catch(MalformedURLException exc) 
			{
				System.out.println(exc.getMessage());
				showStatus("Error: "+exc.getMessage());
			} 
		}//else
	}//if htp reference
}//edit()
//******************************************************************************
}

//EOF zalredex\JMemoryApplet.java
