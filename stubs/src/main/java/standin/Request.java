package standin;

import com.quamevia.galbs2.message.RequestCode.CommandType;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Part of the stand-in server: one request packet, its 201-byte header read into fields and its
 * body read in order with the writer's conventions (big-endian numbers, UTF-8 strings padded with
 * zeros to their width, encoded blocks in Base64).
 */
public class Request {
    public final int module;
    public final CommandType command;
    public final String sourceId;
    public final String phone;
    public final String imei;
    public final String mobile;
    public final String code;
    public final String token;
    public final int timestamp;
    public final String contact;
    public final String digest;
    private final ByteBuffer body;

    public Request(byte[] packet) {
        ByteBuffer buf = ByteBuffer.wrap(packet);
        module = buf.get(0);
        command = CommandType.fromCode(buf.getInt(2));
        sourceId = text(packet, 6, 14);
        phone = text(packet, 36, 11);
        imei = text(packet, 47, 16);
        mobile = text(packet, 63, 11);
        code = text(packet, 74, 14);
        token = text(packet, 88, 16);
        timestamp = buf.getInt(104);
        contact = text(packet, 108, 11);
        digest = text(packet, 130, 32);
        body = ByteBuffer.wrap(packet, 201, packet.length - 201);
    }

    private static String text(byte[] data, int offset, int width) {
        int end = offset;
        while (end < offset + width && end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.UTF_8);
    }

    public int remaining() {
        return body.remaining();
    }

    public long number(int width) {
        long value = 0;
        for (int i = 0; i < width; i++) {
            value = (value << 8) | (body.get() & 0xff);
        }
        return value;
    }

    public double decimal() {
        return body.getDouble();
    }

    public String string(int width) {
        String value = text(body.array(), body.position(), width);
        body.position(body.position() + width);
        return value;
    }

    public byte[] bytes(int length) {
        byte[] value = new byte[length];
        body.get(value);
        return value;
    }

    /**
     * A block the app passed through ByteEncoder, decoded back to its text.
     */
    public String decoded(int length) {
        return new String(Base64.getDecoder().decode(bytes(length)), StandardCharsets.UTF_8);
    }
}
