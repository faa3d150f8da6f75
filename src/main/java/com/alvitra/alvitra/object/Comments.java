/*
 * Serializable holder of one public count, which starts at 0.
 */
package com.alvitra.alvitra.object;

import java.io.Serializable;

public class Comments implements Serializable {
    public int count = 0;

}
