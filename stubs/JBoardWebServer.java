// Stand-in for the PLC board's web server, which is a device: serves the files of a folder on
// localhost. GET answers a file's bytes (404 where there is none); POST stores the request body as
// that file. Started as: java stubs/JBoardWebServer.java <folder> <port>
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

public class JBoardWebServer
{
	/** Serves folder at port (0: any free port) until the server is stopped */
	public static HttpServer start(Path folder, int iPort) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", iPort), 0);
		server.createContext("/", exchange ->
		{
			Path pathFile = folder.resolve(exchange.getRequestURI().getPath().substring(1));
			if( exchange.getRequestMethod().equals("POST") )
			{
				Files.write(pathFile, exchange.getRequestBody().readAllBytes());
				exchange.sendResponseHeaders(200, -1);
			}
			else if( Files.isRegularFile(pathFile) )
			{
				byte[] abFile = Files.readAllBytes(pathFile);
				exchange.sendResponseHeaders(200, abFile.length);
				exchange.getResponseBody().write(abFile);
			}
			else
				exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]));
		System.out.println("Serving " + args[0] + " at http://localhost:" + server.getAddress().getPort() + "/");
	}
}
