/*
 * Builds a multipart/form-data POST body part by part over one HttpURLConnection. The constructor
 * opens the connection and its output stream, each add call writes one boundary-delimited part
 * straight to that stream, and finish() writes the closing boundary, sends the request and reads
 * the reply. Calls must come in that order. Each instance serves one request, since finish()
 * closes the writer and disconnects.
 */
package com.brilator.async;

import com.brilator.Utils.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data POST: form fields and files are written as they are added, and
 * {@link #finish()} sends the request and gives back the lines of the answer.
 */
public class MultipartUtility {

    /**
     * Multipart lines end in CRLF, whatever the platform's own line separator is.
     */
    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // The boundary is "===" plus the current millisecond count plus "===", and it must not
        // occur inside any part's content. Each part opens with "--" and the boundary, and
        // finish() closes the body with "--", the boundary and "--".
        boundary = "===" + System.currentTimeMillis() + "===";
        connection = (HttpURLConnection) new URL(AppUtils.toServer(requestURL)).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Getting the output stream here sets up the connection before any part is added, so every
        // setting above must come before this line.
        outputStream = connection.getOutputStream();
        // Autoflush reacts only to println-style calls, not to append, so each method flushes by
        // hand.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        // A null value is sent as an empty field.
        writer.append(value == null ? "" : value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        String type = URLConnection.guessContentTypeFromName(fileName);
        writer.append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append(LINE_FEED);
        writer.append(LINE_FEED);
        // The headers must leave the writer's buffer before the raw file bytes go to the
        // underlying stream, or that text would land after the file content.
        writer.flush();
        try (InputStream in = new FileInputStream(uploadFile)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }
        }
        outputStream.flush();
        // The CRLF after the bytes ends the part before the next boundary or the closing one.
        writer.append(LINE_FEED);
        writer.flush();
    }

    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<>();
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        // Closing the writer also closes the output stream, which ends the request body; nothing
        // can be added after this.
        writer.close();
        int status = connection.getResponseCode();
        // Any status other than 200, including other 2xx codes, becomes an IOException carrying
        // the code.
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("Server returned status " + status);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset))) {
            String line;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
        }
        connection.disconnect();
        return response;
    }
}
