// Stand-in internet radio station on 127.0.0.1: streams a generated tone as WAV with ICY metadata, for the app's radio links (the app's radio host setting points here).
package standin.radio;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** Serves a 30 second 440 Hz WAV tone to every request; adds ICY metadata when asked with "Icy-MetaData: 1". */
public final class RadioStation implements AutoCloseable {
    private static final int SAMPLE_RATE = 22050;
    private static final int SECONDS = 30;
    private static final int DATA_SIZE = SAMPLE_RATE * 2 * SECONDS; // 16-bit mono
    private static final int META_INT = 8192;
    private static final byte[] WAV = wav();

    private final ServerSocket server;
    private final String streamTitle;

    /** Starts serving on 127.0.0.1:port (0 picks a free port) on a daemon thread. */
    public RadioStation(int port, String streamTitle) throws IOException {
        this.streamTitle = streamTitle;
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "radio-station-" + getPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread handler = new Thread(() -> serve(client), "radio-client");
                handler.setDaemon(true);
                handler.start();
            } catch (IOException e) {
                // Socket closed, or a failed accept: the loop condition decides whether to go on.
            }
        }
    }

    private void serve(Socket client) {
        try (client) {
            boolean withMetadata = readRequestWantsMetadata(client);
            OutputStream out = new BufferedOutputStream(client.getOutputStream());
            String head = "HTTP/1.0 200 OK\r\ncontent-type: audio/wav\r\nicy-name: " + streamTitle + "\r\n"
                    + (withMetadata ? "icy-metaint: " + META_INT + "\r\n" : "") + "\r\n";
            out.write(head.getBytes(StandardCharsets.UTF_8));
            byte[] metadata = metadataBlock();
            for (int off = 0; off < WAV.length; off += META_INT) {
                int n = Math.min(META_INT, WAV.length - off);
                out.write(WAV, off, n);
                if (withMetadata && n == META_INT) {
                    out.write(metadata); // after every full META_INT bytes of body, WAV header included
                }
            }
            out.flush();
        } catch (IOException e) {
            // The client went away; stop quietly.
        }
    }

    private static boolean readRequestWantsMetadata(Socket client) throws IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        boolean wantsMetadata = false;
        for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().toLowerCase(Locale.ROOT).equals("icy-metadata")) {
                wantsMetadata = line.substring(colon + 1).trim().equals("1");
            }
        }
        return wantsMetadata;
    }

    /** A 44-byte PCM WAV header (16-bit mono) followed by SECONDS seconds of a 440 Hz sine tone. */
    private static byte[] wav() {
        ByteBuffer wav = ByteBuffer.allocate(44 + DATA_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + DATA_SIZE)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1) // PCM, mono
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2) // sample rate, byte rate
                .putShort((short) 2).putShort((short) 16) // block align, bits per sample
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(DATA_SIZE);
        for (int i = 0; i < SAMPLE_RATE * SECONDS; i++) {
            wav.putShort((short) (Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE) * 0.3 * Short.MAX_VALUE));
        }
        return wav.array();
    }

    /** One length byte N, then "StreamTitle='...';" zero-padded to N * 16 bytes. */
    private byte[] metadataBlock() {
        byte[] text = ("StreamTitle='" + streamTitle + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = Math.min(255, (text.length + 15) / 16);
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(text, 0, block, 1, Math.min(text.length, blocks * 16));
        return block;
    }

    /** Usage: java stubs/standin/radio/RadioStation.java PORT [PORT...] - serves until killed. */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            throw new IllegalArgumentException("usage: java RadioStation.java PORT [PORT...]");
        }
        for (String arg : args) {
            int port = Integer.parseInt(arg);
            new RadioStation(port, "Stand-in Artist - Tone " + port);
            System.out.println("Stand-in radio station on http://127.0.0.1:" + port + "/");
        }
        Thread.currentThread().join(); // the accept threads are daemons; keep the JVM alive until killed
    }
}
