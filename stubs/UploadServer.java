/*
 * Stand-in for the site's upload address (post-url), which is not part of JavaUpload.
 * A small HTTP server on localhost: it takes the multipart POST that UploadDialog.upload
 * sends, stores the file under the given folder with the file name sent, and answers one
 * line of text. A request without a file, or a file name already stored, is not stored and
 * gets an answer containing the text of UploadDialog.ERROR_RETURN_CODE (see messages.properties).
 *
 * Start: java stubs/UploadServer.java PORT FOLDER
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {

	static final String ERROR_RETURN_CODE = "UPLOAD-ERROR";

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		final Path folder = Files.createDirectories(Paths.get(args[1]));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			String answer = store(folder, exchange.getRequestHeaders().getFirst("Content-Type"),
					exchange.getRequestBody().readAllBytes());
			byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Upload stub on http://localhost:" + port + "/ storing in " + folder.toAbsolutePath());
	}

	// the first part that carries a file name: its content lies between the blank line
	// after its headers and the line break before the next boundary
	static String store(Path folder, String contentType, byte[] body) throws IOException {
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
		Matcher header = Pattern.compile("filename=\"([^\"]*)\"[^\r\n]*\r\n(?:[^\r\n]+\r\n)*\r\n").matcher(text);
		int end = -1;
		if (boundary.find() && header.find() && !header.group(1).isEmpty())
			end = text.indexOf("\r\n--" + boundary.group(1), header.end());
		if (end < 0)
			return ERROR_RETURN_CODE + ": the request carries no file";
		String name = Paths.get(header.group(1)).getFileName().toString();
		Path target = folder.resolve(name);
		if (Files.exists(target))
			return ERROR_RETURN_CODE + ": " + name + " is already stored";
		Files.write(target, Arrays.copyOfRange(body, header.end(), end));
		return "Stored " + name + ": " + (end - header.end()) + " bytes";
	}
}
