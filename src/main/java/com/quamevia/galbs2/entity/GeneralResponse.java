package com.quamevia.galbs2.entity;

import java.io.Serializable;

/**
 * A reply that carries only its state (1 is success).
 */
public class GeneralResponse implements Serializable {

    private int state;

    public int getState() {
        return state;
    }
}
