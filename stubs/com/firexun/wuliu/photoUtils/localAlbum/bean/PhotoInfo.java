// Stand-in for com.firexun's PhotoInfo: a serializable bean naming one picked photo by its
// absolute file path.
package com.firexun.wuliu.photoUtils.localAlbum.bean;

import java.io.Serializable;

public class PhotoInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path_absolute;

    public String getPath_absolute() {
        return path_absolute;
    }
}
