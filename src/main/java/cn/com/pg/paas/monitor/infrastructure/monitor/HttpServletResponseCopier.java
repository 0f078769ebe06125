/*
 * Wraps a servlet response so that every byte written through its stream or writer also lands in
 * an in-memory copy. The writer is layered over the copying stream, so both paths feed that one
 * buffer.
 */
package cn.com.pg.paas.monitor.infrastructure.monitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class HttpServletResponseCopier extends HttpServletResponseWrapper {
    private final ByteArrayOutputStream copy = new ByteArrayOutputStream();
    private ServletOutputStream outputStream;
    private PrintWriter writer;

    public HttpServletResponseCopier(HttpServletResponse response) {
        super(response);
    }

    public ServletOutputStream getOutputStream() throws IOException {
        if (this.outputStream == null) {
            ServletOutputStream original = this.getResponse().getOutputStream();
            this.outputStream = new ServletOutputStream() {
                // Each byte goes to the client first and then to the copy; only single-byte write
                // is overridden, so bulk writes arrive here one byte at a time.
                public void write(int b) throws IOException {
                    original.write(b);
                    HttpServletResponseCopier.this.copy.write(b);
                }

                public boolean isReady() {
                    return original.isReady();
                }

                public void setWriteListener(WriteListener listener) {
                    original.setWriteListener(listener);
                }
            };
        }
        return this.outputStream;
    }

    public PrintWriter getWriter() throws IOException {
        if (this.writer == null) {
            // Encodes with the response's own character encoding, so the copied bytes match what
            // the client receives.
            this.writer = new PrintWriter(new OutputStreamWriter(this.getOutputStream(), this.getCharacterEncoding()));
        }
        return this.writer;
    }

    public byte[] getCopy() {
        // Flushes first because the writer's encoder buffers characters that would otherwise be
        // missing from the copy.
        if (this.writer != null) {
            this.writer.flush();
        }
        return this.copy.toByteArray();
    }
}
