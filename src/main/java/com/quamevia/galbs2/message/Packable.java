/*
 * Contract for packets: type, result flag, writer and request header.
 */
package com.quamevia.galbs2.message;

import com.quamevia.commons.io.BinaryWriter;

public interface Packable {
    int getType();

    void setFlag(boolean flag);

    BinaryWriter getWriter();

    ServiceRequest getHeader();
}
