/*
 * Stand-in for the preview library's image item type (the library is not served here).
 */
package com.previewlibrary;

public interface IThumbViewInfo {
    String getUrl();
}
