/* Stand-in for the TX ad SDK (com.qq.e): only the members this library calls. */
package com.qq.e.comm.util;

public enum VideoAdValidity {
    VALID, NOT_LOADED
}
