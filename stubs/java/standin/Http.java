// Stand-in helper shared by the SDK stand-ins: one request to the stand-in server (GET with a query,
// or a multipart POST), returning the reply body.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

public class Http {

	public static String request(String method, String url, Map<String, String> params,
			Map<String, InputStream> files) throws IOException {
		params.values().removeAll(Collections.singleton(null));
		String query = "";
		for (Map.Entry<String, String> e : params.entrySet()) {
			query += (query.length() == 0 ? "" : "&") + URLEncoder.encode(e.getKey(), "UTF-8") + "="
					+ URLEncoder.encode(e.getValue(), "UTF-8");
		}
		HttpURLConnection c = (HttpURLConnection) new URL(method.equals("GET") ? url + "?" + query : url)
				.openConnection();
		if (!method.equals("GET")) {
			String boundary = "----standin" + System.currentTimeMillis();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = c.getOutputStream();
			for (Map.Entry<String, String> e : params.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
			if (files != null) {
				for (Map.Entry<String, InputStream> e : files.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + e.getKey()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					out.write(e.getValue().readAllBytes());
					e.getValue().close();
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		String body = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return body;
	}
}
