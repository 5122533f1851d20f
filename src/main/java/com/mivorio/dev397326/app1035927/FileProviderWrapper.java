/*
 * FileProvider subclass that adds no behaviour of its own.
 */
package com.mivorio.dev397326.app1035927;

import androidx.core.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
