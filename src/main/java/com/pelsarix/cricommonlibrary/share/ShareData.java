/*
 * Empty class in this package, with no fields or methods.
 */
package com.pelsarix.cricommonlibrary.share;

public class ShareData {
}
