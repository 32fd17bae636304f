/*
 * Empty serializable base for data objects, with fixed serial id.
 */
package com.jalmebex.base;

import java.io.Serializable;

public class DanData implements Serializable {


    private static final long serialVersionUID = -1171386499312174291L;
}
