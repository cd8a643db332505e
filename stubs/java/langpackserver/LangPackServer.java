package langpackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the outside language-pack server: an HTTP server on the loopback address that
 * serves the language packs found in one folder.
 *
 * The folder is laid out as the app asks for packs: {@code cy-<prefix>/<prefix>_<1_02>.zip},
 * each archive holding one language folder (e.g. {@code fr-FR/}). {@code GET <base>/<path>}
 * returns the file {@code <folder>/<path>}; {@code GET <base>/[<dir>/]version/version.hsd}
 * returns the version table of the packs under {@code <folder>/[<dir>/]}: for the newest pack of
 * each prefix the lines {@code <language folder>:<prefix>=<version>} and
 * {@code <language folder>:file_num=<files in the language folder>}.
 */
public class LangPackServer {
	private static final String CONTEXT = "/language-pack";
	private static final Pattern PACK = Pattern.compile("([a-z]+)_(\\d+)_(\\d+)\\.zip");
	private final File mFolder;
	private HttpServer mServer;

	public LangPackServer(File folder) {
		mFolder = folder;
	}

	/** Starts serving on a free loopback port; returns the base address of the packs. */
	public String start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext(CONTEXT, this::handle);
		mServer.start();
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + CONTEXT;
	}

	public void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
		File file = new File(mFolder, path);
		byte[] body = null;
		if (file.getCanonicalPath().startsWith(mFolder.getCanonicalPath())) {
			if (path.endsWith("/version/version.hsd")) {
				body = versionTable(file.getParentFile().getParentFile()).getBytes("UTF-8");
			} else if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			}
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private static String versionTable(File dir) throws IOException {
		Map<String, String> newest = new TreeMap<String, String>();
		Map<String, File> packs = new TreeMap<String, File>();
		File[] folders = dir.listFiles();
		for (File folder : folders == null ? new File[0] : folders) {
			File[] files = folder.getName().startsWith("cy-") ? folder.listFiles() : null;
			for (File f : files == null ? new File[0] : files) {
				Matcher m = PACK.matcher(f.getName());
				if (m.matches()) {
					String version = m.group(2) + "." + m.group(3);
					String known = newest.get(m.group(1));
					if (known == null || Float.parseFloat(version) > Float.parseFloat(known)) {
						newest.put(m.group(1), version);
						packs.put(m.group(1), f);
					}
				}
			}
		}
		StringBuilder table = new StringBuilder();
		for (Map.Entry<String, File> pack : packs.entrySet()) {
			String language = null;
			int files = 0;
			try (ZipFile zip = new ZipFile(pack.getValue())) {
				for (ZipEntry e : Collections.list(zip.entries())) {
					String[] parts = e.getName().split("/");
					language = parts[0];
					if (parts.length == 2 && !e.isDirectory()) {
						files++;
					}
				}
			}
			if (language != null) {
				table.append(language).append(':').append(pack.getKey()).append('=')
						.append(newest.get(pack.getKey())).append('\n');
				table.append(language).append(":file_num=").append(files).append('\n');
			}
		}
		return table.toString();
	}
}
