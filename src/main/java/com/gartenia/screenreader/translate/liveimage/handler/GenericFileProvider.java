/*
 * Adds nothing to FileProvider; all its behavior comes from that class.
 */
package com.gartenia.screenreader.translate.liveimage.handler;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
