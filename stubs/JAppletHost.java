// Stand-in for the browser that hosts the applet, doing the host's part only: a document base URL
// and the page's name=value parameters for the applet, a frame that shows it and calls init() and
// start(), and an applet context whose showDocument and showStatus print what they are asked.
// Started as: java -cp target/classes stubs/JAppletHost.java <document base URL> name=value ...
package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Image;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

import zalredex.JMemoryApplet;

@SuppressWarnings("removal")
public class JAppletHost implements AppletStub, AppletContext
{
	URL m_DocumentBase;
	Map<String, String> m_Parameters = new HashMap<String, String>();
	public JMemoryApplet m_Applet = new JMemoryApplet();

	public JAppletHost(String[] args) throws MalformedURLException
	{
		m_DocumentBase = new URL(args[0]);
		for (int i = 1; i < args.length; i++)
		{
			int iEquals = args[i].indexOf('=');
			m_Parameters.put(args[i].substring(0, iEquals), args[i].substring(iEquals + 1));
		}
		m_Applet.setStub(this);
		JFrame frame = new JFrame(args[0]);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(m_Applet, BorderLayout.CENTER);
		m_Applet.init();
		m_Applet.start();
		frame.setSize(420, 400);
		frame.setVisible(true);
	}

	public static void main(String[] args) throws MalformedURLException
	{
		new JAppletHost(args);
	}

	// AppletStub
	public boolean isActive()					{return true;}
	public URL getDocumentBase()				{return m_DocumentBase;}
	public URL getCodeBase()					{return m_DocumentBase;}
	public String getParameter(String name)		{return m_Parameters.get(name);}
	public AppletContext getAppletContext()		{return this;}
	public void appletResize(int width, int height) {}

	// AppletContext; the applet calls no more than showDocument and showStatus
	public void showDocument(URL url)			{showDocument(url, "_self");}
	public void showDocument(URL url, String target)
	{
		System.out.println("showDocument: " + url + " " + target);
	}
	public void showStatus(String status)		{System.out.println("status: " + status);}
	public AudioClip getAudioClip(URL url)		{return null;}
	public Image getImage(URL url)				{return null;}
	public Applet getApplet(String name)		{return null;}
	public Enumeration<Applet> getApplets()		{return null;}
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key)	{return null;}
	public Iterator<String> getStreamKeys()		{return null;}
}
