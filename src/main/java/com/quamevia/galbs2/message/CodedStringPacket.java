/*
 * Sends one string whose field width depends on the request command. getBodyLength picks the
 * width, and writeBody writes the text into a field of exactly that size. Commands not listed get
 * a zero-length body.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

import java.nio.charset.StandardCharsets;

public class CodedStringPacket extends BasePacket{
    private String text;
    private ServiceRequest info;

    public CodedStringPacket(String text,ServiceRequest info) {
        this.text = text;
        this.info = info;
    }


    @Override
    public void setFlag(boolean flag) {

    }

    @Override
    public void writeBody(BinaryWriter writer) {
        writer.writeString(text, getBodyLength());
    }

    @Override
    public int getBodyLength() {
        // Keeps 16 for UNBIND and the query commands listed below. ACTIVATE, SET_NICKNAME and
        // CARE_ANTIHARASSMENT_LIST_INQUIRE use 50. VOICE_TALK and AVATORICO use the text's UTF-8
        // byte count, so "你好" gives 6. Any other command gives 0, so nothing follows the header.
        int bodyLength = 16;
        switch (info.command){
            case ACTIVATE:
                bodyLength = 50;
                break;
            case UNBIND:
                break;
            case VOICE_TALK:
                bodyLength = text.getBytes(StandardCharsets.UTF_8).length;
                break;
            case SET_NICKNAME:
                bodyLength = 50;
                break;
                case AVATORICO:
                bodyLength = text.getBytes(StandardCharsets.UTF_8).length;
                break;
            case CARE_ANTIHARASSMENT_LIST_INQUIRE:
                bodyLength = 50;
                break;


            case RETRIEVE_PASSWORD:
            case PUPIL_INFO_QUERY:
            case ONLINE_STATE_QUERY:
            case CONTACT_LIST_QUERY:
            case GUARDIAN_LIST_QUERY:
                break;
            default:
                bodyLength = 0;
                break;
        }
        return bodyLength;
    }

    @Override
    public ServiceRequest getHeader() {
        return info;
    }

    @Override
    public int getType() {
        return -1;
    }
}
