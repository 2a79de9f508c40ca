package com.quamevia.galbs2.message;

import android.text.TextUtils;
import com.quamevia.commons.io.BinaryWriter;

import java.nio.charset.StandardCharsets;

/**
 * Id and content, the content trimmed and its length counted in bytes.
 */
public class TextMessage extends BasePacket {
    ServiceRequest header;
    private int type;
    private int id;
    private String content;
    private int contentLength;

    public TextMessage(int id, String content, ServiceRequest header) {
        super();
        this.id = id;
        this.content = content;
        this.header = header;
        // Null or empty content gives length 0.
        if (TextUtils.isEmpty(content)) {
            this.contentLength = 0;
        } else {
            // The trimmed text is sent, its length in UTF-8 bytes, so "  ab " gives 2, not 5.
            this.content = content.trim();
            this.contentLength = this.content.getBytes(StandardCharsets.UTF_8).length;
        }
    }

    @Override
    public int getBodyLength() {
        // 4 for id + 4 for length + contentLength.
        return 8 + contentLength;
    }

    @Override
    public void setFlag(boolean res) {
        // Here false gives 0, unlike the 1/2 used by most packets.
        this.type = (res ? 1 : 0);
    }

    @Override
    public ServiceRequest getHeader() {
        return this.header;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void writeBody(BinaryWriter writer) {
        writer.writeInt(id, 4);
        writer.writeInt(contentLength, 4);
        // Width is the trimmed text's byte length computed in the constructor.
        writer.writeString(content, contentLength);
    }
}
